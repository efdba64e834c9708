package com.dalterio.open.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {
    /** The IMEI, or "" where the platform refuses it or has none. */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
