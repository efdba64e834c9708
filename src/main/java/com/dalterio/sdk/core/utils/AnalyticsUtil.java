package com.dalterio.sdk.core.utils;

import android.content.Context;

/**
 * The SDK's analytics facade. No analytics service is to be had here: while enabled, each event is
 * recorded through Logger.
 */
public class AnalyticsUtil {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void record(String event) {
        if (enabled) {
            Logger.info("analytics: " + event);
        }
    }

    public static void init(Context context, String appKey, String mdId) {
        record("init md_id=" + mdId);
    }

    public static void onRegister(String uid) {
        record("register " + uid);
    }

    public static void onLogin(String uid) {
        record("login " + uid);
    }

    public static void onLogout() {
        record("logout");
    }

    public static void onPay(String orderId, float amount) {
        record("pay " + orderId + " " + amount);
    }
}
