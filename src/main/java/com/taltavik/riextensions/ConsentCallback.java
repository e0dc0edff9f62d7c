package com.taltavik.riextensions;

/** Told when the user's country has been looked up. */
public interface ConsentCallback {
	/**
	 * Called after the lookup; it carries no result.
	 */
	void onCountryChecked();
}
