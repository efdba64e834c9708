/*
 * Returns a Bundle on success and a string on failure.
 */
package com.dalterio.sdk.core.interfaces;

import android.os.Bundle;

public interface ResultCallback {
    void onSuccess(Bundle bundle);

    void onFail(String data);
}
