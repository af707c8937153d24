/*
 * Parses a product JSON string at construction and keeps the raw text for toString.
 */
package com.drasator.core.billing.inapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String productId;
	String type;
	String price;
	String title;
	String description;
	String json;
	
	/**
	 * Malformed input throws JSONException; absent keys become empty strings through optString.
	 */
	public SkuDetails(String json) throws JSONException {
		this.json = json;
		JSONObject o = new JSONObject(this.json);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}
	
	public String getProductId() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
