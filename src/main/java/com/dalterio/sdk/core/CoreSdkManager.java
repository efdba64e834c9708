/*
 * Runs the account, payment and exit flows. Each public call either opens a dialog or sends a
 * request through the ApiClient in config, and answers through a ResultCallback or
 * SdkActionCallback. Login and switch share one dialog whose buttons start a chain of reply
 * handlers: RegisterReply logs in the new account, and LoginReply stores the user and reports.
 * Payment runs create order, then pay page, then a query when the page closes; orders not seen
 * paid wait in unpaidOrders until checkOldOrders asks again. Server replies are JSON whose code
 * must be 200, and replyData and replyMessage read them.
 */
package com.dalterio.sdk.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalterio.sdk.core.http.ApiClient;
import com.dalterio.sdk.core.http.ReqUrls;
import com.dalterio.sdk.core.http.SignedParamBuilder;
import com.dalterio.sdk.core.interfaces.HttpCallBack;
import com.dalterio.sdk.core.interfaces.ResultCallback;
import com.dalterio.sdk.core.interfaces.SdkActionCallback;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.LoginRecord;
import com.dalterio.sdk.core.model.bean.PayInfoBean;
import com.dalterio.sdk.core.utils.Logger;
import com.dalterio.sdk.core.utils.PublicUtils;
import com.dalterio.sdkbase.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core: the login, pay and exit dialogs and their flows against the SDK server.
 */
public class CoreSdkManager {
    /** The last one created, which the floating button's menu acts through. */
    private static CoreSdkManager current;

    /**
     * Built in the constructor with the same context; every server call here goes through it.
     */
    public ApiClient config;
    /**
     * The constructor's context backs stored user data, strings and the saved login. The ctx
     * parameters are used only to build the dialogs.
     */
    private final Context context;
    /**
     * Both stay null until their setters run; userLogout and switchAccount use them as set.
     */
    private ResultCallback userLogoutCallback;
    private SdkActionCallback userSwitchCallback;

    /** Orders created and not yet seen paid, by user id, each with the callback of its pay. */
    private final HashMap<String, List<Pair<PayInfoBean, ResultCallback>>> unpaidOrders = new HashMap<>();

    public CoreSdkManager(Context context) {
        this.context = context;
        config = new ApiClient(context);
        // Each new instance replaces current, so the floating menu acts through the newest one.
        current = this;
    }

    /**
     * null until the first instance is built.
     */
    public static CoreSdkManager getCurrent() {
        return current;
    }

    /** The reply's data (empty when it has none) when its code is 200, else null. */
    private static JSONObject replyData(String result) {
        // {"code":200,"data":{"uid":"5"}} gives {"uid":"5"}. {"code":200}, or a data value that is
        // not an object, gives {}. A missing code reads as 0 and gives null, as does any other
        // code or text that is not JSON.
        try {
            JSONObject reply = new JSONObject(result);
            if (reply.optInt("code") != 200) {
                return null;
            }
            JSONObject data = reply.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * {"code":500,"msg":"bad"} gives "bad". JSON without msg, or a reply that is not JSON, comes
     * back whole.
     */
    private static String replyMessage(String result) {
        try {
            return new JSONObject(result).optString("msg", result);
        } catch (JSONException e) {
            return result;
        }
    }

    private String text(String name) {
        return CommonUtil.getStringByName(name, context);
    }

    /** Reports the start to the server; success needs the app id and the server's code 200. */
    public void init(Context ctx, String gameId, final ResultCallback callback) {
        // An empty or null game id fails at once, with no request sent; ctx is not used.
        if (TextUtils.isEmpty(gameId)) {
            callback.onFail("no app_id in the SDK config");
            return;
        }
        // Code 200 is required even when the HTTP call succeeded. A transport failure passes on
        // only its text; the code is dropped.
        config.submitRunningActionWithCallback("start", new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (replyData(result) != null) {
                    callback.onSuccess(new Bundle());
                } else {
                    callback.onFail(replyMessage(result));
                }
            }

            @Override
            public void onFail(int code, String error) {
                callback.onFail(error);
            }
        });
    }

    public void setUserLogoutCallback(ResultCallback callback) {
        userLogoutCallback = callback;
    }

    public void setUserSwitchCallback(SdkActionCallback callback) {
        userSwitchCallback = callback;
    }

