package com.taltavik.riextensions.playservices;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

/**
 * Google Play Games sign-in: owns the GoogleApiClient (Games API) that saved games and deep links
 * use. The googleapi and googleplay packages name this same class. Until initialize() has run (as on
 * the desktop, where there is no Android layer) nobody is signed in and connect() answers 0.
 * Sign-in states: 0 none, 1 signed in, 2 failed, 3 refused by the user.
 */
public class GoogleApiManager implements ExtensionListener {
	/**
	 * These are the request codes of the screens this class starts. Their results come back
	 * through onActivityResult.
	 */
	public static final int RC_SIGN_IN = 9001, RC_ACHIEVEMENTS = 9002;
	private static GoogleApiClient apiClient;
	private static volatile int signInState;
	/**
	 * These fields are volatile because connect() polls them on its own thread while
	 * onActivityResult sets them from the activity's thread.
	 */
	private static volatile boolean resolving;
	private static volatile int resolutionResult;

	private static void log(String msg) {
		Logger.log("<<GoogleApiManager>> " + msg);
	}

	public static void initialize() {
		apiClient = new GoogleApiClient.Builder((Context) ExtensionManager.activity).addApi(Games.API).build();
		ExtensionManager.listeners.add(new GoogleApiManager());
	}

	/**
	 * Signs in, blocking the calling thread (not the UI thread): when the user has to act, the
	 * resolution screen is shown and its result awaited. Returns the sign-in state.
	 */
	public static synchronized int connect() {
		// Without initialize() there is no client, and the state stays 0.
		if (apiClient == null) return 0;
		if (apiClient.isConnected()) return signInState = 1;
		// This waits until the connection settles, so it must not run on the UI thread.
		final ConnectionResult r = apiClient.blockingConnect();
		log("connect: " + r);
		if (r.isSuccess()) return signInState = 1;
		if (!r.hasResolution()) return signInState = 2;
		resolving = true;
		// If no RC_SIGN_IN result ever arrives before the wait ends, this default makes the
		// outcome 3.
		resolutionResult = Activity.RESULT_CANCELED;
		Utils.runOnUiThread(new Runnable() {
			public void run() {
				try {
					r.startResolutionForResult((Activity) ExtensionManager.activity, RC_SIGN_IN);
				} catch (Exception e) {
					log("sign-in resolution failed: " + e);
					// Clearing resolving lets the waiting connect() end with state 3.
					resolving = false;
				}
			}
		});
		while (resolving) Utils.sleep(200);
		// The loop above checks every 200 ms. It ends only when onActivityResult or a failed start
		// clears resolving.
		if (resolutionResult != Activity.RESULT_OK) return signInState = 3;
		// Once the user has resolved the problem, a second connect decides between 1 and 2.
		return signInState = apiClient.blockingConnect().isSuccess() ? 1 : 2;
	}

	/** Signs in when needed; 1 = signed in. */
	public static int getSignInState() {
		// This is not a plain read: it may block and show the sign-in screen.
		return connect();
	}

	public static boolean isConnected() {
		return apiClient != null && apiClient.isConnected();
	}

	public static boolean isSignedIn() {
		return isConnected();
	}

	public static void signOut() {
		if (apiClient == null) return;
		Games.signOut(apiClient);
		// Resetting the state to 0 stops onStart2 from reconnecting.
		signInState = 0;
	}

	/** 1 when Play services can be used (the client exists), else 0. */
	public static int getPlayServicesStatus() {
		return apiClient != null ? 1 : 0;
	}

	public static GoogleApiClient getApiClient() {
		return apiClient;
	}

	public static void showAchievements() {
		if (!isConnected()) return;
		Utils.runOnUiThread(new Runnable() {
			public void run() {
				try {
					((Activity) ExtensionManager.activity).startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), RC_ACHIEVEMENTS);
				} catch (Exception e) {
					log("achievements unavailable: " + e);
				}
			}
		});
	}

	@Override
	public void onStart2() {
		// A player who signed in before is connected again silently.
		if (signInState == 1 && !apiClient.isConnected()) apiClient.connect();
	}

	@Override
	public void onStop2() {
		// Stays connected: CloudSyncManager saves the game to the cloud when the activity stops.
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
		if (requestCode == RC_SIGN_IN) {
			// Only RC_SIGN_IN results end the wait in connect(). Other codes are ignored here.
			resolutionResult = resultCode;
			resolving = false;
		}
	}

	@Override
	public void onPause2(Object activity) {
	}

	@Override
	public void onResume2(Object activity) {
	}

	@Override
	public void onBackKey2(Object activity) {
	}

	@Override
	public void onExit2(Object activity) {
	}
}
