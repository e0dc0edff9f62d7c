package com.taltavik.platform;

/**
 * The player's stored profile (GameStorage's preferences).
 */
public class Profile {
	/** Writes the profile's pending changes. Needs GameStorage.prefs. */
	public static void save() {
		// Writes through GameStorage; call after changing any profile value.
		GameStorage.flush();
	}
}
