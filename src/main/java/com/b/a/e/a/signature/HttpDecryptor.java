package com.b.a.e.a.signature;

import com.drasator.core.FileUtils;
import com.b.a.video.extract.RemoteSource;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the signature function from an HTTP server.
 */
public class HttpDecryptor implements RemoteSource {

    private String serverUrl;

    /**
     * defaultServerUrl returns null here, so this constructor throws IllegalArgumentException
     * unless a subclass overrides it.
     */
    public HttpDecryptor() {
        setServerUrl(defaultServerUrl());
    }

    public HttpDecryptor(String serverUrl) {
        setServerUrl(serverUrl);
    }

    private void setServerUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException("serverUrl cannot be null");
        }
        serverUrl = url;
    }

    protected String defaultServerUrl() {
        return null;
    }

    @Override
    public String decrypt(String html) {
        HttpPost post = new HttpPost(serverUrl);
        post.setHeader("Content-Type", "text/javascript");
        // getBytes and the new String below both use the platform default charset.
        post.setEntity(new ByteArrayEntity(html.getBytes()));
        HttpClient client = new DefaultHttpClient();
        String extracted = null;
        try {
            HttpResponse response = client.execute(post);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                InputStream is = responseEntity.getContent();
                // 32768 is passed to FileUtils.readBytes as the read bound for the response.
                byte[] b = FileUtils.readBytes(is, 32768L);
                if (b != null) {
                    JSONObject json = new JSONObject(new String(b));
                    // optString gives "" when "fn" is missing, so callers get an empty string
                    // rather than null.
                    extracted = json.optString("fn");
                }
            }
        } catch (ClientProtocolException e) {
            // do nothing
        } catch (IOException e) {
            // do nothing
        } catch (JSONException e) {
            // do nothing
        }
        // Null on any network, protocol or JSON error, and when the response has no entity.
        return extracted;
    }
}
