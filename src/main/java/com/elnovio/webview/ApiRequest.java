package com.elnovio.webview;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crypto.AesCrypto;

/**
 * One call to the app's HTTP API. A relative path ("api/…") goes to AppConfig.httpBaseUrl, the
 * address NetworkAccessManager chose; an absolute url is used as it is. Method 0 is GET (parameters
 * in the query), 1 is POST (form body). The session cookie of SessionHelper goes with every call.
 * <p>
 * The server answers {"code":0,"msg":"…","result":…} ("data" in place of "result" is taken too):
 * code 0 means success, any other code ends in
 * requestFailed(request, code, msg). A body without "code" and "result" is taken as the result
 * itself. With a callback the call runs on a background thread and the callback is posted to the
 * main looper; without one it runs on the calling thread, so results can be read right after.
 */
public class ApiRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private RequestCallback callback;
    private Class resultClass;
    private volatile boolean cancelled;

    private String rawBody;
    private JSONObject body;
    private Object result;
    private int status = -1;
    private String message;

    public ApiRequest(String path) {
        this(path, null, false);
    }

    public ApiRequest(String path, Map params) {
        this(path, params, false);
    }

    public ApiRequest(String path, Map params, boolean absolute) {
        if (absolute || path.startsWith("http://") || path.startsWith("https://")) {
            this.url = path;
        } else {
            this.url = AppConfig.httpBaseUrl + (path.startsWith("/") ? "" : "/") + path;
        }
        if (params != null) {
            for (Object key : params.keySet()) {
                this.params.put(String.valueOf(key), params.get(key));
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public ApiRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest put(String key, Object value) {
        return addParam(key, value);
    }

    public ApiRequest addIntParam(String key, int value) {
        return addParam(key, value);
    }

    public ApiRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest setRequestCallback(RequestCallback callback) {
        return setCallback(callback);
    }

    public ApiRequest setResultClass(Class cls) {
        this.resultClass = cls;
        return this;
    }

    public ApiRequest setModelClass(Class cls) {
        return setResultClass(cls);
    }

    public ApiRequest setResponseClass(Class cls) {
        return setResultClass(cls);
    }

    public ApiRequest setDataClass(Class cls) {
        return setResultClass(cls);
    }

    public ApiRequest setResponseType(Class cls) {
        return setResultClass(cls);
    }

    // ---- sending: every form callers use ends in send(int) ----

    public void send(int method) {
        if (callback == null) {
            perform(method);
            return;
        }
        EXECUTOR.execute(() -> {
            perform(method);
            if (!cancelled) {
                MAIN.post(this::deliver);
            }
        });
    }

    public void send() {
        send(0);
    }

    public void execute() {
        send(0);
    }

    public void execute(int method) {
        send(method);
    }

    public void execute(RequestCallback callback) {
        setCallback(callback);
        send(1);
    }

    public void start() {
        send(0);
    }

    public void start(int method) {
        send(method);
    }

    public void post(int method) {
        send(method);
    }

    public void sendWithMode(int method) {
        send(method);
    }

    public void startWithMode(int method) {
        send(method);
    }

    public void executeWithFlag(int method) {
        send(method);
    }

    public void executeWithMode(int method) {
        send(method);
    }

    public void executeMethod(int method) {
        send(method);
    }

    public void executeWithMethod(int method) {
        send(method);
    }

    public void sendWithType(int method) {
        send(method);
    }

    public void setMethod(int method) {
        send(method);
    }

    public void setRequestType(int method) {
        send(method);
    }

    public void cancel() {
        cancelled = true;
    }

    private void deliver() {
        if (cancelled || callback == null) {
            return;
        }
        if (status == 0) {
            callback.requestFinished(this);
        } else {
            callback.requestFailed(this, status, message);
        }
    }

    private void perform(int method) {
        try {
            String query = encodeParams();
            String target = url;
            if (method == 0 && !query.isEmpty()) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            String cookie = SessionHelper.getCookie();
            if (cookie != null && !cookie.isEmpty()) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (method != 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            try {
                int httpCode = conn.getResponseCode();
                List<String> setCookies = null;
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                        setCookies = h.getValue();
                    }
                }
                if (setCookies != null && !setCookies.isEmpty()) {
                    SessionHelper.setCookie(setCookies.get(0).split(";")[0]);
                }
                try (InputStream in = httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                    rawBody = in == null ? "" : readAll(in);
                }
                if (httpCode >= 400) {
                    status = httpCode;
                    message = rawBody;
                    return;
                }
                parseBody();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            status = -1;
            message = String.valueOf(e.getMessage());
        }
    }

    private void parseBody() {
        Object parsed;
        try {
            parsed = JSON.parse(rawBody);
        } catch (Exception e) {
            parsed = rawBody;
        }
        if (parsed instanceof JSONObject
                && (((JSONObject) parsed).containsKey("code") || ((JSONObject) parsed).containsKey("result"))) {
            body = (JSONObject) parsed;
            status = body.getIntValue("code");
            message = body.containsKey("msg") ? body.getString("msg") : body.getString("message");
            result = body.containsKey("result") ? body.get("result") : body.get("data");
        } else {
            body = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            status = 0;
            result = parsed;
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    // ---- the answer ----

    /** The code of the answer: 0 success, else the server's error code (or -1 / HTTP status). */
    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /** The result when it is an object, else the whole answer. */
    public JSONObject getResponse() {
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        return body;
    }

    public JSONObject getData() {
        return getResponse();
    }

    public JSONObject getResponseJson() {
        return getResponse();
    }

    public JSONObject getJsonData() {
        return getResponse();
    }

    public JSONObject getDataObject() {
        return getResponse();
    }

    public JSONObject getJson() {
        return getResponse();
    }

    public JSONObject getDataJson() {
        return getResponse();
    }

    public JSONObject getResultData() {
        return getResponse();
    }

    public JSONObject getJsonResponse() {
        return getResponse();
    }

    public JSONObject getResponseData() {
        return getResponse();
    }

    public JSONArray getResponseArray() {
        return result instanceof JSONArray ? (JSONArray) result : null;
    }

    /** The result as text: a string result as it is, else its JSON. */
    public String getResponseText() {
        if (result == null) {
            return null;
        }
        return result instanceof String ? (String) result : JSON.toJSONString(result);
    }

    public String getResponseBody() {
        return getResponseText();
    }

    public String getResponseString() {
        return getResponseText();
    }

    public String getBody() {
        return getResponseText();
    }

    /** The answer exactly as the server sent it. */
    public String getRawResponse() {
        return rawBody;
    }

    public String getRawData() {
        return rawBody;
    }

    /** The result parsed into the class set with setResultClass (the JSON itself without one). */
    public Object getResult() {
        if (resultClass == null || result == null) {
            return result;
        }
        String text = result instanceof String ? (String) result : JSON.toJSONString(result);
        return JSON.parseObject(text, resultClass);
    }

    public Object getModel() {
        return getResult();
    }

    public Object getResultModel() {
        return getResult();
    }

    public Object getParsedData() {
        return getResult();
    }

    /** The result is an AES text (key from AppConfig): decrypt it, then parse into the set class. */
    public Object getResult(String key) {
        if (result == null) {
            return null;
        }
        String text = result instanceof String ? (String) result : JSON.toJSONString(result);
        try {
            String plain = AesCrypto.decrypt(text, key);
            if (plain == null) {
                return null;
            }
            return resultClass == null ? JSON.parse(plain) : JSON.parseObject(plain, resultClass);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getData(String key) {
        return getResult(key);
    }

    public Object parseResult(String key) {
        return getResult(key);
    }

    public Object getExtra(String key) {
        return getResult(key);
    }

    public Object getModelWithKey(String key) {
        return getResult(key);
    }

    public Object parseModel(String key) {
        return getResult(key);
    }

    public Object getField(String key) {
        return getResult(key);
    }

    public Object getCachedData(String key) {
        return getResult(key);
    }

    public Object decodeResult(String key) {
        return getResult(key);
    }

    public interface RequestCallback {
        void requestFinished(ApiRequest request);

        void requestFailed(ApiRequest request, int code, String msg);
    }

    public interface Callback extends RequestCallback {
    }
}
