/*
 * Decides at start-up whether consent must be asked. On the first launch, or when no stored
 * country result or answer exists, it detects the country on a background thread. It then either
 * shows the privacy dialog or grants consent and launches ExtensionManager. Otherwise it takes the
 * stored answer into hasConsent, and applyConsent passes the decision to the ad, push and
 * analytics managers.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.dialog.DialogHolder;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

/**
 * This Class manages consent for user which is needed in compliance of GDPR
 */
public class ConsentManager implements ConsentCallback{

	/**
	 * Set to a new instance on every check so the background thread can call onCountryChecked on
	 * it.
	 */
	private static ConsentCallback consentCallback;
	/**
	 * Written by the detection thread and read in onCountryChecked; null or empty means the
	 * country is unknown.
	 */
	public static String detectedCountry;



	/**
	 * This method checks if user has provided consent or not?
	 *
	 * @return true if the stored consent was applied, false if the country check was started instead.
	 */
	public static boolean checkUserConsent() {

		//Check if user has provided consent or not?
		boolean isConsent = true;

		consentCallback = new ConsentManager();

		// Without a stored country result, any stored consent is reset to "NA" so the user is
		// asked again.
		if (Utils.getString("unknownCountry", "NA").equalsIgnoreCase("NA")) {
			Utils.putString("userConsent", "NA");
		}

		// launchCount is 1 on the first start, as set by ExtensionManager.initialize before it
		// calls this method.
		if (ExtensionManager.launchCount == 1
				|| (
				Utils.getString("unknownCountry", "NA").equalsIgnoreCase("NA") ||
						Utils.getString("userConsent", "NA").equalsIgnoreCase("NA")
		)
		) {
			new Thread(new Runnable() {
				public void run() {
					try {
						detectedCountry = Utils.detectCountry();
						// A non-empty country stores unknownCountry as "true", so a later start
						// can skip detection once consent is stored; otherwise "NA" makes it
						// retry.
						if(detectedCountry != null && !detectedCountry.isEmpty())
						{
							Utils.putString("unknownCountry","true");
						}
						else
							Utils.putString("unknownCountry","NA");
						consentCallback.onCountryChecked();
					} catch (Exception e) {
						e.printStackTrace();
						// If detection throws, the SDK launches anyway with the current hasConsent
						// value and no dialog is shown.
						ExtensionManager.launch(ExtensionManager.activity, ExtensionManager.idsDictionary);
					}
				}
			}).start();

			// Returning false tells ExtensionManager.initialize not to call launch itself.
			isConsent = false;
		} else {
			// A missing userConsent key defaults to "true" here; any other text than "true",
			// ignoring case, parses as false.
			ExtensionManager.hasConsent = Boolean.parseBoolean(Utils.getString("userConsent", "true"));
		}
		return isConsent;
	}

	public static boolean isGdprCountry(String checkCountry) {

		// A null country counts as GDPR, so the dialog is shown when the country is unknown.
		boolean isGdpr = true;

		if (checkCountry != null) {
			DataMap gdprCountryCode = new DataMap();
			gdprCountryCode.put("AL", "ALBANIA");
			gdprCountryCode.put("AM", "ARMENIA");
			gdprCountryCode.put("AD", "ANDORRA");
			gdprCountryCode.put("AT", "AUSTRIA");
			gdprCountryCode.put("AZ", "AZERBAIJAN");
			gdprCountryCode.put("BE", "BELGIUM");
			gdprCountryCode.put("BY", "BELARUS");
			gdprCountryCode.put("BA", "BOSNIA AND HERZEGOVINA");
			gdprCountryCode.put("BG", "BULGARIA");
			gdprCountryCode.put("CY", "CYPRUS");
			gdprCountryCode.put("CZ", "CZECH REPUBLIC");
			gdprCountryCode.put("DK", "DENMARK");
			gdprCountryCode.put("EE", "ESTONIA");
			gdprCountryCode.put("FI", "FINLAND");
			gdprCountryCode.put("FR", "FRANCE");
			gdprCountryCode.put("GE", "GEORGIA");
			gdprCountryCode.put("GR", "GREECE");
			gdprCountryCode.put("DE", "GERMANY");
			gdprCountryCode.put("HR", "CROATIA");
			gdprCountryCode.put("HU", "HUNGARY");
			gdprCountryCode.put("IS", "ICELAND");
			gdprCountryCode.put("IE", "IRELAND");
			gdprCountryCode.put("IT", "ITALY");
			gdprCountryCode.put("KZ", "KAZAKASTAN");
			gdprCountryCode.put("LV", "LATVIA");
			gdprCountryCode.put("LI", "LIECHTENSTEIN");
			gdprCountryCode.put("LT", "LITHUANIA");
			gdprCountryCode.put("LU", "LUXEMBOURG");
			gdprCountryCode.put("MK", "MACEDONIA");
			gdprCountryCode.put("MT", "MALTA");
			gdprCountryCode.put("MD", "MOLDOVA");
			gdprCountryCode.put("MC", "MONACO");
			gdprCountryCode.put("NL", "NETHERLANDS");
			gdprCountryCode.put("PL", "POLAND");
			gdprCountryCode.put("PT", "PORTUGAL");
			gdprCountryCode.put("RO", "ROMANIA");
			gdprCountryCode.put("RU", "RUSSIAN FEDERATION");
			gdprCountryCode.put("SM", "SAN MARINO");
			gdprCountryCode.put("SK", "SLOVAKIA");
			gdprCountryCode.put("SI", "SLOVENIA");
			gdprCountryCode.put("ES", "SPAIN");
			gdprCountryCode.put("SE", "SWEDEN");
			gdprCountryCode.put("CH", "SWITZERLAND");
			gdprCountryCode.put("TR", "TURKEY");
			gdprCountryCode.put("UA", "UKRAINE");
			gdprCountryCode.put("GB", "UNITED KINGDOM");
			gdprCountryCode.put("RS", "SERBIA");
			gdprCountryCode.put("VA", "HOLY SEE (VATICAN CITY STATE)");

			// Matches either the two-letter code or the full name, so "DE" or "GERMANY" both
			// return true.
			if (gdprCountryCode.containsKey(checkCountry) || gdprCountryCode.map.containsValue(checkCountry)) {
				isGdpr = true;
			} else {
				isGdpr = false;
			}
		}
		return isGdpr;
	}

	@Override
	public void onCountryChecked() {
		// This is called from the detection thread, and the decision itself runs through
		// Utils.runAsync.
		Utils.runAsync(new Runnable() {
			@Override
			public void run() {
				// Unknown or GDPR countries get the privacy dialog; any other country is granted
				// consent, the answer is stored and launch runs at once.
				if (detectedCountry == null || detectedCountry.isEmpty() || isGdprCountry(detectedCountry)) {
					DialogHolder.show(ExtensionManager.privacyPolicyUrl, false);
				} else {
					Logger.log("Country was not null or country is India");
					ExtensionManager.hasConsent = true;
					Utils.putString("userConsent", "true");
					ExtensionManager.launch(ExtensionManager.activity, ExtensionManager.idsDictionary);
				}
			}
		});
	}


	/**
	 * Call back for applying user consent on every module that use this consent
	 *
	 * @param isConsent <i>true</i> if consent given by user or <i>false</i> otherwise
	 */
	public static void applyConsent(boolean isConsent) {
		//Apply consent to AdManager
		AdManager.setConsent(isConsent);

		//Apply consent to PushMessageManager
		PushMessageManager.setAutoInitEnabled(isConsent);

		//Apply consent to Analytics Manager
		AnalyticsManager.setAnalyticsEnabled(isConsent);
	}
}
