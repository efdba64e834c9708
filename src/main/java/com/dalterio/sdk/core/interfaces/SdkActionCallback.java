/*
 * Returns a Bundle on success; failure and cancel carry a string.
 */
package com.dalterio.sdk.core.interfaces;

import android.os.Bundle;

public interface SdkActionCallback {
    void onSuccess(Bundle dataBundle);

    void onFailed(String msg);

    void onCancel(String data);
}
