/*
 * Wraps the role map and reads each field from it on demand, by a camelCase key. The bean holds
 * the caller's map, not a copy, so later edits show through, and a missing key gives null.
 */
package com.dalterio.sdk.core.model.bean;

import java.util.Map;

/**
 * The role the game submits, read from the map that U3DActivity.DoSubmitData builds.
 */
public class SubmitRoleBean {
    private final Map<String, String> role;

    /**
     * With a null map, every getter throws NullPointerException.
     */
    public SubmitRoleBean(Map<String, String> role) {
        this.role = role;
    }

    public String getRoleId() {
        return role.get("roleId");
    }

    public String getRoleName() {
        return role.get("roleName");
    }

    public String getRoleLevel() {
        return role.get("roleLevel");
    }

    public String getServerId() {
        return role.get("serverId");
    }

    public String getServerName() {
        return role.get("serverName");
    }

    public String getVip() {
        return role.get("vip");
    }

    public String getPartyName() {
        return role.get("partyName");
    }

    public String getBalance() {
        return role.get("balance");
    }

    public String getExtra() {
        return role.get("extra");
    }
}
