package com.elnovio.baseframework.http;

import java.util.concurrent.BlockingQueue;

import app.network.NetworkConfig;
import network.HttpResponse;

/**
 * The thread for cache-aware requests: a cached answer is delivered at once, anything else goes on
 * to the network queue.
 */
public class CacheDispatcher extends Thread {

    private final BlockingQueue cacheQueue;
    private final BlockingQueue networkQueue;
    private final NetworkConfig config;
    private volatile boolean quit;

    public CacheDispatcher(BlockingQueue cacheQueue, BlockingQueue networkQueue, NetworkConfig config) {
        super("cache-dispatcher");
        setDaemon(true);
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.config = config;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            final Request request;
            try {
                request = (Request) cacheQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            final HttpResponse cached = NetworkConfig.cache.get(request.getCacheKey());
            if (cached == null || request.isCanceled()) {
                networkQueue.add(request);
                continue;
            }
            config.responsePoster.execute(() -> request.onResponse(cached));
            request.finish();
        }
    }
}
