/*
 * Builds signed parameter sets for the SDK's HTTP calls and URLs for H5 payment and web pages.
 * appendCommonParams adds the timestamp, app, channel, md and device ids and then calls
 * signParams. signParams sorts the keys, joins the non-empty pairs, appends the game key and
 * stores the lowercase MD5 as "sign". The build*Url methods run this on their own field maps and
 * append toQueryString's output to the given address. Maps passed in are changed in place and the
 * same map is returned.
 */
package com.dalterio.sdk.core.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.model.bean.PayInfoBean;
import com.dalterio.sdk.core.utils.DeviceHelper;
import com.dalterio.sdk.core.utils.Logger;
import com.dalterio.sdkbase.utils.CertificationChecker;
import com.dalterio.sdkbase.utils.CommonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields, so each method works only from its arguments and CommonDataConfig lookups.
 */
public class SignedParamBuilder {

    /**
     * 构造支付页的H5请求链接
     * @param context
     * @param api
     * @param orderinfo
     * @param showerror
     * @return
     */
    public String buildPayUrl(Context context, String api, PayInfoBean orderinfo, boolean showerror) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("order_money", orderinfo.getMoney());
        paramsmap.put("app_subject", orderinfo.getOrder_name());
        // Uses the bean's "_m" order number and extension, not the app order fields that
        // createPayOrder sends.
        paramsmap.put("m_order_no", orderinfo.getOrder_no_m());
        paramsmap.put("m_ext", orderinfo.getOrder_ext_m());
        paramsmap.put("access_token", CommonDataConfig.getUserToken(context));
        paramsmap = appendCommonParams(context, paramsmap);
        String url = api;
        // "/pay" becomes "/pay?tm=…", while "/pay?a=1" becomes "/pay?a=1&tm=…", so an existing
        // query is kept.
        if (api.contains("?")) {
            url += "&" + toQueryString(paramsmap);
        } else {
            url += "?" + toQueryString(paramsmap);
        }
        Logger.debug("支付页面请求参数----->" + url);
        return url;
    }

    /**
     * 构造Web页面请求
     * @param context
     * @param webapi
     * @return
     */
    public String buildWebUrl(Context context, String webapi) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("sversion", CommonDataConfig.getSdkVersion(context));
        paramsmap.put("access_token", CommonDataConfig.getUserToken(context));
        // The role and server fields are read from stored config, not passed in by the caller.
        paramsmap.put("role_id", CommonDataConfig.getRoleId(context));
        paramsmap.put("role_name", CommonDataConfig.getRoleName(context));
        paramsmap.put("role_level", CommonDataConfig.getRoleLevel(context));
        paramsmap.put("sid", CommonDataConfig.getRoleServerId(context));
        paramsmap.put("sname", CommonDataConfig.getRoleServerName(context));
        paramsmap.put("os", "android");
        paramsmap = appendCommonParams(context, paramsmap);
        String url = webapi;
        if (webapi.contains("?")) {
            url += "&" + toQueryString(paramsmap);
        } else {
            url += "?" + toQueryString(paramsmap);
        }
        Logger.debug("Web页面请求参数----->" + url);
        return url;
    }

    /**
     * 构造带force参数的Web页面请求链接
     * @param context
     * @param webapi
     * @return
     */
    public String buildWebUrlWithForce(Context context, String webapi) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("sversion", CommonDataConfig.getSdkVersion(context));
        paramsmap.put("access_token", CommonDataConfig.getUserToken(context));
        paramsmap.put("role_id", CommonDataConfig.getRoleId(context));
        paramsmap.put("role_name", CommonDataConfig.getRoleName(context));
        paramsmap.put("role_level", CommonDataConfig.getRoleLevel(context));
        paramsmap.put("sid", CommonDataConfig.getRoleServerId(context));
        paramsmap.put("sname", CommonDataConfig.getRoleServerName(context));
        paramsmap.put("os", "android");
        // The force level is put in before signing, so it is covered by the sign.
        paramsmap.put("force", CertificationChecker.forceLevel + "");
        paramsmap = appendCommonParams(context, paramsmap);
        String url = webapi;
        if (webapi.contains("?")) {
            url += "&" + toQueryString(paramsmap);
        } else {
            url += "?" + toQueryString(paramsmap);
        }
        Logger.debug("Web页面请求参数----->" + url);
        return url;
    }

    /**
     * 拼装通用参数及加密签名
     * @param context
     * @param paramMap
     * @return
     */
    public HashMap<String, String> appendCommonParams(Context context, HashMap<String, String> paramMap) {
        //添加通用参数
        paramMap.put("tm", (System.currentTimeMillis() / 1000) + "");
        // These puts overwrite any same-named keys already in the map, and a new DeviceHelper is
        // created on every call to read the device id.
        paramMap.put("app_id", CommonDataConfig.getGameId(context));
        paramMap.put("cch_id", CommonDataConfig.getGameCchId(context));
        paramMap.put("md_id", CommonDataConfig.getGameMdId(context));
        paramMap.put("device_id", new DeviceHelper(context).getDeviceId());
        // Signing runs last so that every common field is part of the signed string.
        return signParams(context, paramMap);
    }

    /**
     * 对接口参数添加签名
     * @param context
     * @param paramMap
     * @return
     */
    public HashMap<String, String> signParams(Context context, HashMap<String, String> paramMap) {
        // A null map yields null with no sign computed.
        if (paramMap != null) {
            //按参数名排序
            Set<String> set = paramMap.keySet();
            // The keys are copied out and sorted by String order, which is case-sensitive, so "Z"
            // sorts before "a".
            String[] queue = new String[set.size()];
            Iterator<String> iterator = set.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                queue[i++] = iterator.next();
            }
            Arrays.sort(queue);

            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < queue.length; j++) {
                String k = queue[j];
                String v = paramMap.get(k);
                // Empty or null values are left out of the signed string but stay in the map; for
                // {tm:"100", app_id:"7", md_id:""} the string is "app_id=7&tm=100&" plus the game
                // key.
                if (!TextUtils.isEmpty(v)) {
                    v.trim();
                    sb.append(k + "=" + v + "&");
                }
            }
            // The game key follows the trailing "&" directly, with no name before it.
            sb.append(CommonDataConfig.getGameKey(context));
            String md5 = CommonUtil.Md5(sb.toString()).toLowerCase();
            //添加sign参数
            paramMap.put("sign", md5);
            return paramMap;
        }
        return null;
    }

    /**
     * 将参数转换为QueryString
     * @param t
     * @return
     */
    public String toQueryString(HashMap<String, String> t) {
        // Keys are written raw and values go through Uri.encode, in HashMap iteration order rather
        // than sorted order, which the sign does not depend on.
        if (t != null) {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, String>> entrys = t.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                sb.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
            String tmp = sb.toString();
            // The map must hold at least one entry: on an empty map lastIndexOf returns -1 and
            // substring throws, though the build methods always add fields first.
            return tmp.substring(0, tmp.lastIndexOf("&"));
        }
        return null;
    }
}