    /**
     * Only logs; nothing is sent to the server here.
     */
    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        Logger.info("role submitted: " + roleInfo);
    }

    public void userLogin(Context ctx, SdkActionCallback callback) {
        showLoginDialog(ctx, callback);
    }

    /** Runs the login dialog; the current player stays logged in until a new login succeeds. */
    public void userSwitch(Context ctx, SdkActionCallback callback) {
        // No stored user data is cleared here. LoginReply overwrites uid and token only on
        // success, so a cancelled or failed switch keeps the old ones.
        showLoginDialog(ctx, callback);
    }

    /** The floating button's switch account. */
    public void switchAccount(Context ctx) {
        // Results go to the handler set by setUserSwitchCallback.
        userSwitch(ctx, userSwitchCallback);
    }

    /** The floating button's log out: fails when no one is logged in. */
    public void userLogout() {
        // Only the stored token decides the outcome. No request is made and nothing stored is
        // cleared here.
        if (TextUtils.isEmpty(CommonDataConfig.getUserToken(context))) {
            userLogoutCallback.onFail("not logged in");
        } else {
            userLogoutCallback.onSuccess(new Bundle());
        }
    }

    private void showLoginDialog(Context ctx, final SdkActionCallback callback) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setTitle(text("sjoy_login_title"));
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(ctx);
        account.setHint(text("sjoy_login_account"));
        final EditText password = new EditText(ctx);
        password.setHint(text("sjoy_login_password"));
        // The password variation masks the typed text.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A saved login prefills both fields with the name and password last stored by a
        // successful login.
        LoginRecord record = new LoginRecord(context);
        if (record.hasRecord()) {
            account.setText(record.getName());
            password.setText(record.getPwd());
        }
        Button login = new Button(ctx);
        login.setText(text("sjoy_login_btn"));
        Button register = new Button(ctx);
        register.setText(text("sjoy_login_register"));
        Button guest = new Button(ctx);
        guest.setText(text("sjoy_login_guest"));
        layout.addView(account);
        layout.addView(password);
        layout.addView(login);
        layout.addView(register);
        layout.addView(guest);
        dialog.setContentView(layout);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password is sent exactly as typed, spaces included.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // isReg false marks an existing account in the success bundle; true and "" go to
                // ApiClient as given.
                config.login(name, pwd, new LoginReply(dialog, name, pwd, false, callback), true, "");
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // A successful registration is followed by a login with these same typed values.
                config.registerByName(name, pwd, new RegisterReply(dialog, name, pwd, callback), true);
            }
        });
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name and password tell RegisterReply to take the visitor's credentials
                // from the server's reply.
                config.registerVisitor(new RegisterReply(dialog, null, null, callback), true);
            }
        });
        // Cancelling, e.g. with back, reports login_cancel. The dismiss() calls in the reply
        // handlers do not fire this listener, so an attempt that reaches the server is not also
        // reported as cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onCancel("login_cancel");
            }
        });
        dialog.show();
    }

    /**
     * Logs in the account that the server just registered: the typed one, or (name null) the
     * visitor that its reply names. A refusal ends the login dialog.
     */
    private class RegisterReply implements HttpCallBack {
        final Dialog dialog;
        final String name;
        final String pwd;
        final SdkActionCallback callback;

        RegisterReply(Dialog dialog, String name, String pwd, SdkActionCallback callback) {
            this.dialog = dialog;
            this.name = name;
            this.pwd = pwd;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String result) {
            // A refusal ends the flow here. On success the dialog stays open until LoginReply
            // answers.
            JSONObject data = replyData(result);
            if (data == null) {
                dialog.dismiss();
                callback.onFailed(replyMessage(result));
                return;
            }
            // For a visitor the reply's vname and pwd are used, so {"vname":"v1","pwd":"p"} logs
            // in as v1. A missing key gives "".
            String user = name != null ? name : data.optString("vname");
            String secret = name != null ? pwd : data.optString("pwd");
            // isReg true lets the game tell a new account from a returning one.
            config.login(user, secret, new LoginReply(dialog, user, secret, true, callback), true, "");
        }

        @Override
        public void onFail(int code, String error) {
            dialog.dismiss();
            callback.onFailed(error);
        }
    }

    /** Ends the login dialog with the server's answer; success stores the user. */
    private class LoginReply implements HttpCallBack {
        final Dialog dialog;
        final String name;
        final String pwd;
        final boolean isReg;
        final SdkActionCallback callback;

        LoginReply(Dialog dialog, String name, String pwd, boolean isReg, SdkActionCallback callback) {
            this.dialog = dialog;
            this.name = name;
            this.pwd = pwd;
            this.isReg = isReg;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String result) {
            // Dismissed first, so the dialog closes on every outcome before the game hears of it.
            dialog.dismiss();
            JSONObject data = replyData(result);
            if (data == null) {
                callback.onFailed(replyMessage(result));
                return;
            }
            String uid = data.optString("uid");
            String token = data.optString("token");
            // Stored before the callback runs, so code it calls sees the new user. An is_visitor
            // of 1 marks a visitor; any other value, or none, does not.
            CommonDataConfig.setUserId(context, uid);
            CommonDataConfig.setUserName(context, name);
            CommonDataConfig.setUserToken(context, token);
            CommonDataConfig.setUserIsVisitor(context, data.optInt("is_visitor") == 1);
            LoginRecord record = new LoginRecord(context);
            // Saved after every successful login, visitors included, so the next dialog prefills
            // these credentials.
            record.saveRecord(record.buildRecord(name, pwd));
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("token", token);
            // The game receives only uid, token and is_reg.
            bundle.putBoolean("is_reg", isReg);
            callback.onSuccess(bundle);
        }

        @Override
        public void onFail(int code, String error) {
            dialog.dismiss();
            callback.onFailed(error);
        }
    }

    /**
     * Creates the order on the server, shows its pay page, and when the page closes asks the
     * server whether it was paid.
     */
    public void userPay(final Context ctx, final PayInfoBean payInfo, final ResultCallback callback) {
        config.createPayOrder(payInfo, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject data = replyData(result);
                if (data == null) {
                    callback.onFail(replyMessage(result));
                    return;
                }
                // The server's order number and ext go into payInfo's _m fields, which the pay URL
                // and the later query are built from.
                payInfo.setOrder_no_m(data.optString("order_no"));
                payInfo.setOrder_ext_m(data.optString("ext"));
                // Read now, so the order is filed under the user who placed it even if someone
                // else logs in before the page closes.
                final String uid = CommonDataConfig.getUserId(context);
                String url = new SignedParamBuilder().buildPayUrl(context, ReqUrls.WEB_PAY, payInfo, false);
                // The query runs whenever the page closes, paid or not; the page itself reports
                // nothing.
                PublicUtils.showMediaDialog(ctx, url, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        queryOrder(uid, payInfo, callback, true);
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {
                callback.onFail(error);
            }
        }, true);
    }

    /**
     * Carries the game's order number, the server's order number and the amount.
     */
    private static Bundle orderBundle(PayInfoBean payInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("order_no", payInfo.getOrder_no());
        bundle.putString("order_no_m", payInfo.getOrder_no_m());
        bundle.putString("money", payInfo.getMoney());
        return bundle;
    }

    /** Paid: onSuccess. Unpaid: kept for checkOldOrders, and onFail when reportUnpaid. */
    private void queryOrder(final String uid, final PayInfoBean payInfo, final ResultCallback callback,
                            final boolean reportUnpaid) {
        config.queryPayOrder(ReqUrls.API_PAY_QUERY, payInfo, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject data = replyData(result);
                // Only code 200 with paid equal to 1 counts as paid. Any other reply, and a
                // transport failure, files the order as unpaid.
                if (data != null && data.optInt("paid") == 1) {
                    callback.onSuccess(orderBundle(payInfo));
                } else {
                    unpaid(result);
                }
            }

            @Override
            public void onFail(int code, String error) {
                unpaid(error);
            }

            private void unpaid(String answer) {
                // The list for this user is made on first need. Orders are appended to it, so a
                // user can have several waiting.
                List<Pair<PayInfoBean, ResultCallback>> orders = unpaidOrders.get(uid);
                if (orders == null) {
                    orders = new ArrayList<>();
                    unpaidOrders.put(uid, orders);
                }
                orders.add(Pair.create(payInfo, callback));
                // The first query after the pay page reports onFail. Requeries from checkOldOrders
                // pass false, so an order still unpaid is refiled silently, and its callback may
                // later get onSuccess after that earlier onFail.
                if (reportUnpaid) {
                    callback.onFail(answer);
                }
            }
        });
    }

    /** Asks again for this user's orders never seen paid; those paid now reach their pay result. */
    public void checkOldOrders(String uid, String token) {
        // Nothing happens without a token or without waiting orders for this uid.
        if (TextUtils.isEmpty(token) || !unpaidOrders.containsKey(uid)) {
            return;
        }
        // The list is removed before requerying, so orders still unpaid go into a fresh list
        // instead of the one being iterated, and each is asked about once per call.
        for (Pair<PayInfoBean, ResultCallback> order : unpaidOrders.remove(uid)) {
            queryOrder(uid, order.first, order.second, false);
        }
    }

    /** The exit confirm dialog: confirm gives onSuccess, cancel onCancel. */
    public void userExit(Context ctx, final SdkActionCallback callback) {
        // Confirm, the cancel button and cancelling with back each report exactly once.
        new AlertDialog.Builder(ctx)
                .setMessage(text("sjoy_exit_title"))
                .setPositiveButton(text("sjoy_exit_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton(text("sjoy_exit_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel("exit_cancel");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel("exit_cancel");
                    }
                })
                .show();
    }

    /**
     * These lifecycle calls only write debug logs.
     */
    public void onResume() {
        Logger.debug("onResume");
    }

    public void onPause() {
        Logger.debug("onPause");
    }

    public void onStop() {
        Logger.debug("onStop");
    }
}
