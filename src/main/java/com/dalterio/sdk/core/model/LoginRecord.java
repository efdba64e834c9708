/*
 * Keeps one record as a JSON string under "login_record" in the SDK preferences. Every getter
 * re-reads and re-parses it, so it reflects the latest saveRecord. buildRecord only builds an
 * object; nothing is stored until saveRecord.
 */
package com.dalterio.sdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last account that logged in, name and password, which the login dialog fills in.
 */
public class LoginRecord {
    private final SharedPreferences sp;

    public LoginRecord(Context context) {
        sp = context.getSharedPreferences(KeyConstant.SDK_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    private JSONObject read() {
        try {
            // An unset key parses as "{}", and a corrupt value falls back to an empty object, so
            // getName and getPwd return "" instead of throwing.
            return new JSONObject(sp.getString("login_record", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public boolean hasRecord() {
        return !TextUtils.isEmpty(getName());
    }

    public String getName() {
        return read().optString("name");
    }

    public String getPwd() {
        return read().optString("pwd");
    }

    /** The logged-in user's record; the password is kept while the name stays the same. */
    public JSONObject buildRecord(Context context) {
        String name = CommonDataConfig.getUserName(context);
        // Example: the saved record is u1 with password p1. If the current user is u1, the new
        // record keeps p1; if the user is u2, the password becomes "".
        return buildRecord(name, name.equals(getName()) ? getPwd() : "");
    }

    public JSONObject buildRecord(String name, String pwd) {
        JSONObject record = new JSONObject();
        try {
            record.put("name", name);
            record.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    public void saveRecord(JSONObject record) {
        // Replaces the whole record, not single fields.
        sp.edit().putString("login_record", record.toString()).commit();
    }
}
