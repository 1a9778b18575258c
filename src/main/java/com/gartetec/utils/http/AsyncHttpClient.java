/*
 * Builds one shared Apache HttpClient with a thread-safe connection pool and a fixed worker pool,
 * then runs POST requests off the caller's thread. The public constructor chains through a private
 * one that builds the scheme registry. The last constructor sets timeouts, pool limits and
 * protocol params, then creates the client and installs its interceptors and retry handler. post
 * turns an optional entity provider into the body, records headers and URI on the handler, and
 * submits a RequestTask to the pool, returning a handle over its Future. resetTimeout later lowers
 * the timeouts on the same params object.
 */
package com.gartetec.utils.http;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public final class AsyncHttpClient {
    private static final String VERSION = "1.4.4";

    /**
     * The constructor reads this for the per-route cap, the total cap and the thread count. Field
     * initializers run before that constructor's body, so it sees 10 here and 10000 for timeout.
     */
    private int maxConnections = 10;
    /**
     * In milliseconds, and used alike for the pool wait, the socket read timeout and the connect
     * timeout.
     */
    private int timeout = 10000;
    private boolean retryEnabled = true;

    private ThreadPoolExecutor threadPool;
    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext;
    private final Map requestsByContext;
    final Map pendingRequests;

    public AsyncHttpClient() {
        this((byte) 0);
    }

    /**
     * The byte parameter only gives this constructor a distinct signature; its value is never
     * read.
     */
    private AsyncHttpClient(byte ignored) {
        this(createSchemeRegistry());
    }

    private static SchemeRegistry createSchemeRegistry() {
        // Port 80 goes to plain sockets and port 443 to the default SSL socket factory.
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", socketFactory, 443));
        return schemeRegistry;
    }

    private AsyncHttpClient(SchemeRegistry schemeRegistry) {
        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, timeout);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
        // The total cap equals the per-route cap and the pool size, so at most ten connections
        // exist at once.
        ConnManagerParams.setMaxTotalConnections(httpParams, maxConnections);

        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // Each connection gets a socket buffer of 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(httpParams, String.format("android-async-http/%s (http://loopj.com/android-async-http)", VERSION));

        ThreadSafeClientConnManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        // The fixed pool has maxConnections threads, matching both connection caps, so each worker
        // can hold one pooled connection.
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(maxConnections);
        requestsByContext = new WeakHashMap();
        pendingRequests = new HashMap();
        // One synchronized context is shared by every request submitted through this client.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
        httpClient.addRequestInterceptor(new ClientRequestInterceptor(this));
        httpClient.addResponseInterceptor(new ClientResponseInterceptor(this));
        httpClient.setHttpRequestRetryHandler(new RetryHandler());
    }

    /**
     * Returns null when there is no provider, or when getEntity throws. In the second case the
     * handler gets a failure with status 0 and the throwable, or the stack trace is printed if
     * there is no handler.
     */
    private static HttpEntity buildEntity(EntityProvider entityProvider, AsyncResponseHandler asyncResponseHandler) {
        HttpEntity httpEntity = null;
        if (entityProvider != null) {
            try {
                httpEntity = entityProvider.getEntity(asyncResponseHandler);
            } catch (Throwable exception) {
                if (asyncResponseHandler != null) {
                    asyncResponseHandler.sendFailureMessage(0, null, null, exception);
                } else {
                    exception.printStackTrace();
                }
            }
        }
        return httpEntity;
    }

    /**
     * The handler must be non-null because it is called directly below, although buildEntity
     * accepts null. If the entity could not be built, the POST is still submitted with no body
     * after the failure message. Headers and URI are set on the handler before submission, so they
     * are in place when the task runs.
     */
    public final RequestHandle post(String url, EntityProvider entityProvider, AsyncResponseHandler asyncResponseHandler) {
        HttpEntity httpEntity = buildEntity(entityProvider, asyncResponseHandler);
        HttpPost httpPost = new HttpPost(url);
        if (httpEntity != null) {
            httpPost.setEntity(httpEntity);
        }
        asyncResponseHandler.setRequestHeaders(httpPost.getAllHeaders());
        asyncResponseHandler.setRequestURI(httpPost.getURI());
        Future<?> future = threadPool.submit(new RequestTask(httpClient, httpContext, httpPost, asyncResponseHandler));
        return new RequestHandle(future);
    }

    public final void resetTimeout() {
        // Writes 8000 ms into the client's existing params object in place, covering the same
        // three timeouts the constructor set. No new client or pool is built.
        timeout = 8000;
        HttpParams httpParams = httpClient.getParams();
        ConnManagerParams.setTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
    }
}
