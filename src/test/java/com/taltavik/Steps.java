package com.taltavik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.taltavik.desktop.DesktopPlatformBridge;

/** Steps for GameRun: saved preferences to start from, taps and key presses through GameApplication's handlers. */
public class Steps {
	/** A preferences folder already holding these keys and values (as an earlier run would have saved them). */
	public static File prefs(String... keysAndValues) throws Exception {
		File dir = GameRun.newPrefsFolder();
		Properties p = new Properties();
		// Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		// The file name is the preferences name the desktop backend reads: the prefix plus the app
		// name with spaces turned into underscores. storeToXML writes the XML form it loads.
		try (OutputStream out = new FileOutputStream(new File(dir, "com.taltavik." + new DesktopPlatformBridge().getAppName().replace(" ", "_")))) {
			p.storeToXML(out, null);
		}
		return dir;
	}

	public static GameRun.Action tap(int x, int y) {
		return game -> {
			// Pointer 0 and button 0. Down and up come in the same frame.
			game.touchDown(x, y, 0, 0);
			game.touchUp(x, y, 0, 0);
		};
	}

	/** A libGDX key code pressed and released. */
	public static GameRun.Action key(int keycode) {
		return game -> {
			game.keyDown(keycode);
			game.keyUp(keycode);
		};
	}
}
