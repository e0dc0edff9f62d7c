package com.taltavik.riextensions.iap;

/**
 * A store product and, when it is owned, its purchase. purchaseInfo, purchase and nonConsumableItem
 * are the one purchase under the names the callers read: non-null means owned.
 */
public class ProductInfo {
	public String title;
	public String productId;
	public String description;
	public String type;
	public String price;
	public PurchaseInfo purchaseInfo, purchase, nonConsumableItem;

	public ProductInfo(String title, String productId, String description, String type, String price, PurchaseInfo purchaseInfo) {
		this.title = title;
		this.productId = productId;
		this.description = description;
		this.type = type;
		this.price = price;
		// All three fields start as the same object. Reassigning one later leaves the other two as
		// they were.
		this.purchaseInfo = this.purchase = this.nonConsumableItem = purchaseInfo;
	}

	/** "title@productId@description@price@currency"; the currency is the price's text without its amount. */
	public String getDetails() {
		String p = price == null ? "" : price;
		// Digits, dots, commas and whitespace are removed to get the currency: "$1.99" gives "$",
		// and "1,99 €" gives "€". A null price gives "" for both.
		return title + "@" + productId + "@" + description + "@" + p + "@" + p.replaceAll("[0-9.,\\s]", "");
	}
}
