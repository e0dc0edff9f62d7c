package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * The services the running platform (desktop or Android) gives the game.
 */
public interface Platform {
	/** Each frame, before the game's step. */
	default void update() {
	}

	String getAppName();

	String getBundleId();

	void showDialog(String heading, String text, String[] buttons);

	void showMessage(String heading, boolean topCentre, com.taltavik.gamemanager.GameScreen screen);

	/**
	 * The default does nothing, so a platform only overrides what it uses.
	 */
	default void onDialogConfirmed() {
	}

	default void notifyEvent() {
	}

	/**
	 * Defaults to libGDX's current width in pixels.
	 */
	default int getScreenWidth() {
		return Gdx.graphics.getWidth();
	}

	boolean isTouchDevice();

	boolean isNonTouchInput();

	boolean isPlatformReady();

	void openRatePage();

	void init();
}
