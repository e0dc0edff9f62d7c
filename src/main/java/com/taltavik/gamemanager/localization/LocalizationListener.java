package com.taltavik.gamemanager.localization;

/**
 * Second name of LocaleChangeListener.
 */
public interface LocalizationListener extends LocaleChangeListener {
}
