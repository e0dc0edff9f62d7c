package com.taltavik.riextensions.appinfo;

/**
 * Holds the application package and the main activity class named in the ids dictionary.
 */
public class AppInfoManager {
	public static String applicationPackage;
	public static String mainActivityPackage;

	/**
	 * Both values stay null until the first call; each call replaces them.
	 */
	public static void initialize(String applicationPackage, String mainActivityPackage) {
		AppInfoManager.applicationPackage = applicationPackage;
		AppInfoManager.mainActivityPackage = mainActivityPackage;
	}
}
