/*
 * Wraps Google Play in-app billing v3 calls in a helper that has to be set up before use.
 * startSetup binds to the Play Store's billing service and asks isBillingSupported once connected;
 * only an OK answer sets setupDone, and service() checks that flag before queryInventory or
 * launchPurchaseFlow touch the binder. A purchase takes two steps: launchPurchaseFlow records the
 * request code, item type and listener, and handleActivityResult later uses and clears them, so
 * each flow reports once. dispose unbinds and resets all of this state.
 */
package com.taltavik.riextensions.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.taltavik.riextensions.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API v3) for one app: binds to the Play Store's billing service, queries
 * the products and the owned items, and runs the purchase flow, whose result comes back through
 * handleActivityResult. Purchase data counts only when its signature checks against the app's public
 * key. Without a billing service setup fails with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
 */
public class IabHelper {
	/**
	 * Codes 0 to 3 are the billing service's own response codes; the negative IABHELPER_ codes are
	 * the ones this helper reports itself.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Called once per startSetup: from onServiceConnected after binding, or directly inside
	 * startSetup when binding is impossible.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The application context, so the helper holds no reference to the activity passed to the
	 * constructor.
	 */
	private final Context context;
	private final String publicKey;
	/**
	 * setupDone is true only between an OK isBillingSupported answer and a disconnect or dispose.
	 */
	private boolean debug, setupDone;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * State of the one purchase in flight, written by launchPurchaseFlow and read by
	 * handleActivityResult; a second launch before the first result overwrites it.
	 */
	private int requestCode;
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Activity ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	private void log(String msg) {
		if (debug) Logger.log("IabHelper: " + msg);
	}

	/** Binds to the billing service; the listener hears whether in-app billing is usable. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The package restriction makes the intent resolve only to the Play Store's service, and
		// newer Android versions bind only explicit service intents.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a null binder is reported as billing unavailable.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					// API version 3, asked about in-app items.
					if (service != null) response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				log("setup finished: " + response);
				listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
			}

			// After a disconnect service() throws until a new setup succeeds.
			public void onServiceDisconnected(ComponentName name) {
				service = null;
				setupDone = false;
			}
		};
		boolean bound = false;
		try {
			// queryIntentServices checks first that some service answers the intent; when none
			// does, bindService is not tried. bound also stays false when binding throws.
			bound = !context.getPackageManager().queryIntentServices(bind, 0).isEmpty()
					&& context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			log("bind failed: " + e);
		}
		if (!bound) {
			// Clearing the connection keeps dispose from unbinding one that was never bound; the
			// listener then hears the failure before startSetup returns.
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// A second call finds connection null and only resets the fields.
		if (connection != null) context.unbindService(connection);
		connection = null;
		service = null;
		setupDone = false;
		purchaseListener = null;
	}

	private IInAppBillingService service() throws IabException {
		// Every service call goes through this guard, so calls before setup or after a disconnect
		// fail with BILLING_UNAVAILABLE.
		if (!setupDone || service == null) throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
		return service;
	}

	/** The owned items (signature-checked) and, when asked, the store listings of moreSkus. Blocking. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inv = new Inventory();
		try {
			Bundle owned = service().getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
			// A bundle without RESPONSE_CODE counts as IABHELPER_BAD_RESPONSE.
			int response = owned.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
			if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists run in parallel by index; when either is missing, the
			// inventory comes back with nothing owned.
			for (int i = 0; data != null && signatures != null && i < data.size(); i++) {
				// An item whose signature fails is logged and left out, so the game sees it as not
				// owned.
				if (Security.verifyPurchase(publicKey, data.get(i), signatures.get(i))) inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
				else log("purchase signature verification FAILED: " + data.get(i));
			}
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
				// Store listings are asked only for the ids in moreSkus, and only after the owned
				// items were read.
				Bundle details = service().getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
				response = details.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
				if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error refreshing inventory (querying prices of items).");
				ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
				for (int i = 0; list != null && i < list.size(); i++) inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, list.get(i)));
			}
		} catch (IabException e) {
			// An IabException passes through with its own code; any other failure, such as a
			// remote call or JSON parse error, becomes IABHELPER_REMOTE_EXCEPTION.
			throw e;
		} catch (Exception e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
		}
		return inv;
	}

	/** Starts the store's purchase screen; its answer arrives through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData is sent as the developer payload.
			Bundle buy = service().getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
			int response = buy.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Recorded only once the buy intent exists, so a refused request leaves no listener
			// waiting.
			this.requestCode = requestCode;
			purchaseListener = listener;
			purchasingItemType = itemType;
			// The three zeros are the flag mask, flag values and extra flags of
			// startIntentSenderForResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IabException e) {
			// Setup missing: the listener hears the exception's result and no flow is recorded.
			listener.onIabPurchaseFinished(e.getResult(), null);
		} catch (Exception e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
		}
	}

	/** Takes the purchase screen's result; false when the request code is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no flow pending, leaves the result to the other handlers.
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the listener runs, so a repeated result is not delivered twice.
		purchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK; with no data at all the response is -1.
		// Example: RESULT_CANCELED and null data give -1, which the branch below turns into
		// USER_CANCELED.
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && data != null && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (!Security.verifyPurchase(publicKey, purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			try {
				// The item type comes from the launch; the Purchase constructor parses the JSON
				// and its failure is answered below.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchasingItemType, purchaseData, signature));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
			// A negative or OK code on an uncompleted purchase means the user backed out; a
			// positive store code is passed on as it is.
			if (response < 0 || response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}
}
