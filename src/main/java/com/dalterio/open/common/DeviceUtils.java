/*
 * Reads the platform API level, the manufacturer and the Wi-Fi MAC address.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceUtils {
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The Wi-Fi MAC address, or "" when the platform gives none. */
    public static String getMacAddress(Context context) {
        try {
            // The system service comes from the application context. Any exception, including a
            // missing permission, yields "" just as a null address does.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
