/*
 * Wraps an in-app billing helper with setup gating, a cached inventory and a consume step that
 * goes through a billing gateway. runAfterSetup starts the helper and, once setup succeeds,
 * refreshes the inventory, storing the outcome in setupResult so that later calls after a success
 * run their task at once. getPurchase reads the cached inventory and refreshes it at most once on
 * a miss. consumeWithCallback first posts the purchase to the gateway through BillingApi, using
 * the HTTP executor defined here, and consumes it through the helper only after the gateway
 * reports success. The state shared across calls is setupResult, inventory and the request
 * builder, which also carries the user id.
 */
package com.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.billing.api.BillingApi;
import com.billing.api.RequestBuilder;
import com.billing.callback.Consumer;
import com.billing.callback.Result;
import com.billing.helper.BillingHelper;
import com.billing.helper.BillingResult;
import com.billing.helper.Inventory;
import com.billing.helper.Purchase;
import com.mirezo.core.http.StreamingRequest;
import com.mirezo.core.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BillingManager {
    public interface ConsumeCallback {
        void onConsumed(Purchase purchase, BillingApi.BillingError error);
        void onConsumeFailed();
    }

    public interface PurchaseQueryCallback {
        void onPurchaseLoaded(Purchase purchase);
    }

    protected static String TAG = "BillManager";
    private List<String> skus;
    private BillingHelper helper;
    private BillingResult setupResult;
    private Inventory inventory;
    /**
     * Builds a fresh HTTP client for each request, with 20-second connect and read timeouts. At
     * API level 8 or below it uses CertHttpClient, which loads its key store from an embedded
     * string; otherwise it uses a plain DefaultHttpClient. The streaming request caps the response
     * body at maxBytes.
     */
    private BillingApi.HttpExecutor httpExecutor = new BillingApi.HttpExecutor() {
        @Override
        public void execute(HttpUriRequest request, long maxBytes, final BillingApi.ResponseCallback callback) {
            final HttpRequest.RequestBuilder clientConfig = new HttpRequest.RequestBuilder();
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
            if (isLegacyPlatform()) {
                clientConfig.withClient(new CertHttpClient(httpParams));
            } else {
                clientConfig.withClient(new DefaultHttpClient(httpParams));
            }
            final StreamingRequest.CompletionCallback completionCallback = new StreamingRequest.CompletionCallback() {
                @Override
                public void onCompleted(StreamingRequest request, boolean fin) {
                    // If fin is false the streaming request did not finish, so its error goes to
                    // onFailure. Otherwise the response and the collected body bytes go to
                    // onResponse.
                    if (!fin) {
                        callback.onFailure(request.getError());
                    } else {
                        callback.onResponse(request.getResponse(), request.toByteArray());
                    }
                }
            };
            final StreamingRequest streamingRequest = new StreamingRequest(clientConfig, request, completionCallback);
            streamingRequest.setMaxBytes(maxBytes);
            streamingRequest.start();
        }
    };

    private BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Log.d(TAG, "onConsumeFinished: " + purchase.getSku() + " " + result);
        }
    };

    private RequestBuilder requestBuilder;
    /**
     * True only after setUserId has been given a non-empty id; passing null or an empty string
     * sets it back to false.
     */
    private boolean userIdSet;

    private BillingManager() {
        // do nothing
    }

    /**
     * Copies the sku list, so later changes to the caller's list do not affect this manager;
     * passing a null list throws here.
     */
    public BillingManager(Context context, String publicKey, List<String> skus) {
        this.helper = new BillingHelper(context, publicKey);
        this.requestBuilder = new RequestBuilder(context);
        this.skus = new ArrayList<String>(skus);
    }

    public BillingHelper getHelper() {
        return helper;
    }

    /**
     * Stays null until setup finishes. It is therefore false before setup, after a failed setup,
     * and also when the inventory query that follows setup fails, because that query's result
     * replaces the setup result.
     */
    public boolean isSetupComplete() {
        return setupResult != null && setupResult.isSuccess();
    }

    /**
     * The task runs once on every path: directly, after a failed setup, after the inventory
     * refresh, or when startSetup returns false. Each call made while setup is still incomplete
     * starts setup again.
     */
    public void runAfterSetup(final Runnable task) {
        if (isSetupComplete()) {
            task.run();
        } else {
            final BillingHelper.SetupListener setupListener = new BillingHelper.SetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (result.isFailure()) {
                        logError("Problem setting up in-app billing: " + result);
                        // Stores the failed result so that isSetupComplete stays false. The task
                        // still runs, so it has to check setup itself.
                        setupResult = result;
                        task.run();
                    } else {
                        refreshInventory(new BillingHelper.QueryListener() {
                            @Override
                            public void onQueryFinished(BillingResult result, Inventory inv) {
                                // On success, setupResult holds the result of the inventory query
                                // rather than the setup result, so a failed query leaves setup
                                // counted as incomplete.
                                setupResult = result;
                                task.run();
                            }
                        });
                    }
                }
            };
            // When startSetup returns false no listener will fire. The task therefore runs here,
            // and setupResult stays null.
            if (!helper.startSetup(setupListener)) {
                logError("unable to start setting up in-app billing");
                task.run();
            }
        }
    }

    /**
     * A failed query keeps the previously cached inventory rather than clearing it.
     */
    private void handleInventoryResult(BillingResult result, Inventory inv) {
        if (result.isFailure()) {
            logError("Failed to query inventory: " + result);
        } else {
            this.inventory = inv;
        }
    }

    public void setUserId(String userId) {
        getRequestBuilder().setUserId(userId);
        userIdSet = !TextUtils.isEmpty(userId);
    }

    public boolean isUserIdSet() {
        return userIdSet;
    }

    public RequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    public List<String> getSkus() {
        return skus;
    }

    /**
     * Unlike refreshInventory, this passes true as the first argument and the extra skus. The
     * result goes straight to the listener and does not update the cached inventory.
     */
    public void queryInventory(List<String> moreSkus, final BillingHelper.QueryListener listener) {
        helper.queryInventoryAsync(true, moreSkus, new BillingHelper.QueryListener() {
            @Override
            public void onQueryFinished(BillingResult result, Inventory inv) {
                listener.onQueryFinished(result, inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, BillingHelper.PurchaseListener listener) {
        helper.launchPurchaseFlow(activity, sku, requestCode, listener);
    }

    public void getPurchase(String sku, PurchaseQueryCallback callback) {
        getPurchaseInternal(true, sku, callback);
    }

    /**
     * Example: a cache miss with canRefresh true refreshes the inventory, then calls itself again
     * with canRefresh false, so a second miss reports null instead of looping. The second pass
     * runs even if the refresh failed, and it checks whatever inventory is cached at that point.
     */
    private void getPurchaseInternal(final boolean canRefresh, final String sku, final PurchaseQueryCallback callback) {
        if (inventory != null) {
            final Purchase purchase = inventory.getPurchase(sku);
            if (purchase != null) {
                callback.onPurchaseLoaded(purchase);
                return;
            }
        }

        if (!canRefresh) {
            callback.onPurchaseLoaded(null);
        } else {
            refreshInventory(new BillingHelper.QueryListener() {
                @Override
                public void onQueryFinished(BillingResult result, Inventory inv) {
                    getPurchaseInternal(false, sku, callback);
                }
            });
        }
    }

    /**
     * Every refresh updates the cache through handleInventoryResult before the optional listener
     * runs, so the listener already sees the new inventory.
     */
    private void refreshInventory(final BillingHelper.QueryListener listener) {
        final BillingHelper.QueryListener helperListener = new BillingHelper.QueryListener() {
            @Override
            public void onQueryFinished(BillingResult result, Inventory inv) {
                handleInventoryResult(result, inv);
                if (listener != null) {
                    listener.onQueryFinished(result, inv);
                }
            }
        };
        helper.queryInventoryAsync(false, helperListener);
    }

    private boolean isLegacyPlatform() {
        return Build.VERSION.SDK_INT <= 8;
    }

    public void consumeAsync(Purchase purchase, BillingHelper.ConsumeListener consumeListener) {
        helper.consumeAsync(purchase, consumeListener);
    }

    /**
     * The order matters: the gateway call comes first, and the local consume runs only after the
     * gateway reports success, so a gateway failure leaves the purchase unconsumed. A gateway
     * failure is reported through onConsumed with a non-null error, and a local consume failure
     * through onConsumeFailed. A new BillingApi using version 1.1 is built for each call.
     */
    public void consumeWithCallback(final Purchase purchase, final ConsumeCallback consumeCallback) {
        final BillingApi api = new BillingApi(BillingApi.ApiVersion.Version_1_1, requestBuilder, httpExecutor);
        final Consumer.Listener listener = new Consumer.Listener() {
            @Override
            public void onFailure(Purchase purchase, Result result, boolean canRetry) {
                // The cast holds because BillingApi's response handler reports failures only as
                // BillingError instances. The canRetry flag is not passed on to the callback.
                consumeCallback.onConsumed(purchase, (BillingApi.BillingError) result);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                consumeAsync(purchase, new BillingHelper.ConsumeListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, BillingResult result) {
                        // The gateway credited the points; a null error means the consume worked.
                        if (result.isSuccess()) {
                            consumeCallback.onConsumed(purchase, null);
                        } else {
                            consumeCallback.onConsumeFailed();
                        }
                    }
                });
            }
        };
        api.consume(purchase, listener);
    }

    protected void logError(String s) {
        Log.e(TAG, "Error: " + s);
    }
}
