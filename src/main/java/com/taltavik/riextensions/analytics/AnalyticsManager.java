/*
 * Sends game events to Flurry and Firebase Analytics and, while analytics is enabled, to a local
 * log service together with the device parameters. init must run first. It does nothing unless
 * idsDictionary holds a flurry_key. Otherwise it builds the Flurry agent with a consent flag taken
 * from analyticsEnabled at that moment, turns Firebase collection on or off, and starts a
 * background thread that fills requestParameters. The logging methods all share the one static
 * eventParams map.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.DynamicConfigStore;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnalyticsManager {
	/**
	 * Scratch map reused by every logEvent and logPayment call and cleared at the start of each.
	 */
	private static Map<String, String> eventParams = new HashMap<String, String>();
	/**
	 * Set in init only when a flurry_key exists. Otherwise it stays null, and the Firebase step of
	 * logEvent fails inside its own catch.
	 */
	private static FirebaseAnalytics firebaseAnalytics;
	public static List<List<NameValuePair>> requestBatches = new ArrayList<List<NameValuePair>>();
	/**
	 * Device parameters as name/value pairs, filled by the thread that collectRequestParameters
	 * starts and copied into each local log entry.
	 */
	public static List<NameValuePair> requestParameters = new ArrayList<NameValuePair>();
	public static String analyticsUrl = "http://analytics.example/analytics/gameanalytics.php";
	public static boolean analyticsEnabled = true;

	public static void setAnalyticsEnabled(boolean enabled) {
		// Changing this after init affects only the local log in logEvent; Flurry consent and
		// Firebase collection keep what init set.
		analyticsEnabled = enabled;
	}

	public static void init() {
		Logger.log("Analytics Manager init");

		// Without a flurry_key, none of the steps below run: no Firebase, no Flurry, no device
		// parameters and no config reset.
		if (ExtensionManager.idsDictionary.get("flurry_key") == null) {
			Logger.log("flurry not found");
		} else {
			try {
				firebaseAnalytics = FirebaseAnalytics.getInstance((Context) ExtensionManager.activity);
				Logger.log("FIreBase  " + firebaseAnalytics.hashCode());
				//Enable Consent
				HashMap<String,String> consents = new HashMap<>();
				consents.put("IAB","iabString");

				new FlurryAgent.Builder()
						.withLogEnabled(true).withConsent(new FlurryConsent(analyticsEnabled,consents)).withCaptureUncaughtExceptions(true)
						.withContinueSessionMillis(10L).withLogLevel(Log.VERBOSE).build((Context) ExtensionManager.activity, (String) ExtensionManager.idsDictionary.get("flurry_key"));

				// A Flurry session is started here only when analytics is enabled.
				if (analyticsEnabled) {
					startSession();
					firebaseAnalytics.setAnalyticsCollectionEnabled(true);
				} else {
					firebaseAnalytics.setAnalyticsCollectionEnabled(false);
				}
				// Device parameters are gathered whether or not analytics is enabled.
				collectRequestParameters();
				DynamicConfigStore.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Receives the deviceUID on the background thread of collectRequestParameters.
	 */
	public static void onLogMessage(String deviceId){
	}
	public static void collectRequestParameters() {
		// Each call appends to requestParameters without clearing it, so a second init adds every
		// pair again.
		new Thread(new Runnable() {
			public void run() {
				DataMap map = Utils.getDeviceParameters(false);
				onLogMessage((String) map.get("deviceUID"));
				String values = Utils.toQueryString(map);
				String[] pairs = values.split("&");
				Logger.log("requestParameters:  (count: " + pairs.length + ")");
				String pair, keyValue[];
				for (int count = 0; count < pairs.length; count++) {
					// Pairs are split on '=': "k=v" gives k and v, "k=" gives a single part and is
					// dropped, and "a=b=c" keeps only a and b.
					keyValue = (pair = pairs[count]).contains("=") ? pair.split("=") : null;
					if (keyValue != null && keyValue.length >= 2) {
						requestParameters.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
						Logger.log(keyValue[0] + " ==> " + keyValue[1]);
					}
				}
			}
		}).start();
	}

	public static void startSession() {
		Logger.log("Analytics Manager startSession");
		try {
			FlurryAgent.onStartSession((Context) ExtensionManager.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void endSession() {
		Logger.log("Analytics Manager endSession");
		try {
			FlurryAgent.onEndSession((Context) ExtensionManager.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Adds the launch count to the parameters and logs the event.
	 */
	public static void logCountedEvent(String eventType, DataMap dictionary, boolean timed) {
		try {
			if (dictionary == null)
				dictionary = new DataMap();
			// Writes into the caller's map, which still holds launchCount afterwards; the event is
			// then logged as untimed.
			dictionary.put("launchCount", ExtensionManager.launchCount);
			logEvent(eventType, dictionary, false);
		} catch (Exception e) {
			Logger.log("Error logging Event");
		}
	}

	public static void logPayment(int result, Object intent, DataMap dictionary) {
		Logger.log("Analytics Manager log PaymentEvent");
		eventParams.clear();
		// With a null dictionary, no payment is sent to Flurry.
		if (dictionary != null) {

			Object keys[] = dictionary.keys();
			// More than ten keys only produces a warning; every key is still sent.
			if (keys.length > 10) {
				Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
			}
			for (int i = 0; i < keys.length; i++) {
				// A key whose value is null is sent as "null".
				eventParams.put(keys[i].toString(), String.valueOf(dictionary.get(keys[i])));
				Logger.log(keys[i] + " --> " + dictionary.get(keys[i]));
			}

			try {

				// If intent is not an Intent, the cast throws inside this try and only an error is
				// logged.
				FlurryAgent.logPayment(result, (Intent) intent, eventParams);
			} catch (Exception e) {
				Logger.log("Error logging payment Event");
			}

		}

	}

	/*
	 * Logs events provided by developer
	 */
	public static void logEvent(String eventType, DataMap dictionary, boolean timed) {

		Logger.log("Analytics Manager logEvent:" + eventType);
		eventParams.clear();
		if (dictionary != null) {

			Object keys[] = dictionary.keys();
			if (keys.length > 10) {
				Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
			}
			for (int i = 0; i < keys.length; i++) {
				// Spaces become underscores in both keys and values for Flurry; the Firebase
				// bundle below instead replaces any run of whitespace, so "a  b" is "a__b" here
				// and "a_b" there. A null value is sent as "null", as in the bundle.
				eventParams.put(keys[i].toString().replaceAll(" ", "_"), String.valueOf(dictionary.get(keys[i])).replaceAll(" ", "_"));
				Logger.log(keys[i] + " --> " + dictionary.get(keys[i]));
			}

		}
		// The event, with the device parameters, is also kept in the local log (LocalAnalyticsService), uploaded later.
		if (analyticsEnabled) try {
			// Copies requestParameters as they stand at this moment, so events logged before the
			// collection thread finishes carry fewer device pairs or none.
			List<NameValuePair> entry = new ArrayList<NameValuePair>(requestParameters);
			entry.add(new BasicNameValuePair("event", eventType));
			// eventParams entries are added in HashMap order, not in the caller's key order.
			for (Map.Entry<String, String> p : eventParams.entrySet()) entry.add(new BasicNameValuePair(p.getKey(), p.getValue()));
			Bundle log = new Bundle();
			// The list is written through toString: the pairs deviceUID=x and event=e give
			// "[[deviceUID=x, event=e]]".
			log.putString("localLogParams", "[" + entry + "]");
			Context c = (Context) ExtensionManager.activity;
			// Needs a non-null activity. Any failure here is only printed, and Flurry and Firebase
			// logging still follow.
			c.startService(new Intent(c, LocalAnalyticsService.class).setAction("LOG").putExtra("localLogParams", log));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An exception from Flurry jumps to the outer catch and skips Firebase.
			FlurryAgent.logEvent(eventType, eventParams, timed);
			Bundle bundle = new Bundle();

			// The Firebase bundle is rebuilt from the original dictionary rather than from
			// eventParams; with no dictionary it stays empty.
			Object keys[] = dictionary != null ? dictionary.keys() : new Object[0];
			try {
				for (int i = 0; i < keys.length; i++) {
					bundle.putString(("" + keys[i]).replaceAll("\\s+", "_"), ("" + dictionary.get(keys[i])).replaceAll("\\s+", "_"));
				}
				//Create a bundle for firebase event with given parameters in dictionary
				firebaseAnalytics.logEvent(eventType, bundle);

			} catch (Exception e) {
				Logger.log("Error Logging FireBaseEvent");
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
