package com.elnovio.webview;

import app.network.ResponseDelivery;
import download.DownloadProgressListener;

/**
 * Downloads files to a path through the session's request queue.
 */
public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public ResponseDelivery download(String path, String url, DownloadProgressListener listener) {
        return SessionHelper.getNetworkManager().download(path, url, listener);
    }
}
