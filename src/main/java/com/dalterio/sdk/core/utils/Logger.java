package com.dalterio.sdk.core.utils;

import android.util.Log;

/**
 * The SDK's log, tag "sjoy_sdk": info always, debug only while debugMode is on.
 */
public class Logger {
    private static final String TAG = "sjoy_sdk";

    public static boolean debugMode = false;

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
