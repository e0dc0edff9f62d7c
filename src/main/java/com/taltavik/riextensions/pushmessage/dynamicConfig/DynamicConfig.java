/*
 * Pulls the "app_bundles", "iap" and "iap_cloud_sync" sections out of the backend feedback held by
 * ExtensionManager and passes them to AssetBundleManager and DynamicIAPManager, keeping the last
 * values in static fields that every caller shares. init starts a background thread that waits for
 * ExtensionManager.serverFeedback, then initialises both managers and stores the "save_data"
 * strings. fetchDynamicConfig is a separate synchronous POST to the backend that can refresh the
 * bundle list and restart AssetBundleManager. registerReceiver installs a connectivity receiver
 * that unpauses downloads and, while no bundle list is loaded, requests the config again.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle.AssetBundleManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DynamicConfig {

	public static Listener listener;

	public static BroadcastReceiver receiver;
	private static ArrayList<DynamicConfig> managers = new ArrayList<DynamicConfig>();
	public static int lastStatus = -1;
	private static int counter = 0;
	public static boolean enabled = false;
	private static JSONArray appBundles;
	private static JSONObject iapConfig;
	private static JSONArray iapCloudSync;

	public DataMap params;

	/**
	 * Only logs unless enabled was set first. Otherwise it clears listener, lastStatus, counter,
	 * the IAP state and the manager list, so managers registered before this call are dropped;
	 * appBundles keeps whatever it last held.
	 */
	public static void init() {
		if (enabled) {
			log("_init");
			lastStatus = -1;
			counter = 0;
			iapConfig = null;
			iapCloudSync = null;
			listener = null;
			managers = new ArrayList<DynamicConfig>();
			fetchConfigFromServer();
		} else
			log("DynamicConfigManager disabled");
	}

	/**
	 * The null check on receiver means repeated AssetBundleManager.init calls register it only
	 * once. The receiver is built and registered on a new thread, so receiver can still be null
	 * for a moment after this returns.
	 */
	public static void registerReceiver() {
		if (receiver == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (AssetBundleManager.status != null)
								AssetBundleManager.status.setPaused(false);
							// A new fetch starts only when the bundle list is missing or was not
							// fully parsed. Passing false for failedInternetFlag means no dialog
							// appears if the device is still offline.
							if (AssetBundleManager.packagesJson == null || !AssetBundleManager.loaded) {
								AssetBundleManager.ensureConnectedAndDownload(false, true);
							}
						}
					};
					// Connectivity changes resume the downloads.
					((Context) ExtensionManager.activity).getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}
			}).start();
		}
	}

	public interface Listener {
		public void onConfigUpdated(DataMap feedback);

		public void onProductUpdated(DynamicIAPProduct data, boolean success);

	}

	private static void fetchConfigFromServer() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Waits in 1000 ms steps from a 10000 ms budget, so there are at most ten
					// sleeps, about ten seconds, before it gives up on the feedback.
					int loop = 10000;
					while (ExtensionManager.serverFeedback == null && loop > 0) {
						log("AppBundlesJson still not initialized");
						loop -= 1000;
						Utils.sleep(1000);
					}
					if (ExtensionManager.serverFeedback == null) {
						log("Failed to get dynamic config from server");
					} else {
						// Each section is read only if its key is present; a missing key leaves
						// the field as it was, which is null after init except for appBundles.
						try {
							if (ExtensionManager.serverFeedback.has("app_bundles"))
								appBundles = ExtensionManager.serverFeedback.getJSONArray("app_bundles");
							if (ExtensionManager.serverFeedback.has("iap"))
								iapConfig = ExtensionManager.serverFeedback.getJSONObject("iap");
							if (ExtensionManager.serverFeedback.has("iap_cloud_sync"))
								iapCloudSync = ExtensionManager.serverFeedback.getJSONArray("iap_cloud_sync");

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					// Runs even when the feedback never arrived, so both managers still start with
					// whatever sections are held, and AssetBundleManager then falls back to its
					// cached or bundled JSON.
					try {
						AssetBundleManager.init(appBundles);
						DynamicIAPManager.init(iapConfig, iapCloudSync);
						saveDataToPrefs();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies each key/value pair of params into a new request map, adds the
	 * "DynamicConfigOnlyRequest" flag when asked, and POSTs the encoded map to the backend URL on
	 * the calling thread. With the flag set, the raw response is returned. Without it, the
	 * response is parsed for "app_bundles" and "iap", AssetBundleManager is restarted, and null is
	 * returned.
	 */
	public static String fetchDynamicConfig(boolean onlyRequestForDynamicFeedback, DataMap params) {
		DataMap requestParams = Utils.newDataMap(true);

		if (params != null) {
			Object[] keys = params.keys();
			Object[] values = params.values();

			// keys() and values() are paired by index, so they must come back in matching order.
			for (int i = 0; i < keys.length; i++) {
				requestParams.put(keys[i], values[i]);
			}
		}

		if (onlyRequestForDynamicFeedback) {
			requestParams.put("DynamicConfigOnlyRequest", "true");
		}

		String postParams = Utils.encodeParams(requestParams);
		String response = Utils.httpRequest(ExtensionManager.backendUrl, postParams, "POST");

		Logger.log("getDynamicFeedback Server Response " + response);
		String result = null;
		if (!onlyRequestForDynamicFeedback) {
			try {
				JSONObject feedback = new JSONObject(response);
				if (feedback.has("app_bundles")) {
					log("appBundlesJSON received");
					appBundles = feedback.getJSONArray("app_bundles");
				}
				if (feedback.has("iap"))
					iapConfig = feedback.getJSONObject("iap");
				// Restarts asset handling even if the response had no "app_bundles"; in that case
				// the previous appBundles array is reused. A parse error skips this call.
				AssetBundleManager.init(appBundles);
			} catch (Exception e) {
				Logger.log("getDynamicFeedback Server Response exception");
				e.printStackTrace();
			}
		} else result = response;
		return result;
	}

	/**
	 * Writes each entry of iap.save_data with Utils.saveString under its own key. A JSON error
	 * stops the remaining keys and is only printed.
	 */
	private static void saveDataToPrefs() {
		try {
			if (iapConfig != null && iapConfig.has("save_data")) {
				JSONObject jData = iapConfig.getJSONObject("save_data");
				Iterator<String> keys = jData.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (jData.getString(key) != null)
						Utils.saveString(key, jData.getString(key));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Context.getDir creates the private directory when it is missing and returns its path.
	 */
	public static String getBundleDir(String bundleName) {
		File dir = ((Context) ExtensionManager.activity).getDir(bundleName, Context.MODE_PRIVATE);
		return dir.getPath();
	}

	private static void log(String msg) {
		Logger.log("<<DynamicConfigManager>> " + msg);
	}

	/**
	 * Runs a full fetch with no extra parameters; in that mode fetchDynamicConfig returns null, so
	 * the result is discarded.
	 */
	public static void requestConfig() {
		fetchDynamicConfig(false, null);
	}

	public static void registerManager(DynamicConfig manager) {
		managers.add(manager);
	}
}
