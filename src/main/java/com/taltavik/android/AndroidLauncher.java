package com.taltavik.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.platform.GameApplication;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfig;
import com.taltavik.riextensions.utilities.DataMap;

/**
 * Starts the game on Android: the GL view inside a root layout (the extensions add native ads to it),
 * the extensions with this app's ids, and the activity's lifecycle forwarded to them.
 */
public class AndroidLauncher extends AndroidApplication {
	/** Ad slots the ids dictionary names per network. */
	static final String[] SLOTS = {"start", "middle", "video_1", "video_2", "nativeAd1", "nativeAd2"};
	RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because Android accepts no window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true;
		config.useAccelerometer = false;
		config.useCompass = false;
		// initializeForView hands back the GL view instead of installing it, so it can sit inside
		// the root layout that the extensions add ads to.
		View gameView = initializeForView(new GameApplication(new AndroidPlatformBridge(this)), config);
		rootLayout = new RelativeLayout(this);
		rootLayout.addView(gameView);
		setContentView(rootLayout);
		DynamicConfig.enabled = true; // remote config: asset bundles and IAP settings from the server feedback
		// Runs last, so the extensions receive a layout that is already the content view.
		ExtensionManager.initialize(this, idsDictionary(this), rootLayout);
	}

	/** The ids the extensions read: packages, launcher icon, and each network's keys and per-slot unit ids. */
	public static DataMap idsDictionary(Activity activity) {
		DataMap ids = new DataMap();
		ids.put("applicationPackage", activity.getPackageName());
		ids.put("mainActivityPackage", activity.getClass().getName());
		ids.put("ic_launcher_id", "" + AppResources.Drawables.ic_launcher);
		for (String slot : SLOTS) {
			ids.put("admob_" + slot, "admob_" + slot);
			ids.put("facebook_" + slot, "facebook_" + slot);
			ids.put("applovin_" + slot, "applovin_" + slot);
			// Unity's slot ids are the bare slot name, while the other networks repeat their
			// prefixed key.
			ids.put("unity_" + slot, slot);
		}
		ids.put("admobVideo_unitID", "admobVideo_unitID");
		ids.put("unityVideo_video", "video");
		ids.put("unity_key", "unity_key");
		ids.put("chartboostInterstitial_key", "chartboostInterstitial_key");
		ids.put("chartboostInterstitial_signature", "chartboostInterstitial_signature");
		ids.put("chartboostVideo_key", "chartboostVideo_key");
		ids.put("chartboostVideo_signature", "chartboostVideo_signature");
		ids.put("flurry_key", "flurry_key");
		ids.put("iap_publickey", "iap_publickey");
		ids.put("dynamic_link_api_key", "dynamic_link_api_key");
		return ids;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ExtensionManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ExtensionManager.onResume(this);
	}

	@Override
	protected void onPause() {
		// On the way down the extensions go before super, and on the way up after it.
		ExtensionManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		ExtensionManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ExtensionManager.onExit(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ExtensionManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Back goes to the extensions and to the game's screen (which asks before leaving), not straight to finish(). */
	@Override
	public void onBackPressed() {
		// Never calls super, so back never finishes the activity itself. The game's handler is
		// posted because this runs on the UI thread, not the GL thread.
		ExtensionManager.onBackKey(this);
		if (GameApplication.instance != null && GameApplication.instance.gameManager != null)
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					GameApplication.instance.gameManager.onBackKey();
				}
			});
	}
}
