/*
 * Reads one store listing from JSON; missing fields become empty strings, and the type falls back
 * to the item type of the query.
 */
package com.taltavik.riextensions.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, from the billing service's JSON.
 */
public class SkuDetails {
	private final String sku, type, price, title, description;

	public SkuDetails(String itemType, String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		// Example: JSON without "type", queried as inapp, gives type inapp.
		type = o.optString("type", itemType);
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getSku() { return sku; }
	public String getType() { return type; }
	public String getPrice() { return price; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
}
