/*
 * A main-looper Handler that runs the report loop for its CertificationChecker: message 0 sends
 * one report request, and message 1 stops the loop.
 */
package com.dalterio.sdkbase.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalterio.sdk.core.http.ReqUrls;

class CheckHandler extends Handler {
    final CertificationChecker checker;

    CheckHandler(CertificationChecker checker, Looper mainLooper) {
        super(mainLooper);
        this.checker = checker;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Dropping queued 0 messages first means a re-post or a stop never leaves a
                // duplicate report pending.
                checker.handler.removeMessages(0);
                break;
            case 0:
                checker.handler.removeMessages(0);
                checker.httpClient.requestUserInfo(ReqUrls.API_IDENTIFY_REPORT,
                        new ReportCallback(this));
                break;
            default:
                break;
        }
    }
}
