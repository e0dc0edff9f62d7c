package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.platform.GameStorage;
import com.taltavik.riextensions.googleapi.GoogleApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Play Games sign-in from the game (its own class: a sign-in left open by another test's launch would hold this one's). */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignInTest extends AndroidGameRun {
	/**
	 * A field, because getNextStartedActivityForResult hands out each start only once.
	 */
	int signInScreens;

	@Test
	public void aRefusedSignInIsNotAskedAgainOnTheNextConnect() throws Exception {
		start(new JSONObject()); // no Google account on the device: the launch's connect shows the sign-in screen
		waitFor("sign-in screen", () -> signInScreens() == 1);
		shadowOf(activity).callOnActivityResult(GoogleApiManager.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
		waitFor("refusal stored", () -> "false".equals(GameStorage.load("shouldConnectGPGS", null)));
		GameMain.connectGooglePlayGames(); // as initGame does at the next launch
		// Gives any sign-in screen posted by the connect time to start before the count is taken.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, signInScreens());
	}

	/** Sign-in screens the game has opened so far. */
	int signInScreens() {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
			if (r.requestCode == GoogleApiManager.RC_SIGN_IN) signInScreens++;
		return signInScreens;
	}
}
