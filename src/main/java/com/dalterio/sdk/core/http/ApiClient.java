/*
 * Builds the parameter maps for the SDK's account, payment, run-reporting and configuration
 * requests, and hands each one to HttpRequester as an HttpBean, with the result going to the
 * HttpCallBack the caller supplies. Most public methods fill a map and pass it to sendRequest,
 * where SignedParamBuilder adds the timestamp, app, channel, md and device ids and then an MD5
 * sign. requestFloatWindow, queryPayOrder and requestUserInfo put in their own id fields and only
 * have the map signed, so no device_id is sent with them. Login and name or phone registration
 * pack the account name and password into a JSON object, encrypt it with DeviceHelper and send it
 * as "uinfo".
 */
package com.dalterio.sdk.core.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalterio.sdk.core.interfaces.HttpCallBack;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.KeyConstant;
import com.dalterio.sdk.core.model.bean.HttpBean;
import com.dalterio.sdk.core.model.bean.PayInfoBean;
import com.dalterio.sdk.core.utils.DeviceHelper;
import com.dalterio.sdk.core.utils.Logger;
import com.dalterio.sdkbase.utils.CommonUtil;
import com.dalterio.sdkbase.utils.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 请求管理类 sdk内请求统一在此类中管理
 */
public class ApiClient {
    /**
     * A single requester is shared by every call this client makes, and its log flag is set again
     * just before each send.
     */
    private HttpRequester requestManager;
    /**
     * Mutates the maps passed to it and returns them with the common fields and "sign" added.
     */
    private SignedParamBuilder paramBuilder;
    private Context context;
    /**
     * Used here only to encrypt the credential JSON that becomes "uinfo".
     */
    private DeviceHelper cryptoHelper;

    public static final String POST_METHOD = "POST";
    public static final String GET_METHOD = "GET";
    /**
     * These are public, static and not final, so every ApiClient shares the same values, and only
     * registerByPhone sends them as call_id and call_pos.
     */
    public static String callId = "100";
    public static String callPos = "100";

    /**
     * The context is kept for config lookups, string resources and the preferences written after a
     * run report.
     */
    public ApiClient(Context context) {
        this.context = context;
        cryptoHelper = new DeviceHelper(context);
        requestManager = new HttpRequester(context);
        paramBuilder = new SignedParamBuilder();
    }

    /**
     * 登录
     *
     * @param username
     * @param pwd
     * @param listener
     * @param showLoading
     */
    public void login(String username, String pwd, HttpCallBack listener, boolean showLoading, String tipText) {
        // The request is sent even when building or encrypting the JSON throws, in which case the
        // map has no "uinfo" and carries only sdk_ver plus the common fields.
        HashMap<String, String> map = new HashMap<>();
        String uinfo;
        try {
            JSONObject info = new JSONObject();
            info.put("vname", username);
            info.put("pwd", pwd);
            uinfo = cryptoHelper.encrypt(info.toString());
            Logger.info("uinfo = " + uinfo);
            map.put("uinfo", uinfo);
        } catch (Exception e) {
            Logger.info("登录加密出错");
            e.printStackTrace();
        }
        // A null or empty tipText falls back to the localized "sjoy_tips_waiting" string, while
        // the other methods pass an empty text directly.
        String loadingText = TextUtils.isEmpty(tipText) ? CommonUtil.getStringByName("sjoy_tips_waiting", context) : tipText;
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        sendRequest(POST_METHOD, ReqUrls.API_LOGIN, map, showLoading, loadingText, listener);
    }

    /**
     * 游客注册
     *
     * @param listener
     * @param showLoading
     */
    public void registerVisitor(HttpCallBack listener, boolean showLoading) {
        // Only sdk_ver is set here, and sendRequest adds the common fields and sign.
        HashMap<String, String> map = new HashMap<>();
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        sendRequest(POST_METHOD, ReqUrls.API_REG_VISITOR, map, showLoading, "", listener);
    }

