package common;

import java.net.URI;
import java.net.URLEncoder;

/**
 * Text and address helpers for what users type (names, titles, links) and for comparing the
 * address of a page with the address that failed to load.
 */
public class UrlUtils {

    /**
     * Trimmed, without line breaks or tabs; "" for null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\r\\n\\t]", "").trim();
    }

    public static String normalizeUrl(String text) { return normalize(text); }
    public static String clean(String text) { return normalize(text); }
    public static String cleanText(String text) { return normalize(text); }
    public static String filterText(String text) { return normalize(text); }

    /**
     * The normalized text, or null when nothing is left of it.
     */
    public static String sanitize(String text) {
        String s = normalize(text);
        return s.isEmpty() ? null : s;
    }

    public static boolean isTooLong(String text, int maxLength) {
        return text != null && text.length() > maxLength;
    }

    public static boolean exceedsLength(String text, int maxLength) { return isTooLong(text, maxLength); }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(normalize(text), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The lowercase host of an address, "" when it has none.
     */
    public static String getHost(String url) {
        try {
            String host = new URI(normalize(url)).getHost();
            return host == null ? "" : host.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static String extractHost(String url) { return getHost(url); }

    /**
     * The address without its query and fragment.
     */
    public static String getBaseUrl(String url) {
        String s = normalize(url);
        int cut = s.length();
        int q = s.indexOf('?');
        int f = s.indexOf('#');
        if (q >= 0) cut = q;
        if (f >= 0 && f < cut) cut = f;
        return s.substring(0, cut);
    }

    public static String compareKey(String url) { return getBaseUrl(url); }
}
