package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Static platform services: dialogs (over {@link GameApplication#instance} and its {@link Overlay}),
 * animation ids, threads, time and links.
 */
public class Dialogs {
	private static final HashMap<String, Integer> animationIds = new HashMap<String, Integer>();
	private static final ArrayList<String> animationNames = new ArrayList<String>();
	/**
	 * Replaced by init().
	 */
	private static Random random = new Random();

	public static void init() {
		random = new Random();
	}

	/** Creates the in-game overlay that shows dialogs and messages. */
	public static void initDialogs() {
		GameApplication.instance.overlay = new Overlay();
	}

	/** Runs while RootScreen.showingDialog holds the game; releases it once the dialog is gone. */
	public static void update() {
		Overlay overlay = GameApplication.instance.overlay;
		// Also releases the hold when no overlay exists, so the game is not left held.
		if (overlay == null || !overlay.isOpen())
			RootScreen.showingDialog = false;
	}

	// ---------------------------------------------------------------- dialogs

	/** The chosen button comes back through GameManager.userSelectionReceived(id, button). */
	public static void showDialog(int id, String heading, String text, String[] buttons) {
		GameApplication.instance.showDialog(id, heading, text, buttons);
	}

	/** The chosen button's action runs on the main thread. */
	public static void showDialog(int id, String heading, String text, String[] buttons, Runnable[] actions) {
		GameApplication.instance.showDialogWithActions(id, heading, text, buttons, actions);
	}

	public static void showDialogWithActions(int id, String heading, String text, String[] buttons, Runnable[] actions) {
		GameApplication.instance.showDialogWithActions(id, heading, text, buttons, actions);
	}

	/** An in-game message, at the top centre or in the middle of the screen. */
	public static void showDialog(String key, boolean topCentre, GameScreen screen) {
		GameApplication.instance.showMessage(key, topCentre, screen);
	}

	/** Information with an OK button only. */
	public static void showMessage(String heading, String text) {
		GameApplication.instance.showInfoDialog(2, heading, text);
	}

	public static void showError(String message, Exception e) {
		Logger.logException(message, e);
		e.printStackTrace();
		Overlay overlay = GameApplication.instance.overlay;
		// While a dialog is open, the error is only logged and the open dialog stays.
		if (overlay == null || !overlay.isOpen())
			showMessage(message, String.valueOf(e));
	}

	public static void showException(String where, Exception e) {
		showError(where, e);
	}

	public static void showProgress(final String text, final boolean cancellable) {
		// Goes through the main thread; with no overlay yet, nothing is shown.
		postToMainThread(new Runnable() {
			public void run() {
				if (GameApplication.instance.overlay != null)
					GameApplication.instance.overlay.showProgress(text, cancellable);
			}
		});
	}

	public static void hideProgress() {
		postToMainThread(new Runnable() {
			public void run() {
				if (GameApplication.instance.overlay != null)
					GameApplication.instance.overlay.hideProgress();
			}
		});
	}

	// ---------------------------------------------------------------- animation ids

	/** The id standing for an animation name; the same name always gives the same id. */
	public static synchronized int toId(String name) {
		Integer id = animationIds.get(name);
		if (id == null) {
			// Ids are 0, 1, 2, ... in first-use order, so each is an index into animationNames;
			// another order of first use gives other ids.
			id = animationNames.size();
			animationNames.add(name);
			animationIds.put(name, id);
		}
		return id;
	}

	public static int getAnimationId(String name) {
		return toId(name);
	}

	public static int getId(String name) {
		return toId(name);
	}

	public static int stringToId(String name) {
		return toId(name);
	}

	static synchronized String animationName(int id) {
		// An id that toId never handed out throws IndexOutOfBoundsException.
		return animationNames.get(id);
	}

	// ---------------------------------------------------------------- system

	/** The device's name (the http agent on Android, the system's name elsewhere). */
	public static String getDeviceName() {
		String agent = System.getProperty("http.agent");
		// Otherwise e.g. "Linux amd64".
		return agent != null ? agent : System.getProperty("os.name") + " " + System.getProperty("os.arch");
	}

	/** A stable id made from the seed. */
	public static String computeUuid(String seed) {
		// A name-based (type 3, MD5) UUID; the same seed always gives the same text.
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public static int randomIndex(int n) {
		// n must be positive; the result is 0 to n-1.
		return random.nextInt(n);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it; the sleep may end
			// early.
			Thread.currentThread().interrupt();
		}
	}

	public static long timeMillis() {
		return System.currentTimeMillis();
	}

	/** Runs the task on the main (GL) thread: at once when called there, else on the next frame. */
	public static void postToMainThread(Runnable task) {
		// On the main thread the task runs before this call returns; from other threads it waits
		// for libGDX's next frame.
		if (Thread.currentThread().getId() == GameApplication.threadId)
			task.run();
		else
			Gdx.app.postRunnable(task);
	}

	public static void runOnMainThread(Runnable task) {
		postToMainThread(task);
	}

	public static void openUrl(String url) {
		Gdx.net.openURI(url);
	}

	/** Opens a new mail about the game. */
	public static void sendFeedback() {
		// Spaces in the app name become %20 so they do not break the mailto subject.
		Gdx.net.openURI("mailto:?subject=" + GameApplication.instance.getAppName().replace(" ", "%20") + "%20feedback");
	}
}
