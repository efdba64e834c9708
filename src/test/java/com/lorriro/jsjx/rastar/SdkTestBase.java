package com.lorriro.jsjx.rastar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.sdk.app.SJoySdkCore;
import com.dalterio.sdk.core.interfaces.HttpCallBack;
import com.dalterio.sdkbase.utils.CertificationChecker;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import sdkserver.SdkServer;

/** Starts the stand-in server once (the app's server setting points at it) and U3DActivity. */
public abstract class SdkTestBase {
    protected static SdkServer server;
    protected static int port;
    private static final Map<String, Integer> read = new HashMap<>();

    static {
        try {
            // The app's server setting: a given one names the port, else any free port is taken.
            String setting = System.getProperty("sjoy.server", "http://localhost:0");
            server = new SdkServer("YOUR_APP_KEY");
            port = server.start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
            System.setProperty("sjoy.server", "http://localhost:" + port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process's SDK: the singletons' state from earlier tests is dropped. */
    @Before
    public void newProcess() throws Exception {
        Field instance = SJoySdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SJoySdkCore.loggedIn = false;
        CertificationChecker.forceLevel = 0;
        read.clear();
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

    protected static void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The next message Unity gets through method, waiting for it. */
    protected static String unity(String method) {
        String prefix = "SDKManager " + method + " ";
        int seen = read.getOrDefault(method, 0);
        String[] found = new String[1];
        waitFor(() -> {
            int n = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(prefix) && n++ == seen) {
                    found[0] = item.msg.substring(prefix.length());
                }
            }
            return found[0] != null;
        });
        read.put(method, seen + 1);
        return found[0];
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The reply to one ApiClient call: its body, or "fail CODE ERROR". */
    protected static String call(Consumer<HttpCallBack> request) {
        String[] reply = new String[1];
        request.accept(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                reply[0] = result;
            }

            @Override
            public void onFail(int code, String error) {
                reply[0] = "fail " + code + " " + error;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The URL of the page showing, waiting for one. */
    protected static String page() {
        WebView[] web = new WebView[1];
        waitFor(() -> (web[0] = (WebView) find(dialogView(), WebView.class, null)) != null);
        return shadowOf(web[0]).getLastLoadedUrl();
    }

    /** Clicks the view with this text in the showing dialog, waiting for it. */
    protected static void tap(String label) {
        View[] view = new View[1];
        waitFor(() -> (view[0] = find(dialogView(), TextView.class, label)) != null);
        view[0].performClick();
    }

    /** The views of this kind under root, in order. */
    static List<View> views(View root, Class<?> kind) {
        List<View> found = new ArrayList<>();
        if (kind.isInstance(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), kind));
        }
        return found;
    }

    /** The first view of this kind (with this text, for text views) under root. */
    static View find(View root, Class<?> kind, String text) {
        for (View view : views(root, kind)) {
            if (text == null || text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** Fills DoLogin's dialog, taps button and returns what Unity got. */
    protected static String login(String button, String name, String pwd) {
        U3DActivity.DoLogin();
        List<View> fields = views(dialogView(), EditText.class);
        ((EditText) fields.get(0)).setText(name);
        ((EditText) fields.get(1)).setText(pwd);
        tap(button);
        return unity("OnLoginNotify");
    }
}
