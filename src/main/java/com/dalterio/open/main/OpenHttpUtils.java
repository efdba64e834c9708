/*
 * Sends requests through one shared OkHttpClient held by a lazily made singleton. get and post
 * only build the Request. enqueue runs it asynchronously and turns each outcome into a success
 * flag, a code and a text, which deliver then posts to the main thread. Transport and body-read
 * failures report code -1, while HTTP error statuses report their status code and reason phrase.
 */
package com.dalterio.open.main;

import android.os.Handler;
import android.os.Looper;

import com.dalterio.open.http.okhttp3.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP over OkHttp: GET with the params as a query string, POST as a form. The reply body, or
 * the failure, reaches the OpenCallBack on the main looper.
 */
public class OpenHttpUtils {
    public interface OpenCallBack {
        void onSuccess(String result);

        void onFail(int code, String error);
    }

    private static OpenHttpUtils instance;

    /**
     * One client serves every request, so connections and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so deliver reaches the UI thread whatever thread the request
     * callback runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OpenHttpUtils getInstance() {
        if (instance == null) {
            instance = new OpenHttpUtils();
        }
        return instance;
    }

    /**
     * Null values are sent as empty strings: {"a": null} becomes a= in the query or the form.
     */
    private static String value(String v) {
        return v == null ? "" : v;
    }

    public void get(String url, Map<String, String> params, OpenCallBack callBack) {
        // A malformed url makes HttpUrl.get throw here, on the caller's thread, before any
        // callback.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), value(e.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    public void post(String url, Map<String, String> params, OpenCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), value(e.getValue()));
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void enqueue(Request request, final OpenCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                deliver(callBack, false, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status is checked. For a reply that is
                    // not successful, the body is discarded and the reason phrase is sent instead.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(callBack, true, response.code(), body);
                    } else {
                        deliver(callBack, false, response.code(), response.message());
                    }
                } catch (IOException e) {
                    deliver(callBack, false, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Closing in finally releases the response on every path, including a failed
                    // read.
                    response.close();
                }
            }
        });
    }

    private void deliver(final OpenCallBack callBack, final boolean success, final int code, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess(text);
                } else {
                    callBack.onFail(code, text);
                }
            }
        });
    }
}
