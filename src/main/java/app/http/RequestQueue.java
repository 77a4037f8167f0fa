/*
 * Accepts HTTP requests and feeds them to worker threads through two priority queues: cacheable
 * requests go to one cache dispatcher, the rest straight to the network dispatchers. For cacheable
 * requests only the first per cache key is queued; later ones with that key are parked until
 * finish releases them together into the cache queue. Downloads skip both queues and go to the
 * config's delivery object. Threads start in the constructor, so a queue is live as soon as it
 * exists.
 */
package app.http;

import download.DownloadProgressListener;
import app.network.NetworkConfig;
import app.network.ResponseDelivery;

import logging.Logger;

import com.elnovio.basic.DomainReplacer;
import com.elnovio.baseframework.http.CacheDispatcher;
import com.elnovio.baseframework.http.DownloadRequest;
import com.elnovio.baseframework.http.HttpParams;
import com.elnovio.baseframework.http.HttpRequest;
import com.elnovio.baseframework.http.NetworkDispatcher;
import com.elnovio.baseframework.http.Request;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    /**
     * Cache key to requests parked behind an in-flight one; a key mapped to null means one request
     * is in flight with none waiting. Guarded by locking the map itself.
     */
    private final Map waitingRequests = new HashMap();
    /**
     * Starts at zero, so the first added request gets sequence 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    private final Set currentRequests = new HashSet();
    private final PriorityBlockingQueue cacheQueue = new PriorityBlockingQueue();
    private final PriorityBlockingQueue networkQueue = new PriorityBlockingQueue();
    private final NetworkDispatcher[] networkDispatchers;
    private CacheDispatcher cacheDispatcher;
    private NetworkConfig config;

    public RequestQueue() {
        this(null);
    }

    /**
     * A null config is replaced by a default one, and its delivery is pointed back at this queue
     * before any dispatcher starts.
     */
    public RequestQueue(NetworkConfig delivery) {
        if (delivery == null) {
            delivery = new NetworkConfig();
        }
        config = delivery;
        delivery.delivery.setRequestQueue(this);
        // The dispatcher count is read once here; later changes to the static size do not resize
        // this queue.
        networkDispatchers = new NetworkDispatcher[NetworkConfig.threadPoolSize];
        startThreads();
    }

    private void startThreads() {
        // Quitting earlier dispatchers first keeps a repeat call from leaving old threads running
        // beside new ones; in the constructor every slot is still null, so nothing is stopped.
        stopThreads();
        cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, config);
        cacheDispatcher.start();
        for (int i = 0; i < networkDispatchers.length; i++) {
            // Every network dispatcher takes from the same network queue and shares the config's
            // network, the static cache and the response poster.
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue, config.network, NetworkConfig.cache, config.responsePoster);
            networkDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    private void stopThreads() {
        CacheDispatcher cacheDispatcher = this.cacheDispatcher;
        if (cacheDispatcher != null) {
            cacheDispatcher.quit();
        }
        for (int i = 0; i < networkDispatchers.length; i++) {
            if (networkDispatchers[i] != null) {
                networkDispatchers[i].quit();
            }
        }
    }

    /**
     * Notifies the listener, registers and numbers the request, then routes it; non-cacheable
     * requests skip the cache dispatcher entirely.
     */
    public com.elnovio.baseframework.http.Request add(com.elnovio.baseframework.http.Request request) {
        if (request.getListener() != null) {
            request.getListener().onPreStart();
        }
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        request.setSequence(sequence.incrementAndGet());
        if (!request.shouldCache()) {
            networkQueue.add(request);
            return request;
        } else {
            synchronized (waitingRequests) {
                String cacheKey = request.getCacheKey();
                // Example with key K: the first request stores K to null and is queued; the second
                // finds K mapped to null, so a new list holding it is stored; a third is appended
                // to that list.
                if (waitingRequests.containsKey(cacheKey)) {
                    Queue stagedRequests = (Queue) waitingRequests.get(cacheKey);
                    if (stagedRequests == null) {
                        stagedRequests = new LinkedList();
                    }
                    stagedRequests.add(request);
                    waitingRequests.put(cacheKey, stagedRequests);
                    if (NetworkConfig.debug) {
                        Logger.debug("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                    }
                } else {
                    waitingRequests.put(cacheKey, null);
                    cacheQueue.add(request);
                }
                return request;
            }
        }
    }

    public void cancelAll() {
        config.delivery.cancelAll();
    }

    /**
     * Attaches this queue's config before adding; get, post, enqueue, addRequest and loadImage all
     * come through here.
     */
    public void addWithDelivery(Request request) {
        request.setConfig(config);
        add(request);
    }

    /**
     * The URL is rewritten first. A file of any non-zero length at name is reported at once with
     * loaded equal to total, such as 4096 of 4096, and no request is made.
     */
    public ResponseDelivery download(String name, String url, DownloadProgressListener listener) {
        String downloadUrl = DomainReplacer.getInstance().rewriteToHostUrl(url);
        File file = new File(name);
        long currentFileSize = file.length();
        if (file.exists() && currentFileSize > 0) {
            listener.onLoading(currentFileSize, currentFileSize);
            return config.delivery;
        }
        DownloadRequest request = new DownloadRequest(name, downloadUrl, listener);
        request.setConfig(config);
        config.delivery.addDownload(request);
        return config.delivery;
    }

    /**
     * Removes the request from the current set and, for cacheable ones, drops its key so the next
     * add with it starts fresh, moving all parked requests for that key into the cache queue at
     * once.
     */
    public void finish(Request request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
        if (request.shouldCache()) {
            synchronized (waitingRequests) {
                String cacheKey = request.getCacheKey();
                Queue waitingRequests = (Queue) this.waitingRequests.remove(cacheKey);
                if (waitingRequests != null) {
                    if (NetworkConfig.debug) {
                        Logger.debug("Releasing %d waiting requests for cacheKey=%s.", waitingRequests.size(), cacheKey);
                    }
                    cacheQueue.addAll(waitingRequests);
                }
            }
        }
    }

    /**
     * Appends the parameters' URL form to the address; post leaves them out of the URL and only
     * hands them to the request.
     */
    public Request get(String url, HttpParams parms, boolean shouldCache, DownloadProgressListener listener) {
        if (parms != null) {
            url = url + parms.getUrlParams();
        }

        HttpRequest request = new HttpRequest(0, url, parms, listener);
        request.setShouldCache(shouldCache);
        addWithDelivery(request);
        return request;
    }

    public NetworkConfig getDelivery() {
        return config;
    }

    public Request post(String url, HttpParams parms, boolean shouldCache, DownloadProgressListener listener) {
        HttpRequest request = new HttpRequest(1, url, parms, listener);
        request.setShouldCache(shouldCache);
        addWithDelivery(request);
        return request;
    }

    public boolean isReady() {
        if (config != null) {
            return config.isReady();
        }
        return false;
    }

    public Request enqueue(Request request) {
        addWithDelivery(request);
        return request;
    }

    public Request addRequest(Request request) {
        return enqueue(request);
    }

    public Request loadImage(Request request) {
        return enqueue(request);
    }

    /**
     * A null listener becomes an empty one, so download can call onLoading on it without a check.
     */
    public ResponseDelivery downloadResource(String path, String url, DownloadProgressListener listener) {
        return download(path, url, listener == null ? new DownloadProgressListener() {
        } : listener);
    }

    public com.elnovio.baseframework.http.HttpUtils getClient() {
        return config.network;
    }
}
