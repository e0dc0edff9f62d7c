/*
 * Drives the launched Android game through its outside services: rewarded and level ads, full-game
 * purchases whose store-signed data the local server validates, remote config and the analytics
 * log upload. Each test calls start with the ad orders the local server should return. It runs
 * game code between frames through onGl and polls with waitFor. buyFullGame, purchase and sign
 * play the store's side with the key pair start generated.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.flurry.android.FlurryConfig;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.PromoAnimationClient;
import com.taltavik.gamemanager.ads.AdService;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.PlatformStartup;
import com.taltavik.platform.PurchaseCallback;
import com.taltavik.platform.PurchaseManager;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.LocalAnalyticsService;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.server.LocalGameServer;

import java.io.File;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Ads, purchases, remote config and analytics reached from the game (see AndroidGameRun). */
@RunWith(RobolectricTestRunner.class)
public class GameMainAdsTest extends AndroidGameRun {
	@Test
	public void aWatchedRewardedVideoAddsOneKeyCard() throws Exception {
		// The base start maps facebook_video_1 to an empty id, so the first network in this order
		// fails and admobVideo must serve the slot.
		start(new JSONObject().put("ad_orders", new JSONObject().put("video_1", new JSONArray().put("facebookVideo").put("admobVideo"))));
		enterFirstLevel();
		waitFor("video cached on the second network", () -> AdManager.isReady("video_1")); // GameMain.initGame cached it
		final AtomicInteger closes = new AtomicInteger();
		// A GameMain callback that counts closes and still runs the game's own close handling.
		AdManager.setAdCallback(new GameMain() {
			public void onAdClosed() { closes.incrementAndGet(); super.onAdClosed(); }
		});
		int before = RootScreen.gameplay.player.getKeyCards();
		onGl(GameMain::showVideoAd);
		waitFor("reward", () -> RootScreen.gameplay.player.getKeyCards() == before + 1);
		// The reward is also saved, as the new card count in string form.
		assertEquals("" + (before + 1), GameStorage.load("unlock_key_card", null));
		waitFor("closed", () -> closes.get() == 1);
		// Nine quiet seconds with the count still at 1 show the close was not reported twice.
		final long quiet = System.currentTimeMillis() + 9000;
		waitFor("9 s after the close", () -> System.currentTimeMillis() > quiet);
		assertEquals(1, closes.get());

		// The second show waits for the video_2 slot to be cached and must add one more card and
		// one more close.
		waitFor("the other video slot cached", () -> AdManager.isReady("video_2"));
		onGl(GameMain::showVideoAd);
		waitFor("second reward", () -> RootScreen.gameplay.player.getKeyCards() == before + 2 && closes.get() == 2);
	}

	@Test
	public void aLevelFromNineOnShowsTheMiddleAdOnceItIsLoaded() throws Exception {
		start(new JSONObject());
		enterFirstLevel();
		onGl(() -> AdService.cacheAd("middle"));
		waitFor("middle ad cached", () -> AdManager.isReady("middle"));
		final AtomicInteger closes = new AtomicInteger();
		AdManager.setAdCallback(new GameMain() {
			public void onAdClosed() { closes.incrementAndGet(); super.onAdClosed(); }
		});
		// Entering level 9 should show the cached middle ad. It counts as shown once the ad is no
		// longer ready and one close has arrived.
		onGl(() -> GameMain.mapScreen.setupControls(9));
		waitFor("middle ad shown and closed", () -> !AdManager.isReady("middle") && closes.get() == 1);
	}

	@Test
	public void theFullGameStaysLockedUntilOwnedThenRestoringUnlocksItAndTurnsAdsOff() throws Exception {
		start(new JSONObject());
		// With RESULT_CANCELED and no data, no purchase info is kept, the game stays locked and
		// ads stay on.
		assertFalse(buyFullGame(Activity.RESULT_CANCELED, null)); // the store's screen closes unpaid
		assertNull(PurchaseManager.purchaseInfo);
		assertFalse(PurchaseManager.isFullGameUnlocked());
		assertFalse(GameMain.adsDisabled);

		String bought = purchase("order-1");
		// The store now reports this signed purchase as owned, so restoring must find it without a
		// new buy.
		InAppBillingService.own(bought, sign(bought));
		PurchaseManager.restorePurchases();
		waitFor("restored", PurchaseManager::isFullGameUnlocked);
		assertTrue(GameMain.adsDisabled);
	}

