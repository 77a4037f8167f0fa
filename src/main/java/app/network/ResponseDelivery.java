package app.network;

import com.elnovio.baseframework.http.DownloadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.http.RequestQueue;
import network.HttpResponse;

/**
 * Runs the queue's file downloads on their own threads and can cancel everything in flight.
 */
public class ResponseDelivery {

    private RequestQueue requestQueue;
    private ExecutorService downloads;
    private final List<DownloadRequest> active = new ArrayList<>();

    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void addDownload(final DownloadRequest request) {
        synchronized (this) {
            if (downloads == null) {
                downloads = Executors.newCachedThreadPool();
            }
            active.add(request);
        }
        downloads.execute(() -> {
            try {
                HttpResponse response = request.execute();
                request.onResponse(response);
            } catch (Exception e) {
                request.deliverError(-1, String.valueOf(e.getMessage()));
            } finally {
                synchronized (ResponseDelivery.this) {
                    active.remove(request);
                }
            }
        });
    }

    public synchronized void cancelAll() {
        for (DownloadRequest request : active) {
            request.cancel();
        }
        active.clear();
    }
}
