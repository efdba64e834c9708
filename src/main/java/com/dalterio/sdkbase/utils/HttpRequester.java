/*
 * Sends GET and POST requests described by an HttpBean through the shared OpenHttpUtils instance.
 * It wraps the caller's callback in GetCallback or PostCallback, so each reply is logged before it
 * is passed on. Logging is off until setLogEnabled(true) is called, and the callbacks log through
 * this requester's log method.
 */
package com.dalterio.sdkbase.utils;

import android.content.Context;
import android.util.Log;

import com.dalterio.open.main.OpenHttpUtils;
import com.dalterio.sdk.core.interfaces.HttpCallBack;
import com.dalterio.sdk.core.model.bean.HttpBean;

import java.util.HashMap;

public class HttpRequester {
    private boolean logEnabled = false;
    public final String nullParamMessage = "请求参数不能为空";
    private Context context;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public void post(HttpBean bean, HttpCallBack callback) {
        // A null bean fails at once, on the calling thread, with code 0; callback must not be null
        // here.
        if (bean == null) {
            callback.onFail(0, nullParamMessage);
            return;
        }
        final String reqUrl = bean.getReqUrl();
        HashMap<String, String> params = bean.getParams();

        log(">>>>>>>>>>[POST]{Request}: > "+reqUrl +"\n"+params.toString());
        OpenHttpUtils.getInstance().post(reqUrl,params,new PostCallback(this,reqUrl,callback));
    }

    public void get(HttpBean bean, HttpCallBack callback) {
        if (bean == null) {
            callback.onFail(0, nullParamMessage);
            return;
        }
        final String reqUrl = bean.getReqUrl();
        HashMap<String, String> params = bean.getParams();
        log(">>>>>>>>>>[GET]{Request}: > "+reqUrl +"\n"+params.toString());

        OpenHttpUtils.getInstance().get(reqUrl,params,new GetCallback(this,reqUrl,callback));
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    void log(String s) {
        if (logEnabled) {
            // All request and reply logs share one tag at info level.
            Log.i("sjoys_http", s);
        }
    }
}
