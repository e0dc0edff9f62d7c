package com.taltavik.gamemanager;

import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sound;

/**
 * Settings kept in GameStorage that take effect at boot.
 */
public class GameSettings {
	/** After GameStorage.init: the stored sound switch ("on"/"off") sets the effects volume. */
	public static void init() {
		// Any stored value other than "on" mutes the effects.
		Sound.setVolume(GameStorage.load("sound", "on").equals("on") ? 1 : 0);
	}
}
