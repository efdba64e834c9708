/*
 * Static getters and setters for the SDK's state, each taking a Context. The game's ids, version
 * and key for the other SDK come from a properties file in the assets, loaded lazily and cached in
 * a static field. The run id lives only in memory. All else is kept in the private
 * SharedPreferences named by KeyConstant.SDK_CONFIG_NAME, as strings except one boolean. An absent
 * string key reads as "" and the absent boolean as false, so callers check for emptiness.
 */
package com.dalterio.sdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterio.sdkbase.utils.CommonUtil;

import java.util.Properties;
import java.util.UUID;

/**
 * The SDK's shared state: the game's config from the assets, the signing key, the logged-in user,
 * the role and the device ids. All but the assets config live in the SDK preferences.
 */
public class CommonDataConfig {
    /**
     * Made on the first getSdkRunID call and never written to preferences, so each new process
     * gets a new id.
     */
    private static String sdkRunId;
    /**
     * If the read returned null, this stays null and each later assetConfig call tries the read
     * again.
     */
    private static Properties assetsConfig;

    /**
     * The preferences are looked up by name on every call, so any Context of the app reaches the
     * same store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(KeyConstant.SDK_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread, and its boolean result is dropped.
        sp(context).edit().putString(key, value).commit();
    }

    /** Read once from the assets; "" for each key while there is no config. */
    private static synchronized String assetConfig(Context context, String key) {
        // synchronized stops two threads that both see null from reading the assets file at the
        // same time.
        if (assetsConfig == null) {
            assetsConfig = CommonUtil.readPropertites(context, KeyConstant.SDK_ASSETS_CONFIG);
        }
        return assetsConfig == null ? "" : assetsConfig.getProperty(key, "");
    }

    public static String getGameId(Context context) {
        return assetConfig(context, "app_id");
    }

    public static String getGameCchId(Context context) {
        return assetConfig(context, "cch_id");
    }

    public static String getGameMdId(Context context) {
        return assetConfig(context, "md_id");
    }

    public static String getSdkVersion(Context context) {
        return assetConfig(context, "sdk_version");
    }

    public static String getOtherSdkReyunAppkey(Context context) {
        return assetConfig(context, "reyun_appkey");
    }

    /**
     * The game key comes from preferences, not the assets, so it reads "" until setGameKey has
     * been called.
     */
    public static String getGameKey(Context context) {
        return get(context, "game_key");
    }

    public static void setGameKey(Context context, String key) {
        put(context, "game_key", key);
    }

    /** One id for each start of the app, sent with the running actions. */
    public static synchronized String getSdkRunID(Context context) {
        // synchronized makes the check and the assignment one step, so threads racing on the first
        // call share one id.
        if (sdkRunId == null) {
            // UUID.toString gives 36 characters with four dashes; removing the dashes leaves 32
            // lowercase hex characters.
            sdkRunId = UUID.randomUUID().toString().replace("-", "");
        }
        return sdkRunId;
    }

    public static String getUserToken(Context context) {
        return get(context, "user_token");
    }

    public static void setUserToken(Context context, String token) {
        put(context, "user_token", token);
    }

    public static String getUserId(Context context) {
        return get(context, "user_id");
    }

    public static void setUserId(Context context, String uid) {
        put(context, "user_id", uid);
    }

    public static String getUserName(Context context) {
        return get(context, "user_name");
    }

    public static void setUserName(Context context, String name) {
        put(context, "user_name", name);
    }

    /**
     * This is the one boolean key, read with getBoolean; absent means false.
     */
    public static boolean getUserIsVisitor(Context context) {
        return sp(context).getBoolean("user_visitor", false);
    }

    public static void setUserIsVisitor(Context context, boolean visitor) {
        sp(context).edit().putBoolean("user_visitor", visitor).commit();
    }

    /**
     * Each role field has its own key, so a submit that sets only some fields leaves the others as
     * they were.
     */
    public static String getRoleId(Context context) {
        return get(context, "role_id");
    }

    public static void setRoleId(Context context, String value) {
        put(context, "role_id", value);
    }

    public static String getRoleName(Context context) {
        return get(context, "role_name");
    }

    public static void setRoleName(Context context, String value) {
        put(context, "role_name", value);
    }

    public static String getRoleLevel(Context context) {
        return get(context, "role_level");
    }

    public static void setRoleLevel(Context context, String value) {
        put(context, "role_level", value);
    }

    public static String getRoleServerId(Context context) {
        return get(context, "role_server_id");
    }

    public static void setRoleServerId(Context context, String value) {
        put(context, "role_server_id", value);
    }

    public static String getRoleServerName(Context context) {
        return get(context, "role_server_name");
    }

    public static void setRoleServerName(Context context, String value) {
        put(context, "role_server_name", value);
    }

    public static void setRoleVip(Context context, String value) {
        put(context, "role_vip", value);
    }

    public static void setRolePartyName(Context context, String value) {
        put(context, "role_party_name", value);
    }

    public static void setRoleBalance(Context context, String value) {
        put(context, "role_balance", value);
    }

    public static void setRoleExtra(Context context, String value) {
        put(context, "role_extra", value);
    }

    /**
     * The device ids are plain strings here, "" until the setters have run.
     */
    public static String getMobileIMEI(Context context) {
        return get(context, "mobile_imei");
    }

    public static void setMobileIMEI(Context context, String imei) {
        put(context, "mobile_imei", imei);
    }

    public static String getMobileMac(Context context) {
        return get(context, "mobile_mac");
    }

    public static void setMobileMac(Context context, String mac) {
        put(context, "mobile_mac", mac);
    }
}
