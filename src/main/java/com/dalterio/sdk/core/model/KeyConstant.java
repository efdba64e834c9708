package com.dalterio.sdk.core.model;

public class KeyConstant {
    /** SharedPreferences that hold the SDK's state. */
    public static final String SDK_CONFIG_NAME = "sjoy_sdk_config";
    /** The SDK config in the assets: app_id, cch_id, md_id, sdk_version, reyun_appkey. */
    public static final String SDK_ASSETS_CONFIG = "sjoy_config.properties";
}
