package com.taltavik.newgameproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.android.AndroidLauncher;
import com.taltavik.android.LauncherStart;
import com.taltavik.android.ShadowAndroidApplication;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.PromoAnimationClient;
import com.taltavik.platform.GameApplication;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.server.LocalGameServer;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's side of the Android services: AndroidLauncher started under Robolectric (LauncherStart) with the billing
 * stand-in bound as the Play Store's service, and the GameApplication it created drawn by LWJGL3 (Xvfb) on its own
 * thread in place of libGDX's GL view (ShadowAndroidApplication), with Gdx.app answering getType() = Android, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidGameRun {
	protected LocalGameServer server;
	ActivityController<AndroidLauncher> launcher;
	AndroidLauncher activity;
	KeyPair storeKey;
	/**
	 * Filled on the test thread and drained on the GL thread, so it must be a concurrent queue.
	 */
	final ConcurrentLinkedQueue<Runnable> onGlThread = new ConcurrentLinkedQueue<Runnable>();
	Thread gl;
	GameApplication game;

	@After
	public void stop() throws Exception {
		// Gdx.app is null if the GL thread never got to create; exit ends the LWJGL loop so that
		// join can return.
		if (Gdx.app != null) Gdx.app.exit();
		gl.join(10000);
		server.stop();
	}

	/**
	 * Up to 600 tries 50 ms apart, about 30 s. The main looper is idled on each try so that work
	 * posted to the Android main thread runs while waiting. The last check outside the loop lets a
	 * success on the final try pass.
	 */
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
		LauncherStart.pointAt(server);
		// start() waits for mapScreen to turn non-null, so a value left by an earlier test would
		// end that wait at once.
		GameMain.mapScreen = null; // a new process: no game yet
		RootScreen.gameplay = null;
		PromoAnimationClient.initThread = null;
		launcher = LauncherStart.build("in"); // no consent dialog
		activity = launcher.get();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = InAppBillingService.class.getName();
		// The Play Store's bind intent must resolve to a service, and binding must return this
		// billing binder, or billing finds no store.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, store);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", store.serviceInfo.name), new InAppBillingService().onBind(bind));
		launcher.setup();
		ExtensionManager.idsDictionary.put("facebook_video_1", ""); // Facebook has no placement for this slot: it fails to load
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		storeKey = rsa.generateKeyPair(); // this test is the store: billing is set up again with its key
		// IapManager.initialize reads this key, so it is set first. It is the base64 X.509 form of
		// the public key, and purchases signed with storeKey's private half verify against it.
		ExtensionManager.idsDictionary.put("iap_publickey", Base64.getEncoder().encodeToString(storeKey.getPublic().getEncoded()));
		IapManager.initialize();

		game = (GameApplication) ShadowAndroidApplication.game; // the one AndroidLauncher.onCreate created
		// Fresh preferences for each run, so choices saved by earlier runs do not carry over.
		final String prefs = Files.createTempDirectory("prefs").toString() + "/";
		gl = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(1280, 720);
			config.setPreferencesConfig(prefs, com.badlogic.gdx.Files.FileType.Absolute);
			new Lwjgl3Application(new ApplicationAdapter() {
				public void create() {
					final Application real = Gdx.app;
					com.badlogic.gdx.controllers.Controllers.preferredManager = "com.badlogic.gdx.controllers.desktop.JamepadControllerManager";
					// getType answers Android; equals and hashCode are answered by the proxy
					// itself; every other call goes to the real LWJGL3 application.
					Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
							(p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Android
									: m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : m.invoke(real, a));
					game.create();
				}
				public void resize(int w, int h) { game.resize(w, h); }
				public void render() {
					game.render();
					// Queued work runs after a whole frame, on the GL thread, where game and GL
					// calls belong.
					for (Runnable r; (r = onGlThread.poll()) != null; ) r.run();
				}
			}, config);
		});
		gl.start();
		waitFor("game started", () -> GameMain.mapScreen != null);
		onGl(() -> { }); // a frame after GameApplication.create
	}

	/** Waits until the activity opened url (other screens, e.g. Play Games sign-in, may come first). */
	void waitForOpened(String url) throws Exception {
		final boolean[] opened = {false};
		waitFor("opened " + url, () -> {
			// Each poll drains every activity started so far, and the |= keeps a match found on an
			// earlier poll.
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
				opened[0] |= Intent.ACTION_VIEW.equals(i.getAction()) && url.equals(i.getDataString());
			return opened[0];
		});
	}

	void enterFirstLevel() throws Exception {
		onGl(() -> { GameMain.mapScreen.ensureInitialized(); GameMain.mapScreen.setupControls(0); });
		// The player exists only some frames after the level is set up.
		waitFor("player", () -> RootScreen.gameplay.player != null);
	}
}
