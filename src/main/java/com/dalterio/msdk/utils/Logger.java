/*
 * Writes debug-level entries to the Android log under the caller's tag.
 */
package com.dalterio.msdk.utils;

import android.util.Log;

public class Logger {
    public static void log(String tag, String text) {
        Log.d(tag, text);
    }
}
