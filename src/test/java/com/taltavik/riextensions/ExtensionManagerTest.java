/*
 * Runs whole app starts of AndroidLauncher under Robolectric against a LocalGameServer and checks
 * what the extensions store and start: the GDPR consent dialog and its two answers, the launch
 * count, server feedback with its dialog and crash flags, lifecycle calls forwarded to listeners,
 * and a second start with the server down. Each test gets a fresh server in the @Before and stops
 * it in the @After. Results are read from static state in DialogHolder, ExtensionManager and
 * AnalyticsManager, from preferences through Utils, and from the requests the server recorded.
 * Background work is awaited with waitFor, which idles the main looper between polls so that
 * posted UI work runs while network threads finish.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltavik.android.AndroidLauncher;
import com.taltavik.android.LauncherStart;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.LocalAnalyticsService;
import com.taltavik.riextensions.dialog.DialogHolder;
import com.taltavik.riextensions.ui.dialog.widget.MessageDialog;
import com.taltavik.riextensions.utilities.Utils;
import com.taltavik.server.LocalGameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The extensions as AndroidLauncher starts them and forwards its lifecycle to them (its GL view is ShadowAndroidApplication's). */
@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {
	/**
	 * Replaced before every test, so each test's requestsTo lists start empty.
	 */
	LocalGameServer server;
	Activity activity;

	@Before
	public void pointServersAtLocalServer() throws Exception {
		server = new LocalGameServer();
		// Done before any launch, so every fetch made on start-up goes to this server.
		LauncherStart.pointAt(server);
		// The static field outlives a test, so it is reset to keep an earlier test's page from
		// satisfying the polls on it in answerConsent and
		// aServerThatIsDownLeavesTheStoredValuesAlone.
		DialogHolder.privacyPolicyResponse = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** One app start: AndroidLauncher created, started and resumed on a device of the given SIM country. */
	void launch(String country) {
		// Each call builds a new activity, while stored preferences carry over within a test; that
		// is how a second call reads a launch count of "2".
		activity = LauncherStart.build(country).setup().get();
	}

	/**
	 * Polls up to 300 times with 50 ms sleeps, about 15 s, idling the main looper on each pass so
	 * runnables posted by worker threads get run.
	 */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more here, so one that turns true on the last pass still
		// passes.
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** First launch in a GDPR country: the privacy page from the server in the consent dialog, answered through one of its links. */
	WebView answerConsent(String answer) throws Exception {
		launch("de");
		// Up to 200 polls of 50 ms with no assertion; if the page never arrives, the waitFor below
		// still gives its own timeout message.
		for (int i = 0; i < 200 && DialogHolder.privacyPolicyResponse == null; i++)
			Thread.sleep(50); // the page is fetched on start-up, before the dialog comes up
		waitFor("consent dialog", () -> DialogHolder.dialog != null && DialogHolder.dialog.isShowing());
		// The WebView is taken to be the first child of the dialog's content view.
		WebView page = (WebView) ((ViewGroup) DialogHolder.dialog.findViewById(android.R.id.content)).getChildAt(0);
		if (shadowOf(page).getLastLoadDataWithBaseURL() == null) { // it came up before the page (its WebView posts the address): the start's step again
			DialogHolder.show(ExtensionManager.privacyPolicyUrl, false);
			// Looked up again, because the page must be read from the dialog as it is after show.
			page = (WebView) ((ViewGroup) DialogHolder.dialog.findViewById(android.R.id.content)).getChildAt(0);
		}
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
		// The page's base URL is the server's privacy address and its text carries the app's
		// package name, so the content came from this server for this app.
		assertEquals(server.url(LocalGameServer.PRIVACY), shown.baseUrl);
		assertTrue(shown.data, shown.data.contains("Privacy policy") && shown.data.contains(activity.getPackageName()));
		assertTrue(shown.data.contains("href=\"" + answer + "\""));
		// A true result means the WebView client takes the answer link itself instead of loading
		// it; that is the step that records the answer checked by the callers.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, answer));
		return page;
	}

	/**
	 * Each getNextStartedService call takes an intent off the queue, so a later call only sees
	 * services started after this one; it stops at the first LocalAnalyticsService start with the
	 * LOG_SERVER action.
	 */
	boolean analyticsUploadStarted() {
		Intent started;
		while ((started = shadowOf(activity).getNextStartedService()) != null)
			if (started.getComponent().getClassName().equals(LocalAnalyticsService.class.getName()) && "LOG_SERVER".equals(started.getAction()))
				return true;
		return false;
	}

	String backendConsent() throws Exception {
		waitFor("server feedback request", () -> !server.requestsTo(LocalGameServer.BACKEND).isEmpty());
		List<LocalGameServer.Request> asked = server.requestsTo(LocalGameServer.BACKEND);
		// The last backend request is used, so after a second launch this reports that launch's
		// consent.
		return asked.get(asked.size() - 1).params.get("consent");
	}

	@Test
	public void acceptedConsentIsStoredStartsTheModulesAndTheNextLaunchCountsTwo() throws Exception {
		answerConsent(DialogHolder.ACCEPT);
		assertFalse(DialogHolder.dialog.isShowing());
		assertEquals("1", Utils.getString("launchCount", null));
		assertEquals("true", Utils.getString("userConsent", null));
		assertTrue(AnalyticsManager.analyticsEnabled);
		assertTrue(analyticsUploadStarted());
		assertEquals("true", backendConsent());

		Dialog consent = DialogHolder.dialog;
		// Counted before relaunching so the wait below can tell when the second launch has made
		// its own backend request.
		int fetched = server.requestsTo(LocalGameServer.BACKEND).size();
		launch("de");
		assertEquals("2", Utils.getString("launchCount", null));
		waitFor("second launch", () -> server.requestsTo(LocalGameServer.BACKEND).size() > fetched);
		// The static dialog still being the first one shows the second launch opened no new
		// consent dialog.
		assertSame(consent, DialogHolder.dialog); // not asked again
	}

	@Test
	public void refusedConsentIsStoredAndLeavesTheConsentedModulesOff() throws Exception {
		answerConsent(DialogHolder.DECLINE);
		assertEquals("false", Utils.getString("userConsent", null));
		assertFalse(ExtensionManager.hasConsent);
		assertFalse(AnalyticsManager.analyticsEnabled);
		assertFalse(analyticsUploadStarted());
		assertEquals("false", backendConsent());
		AdManager.load("start");
		// Waits for the load to end rather than for readiness, since with consent refused the slot
		// is not expected to become ready.
		waitFor("slot asked for", () -> !AdManager.isLoading("start"));
		assertFalse(AdManager.isReady("start")); // no network is asked without consent
	}

	@Test
	public void serverFeedbackAndCrashFlagsAreStoredAndItsDialogButtonRunsItsAction() throws Exception {
		String link = server.url("/click?from=dialog");
		JSONObject button = new JSONObject().put("text", "Open").put("actions", new JSONArray().put(new JSONObject().put("type", "url").put("url", link).put("thread", "ui")));
		// The feedback's dialog expires an hour after now, 3600000 ms, and its single button opens
		// the link on the UI thread.
		server.feedback.put("dialog", new JSONObject().put("signature", "d1").put("notification_type", "STICKY").put("maximum_launch_count", "1")
				.put("expire_on_time", "" + (System.currentTimeMillis() + 3600000)).put("title", "News").put("body", "A new level")
				.put("buttons", new JSONArray().put(button)));
		// One stored flag per index: index 0 should be saved as "true" and index 1 as "false".
		server.crashFlags = new boolean[]{true, false};
		launch("in");

		// Waits on the last flag written, CRASH_SAVIOUR_1, so both flags are stored before they
		// are checked.
		waitFor("feedback", () -> ExtensionManager.serverFeedback != null && "false".equals(Utils.getString("CRASH_SAVIOUR_1", null)));
		assertEquals("d1", ExtensionManager.serverFeedback.getJSONObject("dialog").getString("signature"));
		assertEquals("true", Utils.getString("CRASH_SAVIOUR_0", null));
		assertTrue(Utils.crashSaviourFlags[0] && !Utils.crashSaviourFlags[1]);
		assertEquals("true", Utils.getString("userConsent", null)); // outside the GDPR: consent without a dialog

		waitFor("server dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("News", ((TextView) dialog.findViewById(AppResources.id.title)).getText().toString());
		assertEquals("A new level", ((TextView) dialog.findViewById(AppResources.id.message)).getText().toString());
		// The button is the first child of the dialog's button panel.
		TextView open = (TextView) ((ViewGroup) dialog.findViewById(AppResources.id.buttonPanel)).getChildAt(0);
		assertEquals("Open", open.getText().toString());
		open.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
		waitFor("dialog closed", () -> !dialog.isShowing());
	}

	@Test
	public void lifecycleCallsReachTheRegisteredListeners() throws Exception {
		// Only created here, so the listener registered after the feedback arrives hears nothing
		// of creation, and the recorded calls start at onStart2.
		ActivityController<AndroidLauncher> launcher = LauncherStart.build("in").create();
		activity = launcher.get();
		waitFor("launch", () -> ExtensionManager.serverFeedback != null);
		final List<String> calls = new ArrayList<String>();
		ExtensionManager.listeners.add(new ExtensionListener() {
			public void onStart2() { calls.add("start"); }
			public void onActivityResult(int requestCode, int resultCode, Object data) { calls.add("result " + requestCode); }
			public void onPause2(Object a) { calls.add("pause"); }
			public void onStop2() { calls.add("stop"); }
			public void onResume2(Object a) { calls.add("resume"); }
			public void onBackKey2(Object a) { calls.add("back"); }
			public void onExit2(Object a) { calls.add("exit"); }
		});
		launcher.start().postCreate(null).resume();
		// Request code 100 should come back to the listener as "result 100".
		shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, null);
		launcher.get().onBackPressed();
		launcher.pause().stop().destroy();
		// destroy is expected to reach listeners as onExit2, after pause and stop.
		assertEquals("[start, resume, result 100, back, pause, stop, exit]", calls.toString());
	}

	@Test
	public void aServerThatIsDownLeavesTheStoredValuesAlone() throws Exception {
		server.crashFlags = new boolean[]{true};
		launch("in");
		// The first launch, with the server up, stores crash flag 0 as "true".
		waitFor("first launch", () -> ExtensionManager.serverFeedback != null && "true".equals(Utils.getString("CRASH_SAVIOUR_0", null)));
		server.stop();
		launch("in");
		// With the server stopped, the second start's privacy fetch should leave the response
		// null.
		waitFor("failed fetches", () -> DialogHolder.privacyPolicyResponse == null);
		// Gives the other failing fetches time to end before the stored values are read.
		Thread.sleep(1000);
		// The launch count still goes up to 2 without a server, while the flag and consent from
		// the first launch are kept and no feedback is held.
		assertEquals("2", Utils.getString("launchCount", null));
		assertEquals("true", Utils.getString("CRASH_SAVIOUR_0", null));
		assertTrue(Utils.crashSaviourFlags[0]);
		assertEquals("true", Utils.getString("userConsent", null));
		assertNull(ExtensionManager.serverFeedback);
	}
}
