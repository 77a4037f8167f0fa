package com.elnovio.baseframework.http;

import com.elnovio.webview.SessionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.RequestQueue;
import app.network.NetworkConfig;
import download.DownloadProgressListener;
import network.HttpResponse;

/**
 * One HTTP call of the request queue. A dispatcher thread runs execute() and hands the answer to
 * deliverResponse (or deliverError); subclasses turn the bytes into their result. The session
 * cookie goes with every call unless the request sets its own "cookie" header or parameter.
 */
public abstract class Request implements Comparable<Request> {

    protected final int method;
    protected final String url;
    protected final DownloadProgressListener listener;
    private final Map<String, String> headers = new HashMap<>();
    private HttpParams params = new HttpParams();
    private RequestQueue requestQueue;
    private NetworkConfig config;
    private int sequence;
    private boolean shouldCache;
    private volatile boolean canceled;

    public Request(int method, String url, DownloadProgressListener listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public DownloadProgressListener getListener() {
        return listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpParams params() {
        return params;
    }

    protected void setParams(HttpParams params) {
        if (params != null) {
            this.params = params;
        }
    }

    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    public void setConfig(NetworkConfig config) {
        this.config = config;
    }

    public NetworkConfig getConfig() {
        return config;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public String getCacheKey() {
        return url;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Ends the request in its queue, releasing requests held behind it. */
    public void finish() {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    @Override
    public int compareTo(Request other) {
        return Integer.compare(sequence, other.sequence);
    }

    /** Performs the call on the current thread. */
    public HttpResponse execute() throws IOException {
        String target = url;
        String body = params.encode();
        String cookie = params.get("cookie");
        if (method == 0 && cookie != null) {
            // the cookie entry goes as the Cookie header, not into the query
            HttpParams query = new HttpParams();
            query.getValues().putAll(params.getValues());
            query.getValues().remove("cookie");
            body = query.encode();
        }
        if (method == 0 && !body.isEmpty()) {
            target = url + (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (cookie == null) {
            cookie = SessionHelper.getCookie();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if ("cookie".equalsIgnoreCase(h.getKey())) {
                    cookie = h.getValue();
                }
            }
        }
        if (cookie != null && !cookie.isEmpty()) {
            conn.setRequestProperty("Cookie", cookie);
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (!"cookie".equalsIgnoreCase(h.getKey())) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (method != 0) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        // header names are case-insensitive (a server may send Set-cookie)
        Map<String, String> responseHeaders = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                responseHeaders.put(h.getKey(), h.getValue().get(0));
            }
        }
        try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            byte[] data = in == null ? new byte[0] : readAll(in, conn.getContentLengthLong());
            return new HttpResponse(status, data, responseHeaders, false);
        } finally {
            conn.disconnect();
        }
    }

    protected byte[] readAll(InputStream in, long total) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long current = 0;
        int n;
        while ((n = in.read(buf)) > 0 && !canceled) {
            out.write(buf, 0, n);
            current += n;
            if (listener != null) {
                listener.onLoading(total, current);
            }
        }
        in.close();
        return out.toByteArray();
    }

    /** Reports a successful answer: by default its headers and bytes. */
    protected void deliverResponse(HttpResponse response) {
        if (listener != null) {
            listener.onSuccess(response.headers, response.data);
        }
    }

    public void deliverError(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    /** Called by the dispatcher with the answer: HTTP errors go to deliverError. */
    public void onResponse(HttpResponse response) {
        if (canceled) {
            return;
        }
        if (response.statusCode >= 400) {
            deliverError(response.statusCode, new String(response.data, StandardCharsets.UTF_8));
        } else {
            deliverResponse(response);
        }
    }
}
