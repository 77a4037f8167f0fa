// Stand-in for the native security library: every server address comes from the settings lover.server (http://HOST:PORT) and lover.ws (ws://HOST:PORT), keys are this stand-in's own.
package com.ivideo.security;

import java.net.URI;

public class SecurityUtils {

    private static final String DEFAULT_SERVER = "http://localhost";

    private static URI server() {
        return URI.create(System.getProperty("lover.server", DEFAULT_SERVER));
    }

    private static String wsBase() {
        String ws = System.getProperty("lover.ws");
        if (ws == null || ws.isEmpty()) {
            URI s = server();
            ws = "ws://" + s.getHost() + ":" + (s.getPort() + 1);
        }
        return ws.endsWith("/") ? ws.substring(0, ws.length() - 1) : ws;
    }

    /** host:port of the HTTP backend: the form the app puts after "http://". */
    private static String hostPort() {
        URI s = server();
        return s.getPort() > 0 ? s.getHost() + ":" + s.getPort() : s.getHost();
    }

    // ---- addresses the app calls (host:port, the app adds the scheme) ----

    public static String getBaseDomainIp() { return hostPort(); }
    public static String getMainUploadServerIp() { return hostPort(); }
    public static String getFileServerIp() { return hostPort(); }
    public static String getVideoServerIp() { return hostPort(); }
    public static String getStrategyDomain1() { return hostPort(); }
    public static String getStrategyDomain2() { return hostPort(); }
    public static String getStrategyDomain3() { return hostPort(); }
    public static String getStrategyDomain4() { return hostPort(); }
    public static String getStrategyIp1() { return hostPort(); }

    /** Relay addresses: the backend's host on the standard STUN/TURN port. */
    public static String getTurnServerIp() { return server().getHost() + ":3478"; }
    public static String getStunServerIp() { return server().getHost() + ":3478"; }

    // ---- WebSocket addresses (whole URLs: the app connects to them as they are) ----

    /** The IM chat socket. */
    public static String getWsServer2() { return wsBase() + "/im"; }
    public static String getWsServer6() { return wsBase() + "/im"; }
    /** The room signalling socket. */
    public static String getWsServer4() { return wsBase() + "/room"; }
    /** The live chat socket. */
    public static String getWsServer3() { return wsBase() + "/live"; }
    public static String getWsServer5() { return wsBase() + "/live"; }

    // ---- domain names in server-made URLs that the app rewrites to the chosen hosts ----
    // (matched with String.contains and used as regular expressions, so plain distinct names)

    public static String getBaseDomain() { return "www.lover.invalid"; }
    public static String getMainDomain() { return "api.lover.invalid"; }
    public static String getFileServer() { return "file.lover.invalid"; }
    public static String getVideoServer() { return "video.lover.invalid"; }

    /** The built-in address list: one model, every host from lover.server / lover.ws. */
    public static String getStaticAddress() {
        String host = hostPort();
        return "{\"force\":0,\"priority\":1,\"models\":[{\"id\":1,\"type\":1,\"priority\":1,\"status\":1"
                + ",\"api\":\"" + host + "\",\"www\":\"" + host + "\",\"upload\":\"" + host + "\""
                + ",\"file\":\"" + host + "\",\"file1\":\"" + host + "\",\"file2\":\"" + host + "\""
                + ",\"video\":\"" + host + "\",\"ws\":\"" + getWsServer2() + "\",\"ws1\":\"" + getWsServer4() + "\""
                + ",\"turn\":\"" + getTurnServerIp() + "\",\"stun\":\"" + getStunServerIp() + "\"}]}";
    }

    /** No HTTPDNS account. */
    public static String getAliAccountKey() { return ""; }

    // ---- relay credentials and keys of this stand-in (16 bytes each, AES-128) ----

    public static String getServerName() { return "lover-relay"; }
    public static String getServerPwd() { return "relay-pass-0001"; }
    public static String getBaseKey() { return "stubChatKey00001"; }
    public static String getBaseOneKey() { return "stubBaseKey00001"; }
    public static String getBaseTwoKey() { return "stubBaseKey00002"; }

    /**
     * The safety notice shown at the top of chats and rooms: 1 zh, 2 zh-rHK, 3 en, 4 ja.
     */
    public static String getSecurityRemindWordByLanguage(int languageIndex) {
        switch (languageIndex) {
            case 2:
                return "\u5B89\u5168\u63D0\u793A\uFF1A\u8ACB\u52FF\u8F49\u5E33\u6216\u900F\u9732\u500B\u4EBA\u8CC7\u6599\u3002";
            case 3:
                return "Safety notice: never send money or personal details to people you have not met.";
            case 4:
                return "\u5B89\u5168\u306E\u304A\u77E5\u3089\u305B\uFF1A\u9001\u91D1\u3084\u500B\u4EBA\u60C5\u5831\u306E\u5171\u6709\u306F\u304A\u63A7\u3048\u304F\u3060\u3055\u3044\u3002";
            default:
                return "\u5B89\u5168\u63D0\u793A\uFF1A\u8BF7\u52FF\u8F6C\u8D26\u6216\u900F\u9732\u4E2A\u4EBA\u4FE1\u606F\u3002";
        }
    }

    /** The same notice for a language code (zh, zh-rHK, en, ja). */
    public static String getSecurityRemindWordByLanguage(String languageCode) {
        if ("zh-rHK".equals(languageCode)) return getSecurityRemindWordByLanguage(2);
        if ("en".equals(languageCode)) return getSecurityRemindWordByLanguage(3);
        if ("ja".equals(languageCode)) return getSecurityRemindWordByLanguage(4);
        return getSecurityRemindWordByLanguage(1);
    }
}
