/*
 * The game's calls into the SDK. Account, pay and exit calls each take an SdkActionCallback for
 * their own result. The logout and switch callbacks are handed in through separate setters
 * instead. Role data arrives as a string map, and a payment arrives as a PayInfoBean.
 */
package com.dalterio.sdk.core.interfaces;

import android.content.Context;

import com.dalterio.sdk.core.model.bean.PayInfoBean;

import java.util.HashMap;

/**
 * What the SDK offers the game: init, account, pay, exit and the activity lifecycle.
 */
public interface SdkInterface {
    void init(Context context, String gameId, ResultCallback callback);

    void setUserLogoutCallback(ResultCallback callback);

    void setUserSwitchCallback(SdkActionCallback callback);

    void submitRoleInfo(HashMap<String, String> roleInfo);

    void userLogin(Context context, SdkActionCallback callback);

    void userSwitch(Context context, SdkActionCallback callback);

    void userPay(Context context, PayInfoBean payInfo, SdkActionCallback callback);

    void userExit(Context context, SdkActionCallback callback);

    void onResume();

    void onPause();

    void onStop();
}
