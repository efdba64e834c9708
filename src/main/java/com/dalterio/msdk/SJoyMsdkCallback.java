/*
 * Outcomes of SJoyMSDK calls, with one success and one failure method per action. Failures carry a
 * message except for exit, and the login, switch and pay successes carry the core's Bundle.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * What SJoyMSDK reports back to the game.
 */
public interface SJoyMsdkCallback {
    void onInitSuccess();

    void onInitFail(String message);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String message);

    void onLogoutSuccess();

    void onLogoutFail(String message);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String message);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String message);

    void onExitGameSuccess();

    void onExitGameFail();
}
