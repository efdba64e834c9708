package com.dalterio.msdk.views;

/**
 * Held by SplashDialog for whoever shows the splash; no member is called yet.
 */
public interface SplashCallback {
}
