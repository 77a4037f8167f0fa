package com.elnovio.baseframework.http;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request: a query string for GET, a form body for POST.
 */
public class HttpParams {

    private final Map<String, String> values = new LinkedHashMap<>();

    public HttpParams put(String key, Object value) {
        if (value != null) {
            values.put(key, String.valueOf(value));
        }
        return this;
    }

    public String get(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues() {
        return values;
    }

    /** "k=v&k2=v2", URL-encoded. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** "?k=v…", or "" without parameters. */
    public String getUrlParams() {
        String encoded = encode();
        return encoded.isEmpty() ? "" : "?" + encoded;
    }
}
