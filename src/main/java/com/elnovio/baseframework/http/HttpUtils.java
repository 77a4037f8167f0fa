package com.elnovio.baseframework.http;

import java.io.IOException;

import network.HttpResponse;

/**
 * The client the dispatchers use: performs a request and makes cache entries.
 */
public class HttpUtils {

    public HttpResponse perform(Request request) throws IOException {
        return request.execute();
    }

    /** A cache entry for an answer (served later as not modified). */
    public static HttpResponse build(HttpUtils client, HttpResponse response) {
        return new HttpResponse(response.statusCode, response.data, response.headers, true);
    }
}
