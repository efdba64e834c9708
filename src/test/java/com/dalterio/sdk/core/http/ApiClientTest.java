/*
 * Runs ApiClient against the test server from SdkTestBase. Each call(...) runs one API method with
 * a callback and yields the reply as a string, which ok and code parse. The tests cover sign-up
 * and login, pay orders with their reports, and a request made with the wrong game key.
 */
package com.dalterio.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.KeyConstant;
import com.dalterio.sdk.core.model.bean.PayInfoBean;
import com.lorriro.jsjx.rastar.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Robolectric supplies Android classes such as SharedPreferences and JSONObject on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends SdkTestBase {

    private static JSONObject ok(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        // The reply is the assertion message, so a failure shows the whole server reply.
        assertEquals(reply, 200, json.getInt("code"));
        // getJSONObject throws if data is absent, which also fails the test.
        return json.getJSONObject("data");
    }

    private static int code(String reply) throws Exception {
        return new JSONObject(reply).getInt("code");
    }

    @Test
    public void accountCalls() throws Exception {
        ApiClient api = new ApiClient(start());
        ok(call(cb -> api.registerByName("bob", "pw1", cb, false)));
        // A second sign-up under a taken name must be refused with 409, even with another
        // password.
        assertEquals(409, code(call(cb -> api.registerByName("bob", "pw2", cb, false))));
        JSONObject login = ok(call(cb -> api.login("bob", "pw1", cb, false, "")));
        // The token is checked only by its length of 32.
        assertEquals(32, login.getString("token").length());
        assertEquals(401, code(call(cb -> api.login("bob", "pw2", cb, false, ""))));

        ok(call(cb -> api.requestVerifyCode("13800000000", cb, false)));
        // A wrong code must be refused with 403 before the real code is fetched from the test
        // server.
        assertEquals(403, code(call(cb -> api.registerByPhone("13800000000", "pw", "000000x", cb, false))));
        String vcode = server.sentVerifyCode("13800000000");
        ok(call(cb -> api.registerByPhone("13800000000", "pw", vcode, cb, false)));

        JSONObject visitor = ok(call(cb -> api.registerVisitor(cb, false)));
        String name = visitor.getString("vname");
        String pwd = visitor.getString("pwd");
        // The generated visitor name and password must log in, and the reply flags is_visitor as
        // 1.
        assertEquals(1, ok(call(cb -> api.login(name, pwd, cb, false, ""))).getInt("is_visitor"));
        assertTrue(ok(call(cb -> api.requestRandomName(cb, false))).getString("vname").startsWith("player"));
        assertEquals(1, ok(call(cb -> api.requestFloatWindow(cb, false))).getInt("show"));
    }

    @Test
    public void orderAndReportCalls() throws Exception {
        Context context = start();
        ApiClient api = new ApiClient(context);
        ok(call(cb -> api.registerByName("cat", "pw", cb, false)));
        // Stores the login token so the order calls that follow are made as this user.
        CommonDataConfig.setUserToken(context, ok(call(cb -> api.login("cat", "pw", cb, false, ""))).getString("token"));
        HashMap<String, String> map = new HashMap<>();
        map.put("money", "6.00");
        map.put("order_no", "api-1");
        PayInfoBean order = new PayInfoBean(map);
        assertTrue(ok(call(cb -> api.createPayOrder(order, cb, false))).getString("order_no").startsWith("M"));
        // The server must keep the money string unchanged, under the key order_money.
        assertEquals("6.00", server.findOrder("api-1").get("order_money"));
        assertEquals(0, ok(call(cb -> api.queryPayOrder(ReqUrls.API_PAY_QUERY, order, cb))).getInt("paid"));
        JSONObject identity = ok(call(cb -> api.requestUserInfo(ReqUrls.API_IDENTIFY_REPORT, cb)));
        assertEquals(3, identity.getInt("state"));

        ok(call(cb -> api.submitRunningActionWithCallback("open_shop", cb)));
        // This call takes no callback, so the test polls the first_pay preference flag until it
        // turns true.
        api.submitRunningAction("first_pay");
        waitFor(() -> context.getSharedPreferences(KeyConstant.SDK_CONFIG_NAME, 0).getBoolean("first_pay", false));
        assertTrue(server.getRunningActions().contains("open_shop"));

        // With an unknown token, the same order call must fail with 401.
        CommonDataConfig.setUserToken(context, "unknown");
        assertEquals(401, code(call(cb -> api.createPayOrder(order, cb, false))));
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        Context context = start();
        // Changing the stored key before ApiClient is built must make the server reject the
        // signature.
        CommonDataConfig.setGameKey(context, "not the key");
        ApiClient api = new ApiClient(context);
        JSONObject reply = new JSONObject(call(cb -> api.registerVisitor(cb, false)));
        assertEquals(403, reply.getInt("code"));
        assertEquals("bad sign", reply.getString("msg"));
    }
}
