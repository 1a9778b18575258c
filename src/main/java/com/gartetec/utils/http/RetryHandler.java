package com.gartetec.utils.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed execution up to five times, waiting 1500 ms before each retry.
 */
public class RetryHandler implements HttpRequestRetryHandler {
    private static final int MAX_RETRIES = 5;
    private static final long RETRY_SLEEP_MS = 1500;

    /**
     * An unknown host, an SSL failure or a timeout is never retried; a missing response always
     * is; any other error only when the request was not fully sent. An interrupt during the wait
     * (a cancelled request) ends the retries.
     */
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean retry;
        if (executionCount > MAX_RETRIES) {
            retry = false;
        } else if (exception instanceof UnknownHostException
                || exception instanceof SSLException
                || exception instanceof InterruptedIOException) {
            retry = false;
        } else if (exception instanceof NoHttpResponseException) {
            retry = true;
        } else {
            Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
            retry = sent == null || !sent;
        }
        if (retry) {
            try {
                Thread.sleep(RETRY_SLEEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                retry = false;
            }
        }
        return retry;
    }
}
