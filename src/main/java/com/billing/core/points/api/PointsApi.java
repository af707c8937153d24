/*
 * Sends requests to the points service and turns its JSON replies into responses with status
 * codes. Each public call builds a URL under pts/v1 with appid and, except for uid generation, the
 * stored uid. execute then either refuses the call with "Z900" when the uid is null or empty, or
 * hands it to the shared RequestQueue, which runs one request at a time. performRequest maps the
 * outcome to "0000", the server's error_code or a local Z code, and each public method wraps that
 * in its typed response, which re-validates the body. generateUid does not store the uid it
 * obtains, so callers pass it to setUid.
 */
package com.billing.core.points.api;

import android.net.Uri;
import android.text.TextUtils;

import com.mirezo.core.http.HttpRequest;
import com.mirezo.core.http.StreamingRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsApi {
    /**
     * Read only through getBaseUri, so a subclass that overrides that method changes the host for
     * every request.
     */
    private Uri baseUri = Uri.parse("https://point-api.vendor.example/");
    private String appId;
    private String uid;
    /**
     * When null, performRequest uses a DefaultHttpClient; otherwise the factory receives the
     * request and the timeout parameters.
     */
    private ClientFactory httpClientFactory;

    private PointsApi() {}

    public PointsApi(String appId) {
        this.appId = appId;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid());
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHttpClientFactory(ClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    // uid/generate
    public void generateUid(String accessToken, final UidCallback callback) {
        // No uid exists yet, so the URL omits it and execute is told to skip the login check. The
        // token travels as the addr query parameter, and null becomes empty.
        final HttpUriRequest request = new HttpPost(buildUrl("uid/generate", false)
                .appendQueryParameter("addr", orEmpty(accessToken)).build().toString());
        execute(true, request, new ResponseCallback() {
            public void onResult(ApiResponse response) { callback.onResult(new UidResponse(response)); }
        });
    }

    // points/get
    public void fetchPoints(final PointsCallback callback) {
        final HttpGet request = new HttpGet(newRequestBuilder("points/get").build().toString());
        execute(request, new ResponseCallback() {
            public void onResult(ApiResponse response) { callback.onResult(new PointsResponse(response)); }
        });
    }

    // /purchases?version=x [GET]
    public void fetchPurchases(String version, final PurchasesCallback callback) {
        final HttpGet request = new HttpGet(newRequestBuilder("purchases")
                .appendQueryParameter("version", orEmpty(version)).build().toString());
        execute(request, new ResponseCallback() {
            public void onResult(ApiResponse response) { callback.onResult(new PurchasesResponse(response)); }
        });
    }

    // /purchases [POST]
    public void submitPurchase(String sku, int point, DateTime purchasedAt, int durationDays, PurchaseFilter filter, final PurchaseCallback callback) {
        // The point value is sent negated, so point 100 goes out as purchase[pt]=-100, and
        // purchasedAt is sent as epoch milliseconds. All parameters ride in the query string of a
        // POST that has no body.
        final HttpPost request = new HttpPost(applyFilter(filter, newRequestBuilder("purchases")
                .appendQueryParameter("purchase[sku]", orEmpty(sku))
                .appendQueryParameter("purchase[pt]", "" + (-point))
                .appendQueryParameter("purchase[pd]", "" + purchasedAt.toInstant().getMillis())
                .appendQueryParameter("purchase[dd]", "" + durationDays)).build().toString());
        execute(request, new ResponseCallback() {
            public void onResult(ApiResponse response) { callback.onResult(new PurchaseResponse(response)); }
        });
    }

    /**
     * Unlike submitPurchase, pt is sent unchanged, alongside the bonus as purchase[ptb].
     */
    public void submitPurchasePoints(String sku, int ptBonus, int pt, PurchaseFilter filter, final PurchaseCallback callback) {
        final HttpUriRequest request = new HttpPost(applyFilter(filter, newRequestBuilder("purchases")
                .appendQueryParameter("purchase[sku]", orEmpty(sku))
                .appendQueryParameter("purchase[pt]", "" + pt)
                .appendQueryParameter("purchase[ptb]", "" + ptBonus)).build().toString());
        execute(request, new ResponseCallback() {
            public void onResult(ApiResponse response) { callback.onResult(new PurchaseResponse(response)); }
        });
    }

    /**
     * Each set flag adds a parameter with the value t; filter must not be null.
     */
    private Uri.Builder applyFilter(PurchaseFilter filter, Uri.Builder builder) {
        if (filter.includeCurrent) {
            builder.appendQueryParameter("include_current_purchases", "t");
        }
        if (filter.includeModified) {
            builder.appendQueryParameter("include_modified_purchases", "t");
        }
        return builder;
    }

    protected Uri.Builder newRequestBuilder(String action) {
        return buildUrl(action, true);
    }

    protected Uri getBaseUri() {
        return baseUri;
    }

    protected Uri.Builder buildUrl(String action, boolean includesUid) {
        // appendEncodedPath keeps slashes, so uid/generate yields the path pts/v1/uid/generate;
        // appid is always added.
        Uri.Builder builder = getBaseUri().buildUpon().appendEncodedPath("pts/v1").appendEncodedPath(action).appendQueryParameter("appid", orEmpty(appId));
        if (includesUid) {
            builder.appendQueryParameter("uid", orEmpty(uid));
        }
        return builder;
    }

    /**
     * Keeps every parameter present, with an empty value for null input.
     */
    private String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Every call except generateUid goes through here and so requires a uid.
     */
    protected void execute(HttpUriRequest request, ResponseCallback callback) {
        this.execute(false, request, callback);
    }

    protected RequestQueue getQueue() {
        return RequestQueue.getInstance();
    }

    protected void execute(boolean generateUid, final HttpUriRequest request, final ResponseCallback callback) {
        // Reported synchronously without queueing, so the callback runs before execute returns.
        if (!generateUid && !isLoggedIn()) {
            callback.onResult(new ApiResponse("Z900", null));
            return;
        }

        // The runner receives the queue's token, and performRequest answers through the token's
        // callback so that the queue can advance.
        RequestQueue.QueueToken token = getQueue().schedule(new RequestQueue.QueueRunner() {
            public void run(RequestQueue.QueueToken token) {
                performRequest(token, request);
            }
        }, callback);
        // If the queue is idle, this starts the request at once on the calling thread.
        getQueue().enqueue(token);
    }

    private void performRequest(RequestQueue.QueueToken token, HttpUriRequest request) {
        // This wrapper is the only thing that frees the queue, so every path below must call it
        // exactly once.
        final ResponseCallback callback = token.getCallback();
        HttpRequest.RequestBuilder httpRequestBuilder = new HttpRequest.RequestBuilder();
        HttpParams requestParams = new BasicHttpParams();
        // Sets 40-second connect and read timeouts, which a supplied factory also receives.
        HttpConnectionParams.setConnectionTimeout(requestParams, 40000);
        HttpConnectionParams.setSoTimeout(requestParams, 40000);
        httpRequestBuilder.withClient(httpClientFactory == null ? new DefaultHttpClient(requestParams) : httpClientFactory.createClient(request, requestParams));

        StreamingRequest.CompletionCallback completionCallback = new StreamingRequest.CompletionCallback() {
            public void onCompleted(StreamingRequest httpRequest, boolean completed) {
                if (!completed) {
                    callback.onResult(new ApiResponse("Z100", null));
                    return;
                }

                JSONObject body;
                String status;
                try {
                    // The bytes decode with the platform default charset. A missing status key or
                    // malformed JSON throws and is reported as Z200.
                    body = new JSONObject(new String(httpRequest.toByteArray()));
                    if ("ok".equals(body.getString("status"))) {
                        status = "0000";
                    } else {
                        // For example, {"status":"error"} with no error_code gives Z201.
                        status = body.optString("error_code", "Z201");
                    }
                } catch (JSONException e) {
                    callback.onResult(new ApiResponse("Z200", null));
                    return;
                }

                // Only the base isValid runs here; the typed wrapper built by the public method
                // checks its own fields.
                callback.onResult(new ApiResponse(status, body));
            }
        };

        StreamingRequest httpRequest = new StreamingRequest(httpRequestBuilder, request, completionCallback);
        // Caps the reply at 4 × 1048576 = 4194304 bytes.
        httpRequest.setMaxBytes(1048576 * 4);
        httpRequest.start();
    }

    public static class PurchaseFilter {
        public boolean includeCurrent, includeModified;
    }

    public interface ClientFactory {
        HttpClient createClient(HttpUriRequest request, HttpParams params);
    }

    public interface UidCallback {
        void onResult(UidResponse response);
    }

    public interface PointsCallback {
        void onResult(PointsResponse response);
    }

    public interface PurchasesCallback {
        void onResult(PurchasesResponse response);
    }

    public interface PurchaseCallback {
        void onResult(PurchaseResponse response);
    }
}
