/*
 * Persists the IMEI and MAC in a properties file in the app's files directory. Every getter loads
 * the file anew. Every save loads the file, changes one key and rewrites the whole file, so the
 * other key is kept.
 */
package com.dalterio.sdk.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The device's IMEI and MAC kept in a small file of their own, apart from the SDK preferences.
 */
public class LocalDeviceStore {
    private final File file;

    public LocalDeviceStore(Context context) {
        file = new File(context.getFilesDir(), "sjoy_device.properties");
    }

    private Properties load() {
        Properties properties = new Properties();
        // With no file yet, the properties are empty and both getters return "".
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private void save(String key, String value) {
        Properties properties = load();
        properties.setProperty(key, value);
        // Creates the files directory if it is missing, before the stream is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // store writes every key, plus a timestamp comment line; the null comment adds no
            // other header.
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getImei() {
        return load().getProperty("imei", "");
    }

    public void saveImei(String imei) {
        save("imei", imei);
    }

    public String getMac() {
        return load().getProperty("mac", "");
    }

    public void saveMac(String mac) {
        save("mac", mac);
    }
}
