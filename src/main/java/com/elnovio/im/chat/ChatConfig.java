/*
 * Holds static chat configuration: websocket domains, STUN and TURN addresses and credentials, the
 * upload URL, the AES key and various limits. Most values are read from SecurityUtils and
 * NetworkAccessManager when the class loads. reInitDomain later reloads the domains, relay servers
 * and upload URL. The two server helpers turn an encrypted address into a stun: or turn: URI and
 * fall back to the configured defaults.
 */
package com.elnovio.im.chat;

import crypto.AesCrypto;

import logging.Logger;

import com.ivideo.security.SecurityUtils;

import app.network.NetworkAccessManager;

import app.util.StringUtils;

public final class ChatConfig {

    public static boolean CLOSE_TROOP_FUNCTION = true; // 关闭群功能

    public static String LIVE_CHAT_DOMAIN = SecurityUtils.getWsServer5();
    public static String CHAT_DOMAIN = SecurityUtils.getWsServer6();
    // 直播接口
    public static String LIVE_CHAT_DOMAIN_INTERNET = SecurityUtils.getWsServer3();
    public static String ROOM_CHAT_DOMAIN = NetworkAccessManager.getWs1();
    public static String CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWs();

    /*时间制定，用的是秒*/
    public static int IM_CHAT_TOPIC_LIMIT_TIME = 3600;
    /**
     * Both limits are in seconds: 3600 above is one hour, and this one is ten seconds.
     */
    public static int IM_CHAT_BURN_LIMIT_TIME = 10;

    public static String STUN_SERVER_GOOGLE = "stun:stun.l.google.com:19302";
    public static String TURN_SERVER = NetworkAccessManager.getTurn();
    public static String STUN_SERVER = NetworkAccessManager.getStun();
    public static String TURN_SERVER_NAME = SecurityUtils.getServerName();
    public static String TURN_SERVER_PSW = SecurityUtils.getServerPwd();

    // 与app对应
    public static String APP_MAIN_ACTIVITY = "com.elnovio.lover.MainActivity";
    /**
     * Built once from the upload host at class load; reInitDomain rebuilds it the same way.
     */
    public static String CHAT_FILE_UPLOAD_ADDR = "http://" +
            NetworkAccessManager.getUpload() +
            "/upload2/upload";

    public static String CHAT_AES_KEY = SecurityUtils.getBaseKey();

    /**
     * 全局参数配置
     */
    public static String GLOBAL_SEPATATOR_ESCAPE = "\\";
    /**
     * The escape value above is a single backslash character, and this separator is a single pipe.
     */
    public static String GLOBAL_SEPATATOR = "|";
    public static int MAX_TROOP_NAME_NUM = 15;

    public static int SYNCH_SIG_VERSION = 3;

    /*内部调试用*/
    public static boolean useForceRelay = false; // 强制使用中继服务
    public static String forceRelayIp = "203.0.113.10";

    public static String getChatDomain() {
        return CHAT_DOMAIN_INTERNET;
    }

    public static String getLiveChatDomain() {
        return LIVE_CHAT_DOMAIN_INTERNET;
    }

    /**
     * Precedence is a forced relay first, then empty input giving STUN_SERVER, then the decrypted
     * address with a stun: prefix; a failed decryption also falls back to STUN_SERVER.
     */
    public static String getStunServerFromUrl(String turnServer) {
        if (useForceRelay) {
            return "stun:" + forceRelayIp + ":3478";
        }
        if (StringUtils.isEmpty(turnServer)) {
            return STUN_SERVER;
        }
        try {
            return "stun:" + AesCrypto.decrypt(turnServer, ChatConfig.CHAT_AES_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return STUN_SERVER;
        }
    }

    /**
     * Uses the same precedence as the STUN helper, with a turn: prefix and TURN_SERVER as the
     * fallback; both forced-relay forms use port 3478.
     */
    public static String getTurnServerFromUrl(String turnServer) {
        if (useForceRelay) {
            return "turn:" + forceRelayIp + ":3478";
        }
        if (StringUtils.isEmpty(turnServer)) {
            return TURN_SERVER;
        }
        try {
            return "turn:" + AesCrypto.decrypt(turnServer, ChatConfig.CHAT_AES_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return TURN_SERVER;
        }
    }

    /**
     * Empty; calling it only makes the class load and its static fields initialise.
     */
    public static void init() {
    }

    /**
     * Reloads the domains, STUN/TURN servers and upload URL, but not the AES key, TURN credentials
     * or fixed settings; synchronized so two reloads cannot interleave.
     */
    public static synchronized void reInitDomain() {
        LIVE_CHAT_DOMAIN = SecurityUtils.getWsServer5();
        CHAT_DOMAIN = SecurityUtils.getWsServer6();
        // 直播接口
        LIVE_CHAT_DOMAIN_INTERNET = SecurityUtils.getWsServer3();
        ROOM_CHAT_DOMAIN = NetworkAccessManager.getWs1();
        CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWs();
        Logger.log("sloth....reInitDomain: " + CHAT_DOMAIN_INTERNET);
        TURN_SERVER = NetworkAccessManager.getTurn();
        STUN_SERVER = NetworkAccessManager.getStun();
        CHAT_FILE_UPLOAD_ADDR = "http://" + NetworkAccessManager.getUpload() +
                "/upload2/upload";
    }
}
