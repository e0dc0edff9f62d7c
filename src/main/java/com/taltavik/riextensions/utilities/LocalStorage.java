package com.taltavik.riextensions.utilities;

/**
 * Small persistent string store; kept in the extensions' preference file through Utils, so it works before init().
 */
public class LocalStorage {
	/**
	 * This only opens the preference file. Calling it is optional, since every other call reaches
	 * the file itself.
	 */
	public static void init() {
		Utils.prefs();
	}

	public static String get(String key, String def) {
		return Utils.getPreference(key, def);
	}

	public static void put(String key, String value) {
		Utils.savePreference(key, value);
	}

	public static void save(String key, String value) {
		put(key, value);
	}

	public static void remove(String key) {
		Utils.removePreference(key);
	}
}
