/*
 * Holds one request's URL, params and loading-tip settings. The params map is kept by reference,
 * not copied, so later edits by the caller show through getParams.
 */
package com.dalterio.sdk.core.model.bean;

import java.util.HashMap;

/**
 * One request: its address, its params and whether a loading tip goes with it.
 */
public class HttpBean {
    private String reqUrl;
    private HashMap<String, String> params;
    /**
     * loading and loadingText have setters only here; unset, they stay false and null.
     */
    private boolean loading;
    private String loadingText;

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }
}
