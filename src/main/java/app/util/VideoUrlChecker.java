package app.util;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decides whether an address is a video the cinema can play. A check asks the address itself
 * (following redirects) and reports the final address when its type is video or a stream list.
 * A host that refused a check (401/403) counts as blocked from then on.
 */
public final class VideoUrlChecker {

    public interface CheckCallback {
        /** valid: playable; extra: the final address when valid, else the reason. */
        void onCheck(boolean valid, Object extra);
    }

    private static final String[] VIDEO_SUFFIXES = {".mp4", ".m3u8", ".flv", ".mov", ".m4v", ".3gp", ".wmv", ".mkv", ".ts"};
    private static final ExecutorService worker = Executors.newFixedThreadPool(2);
    private static final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> sniffed = Collections.synchronizedSet(new HashSet<>());

    private VideoUrlChecker() {
    }

    private static String host(String url) {
        try {
            String h = URI.create(url.trim()).getHost();
            return h == null ? null : h.toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isBlockedHost(String host) {
        return host != null && blockedHosts.contains(host.toLowerCase(Locale.ROOT));
    }

    /** A page whose requests may be sniffed for videos: a web page on a host that is not blocked. */
    public static boolean isSupportedPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String lower = pageUrl.toLowerCase(Locale.ROOT);
        return (lower.startsWith("http://") || lower.startsWith("https://")) && !isBlockedHost(host(pageUrl));
    }

    /** An address the player can open: web or streaming scheme, host not blocked. */
    public static boolean isSupportedUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        boolean scheme = lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtmp://")
                || lower.startsWith("rtsp://");
        return scheme && !isBlockedHost(host(url));
    }

    private static boolean looksLikeVideo(String url, String contentType) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("video/") || type.contains("mpegurl") || type.contains("x-flv")) {
            return true;
        }
        String path = url.toLowerCase(Locale.ROOT);
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        for (String suffix : VIDEO_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return type.isEmpty() || type.startsWith("application/octet-stream") || type.startsWith("binary/");
            }
        }
        return false;
    }

    /** Runs the check on a worker thread; the callback comes from that thread. */
    public static void checkVideoUrl(final String url, final CheckCallback callback) {
        worker.execute(() -> {
            boolean valid = false;
            Object extra;
            HttpURLConnection c = null;
            try {
                if (!isSupportedUrl(url)) {
                    callback.onCheck(false, "unsupported address");
                    return;
                }
                if (!url.toLowerCase(Locale.ROOT).startsWith("http")) {
                    // Streams (rtmp/rtsp) cannot be asked over HTTP; the player tries them.
                    callback.onCheck(true, url);
                    return;
                }
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(true);
                c.setConnectTimeout(8000);
                c.setReadTimeout(8000);
                c.setRequestMethod("GET");
                c.setRequestProperty("Range", "bytes=0-1");
                int code = c.getResponseCode();
                String finalUrl = c.getURL().toString();
                if (code == 401 || code == 403) {
                    String h = host(url);
                    if (h != null) {
                        blockedHosts.add(h);
                    }
                    extra = "refused " + code;
                } else if (code >= 200 && code < 300 || code == 206) {
                    valid = looksLikeVideo(finalUrl, c.getContentType());
                    extra = valid ? finalUrl : "not a video: " + c.getContentType();
                } else {
                    extra = "answered " + code;
                }
            } catch (Exception e) {
                extra = e.toString();
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
            callback.onCheck(valid, extra);
        });
    }

    /** A request seen on a page: checked once per page (see reset); valid ones report their own address. */
    public static void sniffVideoUrl(final String url, final CheckCallback callback) {
        if (url == null || !sniffed.add(url)) {
            return;
        }
        checkVideoUrl(url, (valid, extra) -> callback.onCheck(valid, valid ? url : extra));
    }

    /** A new page: its requests are sniffed afresh. */
    public static void reset() {
        sniffed.clear();
    }
}
