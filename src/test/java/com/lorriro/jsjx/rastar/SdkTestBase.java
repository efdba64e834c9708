package com.lorriro.jsjx.rastar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts the stand-in server once (the app's server setting points at it) and U3DActivity. */
public abstract class SdkTestBase {
    protected static SdkServer server;

    static {
        try {
            // The app's server setting: a given one names the port, else any free port is taken.
            String setting = System.getProperty("sjoy.server", "http://localhost:0");
            server = new SdkServer("YOUR_APP_KEY");
            int port = server.start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
            System.setProperty("sjoy.server", "http://localhost:" + port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected U3DActivity start() {
        return Robolectric.buildActivity(U3DActivity.class).setup().get();
    }

    /** Idles the main looper, where the server's replies arrive, until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the last message Unity got through method, waiting for one. */
    protected static String unity(String method) {
        String[] found = new String[1];
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith("SDKManager " + method + " ")) {
                    found[0] = item.msg.substring(("SDKManager " + method + " ").length());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the view with this text in the showing dialog. */
    protected static void tap(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), label);
        if (view == null) {
            fail("no " + label);
        }
        view.performClick();
    }

    static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
