/*
 * Desktop platform bridge: dialogs and messages are queued to the main thread and shown on the
 * application's overlay, which is created on first use. App name and bundle id come from
 * GameMain's package, input is reported as non-touch, and the platform is reported as ready.
 */
package com.taltavik.desktop;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.Overlay;
import com.taltavik.platform.PlatformBridge;

/**
 * The desktop's platform: dialogs and messages in the in-game overlay, links in the browser, mouse
 * and keyboard input.
 */
public class DesktopPlatformBridge implements PlatformBridge {
	/**
	 * Called only from runnables posted to the main thread, so when the overlay is missing,
	 * Dialogs.initDialogs runs there.
	 */
	private static Overlay overlay() {
		if (GameApplication.instance.overlay == null)
			Dialogs.initDialogs();
		return GameApplication.instance.overlay;
	}

	@Override
	public String getAppName() {
		// Takes the last dot-separated segment, e.g. package a.b.game gives game; a name without
		// dots is returned whole because lastIndexOf gives -1.
		return getBundleId().substring(getBundleId().lastIndexOf('.') + 1);
	}

	@Override
	public String getBundleId() {
		return GameMain.class.getPackage().getName();
	}

	@Override
	public void showDialog(final String heading, final String text, final String[] buttons) {
		Dialogs.postToMainThread(new Runnable() {
			public void run() {
				overlay().show(heading, text, buttons);
			}
		});
	}

	@Override
	public void showMessage(final String heading, final boolean topCentre, GameScreen screen) {
		Dialogs.postToMainThread(new Runnable() {
			public void run() {
				// The upper-cased heading is the localization key; if no string is found, the
				// heading itself is shown.
				String text = LocalizationManager.getString(heading.toUpperCase());
				overlay().showMessage(text != null ? text : heading, topCentre);
			}
		});
	}

	@Override
	public boolean isTouchDevice() {
		return false;
	}

	@Override
	public boolean isNonTouchInput() {
		return true;
	}

	@Override
	public boolean isPlatformReady() {
		return true;
	}

	/** The game's store page in the browser. */
	@Override
	public void openRatePage() {
		Gdx.net.openURI("https://play.google.com/store/apps/details?id=" + getBundleId());
	}

	@Override
	public void init() {
		openRatePage();
	}
}
