/*
 * Builds one fixed set of string settings into a JSON object on first use and hands it out as a
 * JSON string. getInstance creates the single instance lazily, and GetConfig is a static shortcut
 * through it, so every caller reads the same values.
 */
package com.lorriro.demo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private static ConfigManager _instance;

    private JSONObject jconfig;
    /**
     * Every value is stored as a string, even numeric-looking ones, so readers of the JSON get "0"
     * rather than 0; a JSONException here only prints a trace and leaves the keys added so far.
     */
    private ConfigManager() {
        jconfig = new JSONObject();
        try {
            jconfig.put("sub_pkg", "rastar");
            jconfig.put("sdk", "rastar");
            jconfig.put("game", "jsjx");
            jconfig.put("bundle", "com.lorriro.jsjx.rastar");
            jconfig.put("uaid", "13");
            jconfig.put("uwid", "14");
            jconfig.put("channel_no", "2");
            jconfig.put("trackertoken", "None");
            jconfig.put("channel_name", "None");
            jconfig.put("region", "0");

            jconfig.put("BuildNo", "65525");
            jconfig.put("Version", "0.7.0");
            jconfig.put("ResVersion", "0.7.0");
            jconfig.put("ReportPlayerPoint", "1");
            jconfig.put("ReportTianTuo", "1");
            jconfig.put("BuglyAppID", "YOUR_BUGLY_APP_ID");
            jconfig.put("BuglyIosAppID", "YOUR_BUGLY_IOS_APP_ID");
            jconfig.put("IsDebug", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ConfigManager getInstance() {
        if(_instance == null) {
            _instance = new ConfigManager();
        }
        return _instance;
    }
    public String getJConfig() {
        // Serializes anew on each call; org.json does not promise any key order in the output.
        return jconfig.toString();
    }

    public static String GetConfig() {
        return ConfigManager.getInstance().getJConfig();
    }
}
