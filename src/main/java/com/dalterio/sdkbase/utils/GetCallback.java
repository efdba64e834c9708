/*
 * Adapts a GET reply from OpenHttpUtils to the caller's HttpCallBack, logging each outcome through
 * the HttpRequester that made the request.
 */
package com.dalterio.sdkbase.utils;

import com.dalterio.open.main.OpenHttpUtils.OpenCallBack;
import com.dalterio.sdk.core.interfaces.HttpCallBack;

class GetCallback implements OpenCallBack {

    final HttpCallBack callback;
    final String reqUrl;
    final HttpRequester requester;

    GetCallback(HttpRequester httpRequester, String reqUrl, HttpCallBack callback) {
        requester = httpRequester;
        this.reqUrl = reqUrl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        requester.log("<<<<<<<<<<[GET]{Success}: > " + reqUrl + "\n" + result);

        callback.onSuccess(result);
    }

    @Override
    public void onFail(int code, String error) {
        requester.log("<<<<<<<<<<[GET]{Fail}: > " + reqUrl + "\n" + error);

        // Failures keep the original code but get a prefix on the message, so callers see a
        // network-failure label followed by the raw error.
        callback.onFail(code, "网络请求失败:" + error);
    }
}
