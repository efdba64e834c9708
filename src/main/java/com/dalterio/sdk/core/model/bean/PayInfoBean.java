/*
 * Carries one payment into the SDK. The constructor copies nine fields from the map once, by fixed
 * keys, so later changes to the map don't reach the bean. The two _m fields start null and are
 * filled through their setters once the order reply arrives.
 */
package com.dalterio.sdk.core.model.bean;

import java.util.Map;

/**
 * One pay: the game's order (order_no and the map's other keys) and the SDK's order (order_no_m,
 * order_ext_m) that the order reply gives.
 */
public class PayInfoBean {
    /**
     * money stays the string the game gave, e.g. "6.00"; nothing here parses it or checks it.
     */
    private final String money;
    private final String order_no;
    private final String order_name;
    private final String order_ext;
    private final String role_id;
    private final String role_name;
    private final String role_level;
    private final String server_id;
    private final String server_name;
    private String order_no_m;
    private String order_ext_m;

    /**
     * A key absent from data leaves its field null. Example: a map with only money "6.00" and
     * order_no "api-1" sets those two fields and leaves the other seven null.
     */
    public PayInfoBean(Map<String, String> data) {
        money = data.get("money");
        order_no = data.get("order_no");
        order_name = data.get("order_name");
        order_ext = data.get("order_ext");
        role_id = data.get("role_id");
        role_name = data.get("role_name");
        role_level = data.get("role_level");
        server_id = data.get("server_id");
        server_name = data.get("server_name");
    }

    /** The SDK's order id, the one a paid order is reported under. */
    public String getOrderId() {
        // getOrderId returns the same field as getOrder_no_m, so both are null until setOrder_no_m
        // runs.
        return order_no_m;
    }

    public String getMoney() {
        return money;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_name() {
        return order_name;
    }

    public String getOrder_ext() {
        return order_ext;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getOrder_no_m() {
        return order_no_m;
    }

    public void setOrder_no_m(String order_no_m) {
        this.order_no_m = order_no_m;
    }

    public String getOrder_ext_m() {
        return order_ext_m;
    }

    public void setOrder_ext_m(String order_ext_m) {
        this.order_ext_m = order_ext_m;
    }
}
