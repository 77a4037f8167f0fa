package app.network;

import com.elnovio.baseframework.http.HttpUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import network.HttpResponse;

/**
 * What a request queue runs with: its download delivery, the HTTP client and the poster that hands
 * answers over (on the worker thread; callers post to the UI themselves). The answer cache (at most
 * 64 entries, least recently used first out) and the worker count are shared by every queue.
 */
public class NetworkConfig {

    public static final Map<String, HttpResponse> cache = Collections.synchronizedMap(new LinkedHashMap<String, HttpResponse>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, HttpResponse> eldest) {
            return size() > 64;
        }
    });
    public static int threadPoolSize = 4;
    public static boolean debug;

    /** Download threads kept alive when idle. */
    public int coreSize = 2;

    public final ResponseDelivery delivery = new ResponseDelivery();
    public final HttpUtils network = new HttpUtils();
    public final Executor responsePoster = Runnable::run;

    public boolean isReady() {
        return delivery.getRequestQueue() != null;
    }
}
