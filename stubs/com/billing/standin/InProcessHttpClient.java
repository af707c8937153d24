/*
 * Base of the stand-in for the points server (a billing service that cannot be reached here). An Apache HttpClient that answers each request in-process, with
 * status 200 and the UTF-8 body that answer() returns; nothing goes over the network.
 */
package com.billing.standin;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

abstract class InProcessHttpClient extends CloseableHttpClient {
    private final HttpParams params = new BasicHttpParams();

    /** Returns the reply body for the request. */
    protected abstract String answer(HttpRequest request) throws Exception;

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) {
        Response response = new Response();
        try {
            response.setEntity(new StringEntity(answer(request), ContentType.APPLICATION_JSON));
        } catch (Exception e) {
            response.setStatusCode(500);
            response.setEntity(new StringEntity(String.valueOf(e), ContentType.TEXT_PLAIN));
        }
        return response;
    }

    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        return params;
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        // No connection manager exists, so this gives null where a real client returns one.
        return null;
    }

    @Override
    public void close() {
    }

    private static class Response extends BasicHttpResponse implements CloseableHttpResponse {
        Response() {
            super(HttpVersion.HTTP_1_1, 200, "OK");
        }

        @Override
        public void close() {
        }
    }
}
