/*
 * Start-up tests for U3DActivity against the server started by SdkTestBase. They cover the start
 * report and configured IDs, the build settings, the crash handler's log, init failure when the
 * server is down, the splash dialog, role submission feeding the service page, and cancelling
 * exit. Each test calls start() or a static entry point and then checks logs, server state or the
 * shown dialogs.
 */
package com.lorriro.jsjx.rastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.dalterio.msdk.views.SplashDialog;
import com.dalterio.sdk.core.model.CommonDataConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestBase {

    @Test
    public void startsAndSendsTheConfiguredIds() throws Exception {
        start();
        waitFor(() -> logged("RAstar", "init success"));
        // Init reports a "start" action, which the server records from /api/collect.
        assertTrue(server.getRunningActions().contains("start"));
        U3DActivity.GetSDKParams();
        JSONObject params = new JSONObject(unity("OnGetParamsNotify"));
        assertEquals("2", params.getString("ccid"));
        assertEquals("14", params.getString("mdid"));
    }

    @Test
    public void getConfigGivesTheBuildSettings() throws Exception {
        // GetConfig is static and needs no started activity.
        JSONObject config = new JSONObject(com.lorriro.demo.ConfigManager.GetConfig());
        assertEquals("com.lorriro.jsjx.rastar", config.getString("bundle"));
        assertEquals("65525", config.getString("BuildNo"));
    }

    @Test
    public void crashReportLogsTheBuild() {
        start();
        // Calls the installed default handler directly on the current thread. The log must include
        // the app ID, version and build number.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(logged("CrashReport", "app YOUR_BUGLY_APP_ID version 0.7.0 build 65525"));
    }

    @Test
    public void initFailsWhenTheServerIsDown() throws Exception {
        // The finally block runs even if the wait times out. It starts a new server on the same
        // port so that later tests can reach it. That server begins with no accounts or orders.
        server.stop();
        try {
            start();
            waitFor(() -> logged("RAstar", "init failed"));
        } finally {
            server = new SdkServer("YOUR_APP_KEY");
            server.start(port);
        }
    }

    @Test
    public void splashShowsThenGoes() {
        start();
        // The splash is the first dialog shown. Two seconds of looper time hide it.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        later(Duration.ofSeconds(2));
        assertFalse(splash.isShowing());
    }

    @Test
    public void submittedRoleReachesTheServicePageAndAnEmptyMapIsDropped() {
        U3DActivity activity = start();
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "7");
        // The ampersand, equals sign and non-ASCII character test encoding: getQueryParameter must
        // decode them back exactly. role_server_id and role_server_name show up in the URL as sid
        // and sname.
        role.put("role_name", "Ann & Bo=1 安");
        role.put("role_level", "5");
        role.put("role_server_id", "9");
        role.put("role_server_name", "S1");
        U3DActivity.DoSubmitData(1, role);
        // An empty map is only logged and does not replace the stored role ID "7".
        U3DActivity.DoSubmitData(3, new HashMap<>());
        assertTrue(logged("RAstar", "NOT RECEIVE data"));
        U3DActivity.DoCallService();
        String url = page();
        assertTrue(url, url.startsWith("http://localhost:" + port + "/web/service?"));
        for (String param : new String[]{"role_id=7", "role_level=5", "sid=9", "sname=S1"}) {
            assertTrue(url, url.contains(param));
        }
        assertEquals("Ann & Bo=1 安", Uri.parse(url).getQueryParameter("role_name"));
        assertEquals("7", CommonDataConfig.getRoleId(activity));
    }

    @Test
    public void exitCancelledKeepsTheGame() {
        start();
        U3DActivity.DoSDKQuit();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the exit, and the game logs that it keeps running.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> logged("RAstar", "cancel exit game"));
    }
}
