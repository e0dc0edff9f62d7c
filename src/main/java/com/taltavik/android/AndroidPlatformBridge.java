package com.taltavik.android;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformBridge;
import com.taltavik.riextensions.ui.dialog.ButtonCallback;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.Utils;

/**
 * Android's platform: native dialogs through the extensions' message dialog, messages as toasts,
 * app name and bundle id from the package, touch or d-pad input from the device.
 */
public class AndroidPlatformBridge implements PlatformBridge {
	final Activity activity;

	public AndroidPlatformBridge(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getAppName() {
		// loadLabel returns a CharSequence; the concatenation turns it into a String.
		return "" + activity.getApplicationInfo().loadLabel(activity.getPackageManager());
	}

	@Override
	public String getBundleId() {
		return activity.getPackageName();
	}

	/** The pressed button's index goes back to the game on its GL thread. */
	@Override
	public void showDialog(String heading, String text, String[] buttons) {
		DialogManager.showDialog(-1, heading, text, buttons, null, new ButtonCallback() {
			@Override
			public void onButtonClicked(int type, final int id, Runnable[] runnables) {
				// The click arrives on the UI thread; the game only sees the result on its GL
				// thread.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						GameApplication.instance.onDialogResult(id);
					}
				});
			}
		});
	}

	@Override
	public void showMessage(final String heading, boolean topCentre, GameScreen screen) {
		// The game calls this from its GL thread, but a toast has to be shown from the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, heading, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean isTouchDevice() {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	/** A TV, or a device driven by d-pad or trackball. */
	@Override
	public boolean isNonTouchInput() {
		UiModeManager ui = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
		int navigation = activity.getResources().getConfiguration().navigation;
		// Any one test is enough: TV mode, no touchscreen feature, or d-pad or trackball
		// navigation. A null UiModeManager only skips the TV test.
		return (ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) || !isTouchDevice()
				|| navigation == Configuration.NAVIGATION_DPAD || navigation == Configuration.NAVIGATION_TRACKBALL;
	}

	/** Any release counts as the button's release when the input is not touch. */
	@Override
	public boolean isPlatformReady() {
		return isNonTouchInput();
	}

	/** The game's store page, in the store app or else in the browser. */
	@Override
	public void openRatePage() {
		try {
			Utils.openUrl("market://details?id=" + getBundleId());
		} catch (ActivityNotFoundException e) {
			Utils.openUrl("https://play.google.com/store/apps/details?id=" + getBundleId());
		}
	}

	@Override
	public void init() {
		openRatePage();
	}
}
