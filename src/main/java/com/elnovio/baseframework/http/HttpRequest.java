package com.elnovio.baseframework.http;

import download.DownloadProgressListener;

/**
 * A plain GET (method 0) or POST (method 1) whose answer goes to the listener as headers and bytes.
 */
public class HttpRequest extends Request {

    public HttpRequest(int method, String url, HttpParams params, DownloadProgressListener listener) {
        super(method, url, listener);
        if (method != 0) {
            setParams(params);
        }
    }
}
