package app.util;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.Locale;

/**
 * Ad filter for the in-app web views: URLs of known ad and tracking hosts are answered with an
 * empty page instead of being loaded.
 */
public class AdBlockHelper {

    private static final String[] AD_MARKERS = {
            "doubleclick.net", "googlesyndication.com", "googleadservices.com", "adservice.",
            "pos.baidu.com", "cpro.baidu.com", "hm.baidu.com", "union.", "/ads/", "/adv/", "adsystem",
            "tanx.com", "mmstat.com", "cnzz.com", "umeng.com"};

    public static boolean isAdUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        for (String marker : AD_MARKERS) {
            if (lower.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlockedUrl(String url) {
        return isAdUrl(url);
    }

    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }

    public static WebResourceResponse blockedResponse() {
        return emptyResponse();
    }
}
