package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Addresses and typed-in values: query parameters, encoding, checks of telephone numbers,
 * e-mail addresses and payment accounts, and whether the device is on Wi-Fi.
 */
public class UrlParamParser {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** The address with a time parameter, so that no cache answers it (a fresh captcha each time). */
    public static StringBuilder buildUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?').append("t=").append(System.currentTimeMillis());
        return sb;
    }

    /** True on Wi-Fi (or Ethernet): large transfers may go ahead without asking. */
    public static boolean check(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The query parameters of an address, decoded; empty when it has none. */
    public static Map<String, String> parse(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            try {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (Exception e) {
                params.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return params;
    }

    public static Map<String, String> parseParams(String url) {
        return parse(url);
    }

    /** The address as a URL, null when it is empty or not one. */
    public static URL toUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        try {
            return new URL(url.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Text without HTML tags and with the common entities resolved. */
    public static String toPlainText(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isPhoneNumber(String phone) { return isValidPhone(phone); }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isEmail(String email) { return isValidEmail(email); }

    /** A payment account is a mobile number or an e-mail address. */
    public static boolean isValidAccount(String account) {
        return isValidPhone(account) || isValidEmail(account);
    }
}
