package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltavik.android.LauncherStart;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdActivity;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.server.LocalGameServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ad slots as AndroidLauncher's extensions cache and show them, with the order from the local server's feedback. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	LocalGameServer server;
	Activity activity;
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stopServer() {
		server.stop();
	}

	void launch(JSONObject adOrders) throws Exception {
		server = new LocalGameServer();
		server.feedback.put("ad_orders", adOrders);
		LauncherStart.pointAt(server);
		activity = LauncherStart.build("in").setup().get();
		ExtensionManager.idsDictionary.put("facebook_start", ""); // no Facebook placement for "start": that network fails to load
		AdManager.setAdCallback(new AdCallback() { // what GameMain registers, recorded
			public void onAdEvent(String s) { events.add("cached " + s); }
			public void onAdParams(DataMap p) { events.add("params"); }
			public void onAdMessage(String m) { events.add(m); }
			public void onAdShown() { events.add("shown"); }
			public void onAdClosed() { events.add("closed"); }
			public void onAdLoaded() { events.add("reward"); }
			public void onAdRewarded() { }
			public void onAdDismissed() { events.add("dismissed"); }
		});
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	List<String> houseAdSpots() {
		List<String> spots = new ArrayList<String>();
		for (LocalGameServer.Request r : server.requestsTo(LocalGameServer.HOUSE_AD))
			spots.add(r.params.get("adLocation"));
		return spots;
	}

	@Test
	public void slotsAreCachedAndShownThroughTheServerOrderFallingToTheNextNetwork() throws Exception {
		launch(new JSONObject().put("start", new JSONArray().put("facebook").put("admob").put("serverside"))
				.put("middle", new JSONArray().put("serverside").put("admob")));
		AdManager.load("start");
		AdManager.load("middle");
		waitFor("both slots cached", () -> AdManager.isReady("start") && AdManager.isReady("middle"));
		assertEquals("[middle]", houseAdSpots().toString()); // start: Facebook failed, AdMob held it; middle: the house ad came first

		assertTrue(AdManager.showAd("start"));
		waitFor("start ad shown and closed", () -> events.contains("closed"));
		assertEquals("[shown, closed]", events.toString());
		assertTrue(AdManager.showAd("middle"));
		waitFor("house ad screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ServerSideAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aHouseAdShowsFullScreenItsClickOpensItsUrlAndItsBeaconIsHit() throws Exception {
		launch(new JSONObject().put("middle", new JSONArray().put("serverside")));
		AdManager.load("middle");
		waitFor("house ad cached", () -> AdManager.isReady("middle"));
		AdManager.showAd("middle");
		waitFor("house ad screen and beacon", () -> shadowOf(activity).peekNextStartedActivity() != null && !server.requestsTo("/beacon").isEmpty());
		assertEquals("ad=middle", server.requestsTo("/beacon").get(0).query);

		ServerSideAdActivity ad = Robolectric.buildActivity(ServerSideAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue((ad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = (ViewGroup) ad.findViewById(android.R.id.content);
		long now = SystemClock.uptimeMillis();
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0)); // on the ad, not on "no"
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url("/click?ad=middle"), opened.getDataString());
		assertTrue(ad.isFinishing());
		waitFor("game resumes", () -> events.contains("closed"));
	}

	@Test
	public void aSlotOrderedChartboostFirstIsHeldByChartboostAndAChartboostVideoRewards() throws Exception {
		launch(new JSONObject().put("start", new JSONArray().put("chartboost").put("admob"))
				.put("video_1", new JSONArray().put("chartboostVideo")));
		AdManager.load("start");
		waitFor("interstitial cached", () -> AdManager.isReady("start"));
		assertTrue(AdManager.showAd("start"));
		waitFor("interstitial shown and closed", () -> events.contains("closed"));
		assertEquals("[shown, closed]", events.toString());
		AdManager.load("video_1");
		waitFor("video cached", () -> AdManager.isReady("video_1"));
		assertTrue(AdManager.showAd("video_1"));
		waitFor("reward", () -> events.contains("reward"));
	}
}
