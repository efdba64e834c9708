/*
 * Payment tests against the server started by SdkTestBase. A visitor logs in, and LaunchPay
 * creates a server order and opens the pay page. The tests then compare the page URL and the
 * params the server recorded, and close the page to read OnLaunchPayNotify. markPaid flags an
 * order as paid on the server, so the reported result follows what the server's order query
 * answers.
 */
package com.lorriro.jsjx.rastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {

    /** Starts, logs a new visitor in, and opens the pay page for this game order. */
    private static String pay(String cpOrder) {
        U3DActivity.DoLogin();
        tap("guest");
        unity("OnLoginNotify");
        U3DActivity.LaunchPay("6.00", "Gem", cpOrder, "7|Ann|5|9|S1", "ext-" + cpOrder);
        return page();
    }

    @Test
    public void unpaidOrderReachesTheServerAndFails() {
        start();
        String url = pay("cp-unpaid");
        // findOrder returns the newest server order for this game order number. Its order_no and
        // ext must both appear in the page URL.
        Map<String, String> order = server.findOrder("cp-unpaid");
        assertTrue(url, url.startsWith("http://localhost:" + port + "/web/pay?"));
        assertTrue(url, url.contains("m_order_no=" + order.get("order_no")));
        assertTrue(url, url.contains("m_ext=" + order.get("ext")));
        assertEquals("6.00", order.get("order_money"));
        assertEquals("Gem", order.get("app_subject"));
        assertEquals("ext-cp-unpaid", order.get("app_ext"));
        assertEquals("7", order.get("role_id"));
        assertEquals("S1", order.get("sname"));
        // Closing an unpaid order's page reports success false.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("{\"success\":false}", unity("OnLaunchPayNotify"));
    }

    @Test
    public void paidOrderSucceedsAndIsReported() {
        start();
        pay("cp-paid");
        server.markPaid("cp-paid");
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("{\"success\":true}", unity("OnLaunchPayNotify"));
        // The analytics line carries the server's order number and the amount formatted as "6.0".
        assertTrue(logged("sjoy_sdk", "analytics: pay " + server.findOrder("cp-paid").get("order_no") + " 6.0"));
    }

    @Test
    public void shortPayInfoIsOnlyLogged() {
        start();
        // This info has an empty last field. It is logged as 4 parts, and no order reaches the
        // server.
        U3DActivity.LaunchPay("6.00", "Gem", "cp-short", "7|Ann|5|9|", "ext");
        assertTrue(logged("RAstar", "pay data missed , length : 4"));
        assertEquals(null, server.findOrder("cp-short"));
    }

    @Test
    public void oldOrderPaidLaterIsReportedAfterTheVisitorLogsInAgain() {
        start();
        pay("cp-old");
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("{\"success\":false}", unity("OnLaunchPayNotify"));
        server.markPaid("cp-old");
        U3DActivity.DoSwitch();
        tap("login");
        assertEquals("1", unity("OnSwitchNotify"));
        // unity() has already consumed the first OnLaunchPayNotify, so this reads a second
        // message. After the re-login and one second of looper time, the order that was paid later
        // is reported as a success.
        later(Duration.ofSeconds(1));
        assertEquals("{\"success\":true}", unity("OnLaunchPayNotify"));
    }
}
