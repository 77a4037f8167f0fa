package com.elnovio.baseframework.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import download.DownloadProgressListener;
import network.HttpResponse;

/**
 * Downloads a URL into a file, reporting progress; the file is written next to its place and
 * renamed when complete, so a broken download leaves no partial file under the name.
 */
public class DownloadRequest extends Request {

    private final String path;

    public DownloadRequest(String path, String url, DownloadProgressListener listener) {
        super(0, url, listener);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public HttpResponse execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        int status = conn.getResponseCode();
        if (status >= 400) {
            conn.disconnect();
            return new HttpResponse(status, new byte[0], new HashMap<>(), false);
        }
        long total = conn.getContentLengthLong();
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File part = new File(path + ".part");
        long current = 0;
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (isCanceled()) {
                    break;
                }
                out.write(buf, 0, n);
                current += n;
                if (listener != null) {
                    listener.onLoading(total > 0 ? total : current, current);
                }
            }
        } finally {
            conn.disconnect();
        }
        if (isCanceled() || !part.renameTo(target)) {
            part.delete();
            return new HttpResponse(499, new byte[0], new HashMap<>(), false);
        }
        return new HttpResponse(status, path.getBytes(), new HashMap<>(), false);
    }

    @Override
    protected void deliverResponse(HttpResponse response) {
        if (listener != null) {
            listener.onSuccess(response.headers, response.data);
        }
    }
}
