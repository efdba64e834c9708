package com.dalterio.sdk.core.utils;

import android.content.Context;
import android.util.Base64;

import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdkbase.utils.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device id, and the cipher for the login info: AES with the MD5 of the game key as its key,
 * sent as Base64. The server decrypts it with the same key.
 */
public class DeviceHelper {
    private final Context context;

    public DeviceHelper(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return CommonUtil.getPhoneIMEI(context);
    }

    public String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5")
                .digest(CommonDataConfig.getGameKey(context).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
