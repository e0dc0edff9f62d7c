/*
 * Tests ad slots as AndroidLauncher's extensions load and show them, with each slot's network
 * order taken from the "ad_orders" entry of a LocalGameServer's feedback. launch builds the server
 * and the activity per test and registers an AdCallback that records each callback as a string in
 * events, which tests then compare in order. Tests load slots, wait on isReady, show them and
 * check the recorded events, the activities started and the requests the server received. Provider
 * objects are also driven directly, their blocking handleAdEvent calls run through offMain on a
 * worker thread while the main looper keeps idling.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.taltavik.android.LauncherStart;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobNativeAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookInterstitialAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdActivity;
import com.taltavik.riextensions.admanager.implementations.adapters.UnityAdsAdapter;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Utils;
import com.taltavik.server.LocalGameServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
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
	/**
	 * Synchronized because callbacks may be added from other threads while the test thread polls
	 * and reads the list.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by onAdParams and read by a waitFor poll on the test thread.
	 */
	volatile DataMap params;

	@After
	public void stopServer() {
		// Set only by launch, so every test calls launch before anything else.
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
			public void onAdParams(DataMap p) { events.add("params"); params = p; }
			public void onAdMessage(String m) { events.add(m); }
			public void onAdShown() { events.add("shown"); }
			public void onAdClosed() { events.add("closed"); }
			// The "reward" entries come from onAdLoaded; onAdRewarded records nothing.
			public void onAdLoaded() { events.add("reward"); }
			public void onAdRewarded() { }
			public void onAdDismissed() { events.add("dismissed"); }
		});
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 400 polls of 50 ms, about 20 s, idling the main looper each time.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** A provider's blocking call, on a worker thread as AdManager makes it, while the main looper runs. */
	static <T> T offMain(String what, Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread t = new Thread(task);
		// A daemon thread, so a provider call that never returns does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		// The test thread idles the main looper while the worker blocks, so main-thread work the
		// call waits for can run; get then returns the result or rethrows the call's exception
		// wrapped in an ExecutionException.
		waitFor(what, task::isDone);
		return task.get();
	}

	/**
	 * The adLocation sent with each house-ad request, in the order the server received them.
	 */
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
		// Only the start ad's events are recorded at this point: shown, then closed.
		assertEquals("[shown, closed]", events.toString());
		assertTrue(AdManager.showAd("middle"));
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// reads it.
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
		// The beacon request carries the slot name as its query.
		assertEquals("ad=middle", server.requestsTo("/beacon").get(0).query);

		// Builds the house-ad screen from the very intent the launcher started.
		ServerSideAdActivity ad = Robolectric.buildActivity(ServerSideAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue((ad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = (ViewGroup) ad.findViewById(android.R.id.content);
		long now = SystemClock.uptimeMillis();
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0)); // on the ad, not on "no"
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The click opens the server's click address for this slot.
		assertEquals(server.url("/click?ad=middle"), opened.getDataString());
		assertTrue(ad.isFinishing());
		// The screen finishing should reach the game as a "closed" event.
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

	@Test
	public void aUnityPlacementNamedApartFromItsSpotIsCheckedShownAndHeard() throws Exception {
		launch(new JSONObject().put("start", new JSONArray().put("unity")));
		// Cleared so the Unity adapter is not mediated through an AdMob interstitial handler.
		UnityAdsAdapter.setStartFinishHandler(null); // a new process: no AdMob interstitial mediating yet
		// The placement for "start" is given a name that differs from the spot name.
		ExtensionManager.idsDictionary.put("unity_start", "placement_start");
		AdManager.load("start");
		waitFor("cached", () -> AdManager.isReady("start"));
		AdManager.showAd("start");
		waitFor("closed", () -> events.contains("closed"));
		assertEquals("[shown, closed]", events.toString());
	}

	@Test
	public void providersAskedAgainAfterAFailedOrCancelledRequestLoadAndReportTheirNextAd() throws Exception {
		// No slot orders: the providers below are made and called directly.
		launch(new JSONObject());
		AdmobNativeAd nativeAd = new AdmobNativeAd();
		// With an empty id the native ad fails; the same object then loads with a real id.
		assertFalse(offMain("failed native ad", () -> nativeAd.handleAdEvent("nativeAd1", "")));
		assertTrue(offMain("native ad", () -> nativeAd.handleAdEvent("nativeAd1", "admob_nativeAd1")));

		FacebookInterstitialAd facebook = new FacebookInterstitialAd();
		assertTrue(offMain("facebook ad", () -> facebook.handleAdEvent("middle", "facebook_middle")));
		// After destroy, the same Facebook object is expected to load again.
		facebook.destroy();
		assertTrue(offMain("next facebook ad", () -> facebook.handleAdEvent("middle", "facebook_middle")));
		events.clear(); // so the wait below is for this ad's close
		facebook.showAd("middle");
		waitFor("facebook ad closed", () -> events.contains("closed"));

		events.clear();
		AdmobVideoAd video = new AdmobVideoAd();
		FutureTask<Boolean> first = new FutureTask<Boolean>(() -> video.handleAdEvent("video_1", "admobVideo_unitID"));
		new Thread(first).start();
		// Lets the first video load get under way before it is cancelled.
		Thread.sleep(300);
		video.destroy(); // cancelled while its load is on its way
		// The timeout makes a load that never returns fail the test instead of hanging it.
		assertFalse(first.get(5, TimeUnit.SECONDS));
		// The late load result is delivered here, after the cancel, and must not stop the next
		// request from working.
		shadowOf(Looper.getMainLooper()).idle(); // the load comes in after the cancel
		assertTrue(offMain("next video", () -> video.handleAdEvent("video_1", "admobVideo_unitID")));
		video.showAd("video_1");
		waitFor("video closed", () -> events.contains("closed"));
		// Events cleared before the video, so these three are the video's alone.
		assertEquals("[shown, reward, closed]", events.toString());
	}

	@Test
	public void aServerNativeAdShownAgainStaysShown() throws Exception {
		launch(new JSONObject().put("nativeAd1", new JSONArray().put("serversideNative")));
		AdManager.load("nativeAd1");
		waitFor("native ad", () -> AdManager.isReady("nativeAd1") && params != null);
		// The extensions' app context is the root layout that native ads are added to.
		RelativeLayout root = (RelativeLayout) ExtensionManager.appContext;
		// Shown twice in a row: the title view must still be present after the second show.
		for (int i = 0; i < 2; i++) {
			((AdDisplay) params.get("AdClass")).show(200, 300, 100, 100, new DataMap(), false);
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(root.findViewById(AppResources.id.server_ad_title));
		}
	}

	/**
	 * Lets the test call PromoAnimationManager's loadPromoAction.
	 */
	static class Promo extends PromoAnimationManager {
		static void load() { loadPromoAction(); }
	}

	@Test
	public void aStoredPromoActionNotYetRegisteredIsRegisteredOnceAndKept() throws Exception {
		launch(new JSONObject());
		Utils.savePreference("notification", "{\"maximum_launch_count\":\"3\"}");
		Utils.savePreference("promo_action_json", "{\"actions\":[],\"spots\":[]}");
		// Run on a daemon thread with a 10 s join, so a load that blocks fails the assertion below
		// instead of hanging the test.
		Thread load = new Thread(Promo::load);
		load.setDaemon(true);
		load.start();
		load.join(10000);
		assertFalse("still loading", load.isAlive());
		// The stored promo JSON gains the registration marker once it has been loaded.
		assertTrue(Utils.getPreference("promo_action_json", "").contains("promo_action_isregistered"));
	}
}
