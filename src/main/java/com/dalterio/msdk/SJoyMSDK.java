/*
 * Hands the game's calls to the SJoySdkCore singleton and turns each core callback into one
 * SJoyMsdkCallback method. doInit must run first. It stores the game callback in a field that the
 * login, switch, pay and exit handlers read when they fire. It also registers the logout and
 * switch handlers with the core, shows the splash and starts core init. Cancel is folded into the
 * matching failure method throughout, so the game sees only success or failure. AppConfig exposes
 * the SDK config properties read from the assets.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.views.SplashDialog;
import com.dalterio.sdk.app.SJoySdkCore;
import com.dalterio.sdk.core.http.ReqUrls;
import com.dalterio.sdk.core.http.SignedParamBuilder;
import com.dalterio.sdk.core.interfaces.ResultCallback;
import com.dalterio.sdk.core.interfaces.SdkActionCallback;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.KeyConstant;
import com.dalterio.sdk.core.model.bean.PayInfoBean;
import com.dalterio.sdk.core.model.bean.SubmitRoleBean;
import com.dalterio.sdk.core.utils.PublicUtils;
import com.dalterio.sdkbase.utils.CommonUtil;

import java.util.HashMap;
import java.util.Properties;

/**
 * The SDK's face to the game: each call goes on to SJoySdkCore, and each result comes back
 * through the SJoyMsdkCallback given to doInit.
 */
public class SJoyMSDK {
    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static SJoyMSDK instance;

    /**
     * Replaced by each doInit. Handlers read it when their result arrives, so login, switch, pay
     * and exit results go to the latest callback, while init and logout results go to the cb
     * captured by that doInit.
     */
    private SJoyMsdkCallback callback;

    /** The app's ids from the SDK config in the assets. */
    public static class AppConfig {
        private final Properties properties;

        AppConfig(Properties properties) {
            this.properties = properties;
        }

        public String getApp_id() {
            // Each getter returns "" for a key absent from the properties.
            return properties.getProperty("app_id", "");
        }

        public String getCch_id() {
            return properties.getProperty("cch_id", "");
        }

        public String getMd_id() {
            return properties.getProperty("md_id", "");
        }

        public String getSdk_version() {
            return properties.getProperty("sdk_version", "");
        }
    }

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /** null when the assets hold no SDK config. */
    public AppConfig getAppConfig(Context context) {
        // Reads the properties file named by KeyConstant.SDK_ASSETS_CONFIG through CommonUtil.
        Properties properties = CommonUtil.readPropertites(context, KeyConstant.SDK_ASSETS_CONFIG);
        return properties == null ? null : new AppConfig(properties);
    }

