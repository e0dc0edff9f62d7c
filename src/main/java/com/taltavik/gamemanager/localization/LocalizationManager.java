package com.taltavik.gamemanager.localization;

import com.badlogic.gdx.Gdx;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.SpriteFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The game's texts in the chosen language. Tables are UTF-8 files localization/strings_CODE.txt,
 * one "KEY=text" a line (keys upper case without dots; lines starting with # are comments). localization/untranslated.txt lists texts shown as written in
 * every language (language names, numbers, the title), one a line.
 */
public class LocalizationManager {
	public enum locale {
		english, portuguese, french, german, spanish
	}

	/**
	 * CODES and NAMES are read by the enum ordinal, so their order must match the enum.
	 */
	static final String[] CODES = { "en", "pt", "fr", "de", "es" };
	static final String[] NAMES = { "ENGLISH", "PORTUGUÊS", "FRANÇAIS", "DEUTSCHE", "ESPAÑOL" };
	static final String SMALL = "_small";

	public static Set<String> untranslatedKeys = new HashSet<String>();
	static HashMap<String, String> strings = new HashMap<String, String>();
	static HashMap<String, String> defaults;
	static locale current = locale.english;
	static ArrayList<LocaleChangeListener> listeners = new ArrayList<LocaleChangeListener>();

	/** Loads the locale's table and tells every listener. */
	public static void setLocale(locale l) {
		// Only the first call loads English and the untranslated list. Until then getDefaultString
		// returns null.
		if (defaults == null) {
			defaults = readTable(CODES[0]);
			for (String line : Gdx.files.internal("localization/untranslated.txt").readString("UTF-8").split("\r?\n")) {
				// Empty lines are skipped; the others are kept untrimmed.
				if (!line.isEmpty()) untranslatedKeys.add(line);
			}
		}
		current = l;
		// English reuses the defaults table instead of reading the file again.
		strings = l == locale.english ? defaults : readTable(CODES[l.ordinal()]);
		// Iterates over a copy, so a listener can add listeners during the callback.
		for (LocaleChangeListener listener : new ArrayList<LocaleChangeListener>(listeners)) {
			listener.onLocaleChanged(l, CODES[l.ordinal()]);
		}
	}

	static HashMap<String, String> readTable(String code) {
		HashMap<String, String> table = new HashMap<String, String>();
		for (String line : Gdx.files.internal("localization/strings_" + code + ".txt").readString("UTF-8").split("\r?\n")) {
			int eq = line.indexOf('=');
			// Splits at the first '=', so "A=b=c" gives key A and text "b=c". Lines without '=',
			// or starting with it, are skipped, and spaces stay part of the key.
			if (eq > 0 && !line.startsWith("#")) table.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return table;
	}

	/** The text for KEY in the current language; untranslated texts are their own text; null when missing. */
	public static String getString(String key) {
		// The untranslated list wins over every table.
		if (untranslatedKeys.contains(key)) return key;
		// Null before the first setLocale, since the table is still empty.
		return strings.get(key);
	}

	/** The English text for KEY, or null. */
	public static String getDefaultString(String key) {
		return defaults == null ? null : defaults.get(key);
	}

	public static locale getCurrentLocale() {
		return current;
	}

	public static locale getLanguage() {
		return current;
	}

	/** The language's own name, as the language menu shows it. */
	public static String getLanguageName() {
		return NAMES[current.ordinal()];
	}

	public static void addListener(LocaleChangeListener listener) {
		listeners.add(listener);
	}

	/** Name of the game font in the fonts folder: one font holds the letters of every language. */
	public static String getFontSuffix(locale l) {
		// The same name for every locale.
		return "A";
	}

	public static SpriteFont reloadFont(locale l, SpriteFont font, String folder, String imageRoot) {
		return reloadFont(l, font, folder, imageRoot, false);
	}

	/**
	 * The font folder + imageRoot, in its smaller "_small" cut when small is set (longer texts of
	 * other languages); the given font when that is the one already loaded or the file is missing.
	 */
	public static SpriteFont reloadFont(locale l, SpriteFont font, String folder, String imageRoot, boolean small) {
		// Both cuts share one root. Example: "fontA_small" with small false loads "fontA".
		String root = imageRoot.endsWith(SMALL) ? imageRoot.substring(0, imageRoot.length() - SMALL.length()) : imageRoot;
		String name = small ? root + SMALL : root;
		// Avoids reloading the font that is already loaded.
		if (font != null && (folder + name).equals(font.path)) return font;
		SpriteFont loaded = LevelManager.loadFont(folder + name, name);
		return loaded == null ? font : loaded;
	}
}
