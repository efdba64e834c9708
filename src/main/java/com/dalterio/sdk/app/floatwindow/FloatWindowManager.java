/*
 * Keeps at most one floating Button on the current activity; a non-null floatButton means one was
 * added and not yet hidden. getInstance rebinds the singleton to a new context and removes the
 * button from the old one. showFloatWindow adds the button to the activity's content. A click on
 * it opens a two-item menu that acts through CoreSdkManager.getCurrent().
 */
package com.dalterio.sdk.app.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalterio.sdk.app.SJoySdkCore;
import com.dalterio.sdk.core.CoreSdkManager;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdkbase.utils.CommonUtil;

/**
 * The floating button: a small button over the activity while a non-visitor is logged in and
 * floatHidden is off.
 * Its menu offers switch account and log out.
 */
public class FloatWindowManager {
    /**
     * Read only by showFloatWindow, so setting it does not remove a button already showing.
     */
    public static boolean floatHidden = false;

    private static FloatWindowManager instance;

    private Context context;
    private Button floatButton;

    public static synchronized FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        // Contexts are compared by reference. Switching hides the old button first, so it never
        // lingers on a previous activity.
        if (instance.context != context) {
            instance.hideFloatWindow();
            instance.context = context;
        }
        return instance;
    }

    public void showFloatWindow() {
        // Visitors get no floating button.
        if (!SJoySdkCore.loggedIn || floatHidden || floatButton != null
                || CommonDataConfig.getUserIsVisitor(context)) {
            return;
        }
        // The checks above make repeated calls add nothing. The context must be an Activity for
        // the cast below.
        floatButton = new Button(context);
        floatButton.setText(CommonUtil.getStringByName("sjoy_float_text", context));
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        ((Activity) context).addContentView(floatButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void hideFloatWindow() {
        // getParent is null when the button was never attached. The field is cleared either way,
        // so the next show builds a fresh button.
        if (floatButton != null && floatButton.getParent() != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
        floatButton = null;
    }

    private void showMenu() {
        // Item order matters: index 0 is switch, and any other index is log out.
        String[] items = {CommonUtil.getStringByName("sjoy_float_switch", context),
                CommonUtil.getStringByName("sjoy_float_logout", context)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    CoreSdkManager.getCurrent().switchAccount(context);
                } else {
                    CoreSdkManager.getCurrent().userLogout();
                    // userLogout only calls the logout callback, so the button goes only if that
                    // chain has cleared SJoySdkCore.loggedIn by the time it returns.
                    if (!SJoySdkCore.loggedIn) {
                        hideFloatWindow();
                    }
                }
            }
        }).show();
    }
}