    /** appKey is the key that signs every request. */
    public void doInit(Activity activity, String appKey, final SJoyMsdkCallback cb) {
        callback = cb;
        // The key is stored before core.init. The game id passed to init is read back from
        // CommonDataConfig, not taken from the caller.
        CommonDataConfig.setGameKey(activity, appKey);
        SplashDialog splash = new SplashDialog(activity);
        splash.show();
        splash.showChannelSplash();
        SJoySdkCore core = SJoySdkCore.getInstance();
        // init's Bundle is dropped; the game only learns of success or gets the failure text.
        core.init(activity, CommonDataConfig.getGameId(activity), new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                cb.onInitSuccess();
            }

            @Override
            public void onFail(String data) {
                cb.onInitFail(data);
            }
        });
        // Logout can be reported at any later time, so this handler stays registered for as long
        // as the core keeps it.
        core.setUserLogoutCallback(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                cb.onLogoutSuccess();
            }

            @Override
            public void onFail(String data) {
                cb.onLogoutFail(data);
            }
        });
        // The switch the game starts through userSwitch uses the same handler shape, so both paths
        // report identically. Cancel goes to onUserSwitchFail with the core's data string.
        core.setUserSwitchCallback(switchCallback());
    }

    private SdkActionCallback switchCallback() {
        return new SdkActionCallback() {
            @Override
            public void onSuccess(Bundle dataBundle) {
                callback.onUserSwitchSuccess(dataBundle);
            }

            @Override
            public void onFailed(String msg) {
                callback.onUserSwitchFail(msg);
            }

            @Override
            public void onCancel(String data) {
                callback.onUserSwitchFail(data);
            }
        };
    }

    public void userLogin(Activity activity) {
        SJoySdkCore.getInstance().userLogin(activity, new SdkActionCallback() {
            @Override
            public void onSuccess(Bundle dataBundle) {
                callback.onLoginSuccess(dataBundle);
            }

            @Override
            public void onFailed(String msg) {
                callback.onLoginFail(msg);
            }

            @Override
            public void onCancel(String data) {
                // Cancel becomes a failure with the fixed message "login_cancel", which the game
                // can match on; the core's data is dropped.
                callback.onLoginFail("login_cancel");
            }
        });
    }

    public void userSwitch(Activity activity) {
        SJoySdkCore.getInstance().userSwitch(activity, switchCallback());
    }

    /** data holds money, order_no, order_name, order_ext and the role's fields. */
    public void userPay(Activity activity, HashMap<String, String> data) {
        // The map is wrapped in a PayInfoBean as given. Cancel reaches onPayFail with the core's
        // data string.
        SJoySdkCore.getInstance().userPay(activity, new PayInfoBean(data), new SdkActionCallback() {
            @Override
            public void onSuccess(Bundle dataBundle) {
                callback.onPaySuccess(dataBundle);
            }

            @Override
            public void onFailed(String msg) {
                callback.onPayFail(msg);
            }

            @Override
            public void onCancel(String data) {
                callback.onPayFail(data);
            }
        });
    }

    /** The role reaches the stored role data (so the web pages carry it) and the core. */
    private void submitRole(HashMap<String, String> role) {
        // Role data is stored before it is submitted. The three role methods below all make this
        // same call, so the core cannot tell create, enter and upgrade apart.
        SJoySdkCore.getInstance().updateRoleInfos(new SubmitRoleBean(role));
        SJoySdkCore.getInstance().submitRoleInfo(role);
    }

    public void roleCreate(HashMap<String, String> role) {
        submitRole(role);
    }

    public void roleEnterGame(HashMap<String, String> role) {
        submitRole(role);
    }

    public void roleUpgrade(HashMap<String, String> role) {
        submitRole(role);
    }

    public void doExitGame(Activity activity) {
        // Failure and cancel both end in onExitGameFail, which carries no text, so the game cannot
        // tell a refusal from a dismissed dialog.
        SJoySdkCore.getInstance().userExit(activity, new SdkActionCallback() {
            @Override
            public void onSuccess(Bundle dataBundle) {
                callback.onExitGameSuccess();
            }

            @Override
            public void onFailed(String msg) {
                callback.onExitGameFail();
            }

            @Override
            public void onCancel(String data) {
                callback.onExitGameFail();
            }
        });
    }

    /** The customer-service page, with the user's token and role. */
    public void openSdkCustomerService(Activity activity) {
        // The URL comes from SignedParamBuilder. The null listener means closing the page reports
        // nothing back.
        String url = new SignedParamBuilder().buildWebUrl(activity, ReqUrls.WEB_CUSTOMER_SERVICE);
        PublicUtils.showMediaDialog(activity, url, true, null);
    }

    // The core has no part in these lifecycle calls.
    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * Only resume, pause, stop and destroy reach the core.
     */
    public void onResume() {
        SJoySdkCore.getInstance().onResume();
    }

    public void onPause() {
        SJoySdkCore.getInstance().onPause();
    }

    public void onStop() {
        SJoySdkCore.getInstance().onStop();
    }

    public void onDestroy() {
        SJoySdkCore.getInstance().onDestroy();
    }

    /**
     * Activity results, new intents and configuration changes are dropped here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