	@Test
	public void aPurchaseTheValidationServerDoesNotKnowIsRefusedAndOneItKnowsUnlocksTheGame() throws Exception {
		start(new JSONObject());
		String unknown = purchase("order-1");
		// This purchase is correctly signed but not registered at the server. The validation
		// request still carries the order id, and the unlock is refused.
		assertFalse(buyFullGame(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", unknown).putExtra("INAPP_DATA_SIGNATURE", sign(unknown))));
		assertEquals("order-1", server.requestsTo(LocalGameServer.VALIDATE).get(0).params.get("purchase_id"));
		assertFalse(PurchaseManager.isFullGameUnlocked());

		String known = purchase("order-2");
		// Registering order-2 under this package and product lets its validation pass.
		server.registerPurchase(activity.getPackageName(), "full_game", "order-2");
		assertTrue(buyFullGame(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", known).putExtra("INAPP_DATA_SIGNATURE", sign(known))));
		assertTrue(PurchaseManager.isFullGameUnlocked());
	}

	/** The full game bought from the game: the store's purchase screen answers with the given result; true once purchased. */
	boolean buyFullGame(int result, Intent data) throws Exception {
		final boolean[] purchased = {false};
		// Reset first, so the wait below sees this purchase's answer rather than an earlier one.
		PurchaseManager.lastPurchaseError = 0;
		PurchaseManager.purchaseFullGame(new PurchaseCallback() {
			public void onPurchased() { purchased[0] = true; }
		});
		final boolean[] purchaseScreen = {false};
		waitFor("Play purchase screen", () -> {
			for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
				purchaseScreen[0] |= r.requestCode == 100;
			return purchaseScreen[0];
		});
		shadowOf(activity).callOnActivityResult(100, result, data);
		waitFor("purchase answered", () -> PurchaseManager.lastPurchaseError != 0);
		// The flag is read half a second after the answer, so an onPurchased call that follows the
		// error code is still seen.
		Thread.sleep(500);
		return purchased[0];
	}

	/** The store's purchase data of the full game under the given order id. */
	String purchase(String orderId) throws Exception {
		// The purchase token is derived from the order id, so each order's data differs.
		return new JSONObject().put("orderId", orderId).put("packageName", activity.getPackageName()).put("productId", "full_game")
				.put("purchaseTime", 1).put("purchaseState", 0).put("purchaseToken", "token-" + orderId).toString();
	}

	/** The store's signature of purchase data, with this test's store key. */
	String sign(String data) throws Exception {
		// Signed with the private half of the key whose public half start stored under
		// iap_publickey before billing was initialised.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(storeKey.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	@Test
	public void remoteConfigValuesReachGetConfigValue() throws Exception {
		start(new JSONObject());
		// Before any fetch, the given default comes back.
		assertEquals("12", PlatformStartup.getConfigValue("levelLockId", "12"));
		FlurryConfig.published.put("levelLockId", "5");
		PlatformStartup.fetchConfig(); // as the level select does
		waitFor("remote value", () -> "5".equals(PlatformStartup.getConfigValue("levelLockId", "12")));
		// Cleared because the published values are static and would carry into later tests.
		FlurryConfig.published.clear();
	}

	@Test
	public void gameEventsAreLoggedLocallyAndUploadedAndTheLogIsDeleted() throws Exception {
		start(new JSONObject());
		enterFirstLevel();
		onGl(() -> RootScreen.gameplay.player.logEvent("LevelComplete"));
		File log = new File(activity.getFilesDir(), "RIAnalyticsLog.txt");
		// Robolectric only records started services, so each LOG intent the game sent is run by
		// hand to write the local log.
		for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; )
			if ("LOG".equals(started.getAction())) Robolectric.buildService(LocalAnalyticsService.class, started).create().startCommand(0, 1);
		waitFor("local log", () -> log.exists());
		// A LOG_SERVER command uploads the log. The wait needs both the upload request and the
		// file's deletion.
		Robolectric.buildService(LocalAnalyticsService.class, new Intent().setAction("LOG_SERVER")).create().startCommand(0, 2);
		waitFor("upload", () -> !server.requestsTo(LocalGameServer.ANALYTICS).isEmpty() && !log.exists());
		String uploaded = server.requestsTo(LocalGameServer.ANALYTICS).get(0).params.get("Log1");
		assertTrue(uploaded, uploaded.contains("event=LevelComplete") && uploaded.contains("LevelName="));
	}

	@Test
	public void aNativeAdFromTheLocalServerFillsItsSpot() throws Exception {
		// The order maps nativeAd1 to serversideNative, whose ad the local server answers.
		start(new JSONObject().put("ad_orders", new JSONObject().put("nativeAd1", new JSONArray().put("serversideNative"))));
		AdManager.loadAd("nativeAd1"); // as PromoAnimationClient does for a native spot
		waitFor("native ad reached the game", () -> PromoAnimationClient.nativeAds.size() > 0 && AdManager.isDownloaded("nativeAd1"));
		RelativeLayout root = (RelativeLayout) ExtensionManager.appContext;
		PromoAnimationClient.nativeAds.get(0).show(200, 300, 100, 100, new DataMap(), false);
		// Idling the main looper runs pending UI work before the ad's views are looked up in the
		// activity's root layout.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Native ad serversideNative", ((TextView) root.findViewById(AppResources.id.server_ad_title)).getText().toString());
		// Clicking the call-to-action must open the click URL and send a beacon to the server.
		root.findViewById(AppResources.id.server_ad_call_to_action).performClick();
		waitForOpened(server.url("/click?native=serversideNative"));
		waitFor("click beacon", () -> !server.requestsTo("/beacon").isEmpty());
	}
}
