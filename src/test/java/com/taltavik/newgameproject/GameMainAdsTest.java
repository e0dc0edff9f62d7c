package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.flurry.android.FlurryConfig;
import com.taltavik.android.AndroidLauncher;
import com.taltavik.controls.RootScreen;
import com.taltavik.desktop.DesktopPlatformBridge;
import com.taltavik.gamemanager.PromoAnimationClient;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.PlatformStartup;
import com.taltavik.platform.PurchaseCallback;
import com.taltavik.platform.PurchaseManager;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideNativeAd;
import com.taltavik.riextensions.analytics.LocalAnalyticsService;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.server.LocalGameServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's side of the Android services: the extensions started as AndroidLauncher starts them (Robolectric, its ids
 * with the store key of this test), the billing stand-in bound as the Play Store's service, and the real GameApplication
 * drawn by LWJGL3 (Xvfb) on its own thread with Gdx.app answering getType() = Android, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMainAdsTest {
	LocalGameServer server;
	Activity activity;
	KeyPair storeKey;
	final ConcurrentLinkedQueue<Runnable> onGlThread = new ConcurrentLinkedQueue<Runnable>();
	Thread gl;
	GameApplication game;

	@After
	public void stop() throws Exception {
		if (Gdx.app != null) Gdx.app.exit();
		gl.join(10000);
		server.stop();
	}

	void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** Runs r between two frames of the game and waits for it. */
	void onGl(Runnable r) throws Exception {
		final boolean[] done = {false};
		onGlThread.add(() -> { r.run(); done[0] = true; });
		waitFor("GL step", () -> done[0]);
	}

	void start(JSONObject feedback) throws Exception {
		server = new LocalGameServer();
		server.feedback = feedback;
		ExtensionManager.backendUrl = server.url(LocalGameServer.BACKEND);
		ExtensionManager.privacyPolicyUrl = server.url(LocalGameServer.PRIVACY);
		ExtensionManager.crashSaviourUrl = server.url(LocalGameServer.CRASH_SAVIOUR);
		ServerSideNativeAd.serverUrl = server.url(LocalGameServer.NATIVE_AD);
		LocalAnalyticsService.serverUrl = server.url(LocalGameServer.ANALYTICS);
		ExtensionManager.serverFeedback = null; // a new process: nothing fetched yet
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in"); // no consent dialog
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, store);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", store.serviceInfo.name), new InAppBillingService().onBind(bind));
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		storeKey = rsa.generateKeyPair();
		DataMap ids = AndroidLauncher.idsDictionary(activity);
		ids.put("iap_publickey", Base64.getEncoder().encodeToString(storeKey.getPublic().getEncoded()));
		ids.put("facebook_video_1", ""); // Facebook has no placement for this slot: it fails to load
		ExtensionManager.initialize(activity, ids, new RelativeLayout(activity));

		final String prefs = Files.createTempDirectory("prefs").toString() + "/";
		game = new GameApplication(new DesktopPlatformBridge());
		GameMain.mapScreen = null;
		RootScreen.gameplay = null;
		gl = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(1280, 720);
			config.setPreferencesConfig(prefs, com.badlogic.gdx.Files.FileType.Absolute);
			new Lwjgl3Application(new ApplicationAdapter() {
				public void create() {
					final Application real = Gdx.app;
					com.badlogic.gdx.controllers.Controllers.preferredManager = "com.badlogic.gdx.controllers.desktop.JamepadControllerManager";
					Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
							(p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Android
									: m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : m.invoke(real, a));
					game.create();
				}
				public void resize(int w, int h) { game.resize(w, h); }
				public void render() {
					game.render();
					for (Runnable r; (r = onGlThread.poll()) != null; ) r.run();
				}
			}, config);
		});
		gl.start();
		waitFor("game started", () -> GameMain.mapScreen != null);
	}

	/** Waits until the activity opened url (other screens, e.g. Play Games sign-in, may come first). */
	void waitForOpened(String url) throws Exception {
		final boolean[] opened = {false};
		waitFor("opened " + url, () -> {
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
				opened[0] |= Intent.ACTION_VIEW.equals(i.getAction()) && url.equals(i.getDataString());
			return opened[0];
		});
	}

	void enterFirstLevel() throws Exception {
		onGl(() -> { GameMain.mapScreen.ensureInitialized(); GameMain.mapScreen.setupControls(0); });
		waitFor("player", () -> RootScreen.gameplay.player != null);
	}

	@Test
	public void aWatchedRewardedVideoAddsOneKeyCard() throws Exception {
		start(new JSONObject().put("ad_orders", new JSONObject().put("video_1", new JSONArray().put("facebookVideo").put("admobVideo"))));
		enterFirstLevel();
		waitFor("video cached on the second network", () -> AdManager.isReady("video_1")); // GameMain.initGame cached it
		int before = RootScreen.gameplay.player.getKeyCards();
		onGl(GameMain::showVideoAd);
		waitFor("reward", () -> RootScreen.gameplay.player.getKeyCards() == before + 1);
		assertEquals("" + (before + 1), GameStorage.load("unlock_key_card", null));
	}

	@Test
	public void theFullGameStaysLockedUntilOwnedThenRestoringUnlocksItAndTurnsAdsOff() throws Exception {
		start(new JSONObject());
		final boolean[] purchased = {false};
		PurchaseManager.purchaseFullGame(new PurchaseCallback() {
			public void onPurchased() { purchased[0] = true; }
		});
		final boolean[] purchaseScreen = {false};
		waitFor("Play purchase screen", () -> {
			for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
				purchaseScreen[0] |= r.requestCode == 100;
			return purchaseScreen[0];
		});
		ExtensionManager.onActivityResult(100, Activity.RESULT_CANCELED, null); // the store's screen closes unpaid
		waitFor("purchase answered", () -> PurchaseManager.lastPurchaseError != 0);
		Thread.sleep(500);
		assertFalse(purchased[0]);
		assertNull(PurchaseManager.purchaseInfo);
		assertFalse(PurchaseManager.isFullGameUnlocked());
		assertFalse(GameMain.adsDisabled);

		String bought = new JSONObject().put("orderId", "order-1").put("packageName", activity.getPackageName()).put("productId", "full_game")
				.put("purchaseTime", 1).put("purchaseState", 0).put("purchaseToken", "token-1").toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(storeKey.getPrivate());
		signer.update(bought.getBytes("UTF-8"));
		InAppBillingService.own(bought, Base64.getEncoder().encodeToString(signer.sign()));
		PurchaseManager.restorePurchases();
		waitFor("restored", PurchaseManager::isFullGameUnlocked);
		assertTrue(GameMain.adsDisabled);
	}

	@Test
	public void remoteConfigValuesReachGetConfigValue() throws Exception {
		start(new JSONObject());
		assertEquals("12", PlatformStartup.getConfigValue("levelLockId", "12"));
		FlurryConfig.published.put("levelLockId", "5");
		PlatformStartup.fetchConfig(); // as the level select does
		waitFor("remote value", () -> "5".equals(PlatformStartup.getConfigValue("levelLockId", "12")));
		FlurryConfig.published.clear();
	}

	@Test
	public void gameEventsAreLoggedLocallyAndUploadedAndTheLogIsDeleted() throws Exception {
		start(new JSONObject());
		enterFirstLevel();
		onGl(() -> RootScreen.gameplay.player.logEvent("LevelComplete"));
		File log = new File(activity.getFilesDir(), "RIAnalyticsLog.txt");
		for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; )
			if ("LOG".equals(started.getAction())) Robolectric.buildService(LocalAnalyticsService.class, started).create().startCommand(0, 1);
		waitFor("local log", () -> log.exists());
		Robolectric.buildService(LocalAnalyticsService.class, new Intent().setAction("LOG_SERVER")).create().startCommand(0, 2);
		waitFor("upload", () -> !server.requestsTo(LocalGameServer.ANALYTICS).isEmpty() && !log.exists());
		String uploaded = server.requestsTo(LocalGameServer.ANALYTICS).get(0).params.get("Log1");
		assertTrue(uploaded, uploaded.contains("event=LevelComplete") && uploaded.contains("LevelName="));
	}

	@Test
	public void aNativeAdFromTheLocalServerFillsItsSpot() throws Exception {
		start(new JSONObject().put("ad_orders", new JSONObject().put("nativeAd1", new JSONArray().put("serversideNative"))));
		AdManager.loadAd("nativeAd1"); // as PromoAnimationClient does for a native spot
		waitFor("native ad reached the game", () -> PromoAnimationClient.nativeAds.size() > 0 && AdManager.isDownloaded("nativeAd1"));
		RelativeLayout root = (RelativeLayout) ExtensionManager.appContext;
		PromoAnimationClient.nativeAds.get(0).show(200, 300, 100, 100, new DataMap(), false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Native ad serversideNative", ((TextView) root.findViewById(AppResources.id.server_ad_title)).getText().toString());
		root.findViewById(AppResources.id.server_ad_call_to_action).performClick();
		waitForOpened(server.url("/click?native=serversideNative"));
		waitFor("click beacon", () -> !server.requestsTo("/beacon").isEmpty());
	}

	static final String PROMO_ATLAS = "\nskeleton.png\nsize: 64,64\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\npromo\n  rotate: false\n"
			+ "  xy: 0, 0\n  size: 64, 64\n  orig: 64, 64\n  offset: 0, 0\n  index: -1\n";
	/** A picture "promo" and a 200x200 touch box "box" around the root, which turns in "idle". */
	static final String PROMO_SKELETON = "{\"skeleton\":{\"spine\":\"3.6.53\"},\"bones\":[{\"name\":\"root\"}],"
			+ "\"slots\":[{\"name\":\"img\",\"bone\":\"root\",\"attachment\":\"promo\"},{\"name\":\"box\",\"bone\":\"root\",\"attachment\":\"box\"}],"
			+ "\"skins\":{\"default\":{\"img\":{\"promo\":{\"width\":64,\"height\":64}},\"box\":{\"box\":{\"type\":\"boundingbox\",\"vertexCount\":4,"
			+ "\"vertices\":[-100,-100,100,-100,100,100,-100,100]}}}},"
			+ "\"animations\":{\"idle\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0,\"angle\":0},{\"time\":0.5,\"angle\":10}]}}}}}";

	@Test
	public void aPromoAnimationFromAPushIsDownloadedShownAndItsClickOpensItsLink() throws Exception {
		start(new JSONObject());
		ExtensionManager.onResume3(activity);
		server.files.put("skeleton.atlas", PROMO_ATLAS.getBytes("UTF-8"));
		server.files.put("skeleton.json", PROMO_SKELETON.getBytes("UTF-8"));
		String link = server.url("/click?promo=menu");
		JSONObject promo = new JSONObject().put("type", "promo_anim").put("import_scale", "1")
				.put("spots", new JSONArray().put(new JSONObject().put("name", "menu").put("animation", "idle").put("position", "640,360").put("rotation", "0").put("scale", "1,1")))
				.put("files", new JSONArray().put(server.url(LocalGameServer.FILES + "skeleton.atlas")).put(server.url(LocalGameServer.FILES + "skeleton.json"))
						.put(server.url(LocalGameServer.FILES + "skeleton.png")))
				.put("actions", new JSONArray().put(new JSONObject().put("type", "url").put("url", link).put("thread", "ui")));
		JSONObject notification = new JSONObject().put("signature", "promo1").put("notification_type", "STICKY").put("maximum_launch_count", "10")
				.put("expire_on_time", "" + (System.currentTimeMillis() + 3600000)).put("actions", new JSONArray().put(promo));
		Robolectric.buildService(PushMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification", notification.toString()))
				.create().startCommand(0, 1);
		waitFor("promo downloaded and loaded", PromoAnimationClient::isInitialized);
		onGl(() -> GameMain.mapScreen.setScreen(GameMain.mapScreen.startScreen)); // the "menu" spot
		waitFor("promo shown", () -> PromoAnimationManager.selectedSpot != null && "menu".equals(PromoAnimationManager.selectedSpot.spotID)
				&& PromoAnimationClient.spineAnim != null);
		onGl(() -> { game.touchDown(640, 360, 0, 0); game.touchUp(640, 360, 0, 0); });
		waitForOpened(link);
	}
}
