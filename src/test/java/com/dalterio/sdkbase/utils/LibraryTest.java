/*
 * Robolectric tests for the SDK's utility classes. They cover how the phone IMEI is found and
 * kept, the unique ID and MD5 helpers, resource lookup by name, how
 * CertificationChecker.parseState turns a server reply into a state number, and the login-logo
 * date check. Each test uses the application Robolectric provides. The IMEI tests call
 * clearPreferences between steps, which shows whether a value still comes from somewhere other
 * than the SDK's preference file.
 */
package com.dalterio.sdkbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalterio.open.http.okhttp3.Credentials;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.KeyConstant;
import com.dalterio.sdk.core.utils.LocalDeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wipes the preference file named KeyConstant.SDK_CONFIG_NAME. commit writes the change
     * synchronously, so the next read already sees an empty file.
     */
    private void clearPreferences() {
        app.getSharedPreferences(KeyConstant.SDK_CONFIG_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void imeiChainKeepsOneId() {
        // The permission has to be granted first. The platform IMEI has dashes, and the first
        // assert expects only its digits back. The second assert expects the same digits in
        // LocalDeviceStore.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("35-209900-176148-1");
        assertEquals("352099001761481", CommonUtil.getPhoneIMEI(app));
        assertEquals("352099001761481", new LocalDeviceStore(app).getImei());

        // With the preference file wiped and the platform giving no IMEI, the earlier value is
        // still expected. So getPhoneIMEI must also read a copy kept outside that preference file.
        clearPreferences();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(null);
        assertEquals("352099001761481", CommonUtil.getPhoneIMEI(app));

        // A value saved through CommonDataConfig takes priority over both the device store and the
        // platform.
        CommonDataConfig.setMobileIMEI(app, "stored_1");
        assertEquals("stored_1", CommonUtil.getPhoneIMEI(app));
    }

    @Test
    public void imeiRefusedByThePlatformIsGeneratedOnce() {
        // This test grants no phone permission. The expected result is a generated 32-character
        // lowercase hex ID, and it must come back unchanged after the preferences are wiped.
        String generated = CommonUtil.getPhoneIMEI(app);
        assertTrue(generated, generated.matches("[0-9a-f]{32}"));
        clearPreferences();
        assertEquals(generated, CommonUtil.getPhoneIMEI(app));
    }

    @Test
    public void uniqueIdStartsWithTheSecondsAndDiffers() {
        String id = CommonUtil.getUniqueID();
        // The first 8 hex characters are read as epoch seconds. For example, "0000003c" would be
        // 60. The value must be within 5 seconds of now, and a second call must give a different
        // ID.
        long seconds = Long.parseLong(id.substring(0, 8), 16);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);
        assertNotEquals(id, CommonUtil.getUniqueID());
        // Md5 is checked against a fixed digest for empty input.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtil.Md5(""));
    }

    @Test
    public void resourcesByName() {
        assertEquals("login", CommonUtil.getStringByName("sjoy_login_btn", app));
        // Unknown names give an empty string here and 0 in getResourcesID. Neither call throws.
        assertEquals("", CommonUtil.getStringByName("sjoy_no_such", app));
        assertNotEquals(0, CommonUtil.getResourcesID("sjoy_login_bg_dialog", "drawable", app));
        assertEquals(0, CommonUtil.getResourcesID("sjoy_no_such", "drawable", app));
    }

    @Test
    public void parseStateBranches() {
        // parseState is called with null as the first constructor argument.
        CertificationChecker checker = new CertificationChecker(null, app);
        // id_confirm 1 gives 0 even when state 3 and force 1 are present. Otherwise, state 1 gives
        // 1, state 3 with force 0 gives 3, and state 3 with force 1 gives 4. forceLevel is a
        // static field that keeps the last force value: force 2 yields 0 yet sets forceLevel to 2.
        // Replies without data, non-JSON text and an empty string all give 0.
        assertEquals(0, checker.parseState("{\"data\":{\"id_confirm\":1,\"state\":3,\"force\":1}}"));
        assertEquals(1, checker.parseState("{\"data\":{\"state\":1}}"));
        assertEquals(3, checker.parseState("{\"data\":{\"state\":3,\"force\":0}}"));
        assertEquals(4, checker.parseState("{\"data\":{\"state\":3,\"force\":1}}"));
        assertEquals(1, CertificationChecker.forceLevel);
        assertEquals(0, checker.parseState("{\"data\":{\"state\":3,\"force\":2}}"));
        assertEquals(2, CertificationChecker.forceLevel);
        assertEquals(0, checker.parseState("{\"code\":200}"));
        assertEquals(0, checker.parseState("not json"));
        assertEquals(0, checker.parseState(""));
    }

    @Test
    public void credentialsAndLogoDate() {
        // The header value is compared with a fixed string.
        assertEquals("Basic dXNlcjpwYXNz", Credentials.basic("user", "pass"));
        // A far-future time shows the logo. A past time or text that cannot be parsed does not.
        assertTrue(CommonUtil.isDisplayLoginLogo("2999-01-01 00:00:00"));
        assertFalse(CommonUtil.isDisplayLoginLogo("2000-01-01 00:00:00"));
        assertFalse(CommonUtil.isDisplayLoginLogo("soon"));
    }
}
