package com.elnovio.baseframework.http;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import network.HttpResponse;

/**
 * A worker thread that takes requests from the network queue, performs them, stores cacheable
 * answers and hands each answer to its request through the poster.
 */
public class NetworkDispatcher extends Thread {

    private final BlockingQueue queue;
    private final HttpUtils client;
    private final Map<String, HttpResponse> cache;
    private final Executor poster;
    private volatile boolean quit;

    public NetworkDispatcher(BlockingQueue queue, HttpUtils client, Map<String, HttpResponse> cache, Executor poster) {
        super("network-dispatcher");
        setDaemon(true);
        this.queue = queue;
        this.client = client;
        this.cache = cache;
        this.poster = poster;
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
                request = (Request) queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            if (request.isCanceled()) {
                request.finish();
                continue;
            }
            try {
                final HttpResponse response = client.perform(request);
                if (request.shouldCache() && response.statusCode < 400) {
                    final HttpResponse built = HttpUtils.build(client, response);
                    if (!request.isCanceled()) {
                        cache.put(request.getCacheKey(), built);
                    }
                }
                poster.execute(() -> request.onResponse(response));
            } catch (Exception e) {
                poster.execute(() -> request.deliverError(-1, String.valueOf(e.getMessage())));
            } finally {
                request.finish();
            }
        }
    }
}
