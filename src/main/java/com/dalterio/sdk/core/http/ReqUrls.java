/*
 * Every address is SERVER followed by a fixed path: endpoints the SDK calls sit under /api, and
 * pages it opens sit under /web.
 */
package com.dalterio.sdk.core.http;

/**
 * The SDK server's addresses, all built on one setting: the system property "sjoy.server",
 * this machine by default.
 */
public class ReqUrls {
    /**
     * The property is read once, when the class initializes. Setting it after ReqUrls is first
     * used changes no address. Each path already begins with "/", so a value ending in "/" gives a
     * double slash.
     */
    public static final String SERVER = System.getProperty("sjoy.server", "http://localhost:18790");

    public static final String API_LOGIN = SERVER + "/api/login";
    public static final String API_REG_VISITOR = SERVER + "/api/reg/visitor";
    public static final String API_REG_NAME = SERVER + "/api/reg/name";
    public static final String API_REG_PHONE = SERVER + "/api/reg/phone";
    public static final String API_GET_VCODE = SERVER + "/api/vcode";
    public static final String API_REG_GETNAME = SERVER + "/api/reg/getname";
    public static final String API_PAY_ORDER = SERVER + "/api/pay/order";
    public static final String API_PAY_QUERY = SERVER + "/api/pay/query";
    public static final String API_COLLECT_RUNNING = SERVER + "/api/collect";
    public static final String API_FLOAT_WINDOW = SERVER + "/api/float";
    public static final String API_IDENTIFY_REPORT = SERVER + "/api/identify";

    public static final String WEB_PAY = SERVER + "/web/pay";
    public static final String WEB_CUSTOMER_SERVICE = SERVER + "/web/service";
    public static final String WEB_USER_CERTIFICATION = SERVER + "/web/certification";
}
