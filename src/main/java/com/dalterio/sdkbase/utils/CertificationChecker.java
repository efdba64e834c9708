/*
 * Turns an identity-report reply into a state code, and owns a main-thread Handler that drives
 * repeated reports. A CheckHandler message 0 sends the report through httpClient. ReportCallback
 * then reads the reply with parseState and may post message 0 again after REFRESH_DELAY_MS, which
 * forms a polling loop that stops on state 0, on state 4, or on a failed request. forceLevel is
 * static, so every instance shares the last force value seen.
 */
package com.dalterio.sdkbase.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.sdk.core.http.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationChecker {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes between reports; the product fits in
     * an int before it is widened.
     */
    public static final long REFRESH_DELAY_MS = 30 * 60 * 1000;

    public static int forceLevel = 0;

    public static boolean checkEnabled = true;

    Handler handler;

    ApiClient httpClient;
    Context context;

    public CertificationChecker(ApiClient httpClient, Context context) {
        // Binding the handler to the main looper runs handleMessage on the UI thread; passing this
        // lets the handler reach httpClient and context.
        handler = new CheckHandler(this, Looper.getMainLooper());

        this.httpClient = httpClient;
        this.context = context;
    }

    public Handler getHandler() {
        return handler;
    }

    // 返回 0、1、3、4：3/4 弹出实名认证，1/3 定时再次上报
    final int parseState(String result) {
        int recognizedType = 0;
        try {
            // An empty or null result returns 0 without touching forceLevel.
            if (TextUtils.isEmpty(result))
                return recognizedType;

            JSONObject resultJsonObj = new JSONObject(result);
            JSONObject data = JsonObjUtils.getJsonObj(resultJsonObj, "data");

            if (data != null) {
                int idConfirm = JsonObjUtils.getJsonInt(data, "id_confirm");
                int state = JsonObjUtils.getJsonInt(data, "state");

                int force = JsonObjUtils.getJsonInt(data, "force");
                // This is set before the branch, so a reply with state 3 and a force such as 2
                // still leaves forceLevel at 2 while the result stays 0.
                forceLevel = force;

                if (idConfirm == 1) {
                    recognizedType = 0;
                } else {
                    if (state != 3) {
                        recognizedType = 1;
                    } else {
                        if (force == 0) {
                            forceLevel = 0;
                            recognizedType = 3;
                        } else if (force == 1) {
                            forceLevel = 1;
                            recognizedType = 4;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recognizedType;
    }
}
