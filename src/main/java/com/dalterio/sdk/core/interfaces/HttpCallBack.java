package com.dalterio.sdk.core.interfaces;

/**
 * Receives the server's reply body, or a failure code and message.
 */
public interface HttpCallBack {
    void onSuccess(String result);

    void onFail(int code, String error);
}
