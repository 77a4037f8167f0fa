/*
 * Holds process-wide session state in static fields: one RequestQueue, plus a login cookie and a
 * derived IM cookie that are mirrored in PrefsStore. init() must run first; it creates the queue,
 * runs SessionInit once and loads both cookies, and every path getter goes through getConfig(),
 * which needs the queue to exist. The cookie getters reload from preferences whenever the value in
 * memory is empty. setCookie writes both memory and preferences, setLocalCookie writes memory
 * only, and clearSession wipes both and cancels queued requests.
 */
package com.elnovio.webview;

import config.NetworkConfig;
import session.SessionInit;

import com.elnovio.baseframework.http.HttpConfig;
import com.elnovio.basic.DomainReplacer;

import java.io.File;

import app.http.RequestQueue;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.VideoLog;

/**
 * Every member is static, so this class is used only through its static methods.
 */
public abstract class SessionHelper {

    private static RequestQueue networkManager;
    /**
     * Volatile, so a cookie set on one thread is seen by others; the check and reload in the
     * getters take no lock.
     */
    private static volatile String cookie;
    private static volatile String imCookie;

    public static String getConfigString(String key) {
        return SessionHelper.getConfig().getString(key);
    }

    public static HttpConfig getConfig() {
        // Dereferences the network manager, so this fails before init() has run.
        getNetworkManager().getDelivery();
        return (HttpConfig) NetworkConfig.instance;
    }

    public static String getChannel() {
        return SessionHelper.getConfig().getChannel();
    }

    public static String getCookie() {
        // A null or empty cookie triggers a reload from preferences; if preferences are empty too,
        // that empty value is returned.
        if (StringUtils.isEmpty(SessionHelper.cookie)) {
            reloadCookies();
        }
        return SessionHelper.cookie;
    }

    public static String getImCookie() {
        if (StringUtils.isEmpty(SessionHelper.imCookie)) {
            reloadCookies();
        }

        return SessionHelper.imCookie;
    }

    public static RequestQueue getNetworkManager() {
        return networkManager;
    }

    /**
     * Returns the same queue as getNetworkManager.
     */
    public static RequestQueue getInstance() {
        return networkManager;
    }

    public static String getCachePath(String path) {
        // The path is first rewritten to the host URL by DomainReplacer and then resolved to a
        // cache location.
        String parsedPath = DomainReplacer.getInstance().rewriteToHostUrl(path);
        return SessionHelper.getConfig().getCachePath(parsedPath);
    }

    public static String getStoragePath(String path) {
        return SessionHelper.getConfig().getStoragePath(path);
    }

    public static String getDownloadPath(String path) {
        return SessionHelper.getConfig().getDownloadPath(path);
    }

    public static String getRootDir() {
        return SessionHelper.getConfig().getRootDir();
    }

    public static String getRecordAudioPath() {
        // Always the same file under the root directory, so each new recording reuses this path.
        return new File(String.format("%s/record_audio.aac", SessionHelper.getConfig().getRootDir())).getAbsolutePath();
    }

    public static String getCaptureTempPath(String format) {
        // Example: format "_1" resolves to the cache path for "cap_temp_1.jgp".
        return SessionHelper.getCachePath(String.format("cap_temp%s.jgp", format));
    }

    public static String getCaptureTempPathNow() {
        // The millisecond timestamp gives each call a distinct name unless two calls fall in the
        // same millisecond.
        return SessionHelper.getCachePath("cap_temp_" + System.currentTimeMillis() + ".jgp");
    }

    public static String getCacheDir() {
        return SessionHelper.getConfig().getCacheDir();
    }

    public static void init() {
        try {
            // The null check lets init run repeatedly without replacing an existing queue.
            if (SessionHelper.networkManager == null) {
                SessionHelper.networkManager = new RequestQueue();
                SessionHelper.networkManager.getDelivery().coreSize = 0;
            }

            if (SessionInit.instance == null) {
                SessionInit.init();
            }

            SessionHelper.cookie = PrefsStore.getString("local_cookie");
            SessionHelper.imCookie = PrefsStore.getString("local_im_cookie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reloadCookies() {
        SessionHelper.cookie = PrefsStore.getString("local_cookie");
        SessionHelper.imCookie = PrefsStore.getString("local_im_cookie");
    }

    public static void clearSession() {
        SessionHelper.cookie = null;
        SessionHelper.imCookie = null;
        PrefsStore.remove("local_cookie");
        PrefsStore.remove("local_im_cookie");
        // Requires that init has created the queue.
        networkManager.cancelAll();
    }

    public static void setCookie(String newCookie) {
        VideoLog.info("NetWorkManager setCookie");
        SessionHelper.cookie = newCookie;

        // Example: "sid=abc" sets imCookie to "abc", and "a=b=c" gives "b"; text with no "=" keeps
        // the previous imCookie, which is then saved again. newCookie must not be null.
        String[] cookies =  newCookie.split("=");
        if (cookies != null && cookies.length > 1) {
            SessionHelper.imCookie = cookies[1];
        }

        VideoLog.warn("localIMCookie %s cookie = %s", "<redacted>", "<redacted>");

        PrefsStore.putString("local_cookie", newCookie);
        PrefsStore.putString("local_im_cookie", SessionHelper.imCookie);
    }

    public static void setLocalCookie(String newCookie) {
        VideoLog.info("NetWorkManager setLocalCookie");
        // Not saved to preferences, so a later reloadCookies replaces it with the stored value.
        SessionHelper.cookie = newCookie;
    }

    public static boolean isNetworkReady() {
        // False until init has created the queue, and while the queue reports it is not ready.
        return networkManager != null && networkManager.isReady();
    }

    public interface ResultCallback {
        void onResult(boolean success, Object result);
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }
}
