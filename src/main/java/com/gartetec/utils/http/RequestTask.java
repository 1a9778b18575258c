package com.gartetec.utils.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Executes one request on a pool thread and hands the result to its handler; retries are left
 * to the client's retry handler.
 */
public class RequestTask implements Runnable {
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final AsyncResponseHandler responseHandler;

    public RequestTask(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
            AsyncResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    /**
     * Does nothing when the thread was interrupted (the request was cancelled) before sending; an
     * IOException, including one while reading the body, is reported as a failure with status 0.
     */
    @Override
    public void run() {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        try {
            HttpResponse response = client.execute(request, context);
            responseHandler.sendResponseMessage(response);
        } catch (IOException e) {
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }
}
