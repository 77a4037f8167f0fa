/*
 * Rewrites URLs by replacing one of four configured domains with a matching host. Two of the
 * rewrites act only on mobile networks: they map the file-server domain to another host and change
 * plain http to https. All domain and host strings are read once into static fields when the class
 * loads. A single, lazily created instance also holds a replace-domain mode, which is loaded from
 * preferences on first access and written back by its setter.
 */
package com.elnovio.basic;

import com.ivideo.security.SecurityUtils;

import app.network.NetworkAccessManager;
import app.util.PrefsStore;
import app.util.StringUtils;

public class DomainReplacer {
    private static DomainReplacer instance;
    private static final String fileServerHost = NetworkAccessManager.getFile();
    private static final String fileServerAltHost = NetworkAccessManager.getFile1();
    private static final String fileServerSecureHost = NetworkAccessManager.getFile2();
    private static final String videoServerHost = NetworkAccessManager.getVideo();
    private static final String baseDomainHost = NetworkAccessManager.getWww();
    private static final String mainDomainHost = NetworkAccessManager.getApi();
    private static final String fileServer = SecurityUtils.getFileServer();
    private static final String videoServer = SecurityUtils.getVideoServer();
    private static final String mainDomain = SecurityUtils.getMainDomain();
    private static final String baseDomain = SecurityUtils.getBaseDomain();

    /**
     * Starts at 2, but getInstance overwrites it with the stored "replace_domain" preference,
     * whose own default is also "2".
     */
    private int replaceDomainMode = 2;

    public static DomainReplacer getInstance() {
        if (instance == null) {
            instance = new DomainReplacer();
            // Read from preferences only when the instance is first created; later changes go
            // through setReplaceDomainMode.
            instance.replaceDomainMode = Integer.parseInt(PrefsStore.getString("replace_domain", "2"));
        }

        return instance;
    }

    public String rewriteToSecureFileUrl(String src) {
        if (AppConfig.isMobileNetwork() && !StringUtils.isEmpty(src) && src.startsWith("http")) {
            try {
                if (src.startsWith("http:")) {
                    if (src.contains(fileServer)) {
                        return src.replaceAll(fileServer, fileServerAltHost).replaceAll("http:", "https:");
                    }
                } else if (src.startsWith("https:")) {
                    if (src.contains(fileServer)) {
                        return src.replaceAll(fileServer, fileServerAltHost);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    /**
     * Works on any network and never changes the scheme. For http URLs the checks run in order:
     * file server, video server, base domain, main domain. The first match wins, so a URL that
     * holds two of these domains gets only the first one replaced. For https URLs only the base
     * and main domains are checked.
     */
    public String rewriteToHostUrl(String src) {
        if (!StringUtils.isEmpty(src) && src.startsWith("http")) {
            try {
                if (src.startsWith("http:")) {
                    if (src.contains(fileServer)) {
                        return src.replaceAll(fileServer, fileServerHost);
                    }
                    if (src.contains(videoServer)) {
                        return src.replaceAll(videoServer, videoServerHost);
                    }
                    if (src.contains(baseDomain)) {
                        return src.replaceAll(baseDomain, baseDomainHost);
                    }
                    if (src.contains(mainDomain)) {
                        return src.replaceAll(mainDomain, mainDomainHost);
                    }
                } else if (src.startsWith("https:")) {
                    if (src.contains(baseDomain)) {
                        return src.replaceAll(baseDomain, baseDomainHost);
                    }
                    if (src.contains(mainDomain)) {
                        return src.replaceAll(mainDomain, mainDomainHost);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    /**
     * Same conditions as rewriteToSecureFileUrl, but the file-server domain maps to the secure
     * file host instead of the alternate one.
     */
    public String rewriteToFileServerUrl(String src) {
        if (AppConfig.isMobileNetwork() && !StringUtils.isEmpty(src) && src.startsWith("http")) {
            try {
                if (src.startsWith("http:")) {
                    if (src.contains(fileServer)) {
                        return src.replaceAll(fileServer, fileServerSecureHost).replaceAll("http:", "https:");
                    }
                } else if (src.startsWith("https:")) {
                    if (src.contains(fileServer)) {
                        return src.replaceAll(fileServer, fileServerSecureHost);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    public int getReplaceDomainMode() {
        return replaceDomainMode;
    }

    /**
     * Updates the mode in memory and saves it as a string, so the next process start reads it back
     * in getInstance.
     */
    public void setReplaceDomainMode(int replaceDomainMode) {
        this.replaceDomainMode = replaceDomainMode;
        PrefsStore.putString("replace_domain", "" + replaceDomainMode);
    }
}
