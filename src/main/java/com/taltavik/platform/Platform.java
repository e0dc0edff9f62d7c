package com.taltavik.platform;

/**
 * The services the running platform (desktop or Android) gives the game.
 */
public interface Platform {
	void update();

	String getAppName();

	String getBundleId();

	void showDialog(String heading, String text, String[] buttons);

	void showMessage(String heading, boolean topCentre, com.taltavik.gamemanager.GameScreen screen);

	void onDialogConfirmed();

	void notifyEvent();

	int getScreenWidth();

	boolean isTouchDevice();

	boolean isNonTouchInput();

	boolean isPlatformReady();

	void openRatePage();

	void init();
}
