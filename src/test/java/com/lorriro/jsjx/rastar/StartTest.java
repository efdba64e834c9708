package com.lorriro.jsjx.rastar;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestBase {

    @Test
    public void startsAndSendsTheConfiguredIds() throws Exception {
        start();
        U3DActivity.GetSDKParams();
        JSONObject params = new JSONObject(unity("OnGetParamsNotify"));
        assertEquals("2", params.getString("ccid"));
        assertEquals("14", params.getString("mdid"));
    }
}
