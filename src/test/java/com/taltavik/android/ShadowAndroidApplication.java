package com.taltavik.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric shadow of libGDX's Android backend, whose GL view cannot exist here (its EGL has no native side):
 * initializeForView gives a plain View and keeps the game it was given, which a test may draw with LWJGL3
 * (AndroidGameRun); the activity's own pause and resume run without the missing GL view, input and audio.
 */
@Implements(value = AndroidApplication.class, isInAndroidSdk = false)
public class ShadowAndroidApplication extends ShadowActivity {
	/** The game the launcher handed to initializeForView. */
	public static ApplicationListener game;
	/**
	 * The AndroidApplication instance this shadow stands in for.
	 */
	@RealObject AndroidApplication activity;

	@Implementation
	protected View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// Static, so it holds the last launcher's game across tests. Each initializeForView
		// replaces it.
		game = listener;
		return new View(activity);
	}

	@Implementation
	protected void onResume() {
		// @Direct runs Activity's own onResume and skips AndroidApplication's override. Android
		// still requires the Activity method to be called.
		reflector(ActivityReflector.class, activity).onResume();
	}

	@Implementation
	protected void onPause() {
		// Same as onResume: Activity's own onPause runs, and the backend's override does not.
		reflector(ActivityReflector.class, activity).onPause();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onResume();

		@Direct
		void onPause();
	}
}
