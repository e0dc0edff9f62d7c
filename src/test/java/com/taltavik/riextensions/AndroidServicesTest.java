/*
 * Starts AndroidLauncher under Robolectric against a LocalGameServer and drives the Android
 * services through it. The server's feedback and files are filled before launch() so the
 * launcher's first request gets them. Helpers build push notes and bundle entries the way the
 * server or Firebase would send them. waitFor and idle pump the main looper between sleeps so work
 * posted to it runs. Services keep static state across tests in one process, so the class runs its
 * methods in name order and later cases can see traffic from earlier launches.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltavik.android.AndroidLauncher;
import com.facebook.login.LoginManager;
import com.taltavik.android.LauncherStart;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync.CloudSyncManager;
import com.taltavik.riextensions.deeplink.DeepLinks;
import com.taltavik.riextensions.facebook.FacebookListener;
import com.taltavik.riextensions.facebook.FacebookManager;
import com.taltavik.riextensions.playservices.GoogleApiManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle.AssetBundleManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle.AssetPackage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.savedgames.GoogleGameSync;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.ui.dialog.widget.MessageDialog;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Utils;
import com.taltavik.riextensions.utilities.scheduledNotifications.AlarmReceiver;
import com.taltavik.riextensions.utilities.scheduledNotifications.DeleteBroadcastReceiver;
import com.taltavik.server.LocalGameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/** Play Games and cloud saves, push messages, scheduled notifications and asset bundles, with AndroidLauncher started. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // Play Games first: each launch leaves cloud-sync threads waiting for a sign-in, as statics of one process
public class AndroidServicesTest {
	/**
	 * JUnit makes one instance per test, so each test gets its own server, stopped in stopServer
	 * after it.
	 */
	LocalGameServer server = startServer();
	ActivityController<AndroidLauncher> launcher;
	Activity activity;

	/**
	 * Wraps the checked exception so the field initializer above can call it.
	 */
	static LocalGameServer startServer() {
		try {
			return new LocalGameServer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** One app start outside the GDPR (consent without a dialog): AndroidLauncher created, started and resumed. */
	void launch() {
		// The launcher must be pointed at the local server before it is built, or its requests go
		// elsewhere.
		LauncherStart.pointAt(server);
		launcher = LauncherStart.build("in").setup();
		activity = launcher.get();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 seconds; each round first runs whatever is queued
		// on the main looper.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked once more after the loop so the message names what never happened.
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** GameMain.connectGooglePlayGames: connect() on its own thread; the answer once it returns. */
	int connect() throws Exception {
		// An array so the lambda can write the answer; it stays -1 until connect() returns.
		final int[] state = {-1};
		Thread t = new Thread(() -> state[0] = GoogleApiManager.connect());
		t.start();
		// Stops waiting when connect() has returned or has opened the sign-in screen, whichever
		// comes first.
		waitFor("connect", () -> !t.isAlive() || shadowOf(activity).peekNextStartedActivityForResult() != null);
		if (t.isAlive()) { // the sign-in screen: the player adds an account and comes back
			assertEquals(GoogleApiManager.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
			// The account is added before the result is delivered so the sign-in finds one to use.
			shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
			shadowOf(activity).callOnActivityResult(GoogleApiManager.RC_SIGN_IN, Activity.RESULT_OK, null);
			waitFor("signed in", () -> !t.isAlive());
		}
		return state[0];
	}

	@Test
	public void aPlayGamesSignInAndOutAndTheCloudSaveCarryTheGameValuesToAFreshInstall() throws Exception {
		launch();
		// connect() answers 1 here, after which isSignedIn holds.
		assertEquals(1, connect());
		assertTrue(GoogleApiManager.isSignedIn());
		SharedPreferences game = Utils.gamePrefs(); // the libGDX preferences GameStorage writes on Android
		game.edit().putString("unlock_key_card", "3").putString("locale", "GERMAN").commit();
		// The file the cloud save writes locally; its contents show whether the game values
		// reached it.
		File snapshot = new File(activity.getDir("games_snapshots", Context.MODE_PRIVATE), "gameKVStorage.bin");
		// Any read failure, such as the file not existing yet, counts as not saved.
		BooleanSupplier saved = () -> { try { return new String(Files.readAllBytes(snapshot.toPath())).contains("unlock_key_card"); } catch (Exception e) { return false; } };
		// Up to eight leave-and-return cycles, each waiting up to 60 rounds of 50 ms, about three
		// seconds, for the snapshot.
		for (int i = 0; i < 8 && !saved.getAsBoolean(); i++) { // the first stops only select and open the snapshot
			launcher.pause().stop(); // the player leaves the game: CloudSyncManager queues a sync
			for (int j = 0; j < 60 && !saved.getAsBoolean(); j++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
			launcher.restart().resume();
		}
		assertTrue(saved.getAsBoolean());

		// Both the game preferences and the extension's own preferences are cleared so the next
		// launch sees no local data.
		game.edit().clear().commit(); // a fresh install: no local data, launch count 1
		activity.getSharedPreferences(Utils.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		launch();
		assertEquals(1, connect());
		// After sign-in the saved profile is offered in a MessageDialog.
		waitFor("previous profile offered", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(AppResources.id.buttonPanel)).getChildAt(0).performClick(); // Restart
		// The restore is asynchronous, so the test waits for a value it wrote before the wipe.
		waitFor("profile restored", () -> "3".equals(game.getString("unlock_key_card", null)));
		assertEquals("GERMAN", game.getString("locale", null));
		GoogleApiManager.signOut();
		assertFalse(GoogleApiManager.isSignedIn());
	}

	/** A stored (STICKY) push message or server dialog for three launches, valid for an hour, with these actions. */
	static JSONObject note(String signature, JSONObject... actions) throws Exception {
		// Values are strings, and the expiry is now plus 3600000 ms, one hour ahead.
		return new JSONObject().put("signature", signature).put("notification_type", "STICKY").put("maximum_launch_count", "3")
				.put("expire_on_time", "" + (System.currentTimeMillis() + 3600000)).put("actions", new JSONArray(Arrays.asList(actions)));
	}

	static JSONObject url(String link) throws Exception {
		// A url action, run on the UI thread.
		return new JSONObject().put("type", "url").put("url", link).put("thread", "ui");
	}

	/** The message as Firebase hands it to the messaging service. */
	static void push(JSONObject notification) {
		// Flags 0 and start id 1; the note travels as the string extra "notification".
		Robolectric.buildService(PushMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification", notification.toString())).create().startCommand(0, 1);
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(AppResources.id.title)).getText().toString();
	}

	/**
	 * Rounds down to whole 50 ms rounds: idle(2500) runs 50 rounds, idle(120) only 2.
	 */
	static void idle(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void aPushMessageGivenToTheMessagingServiceRunsItsActions() throws Exception {
		launch();
		String link = server.url("/click?from=push");
		// Two actions in one note: the url opens first, then the dialog box shows with the given
		// title and body.
		push(note("p1", url(link), new JSONObject().put("type", "dialogbox").put("dialogbox", new JSONObject().put("title", "Gift").put("body", "Three key cards"))));
		waitFor("url opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The url action opens the link as an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Gift", title(dialog));
		assertEquals("Three key cards", ((TextView) dialog.findViewById(AppResources.id.message)).getText().toString());
	}

	@Test
	public void aNewerPushMessageCancelsTheDelayedOneAndItsSoundPlaysOnceLoaded() throws Exception {
		launch();
		// This note's actions wait 1500 ms before running.
		push(note("p1", url(server.url("/click?from=first"))).put("delay", "1500"));
		// TIMED_WAITING shows the processing thread is inside that delay, so the second push
		// arrives while the first is pending.
		waitFor("first delayed", () -> PushMessageManager.processingThread != null && PushMessageManager.processingThread.getState() == Thread.State.TIMED_WAITING);
		String second = server.url("/click?from=second");
		push(note("p2", url(second), new JSONObject().put("type", "sound").put("file", "ding.ogg")));
		idle(2500); // past the first one's delay
		assertEquals(second, shadowOf(activity).getNextStartedActivity().getDataString()); // the latest: the first one's actions are cancelled
		// soundPool is a private static of PushMessageManager, read through reflection.
		Field pool = PushMessageManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
		// The sound file is looked for in the promoAnim directory.
		String ding = PromoAnimationManager.getDirectoryPath("promoAnim") + "/ding.ogg";
		// The sound plays only once the pool reports the path loaded, as the next two lines show.
		assertFalse(sounds.wasPathPlayed(ding)); // still loading
		sounds.notifyPathLoaded(ding, true);
		assertTrue(sounds.wasPathPlayed(ding));
	}

	@Test
	public void anExpiredServerDialogLeavesTheStoredNotification() throws Exception {
		// The dialog's expiry of 1 ms after the epoch is long past; the notification stays valid
		// for an hour.
		server.feedback.put("notification", note("n1")).put("dialog", note("d1").put("expire_on_time", "1"));
		launch();
		// Waits until the stored dialog shows a launch count of 2, one below the 3 that note sets.
		waitFor("dialog resolved", () -> Utils.getPreference("dialog", "").contains("\"maximum_launch_count\":2"));
		idle(500);
		// Handling the expired dialog must not remove the separately stored notification.
		assertNotNull(Utils.getPreference("notification", null));
	}

	@Test
	public void aNewServerDialogCancelsTheDelayedOne() throws Exception {
		// The old dialog is held back 1500 ms after launch.
		server.feedback.put("dialog", note("d1").put("title", "Old").put("delay", "1500"));
		launch();
		waitFor("first delayed", () -> DialogManager.dialogThread != null && DialogManager.dialogThread.getState() == Thread.State.TIMED_WAITING);
		// Fed before the second launch, so that launch receives the new dialog.
		server.feedback.put("dialog", note("d2").put("title", "New"));
		launch(); // the next start
		waitFor("new dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && "New".equals(title(ShadowDialog.getLatestDialog())));
		// Waits past the old dialog's delay; if it were still pending it would now be the latest
		// dialog.
		idle(2000);
		assertEquals("New", title(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void anEventWithANullValueIsLogged() throws Exception {
		launch();
		DataMap params = new DataMap();
		params.put("level", "3");
		// The null value must not stop the event from being logged.
		params.put("bonus", null);
		AnalyticsManager.logEvent("LevelComplete", params, false);
		// The event is found in the logs under the "FA" tag.
		assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith("event LevelComplete")));
	}

	@Test
	public void theFacebookLoginAndADeepLinkReachTheirListeners() throws Exception {
		launch();
		List<String> heard = new ArrayList<>();
		FacebookManager.setListener(new FacebookListener() {
			public void onLoginSuccess(int requestCode) { heard.add("login"); }
			public void onLoginCancel(int requestCode) { heard.add("cancel"); }
			public void onLoginError(int requestCode, String error) { heard.add(error); }
		});
		// A successful result for the Facebook login request code reaches onLoginSuccess, recorded
		// as "login".
		shadowOf(activity).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("login"), heard);
		String link = server.url("/invite?level=3");
		DeepLinks.setListener(heard::add);
		// DeepLinks.start reads the link from the activity's intent, so the intent is set first.
		activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); // started from the link
		DeepLinks.start();
		waitFor("link delivered", () -> heard.contains(link));
	}

	@Test
	public void aDynamicOfferWithTheAssetIdNullFindsItsDownloadedSkeleton() throws Exception {
		// The served atlas file, named in the offer's files list below.
		server.files.put("skeleton.atlas", "page".getBytes());
		// asset_id is the string "null", not a JSON null.
		JSONObject offer = new JSONObject().put("iap_product_id", "offer").put("attributes", new JSONObject().put("animation", "idle").put("asset_id", "null"))
				.put("files", new JSONArray().put(server.url(LocalGameServer.FILES + "skeleton.atlas"))).put("icon", new JSONObject());
		server.feedback.put("iap", new JSONObject().put("iap_product", new JSONArray().put(offer)));
		launch();
		// productMap is filled in the background; the offer counts as found once its atlas file
		// exists on disk.
		waitFor("offer loaded", () -> DynamicIAPManager.productMap != null && DynamicIAPManager.productMap.containsKey("offer"));
		assertTrue(((DynamicIAPProduct) DynamicIAPManager.productMap.get("offer")).atlasFile.exists());
	}

	@Test
	public void withoutPlayGamesTheSavePickerStaysClosedAndAProfileSwitchKeepsTheLocalGame() throws Exception {
		launch(); // not signed in: the cloud save fails
		// Names a preferred snapshot although no Play Games session exists.
		Utils.savePreference("preferredSnapshot", "gameKVStorage");
		Utils.gamePrefs().edit().putString("unlock_key_card", "2").commit();
		GoogleGameSync.showSavedGamesUI();
		CloudSyncManager.switchSnapshot("other");
		// The local value written above survives the profile switch.
		assertEquals("2", Utils.gamePrefs().getString("unlock_key_card", null));
		idle(1000);
		// No activity was started for a result, so the saved-games picker never opened.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void anAlarmPostsItsNotificationAndSwipingItAwayRecordsItsId() throws Exception {
		launch();
		launcher.pause(); // the game is in the background
		// The extras carry the notification id, title and text the receiver posts.
		Intent alarm = new Intent(activity, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_ID, 7)
				.putExtra(AlarmReceiver.EXTRA_TITLE, "Come back").putExtra(AlarmReceiver.EXTRA_CONTENT, "The lab misses you");
		// Called directly with the intent, as AlarmManager would deliver it.
		new AlarmReceiver().onReceive(activity, alarm); // as AlarmManager delivers it
		// The notification is posted under the id from the intent, 7.
		Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertNotNull(posted);
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
		// The notification's delete intent is what fires when the player swipes it away.
		Intent swiped = shadowOf(posted.deleteIntent).getSavedIntent();
		assertEquals(DeleteBroadcastReceiver.class.getName(), swiped.getComponent().getClassName());
		new DeleteBroadcastReceiver().onReceive(activity, swiped);
		// The swiped notification's id is kept as the string "7".
		assertEquals("7", activity.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE).getString("notification_ids", null));
	}

	static String md5(byte[] b) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/** A bundle entry with one zip holding dir/level.txt; the server publishes its MD5 and its unzipped folder's hash. */
	JSONObject bundle(String name, byte[] zip, String md5) throws Exception {
		// "level data" is 10 bytes; copyOf pads it with 1014 zero bytes to one 1024-byte block.
		byte[] block = Arrays.copyOf("level data".getBytes("UTF-8"), 1024); // hashed in 1 KB blocks
		// The expected folder hash is the MD5 of this block's hex digest with its characters
		// sorted.
		char[] fileHashes = md5(block).toCharArray();
		Arrays.sort(fileHashes);
		server.files.put(name + ".zip", zip);
		JSONObject file = new JSONObject().put("url", server.url(LocalGameServer.FILES + name + ".zip")).put("storagePath", name)
				.put("signature", md5).put("uncompress", md5(new String(fileHashes).getBytes())).put("assetPath", name + "/dir").put("size", zip.length);
		// autoDownload makes the launcher fetch the bundle without a request.
		return new JSONObject().put("name", name).put("autoDownload", true).put("files", new JSONArray().put(file));
	}

	@Test
	public void anAssetBundleIsDownloadedCheckedAndUnzippedAndABadChecksumIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("dir/level.txt"));
			zip.write("level data".getBytes("UTF-8"));
		}
		byte[] zip = bytes.toByteArray();
		// "good" carries the zip's real MD5 and "bad" the MD5 of other bytes, so only the bad one
		// fails its check.
		server.feedback.put("app_bundles", new JSONArray().put(bundle("good", zip, md5(zip))).put(bundle("bad", zip, md5("other".getBytes()))));
		launch();
		// bad.zip comes second, so a request for it means both downloads were attempted.
		waitFor("both bundles fetched", () -> !server.requestsTo(LocalGameServer.FILES + "bad.zip").isEmpty());
		assertTrue(((AssetPackage) AssetBundleManager.packages.get(0)).isDownloaded());
		assertEquals("level data", new String(Files.readAllBytes(new File(activity.getFilesDir(), "good/dir/level.txt").toPath()), "UTF-8"));
		// The bundle with the wrong checksum is neither marked downloaded nor unzipped.
		assertFalse(((AssetPackage) AssetBundleManager.packages.get(1)).isDownloaded());
		assertFalse(new File(activity.getFilesDir(), "bad/dir").exists());
		idle(1500); // the earlier cases' starts, still polling for the server's answer each second, take this one too
		int fetched = server.requestsTo(LocalGameServer.FILES + "bad.zip").size();
		idle(1000);
		// No new request for bad.zip within this second.
		assertEquals(fetched, server.requestsTo(LocalGameServer.FILES + "bad.zip").size()); // fetched again only after a pause
	}
}
