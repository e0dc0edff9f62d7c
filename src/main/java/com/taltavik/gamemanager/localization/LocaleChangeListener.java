package com.taltavik.gamemanager.localization;

/**
 * Hears LocalizationManager.setLocale: the new locale and its language code ("en", "pt", ...).
 */
public interface LocaleChangeListener {
	/**
	 * Called after the new table is in place, so getString already returns the new language.
	 */
	void onLocaleChanged(LocalizationManager.locale locale, String languageCode);
}
