/*
 * Runs AsyncHttpClient posts against a local HTTP server and checks which callbacks the shared
 * handler receives. JUnit makes a new test instance, and so a new list and handler, for each test.
 */
package com.gartetec.utils.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.valnolix.freeway.Wait;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    static HttpServer server;
    static String url;

    /** Answers 201 with the posted body behind "got:". */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the url.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The root context matches every path, so the /echo url used below reaches this handler.
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            // A body of token=abc produces the reply got:token=abc.
            byte[] reply = ("got:" + body).getBytes("UTF-8");
            ex.sendResponseHeaders(201, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/echo";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    final List<String> heard = new ArrayList<>();

    final AsyncResponseHandler handler = new AsyncResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            heard.add(statusCode + " " + new String(responseBody));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            heard.add(statusCode + " " + error.getMessage());
        }
    };

    @Test
    public void postReportsStatusAndBody() throws Exception {
        new AsyncHttpClient().post(url, h -> new StringEntity("token=abc"), handler);
        Wait.until(() -> !heard.isEmpty());
        // Status 201 is below 300, so onSuccess runs and records the status and the echoed body.
        assertEquals("[201 got:token=abc]", heard.toString());
    }

    @Test
    public void failingEntityProviderIsStatusZero() throws Exception {
        new AsyncHttpClient().post(url, h -> {
            throw new IllegalStateException("no body");
        }, handler);
        Wait.until(() -> heard.size() == 2);
        // The assertion expects two callbacks: a failure with status 0 carrying the thrown
        // message, and then a 201 success whose echoed body is empty.
        assertEquals("[0 no body, 201 got:]", heard.toString());
    }
}
