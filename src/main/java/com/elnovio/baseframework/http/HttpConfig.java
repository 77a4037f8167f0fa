package com.elnovio.baseframework.http;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.network.NetworkConfig;
import app.util.ScreenUtil;
import network.HttpResponse;

/**
 * The app's folders (root, cache, storage, downloads) and named values; put() with an answer seeds
 * the shared HTTP cache under a key.
 */
public class HttpConfig extends config.NetworkConfig {

    private final Context context;
    private final File rootDir;
    private final File cacheDir;
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public HttpConfig(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        File external = this.context.getExternalFilesDir(null);
        rootDir = new File(external != null ? external : this.context.getFilesDir(), "lover");
        cacheDir = new File(this.context.getCacheDir(), "lover");
        rootDir.mkdirs();
        cacheDir.mkdirs();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void put(String key, Object value) {
        if (value instanceof HttpResponse) {
            NetworkConfig.cache.put(key, (HttpResponse) value);
        } else if (value != null) {
            values.put(key, value);
        }
    }

    public String getChannel() {
        return ScreenUtil.getChannel(context);
    }

    public String getRootDir() {
        return rootDir.getAbsolutePath();
    }

    public String getCacheDir() {
        return cacheDir.getAbsolutePath();
    }

    /** A URL or path given as the name is stored under the hex MD5 of it (keeping its extension). */
    private static String inDir(File dir, String name) {
        dir.mkdirs();
        if (name.contains("/") || name.contains(":")) {
            int dot = name.lastIndexOf('.');
            String ext = dot > name.lastIndexOf('/') && name.length() - dot <= 6 ? name.substring(dot) : "";
            try {
                byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(name.getBytes());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b));
                }
                name = hex + ext;
            } catch (java.security.NoSuchAlgorithmException e) {
                name = Integer.toHexString(name.hashCode()) + ext;
            }
        }
        return new File(dir, name).getAbsolutePath();
    }

    public String getCachePath(String name) {
        return inDir(cacheDir, name);
    }

    public String getStoragePath(String name) {
        return inDir(new File(rootDir, "storage"), name);
    }

    public String getDownloadPath(String name) {
        return inDir(new File(rootDir, "download"), name);
    }
}
