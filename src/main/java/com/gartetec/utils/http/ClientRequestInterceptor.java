package com.gartetec.utils.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for a gzip response unless the request already names its own Accept-Encoding.
 */
public class ClientRequestInterceptor implements HttpRequestInterceptor {
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    /**
     * The client is not used; it only ties the interceptor to the client that added it.
     */
    public ClientRequestInterceptor(AsyncHttpClient client) {
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
            request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        }
    }
}
