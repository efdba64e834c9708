/*
 * End-to-end login tests that run U3DActivity against the HTTP server started by SdkTestBase. Each
 * test calls the activity's static entry points, taps views in the shown dialogs, and reads the
 * replies Unity receives, one message per call of unity(). The server keeps its accounts in memory
 * for as long as it runs, so every test registers its own fresh name. The tests also check the
 * token stored by CommonDataConfig, the floating "SDK" button, and the identity-check pages that
 * open after looper time passes.
 */
package com.lorriro.jsjx.rastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import com.dalterio.sdk.core.model.CommonDataConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    /**
     * A static counter that is bumped just before each name is built, so no name is registered
     * twice while the server runs. The first test to use it registers "ann1" and then logs in with
     * that same name.
     */
    private static int accounts = 0;

    /** Starts the activity and registers a new named account in its dialog. */
    private U3DActivity startWithAccount(String name) {
        U3DActivity activity = start();
        waitFor(() -> logged("RAstar", "init success"));
        assertTrue(login("register", name, "pw").contains("true"));
        return activity;
    }

    /**
     * Returns null while the floating button is not shown, which is what the logout and visitor
     * tests assert.
     */
    private static Button floatButton(U3DActivity activity) {
        return (Button) find(activity.getWindow().getDecorView(), Button.class, "SDK");
    }

    @Test
    public void namedLoginSendsTheServersToken() throws Exception {
        U3DActivity activity = startWithAccount("ann" + ++accounts);
        JSONObject reply = new JSONObject(login("login", "ann" + accounts, "pw"));
        assertTrue(reply.getBoolean("success"));
        assertEquals(CommonDataConfig.getUserToken(activity), reply.getString("token"));
        // The server makes each token from 16 random bytes in hex, which gives 32 characters.
        assertEquals(32, reply.getString("token").length());
        assertEquals("2", reply.getString("channel_id"));
        assertEquals("14", reply.getString("mdid"));
        // The floating button appears only some time after login, so the test waits for it. The
        // analytics log is checked only after that.
        waitFor(() -> floatButton(activity) != null);
        assertTrue(logged("sjoy_sdk", "analytics: login"));
    }

    @Test
    public void guestLoginRegistersAVisitorWithoutFloatingButton() throws Exception {
        U3DActivity activity = start();
        U3DActivity.DoLogin();
        tap("guest");
        assertTrue(new JSONObject(unity("OnLoginNotify")).getBoolean("success"));
        assertTrue(CommonDataConfig.getUserIsVisitor(activity));
        assertTrue(logged("sjoy_sdk", "analytics: register"));
        // Even a full second of looper time brings no button for a visitor. The server's
        // /api/float answers show 1 on every call, so the visitor case is decided on the client
        // side.
        later(Duration.ofSeconds(1));
        assertNull(floatButton(activity));
    }

    @Test
    public void wrongPasswordTakenNameAndCancelFail() throws Exception {
        startWithAccount("ann" + ++accounts);
        // A refused password and an already-taken name both reach Unity as code 0. Closing the
        // dialog with back gives code 1.
        assertEquals("{\"success\":false,\"code\":0}", login("login", "ann" + accounts, "wrong"));
        assertEquals("{\"success\":false,\"code\":0}", login("register", "ann" + accounts, "pw"));
        U3DActivity.DoLogin();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("{\"success\":false,\"code\":1}", unity("OnLoginNotify"));
    }

    @Test
    public void switchLogsInAgainFromTheRecord() throws Exception {
        U3DActivity activity = startWithAccount("ann" + ++accounts);
        String firstToken = CommonDataConfig.getUserToken(activity);
        // Switching and tapping "login" signs in again from the saved account, and the server
        // issues a new random token. That is why the token must change and not just stay
        // non-empty.
        U3DActivity.DoSwitch();
        tap("login");
        assertEquals("1", unity("OnSwitchNotify"));
        assertFalse(CommonDataConfig.getUserToken(activity).isEmpty());
        assertFalse(firstToken.equals(CommonDataConfig.getUserToken(activity)));
    }

    @Test
    public void floatingMenuLogsOutAndACancelledSwitchKeepsThePlayer() {
        U3DActivity activity = startWithAccount("ann" + ++accounts);
        waitFor(() -> floatButton(activity) != null);
        floatButton(activity).performClick();
        // Menu item 1 is logout. It sends "1", clears the stored token and removes the floating
        // button.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("1", unity("OnLogOutNotify"));
        assertEquals("", CommonDataConfig.getUserToken(activity));
        assertNull(floatButton(activity));

        login("login", "ann" + accounts, "pw");
        waitFor(() -> floatButton(activity) != null);
        floatButton(activity).performClick();
        // Menu item 0 starts a switch. Backing out of it sends "0", and the player stays logged
        // in. This is shown by the button coming back and a second logout still sending "1".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("0", unity("OnSwitchNotify"));
        waitFor(() -> floatButton(activity) != null);
        floatButton(activity).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("1", unity("OnLogOutNotify"));
    }

    @Test
    public void identityCheckOpensTheCertificationPageAndChecksAgain() {
        startWithAccount("ann" + ++accounts);
        // Thirty minutes of looper time starts the identity check. An account registered by name
        // is asked with force=0. After the first page is dismissed, another 30 minutes must open a
        // new page.
        later(Duration.ofMinutes(30));
        String url = page();
        assertTrue(url, url.startsWith("http://localhost:" + port + "/web/certification?"));
        assertTrue(url, url.contains("force=0"));
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        later(Duration.ofMinutes(30));
        waitFor(() -> ShadowDialog.getLatestDialog() != first && page() != null);
    }

    @Test
    public void visitorIsForcedAndNotCheckedAgain() {
        start();
        U3DActivity.DoLogin();
        tap("guest");
        unity("OnLoginNotify");
        // A visitor's page carries force=1. After it is dismissed, 31 more minutes open no new
        // dialog, so the latest dialog is still the first one.
        later(Duration.ofMinutes(30));
        assertTrue(page().contains("force=1"));
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        later(Duration.ofMinutes(31));
        assertTrue(ShadowDialog.getLatestDialog() == first);
    }
}
