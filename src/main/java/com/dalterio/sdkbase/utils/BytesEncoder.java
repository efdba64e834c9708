package com.dalterio.sdkbase.utils;

public class BytesEncoder {
    /** The bytes as lowercase hex, two characters each. */
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
