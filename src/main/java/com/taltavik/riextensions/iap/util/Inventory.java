/*
 * Holds one query's results in two maps keyed by product id; a later entry with the same id
 * replaces the earlier one, and an unknown id gives null.
 */
package com.taltavik.riextensions.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the listed products and the owned ones.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<>();
	private final Map<String, Purchase> purchaseMap = new HashMap<>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchaseMap.put(p.getSku(), p);
	}
}
