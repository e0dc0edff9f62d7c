package com.taltavik.riextensions.iap;

/**
 * A completed purchase as the game sees it; purchase is the billing helper's Purchase record.
 */
public class PurchaseInfo {
	public String itemType;
	public String productId;
	public long purchaseTime;
	public int purchaseState;
	public String developerPayload;
	public String orderId;
	public String token;
	public Object purchase;

	/**
	 * sku is stored as productId. purchase is held as a plain Object, so readers must cast it
	 * back.
	 */
	public PurchaseInfo(String itemType, String sku, long purchaseTime, int purchaseState, String developerPayload, String orderId, String token, Object purchase) {
		this.itemType = itemType;
		this.productId = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.orderId = orderId;
		this.token = token;
		this.purchase = purchase;
	}
}
