package com.taltavik.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideHouseAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideNativeAd;
import com.taltavik.riextensions.analytics.LocalAnalyticsService;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.server.LocalGameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * An app start under Robolectric: AndroidLauncher itself, built for a device, then created, started and resumed
 * by the test (setup()); libGDX's GL view is ShadowAndroidApplication's. The servers are set from outside the launcher.
 */
public class LauncherStart {
	/** Points every server address the code keeps as a setting at the local server. */
	public static void pointAt(LocalGameServer server) {
		// These are static fields. They hold for every later launcher in this JVM until set again,
		// so set them before the launcher is created.
		ExtensionManager.backendUrl = server.url(LocalGameServer.BACKEND);
		ExtensionManager.privacyPolicyUrl = server.url(LocalGameServer.PRIVACY);
		ExtensionManager.crashSaviourUrl = server.url(LocalGameServer.CRASH_SAVIOUR);
		ServerSideHouseAd.serverUrl = server.url(LocalGameServer.HOUSE_AD);
		ServerSideNativeAd.serverUrl = server.url(LocalGameServer.NATIVE_AD);
		LocalAnalyticsService.serverUrl = server.url(LocalGameServer.ANALYTICS);
		IapManager.validationUrl = server.url(LocalGameServer.VALIDATE);
	}

	/** A new process's launcher on a device whose SIM is of the given country, not yet created. */
	public static ActivityController<AndroidLauncher> build(String country) {
		// Statics outlive activities in a test JVM. Clearing this makes the start behave as a
		// fresh process's.
		ExtensionManager.serverFeedback = null; // a new process: nothing fetched yet
		// buildActivity only constructs the activity. Create, start and resume happen when the
		// test calls setup().
		ActivityController<AndroidLauncher> launcher = Robolectric.buildActivity(AndroidLauncher.class);
		// The SIM country is set on this activity's TelephonyManager shadow before create, so code
		// reading it during create sees it.
		shadowOf((TelephonyManager) launcher.get().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
		return launcher;
	}
}
