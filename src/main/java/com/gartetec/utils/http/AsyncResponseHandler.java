package com.gartetec.utils.http;

import java.io.IOException;
import java.net.URI;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the result of a request. The callbacks run on the looper of the thread that created
 * the handler; when that thread has no looper they run directly on the reporting thread.
 */
public abstract class AsyncResponseHandler {
    private final Handler handler;
    private Header[] requestHeaders;
    private URI requestURI;

    public AsyncResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = looper != null ? new Handler(looper) : null;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void setRequestHeaders(Header[] requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    /**
     * Reads the whole body, then reports a status below 300 as a success and any other as a
     * failure carrying an HttpResponseException. A failed read is thrown to the caller.
     */
    public void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        Header[] headers = response.getAllHeaders();
        byte[] responseBody = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : null;
        if (status.getStatusCode() < 300) {
            sendSuccessMessage(status.getStatusCode(), headers, responseBody);
        } else {
            sendFailureMessage(status.getStatusCode(), headers, responseBody,
                    new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        }
    }

    private void sendSuccessMessage(final int statusCode, final Header[] headers, final byte[] responseBody) {
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    public void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] responseBody,
            final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    private void post(Runnable callback) {
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
