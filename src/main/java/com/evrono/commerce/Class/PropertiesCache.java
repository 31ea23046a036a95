/*
 * One lazily created instance loads the file once; reads come from that memory copy, and each
 * write changes it and then rewrites the whole file, so file and memory match after each
 * successful write.
 */
package com.evrono.commerce.Class;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The app's user settings (theme colour, last user name, last choices on the screens), kept in
 * MobileSales/config.properties on external storage. Every setProperty writes the file.
 */
public class PropertiesCache {

    private static PropertiesCache instance;
    private final Properties configProp = new Properties();
    private final File file;

    private PropertiesCache() {
        file = new File(Environment.getExternalStorageDirectory().getPath() + "/MobileSales/", "config.properties");
        // With no file yet the cache starts empty and getProperty gives null for every key.
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                configProp.load(in);
            } catch (IOException e) {
                Log.e("PropertiesCache", "load: " + e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Synchronized so two threads cannot each create an instance and load the file twice.
     */
    public static synchronized PropertiesCache getInstance() {
        if (instance == null)
            instance = new PropertiesCache();
        return instance;
    }

    /**
     * The stored value, or null when the key was never set.
     */
    public String getProperty(String key) {
        return configProp.getProperty(key);
    }

    public synchronized void setProperty(String key, String value) {
        configProp.setProperty(key, value);
        OutputStream out = null;
        try {
            // Creates the MobileSales folder first, so the first write on a new device finds it.
            file.getParentFile().mkdirs();
            // The stream truncates the file, so store writes every key, not only this one.
            out = new FileOutputStream(file);
            configProp.store(out, null);
        } catch (IOException e) {
            // On failure the value stays in memory for this run only.
            Log.e("PropertiesCache", "store: " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
