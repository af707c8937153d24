package com.billing.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play purchase: the raw INAPP_PURCHASE_DATA JSON and its INAPP_DATA_SIGNATURE.
 */
public class Purchase {
    private String purchaseData;
    private String signature;
    private String sku;
    private String token;

    public Purchase(String purchaseData, String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        // Throws when purchaseData is not a JSON object; missing fields become "" below.
        JSONObject o = new JSONObject(purchaseData);
        this.sku = o.optString("productId");
        // "token" wins over "purchaseToken"; with neither present, the token is "".
        this.token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + purchaseData;
    }
}
