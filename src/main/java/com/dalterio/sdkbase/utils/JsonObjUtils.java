package com.dalterio.sdkbase.utils;

import org.json.JSONObject;

public class JsonObjUtils {
    /** The object under key, or null when it is absent or not an object. */
    public static JSONObject getJsonObj(JSONObject obj, String key) {
        return obj.optJSONObject(key);
    }

    /** The int under key, or 0 when it is absent or not a number. */
    public static int getJsonInt(JSONObject obj, String key) {
        return obj.optInt(key, 0);
    }
}
