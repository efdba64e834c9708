package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player, which is not rebuilt here: a plain view, and a UnitySendMessage
 * that logs each message (object, method, text) under the tag "Unity".
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + " " + method + " " + msg);
    }
}
