// Stand-in for the Google Play Store's billing service (bound with action
// com.android.vending.billing.InAppBillingService.BIND): a store where nothing is paid. Every asked-for SKU is an
// "inapp" item without a price; nothing is owned unless a test's own call marks it owned (own: the purchase data and
// its signature, as the store keeps them); a buy request answers with the intent of the Play purchase screen, which
// does not exist here, so no purchase completes by itself (only an activity result that a test delivers does).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends Service {
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5;
	private static final ArrayList<String> ownedSkus = new ArrayList<>(), ownedData = new ArrayList<>(), ownedSignatures = new ArrayList<>();

	/** For tests only: the store now holds this signed purchase (purchase data JSON with its productId). */
	public static synchronized void own(String purchaseData, String signature) throws JSONException {
		ownedSkus.add(new JSONObject(purchaseData).getString("productId"));
		ownedData.add(purchaseData);
		ownedSignatures.add(signature);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle out = new Bundle();
				ArrayList<String> details = new ArrayList<>();
				ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
				if (skus == null) {
					out.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
					return out;
				}
				try {
					for (String sku : skus)
						details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "").put("title", sku).put("description", sku).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				out.putInt("RESPONSE_CODE", OK);
				out.putStringArrayList("DETAILS_LIST", details);
				return out;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("packageName", packageName)
						.putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
				Bundle out = new Bundle();
				out.putInt("RESPONSE_CODE", OK);
				out.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, sku.hashCode(), purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
				return out;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle out = new Bundle();
				out.putInt("RESPONSE_CODE", OK);
				synchronized (InAppBillingService.class) {
					out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
					out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
					out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
				}
				return out;
			}
		};
	}
}
