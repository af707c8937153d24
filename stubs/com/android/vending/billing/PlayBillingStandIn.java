/*
 * Stand-in for the Google Play Store's in-app billing service. It answers unpaid: nothing is
 * owned and a purchase never completes (getBuyIntent answers RESULT_ERROR). It lists only the
 * products a caller registers with addProduct, and owns only what a test's own call to setOwned
 * puts there. Bind it by handing an instance to whatever delivers the Play service binder.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> skuDetails = new LinkedHashMap<String, String>();
    /** sku -> {purchase data, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public void addProduct(String sku, String title, String price) throws JSONException {
        skuDetails.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", price).put("title", title).put("description", title).toString());
    }

    /** For a test only: records a purchase as if the user had paid for it. */
    public void setOwned(String sku, String purchaseData, String signature) {
        owned.put(sku, new String[] { purchaseData, signature });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") are refused here, though Play supports them.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_ERROR;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (skuDetails.containsKey(sku)) {
                list.add(skuDetails.get(sku));
            }
        }
        Bundle b = response(RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        // No payment can be made here, so no buy screen is ever handed out.
        return response(skuDetails.containsKey(sku) ? RESULT_ERROR : RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuationToken are ignored, so a "subs" query also lists owned in-app items,
        // and no next-page token is ever set.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        Bundle b = response(RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            try {
                if (purchaseToken.equals(new JSONObject(e.getValue()[0]).optString("purchaseToken"))) {
                    owned.remove(e.getKey());
                    return RESULT_OK;
                }
            } catch (JSONException ignored) {
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
