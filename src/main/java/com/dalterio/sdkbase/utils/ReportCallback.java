/*
 * Handles the reply to an identity report sent by CheckHandler. On code 200 it reads the state
 * with parseState. It shows the certification page for states 3 and 4, and it queues the next
 * report after REFRESH_DELAY_MS for states 1 and 3.
 */
package com.dalterio.sdkbase.utils;

import com.dalterio.sdk.core.http.ReqUrls;
import com.dalterio.sdk.core.interfaces.HttpCallBack;
import com.dalterio.sdk.core.utils.PublicUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReportCallback implements HttpCallBack {
    final CheckHandler checkHandler;

    ReportCallback(CheckHandler checkHandler) {
        this.checkHandler = checkHandler;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            int code = JsonObjUtils.getJsonInt(jsonObj, "code");
            // Non-200 replies, bad JSON and onFail schedule nothing, so the report loop ends until
            // message 0 is posted again.
            if (code == 200) {
                if (checkHandler.checker.parseState(result) == 3 || checkHandler.checker.parseState(result) == 4) {
                    PublicUtils.showMediaDialog(checkHandler.checker.context, ReqUrls.WEB_USER_CERTIFICATION, false, null);
                }
                if (checkHandler.checker.parseState(result) == 0) {
                    // 无需处理
                } else {
                    // State 4 shows the page without rescheduling, while state 3 does both.
                    if (checkHandler.checker.parseState(result) == 1 || checkHandler.checker.parseState(result) == 3) {
                        checkHandler.checker.handler.sendEmptyMessageDelayed(0, CertificationChecker.REFRESH_DELAY_MS);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String error) {

    }
}
