// Stand-in for the Flurry SDK com.flurry.android.FlurryConsent: the user's consent (GDPR scope and consent strings).
package com.flurry.android;

import java.util.Map;

public class FlurryConsent {
	final boolean gdprScope;
	final Map<String, String> consentStrings;

	public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
		this.gdprScope = isGdprScope;
		this.consentStrings = consentStrings;
	}
}
