package com.lorriro.demo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's crash report. The crash service itself is not to be had here: a crash is logged with
 * the build's BuglyAppID, Version and BuildNo, then handed on to the previous handler.
 */
public class DeviceInfoManager {
    private static DeviceInfoManager instance;

    public static synchronized DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    public void initCrashReport() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashReport) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashReport(previous));
    }

    static class CrashReport implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler previous;

        CrashReport(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                JSONObject config = new JSONObject(ConfigManager.GetConfig());
                Log.e("CrashReport", "crash in " + t.getName() + " app " + config.optString("BuglyAppID")
                        + " version " + config.optString("Version") + " build " + config.optString("BuildNo"), e);
            } catch (JSONException ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
