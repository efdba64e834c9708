package com.dalterio.sdk.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalterio.sdk.core.http.SignedParamBuilder;

public class PublicUtils {

    /**
     * Shows the page in a dialog with a WebView. Unless urlReady, the user's signed params (with
     * the certification force level) are appended to url first. listener, if any, hears the
     * dialog close.
     */
    public static void showMediaDialog(Context context, String url, boolean urlReady,
                                         DialogInterface.OnDismissListener listener) {
        String pageUrl = urlReady ? url : new SignedParamBuilder().buildWebUrlWithForce(context, url);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
