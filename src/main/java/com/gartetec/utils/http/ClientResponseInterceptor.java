package com.gartetec.utils.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Wraps a gzip-encoded response entity so the handler reads the decompressed body.
 */
public class ClientResponseInterceptor implements HttpResponseInterceptor {
    private static final String ENCODING_GZIP = "gzip";

    /**
     * The client is not used; it only ties the interceptor to the client that added it.
     */
    public ClientResponseInterceptor(AsyncHttpClient client) {
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding == null) {
            return;
        }
        for (HeaderElement element : encoding.getElements()) {
            if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                response.setEntity(new GzipDecompressingEntity(entity));
                return;
            }
        }
    }
}
