/*
 * Parses the signed purchase JSON once in the constructor and keeps the raw text and signature
 * beside the parsed fields. Malformed JSON throws JSONException, while missing fields become empty
 * strings or zero through optString, optLong and optInt.
 */
package com.taltavik.riextensions.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase record as the billing service signed it.
 */
public class Purchase {
	private final String itemType, originalJson, signature;
	private final String orderId, packageName, sku, developerPayload, token;
	private final long purchaseTime;
	private final int purchaseState;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		// The token is read from "token" and, when that is absent, from "purchaseToken"; with
		// neither it is empty.
		token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() { return itemType; }
	public String getOrderId() { return orderId; }
	public String getPackageName() { return packageName; }
	public String getSku() { return sku; }
	public long getPurchaseTime() { return purchaseTime; }
	public int getPurchaseState() { return purchaseState; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getToken() { return token; }

	@Override
	public String toString() {
		// Shows the raw signed JSON rather than the parsed fields.
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