    /**
     * 用户名注册
     *
     * @param username
     * @param pwd
     * @param listener
     * @param showLoading
     */
    public void registerByName(String username, String pwd, HttpCallBack listener, boolean showLoading) {
        // The credentials use the same vname/pwd JSON as login, and any exception is swallowed, so
        // the request then goes out without "uinfo".
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject info = new JSONObject();
            info.put("vname", username);
            info.put("pwd", pwd);
            String uinfo = cryptoHelper.encrypt(info.toString());
            Logger.info("uinfo = " + uinfo);
            map.put("uinfo", uinfo);
        } catch (Exception e) {
        }
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        sendRequest(POST_METHOD, ReqUrls.API_REG_NAME, map, showLoading, "", listener);
    }

    /**
     * 手机号注册
     *
     * @param phone
     * @param pwd
     * @param vcode
     * @param listener
     * @param showLoading
     */
    public void registerByPhone(String phone, String pwd, String vcode, HttpCallBack listener, boolean showLoading) {
        // The phone number is stored under "vname", the same key a user name uses in the other
        // credential calls.
        HashMap<String, String> map = new HashMap<>();
        String uinfo;
        try {
            JSONObject info = new JSONObject();
            info.put("vname", phone);
            info.put("pwd", pwd);
            uinfo = cryptoHelper.encrypt(info.toString());
            Logger.info("uinfo = " + uinfo);
            map.put("uinfo", uinfo);
        } catch (Exception e) {
        }
        // The verification code is sent as a plain field beside the encrypted "uinfo".
        map.put("vcode", vcode);
        map.put("call_id", callId);
        map.put("call_pos", callPos);
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        sendRequest(POST_METHOD, ReqUrls.API_REG_PHONE, map, showLoading, "", listener);
    }

    /**
     * 请求手机验证码
     *
     * @param phone
     * @param listener
     * @param showLoading
     */
    public void requestVerifyCode(String phone, HttpCallBack listener, boolean showLoading) {
        // Sent as GET and without sdk_ver, unlike the registration calls.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        sendRequest(GET_METHOD, ReqUrls.API_GET_VCODE, map, showLoading, "", listener);
    }

    /**
     * 创建游戏订单号
     *
     * @param infoBean
     * @param listener
     * @param showLoading
     */
    public void createPayOrder(PayInfoBean infoBean, HttpCallBack listener, boolean showLoading) {
        // Values are copied from the bean as they are, and a null or empty value stays in the map
        // but is left out of the signed string by signParams.
        HashMap<String, String> map = new HashMap<>();
        map.put("order_money", infoBean.getMoney());
        map.put("app_order_no", infoBean.getOrder_no());
        map.put("app_subject", infoBean.getOrder_name());
        map.put("app_ext", infoBean.getOrder_ext());
        //以下为角色信息
        map.put("role_id", infoBean.getRole_id());
        map.put("role_name", infoBean.getRole_name());
        map.put("role_level", infoBean.getRole_level());
        map.put("sid", infoBean.getServer_id());
        map.put("sname", infoBean.getServer_name());
        // The token comes from stored config, so it must already be saved by a login before an
        // order is created.
        map.put("access_token", CommonDataConfig.getUserToken(context));
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        map.put("os", "android");
        sendRequest(POST_METHOD, ReqUrls.API_PAY_ORDER, map, showLoading, "", listener);
    }

    /**
     * 提交运行信息
     *
     * @param action
     */
    public void submitRunningAction(final String action) {
        // The report's result is not returned to the caller; on success the action name is saved
        // as a true boolean key in the SDK_CONFIG_NAME preferences.
        HashMap<String, String> map = new HashMap<>();
        map.put("run_id", CommonDataConfig.getSdkRunID(context));
        map.put("action", action);
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        sendRequest(GET_METHOD, ReqUrls.API_COLLECT_RUNNING, map, false, "submit", new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                SharedPreferences sp = context.getSharedPreferences(KeyConstant.SDK_CONFIG_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // commit writes synchronously and its boolean result is ignored.
                editor.putBoolean(action, true).commit();
            }

            // A failed report leaves the preference unset, so a later check of that key still
            // finds no flag.
            @Override
            public void onFail(int code, String error) {
                //上报失败不作处理
            }
        });
    }

    /**
     * Sends the same request as submitRunningAction, but the caller handles the outcome and no
     * preference is written.
     */
    public void submitRunningActionWithCallback(String action, HttpCallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("run_id", CommonDataConfig.getSdkRunID(context));
        map.put("action", action);
        map.put("sdk_ver", CommonDataConfig.getSdkVersion(context));
        sendRequest(GET_METHOD, ReqUrls.API_COLLECT_RUNNING, map, false, "submit", callBack);
    }

    /**
     * 请求随机用户名
     *
     * @param listener
     * @param showLoading
     */
    public void requestRandomName(HttpCallBack listener, boolean showLoading) {
        // The map starts empty and carries only the common fields and sign.
        HashMap<String, String> map = new HashMap<>();
        sendRequest(GET_METHOD, ReqUrls.API_REG_GETNAME, map, showLoading, "", listener);
    }

    /**
     * 查询悬浮按钮配置
     *
     * @param callBack
     * @param showLoading
     */
    public void requestFloatWindow(HttpCallBack callBack, boolean showLoading) {
        // The id fields are put in here and the map is only signed, so unlike the sendRequest path
        // no device_id is added.
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", (System.currentTimeMillis() / 1000) + "");
        map.put("app_id", CommonDataConfig.getGameId(context));
        map.put("cch_id", CommonDataConfig.getGameCchId(context));
        map.put("md_id", CommonDataConfig.getGameMdId(context));
        sendSignedRequest(GET_METHOD, ReqUrls.API_FLOAT_WINDOW, map, showLoading, "", callBack);
    }

    /**
     * 发送请求
     *
     * @param method
     * @param callstr
     * @param params
     * @param showLoading
     * @param tipText
     * @param listener
     */
    private void sendRequest(String method, String callstr, HashMap<String, String> params, boolean showLoading, String tipText, HttpCallBack listener) {
        // The map gets the common fields, which overwrite any same-named keys the caller put in
        // (for example "tm"), and then the sign.
        HttpBean bean = new HttpBean();
        bean.setReqUrl(callstr);
        bean.setParams(paramBuilder.appendCommonParams(context, params));
        bean.setLoading(showLoading);
        bean.setLoadingText(tipText);
        // Logger.debugMode is read at each send, so the value current at call time decides request
        // logging.
        requestManager.setLogEnabled(Logger.debugMode);
        // Only the exact string "GET" selects get; any other method value, null included, is sent
        // as POST.
        if (GET_METHOD.equals(method))
            requestManager.get(bean, listener);
        else
            requestManager.post(bean, listener);
    }

    /**
     * 参数已由调用方拼装，仅添加签名后发送
     * @param method
     * @param callStr
     * @param params
     * @param showLoading
     * @param tipText
     * @param listener
     */
    private void sendSignedRequest(String method, String callStr, HashMap<String, String> params, boolean showLoading,
                                   String tipText, HttpCallBack listener) {
        // The caller must already have put in tm and the id fields, because here the map is only
        // signed.
        HttpBean bean = new HttpBean();
        bean.setReqUrl(callStr);
        bean.setParams(paramBuilder.signParams(context,params));
        bean.setLoading(showLoading);
        bean.setLoadingText(tipText);
        requestManager.setLogEnabled(Logger.debugMode);
        if (GET_METHOD.equals(method))
            requestManager.get(bean, listener);
        else
            requestManager.post(bean, listener);
    }

    /**
     * The bean is built inline and always sent as a GET without a loading view; the signed fields
     * are tm, cch_id, app_id and order_no, with no md_id or device_id.
     */
    public void queryPayOrder(String api, PayInfoBean infoBean, HttpCallBack listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("cch_id", CommonDataConfig.getGameCchId(context));
        params.put("app_id", CommonDataConfig.getGameId(context));
        params.put("order_no", infoBean.getOrder_no());
        HttpBean bean = new HttpBean();
        bean.setReqUrl(api);
        bean.setParams(paramBuilder.signParams(context,params));
        bean.setLoading(false);
        bean.setLoadingText("");
        requestManager.setLogEnabled(Logger.debugMode);
        requestManager.get(bean, listener);
    }

    /**
     * The access token is part of the signed fields, so the sign changes whenever the stored token
     * does.
     */
    public void requestUserInfo(String api, HttpCallBack listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", (System.currentTimeMillis() / 1000) + "");
        map.put("app_id", CommonDataConfig.getGameId(context));
        map.put("cch_id", CommonDataConfig.getGameCchId(context));
        map.put("md_id", CommonDataConfig.getGameMdId(context));
        map.put("access_token", CommonDataConfig.getUserToken(context));

        HttpBean bean = new HttpBean();
        bean.setReqUrl(api);
        bean.setParams(paramBuilder.signParams(context,map));
        bean.setLoading(false);
        bean.setLoadingText("");
        requestManager.setLogEnabled(Logger.debugMode);
        requestManager.get(bean, listener);
    }
}
