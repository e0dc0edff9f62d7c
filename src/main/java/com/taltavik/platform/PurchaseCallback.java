/*
 * Receives notice that an in-app product purchase went through.
 */
package com.taltavik.platform;

public interface PurchaseCallback {
	public void onPurchased();
}
