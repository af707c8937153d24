/*
 * Fetches one page over HTTP with an Apache HttpClient and keeps its body as text for the regex
 * helpers. Callers set headers and cookies, call load, then query with matches, matcher, matchText
 * or firstGroup; these all match against toString, so before load they search the text "no
 * content". Each load replaces the stored request, response and content.
 */
package com.b.a.video.extract;

import com.drasator.core.FileUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class WebPage {

    private HttpResponse response;
    private String content;

    private AbstractHttpClient client;
    private HttpUriRequest request;
    private Header[] headers;

    public WebPage(AbstractHttpClient client) {
        this.client = client;
        // Installs a fresh cookie store, so cookies already on the client are dropped and later
        // calls share this store.
        client.setCookieStore(new BasicCookieStore());
    }

    public void clearCookies(String domain) {
        // Empties the whole store whatever domain is passed.
        this.client.getCookieStore().clear();
    }

    private Header[] getHeaders() {
        // Returns an empty array when none are set, so load never passes null to setHeaders.
        return headers == null ? new Header[0] : headers;
    }
    public void setHeaders(Header[] headers){
        this.headers = headers;
    }

    public void addCookie(String domain, String name, String value) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        // Version 1 cookie scoped to the given domain.
        cookie.setVersion(1);
        cookie.setDomain(domain);
        client.getCookieStore().addCookie(cookie);
    }


    public void load(String url) throws IOException {
        HttpGet get = new HttpGet(url);
        get.setHeaders(getHeaders());
        this.request = get;
        // Network or protocol errors propagate as IOException before response and content are
        // replaced.
        this.response = client.execute(get);
        this.content = readBody(response.getEntity());
    }

    public static String readBody(HttpEntity entity) {
        String body = "";
        if(entity != null) {
            try {
                // Caps the read at 16 MiB; a null result, IllegalStateException or IOException
                // leaves the body as "". Bytes are decoded with the platform default charset.
                byte[] bytes = FileUtils.readBytes(entity.getContent(), 16 * 1024 * 1024L);
                if (bytes != null) {
                    body = new String(bytes);
                }
            } catch (IllegalStateException | IOException ignored) {}
        }

        return body;
    }

    public HttpUriRequest getRequest() {
        return request;
    }

    public boolean matches(String expr) {
        return new PatternMatcher(this, expr).find();
    }

    public PatternMatcher matcher(Pattern pattern) {
        return new PatternMatcher(this, pattern);
    }

    public PatternMatcher matchText(String expr) {
        return new PatternMatcher(this, expr);
    }

    public String firstGroup(String extract) {
        // Index 0 means capture group 1 of the first match, or null when there is none.
        return matchText(extract).group(0);
    }

    @Override
    public String toString() {
        return content == null ? "no content" : content;
    }
}
