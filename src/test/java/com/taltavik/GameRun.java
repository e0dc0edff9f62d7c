package com.taltavik;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.desktop.DesktopPlatformBridge;
import com.taltavik.platform.GameApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;

/**
 * Runs the real GameApplication, as the desktop launcher creates it, in an LWJGL3 window (under Xvfb in CI).
 * Steps run on the GL thread between frames: each waits its number of frames, then acts or asserts.
 * Preferences go to the given folder, so that a second run sees what the first one saved.
 */
public class GameRun implements ApplicationListener {
	public interface Action {
		void run(GameApplication game) throws Exception;
	}

	private final GameApplication game = new GameApplication(new DesktopPlatformBridge());
	/**
	 * Integers are frame counts. Anything else is cast to Action, and a wrong type is caught and
	 * kept as the failure.
	 */
	private final ArrayDeque<Object> steps = new ArrayDeque<Object>();
	private int wait;
	private Throwable failure;

	public static File newPrefsFolder() throws Exception {
		return Files.createTempDirectory("prefs").toFile();
	}

	/** Frames to wait (Integer) and actions, in order. */
	public static void play(File prefs, Object... steps) throws Throwable {
		GameRun run = new GameRun();
		for (Object s : steps)
			run.steps.add(s);
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("test");
		config.setWindowedMode(1280, 720);
		config.setForegroundFPS(60); // a display's rate: Xvfb has no vsync, and the game updates in 16 ms steps
		// The trailing slash puts the preferences files directly in the given folder.
		config.setPreferencesConfig(prefs.getAbsolutePath() + "/", com.badlogic.gdx.Files.FileType.Absolute);
		// The constructor runs the game loop and returns only after exit, so failure is read once
		// the window has closed.
		new Lwjgl3Application(run, config);
		if (run.failure != null)
			throw run.failure;
	}

	public void create() {
		game.create();
	}

	public void resize(int width, int height) {
		game.resize(width, height);
	}

	public void render() {
		game.render();
		if (failure != null)
			return;
		try {
			// Actions in a row run in the same frame. An Integer 0 is consumed without waiting.
			while (wait == 0 && !steps.isEmpty()) {
				Object s = steps.poll();
				if (s instanceof Integer)
					wait = (Integer) s;
				else
					((Action) s).run(game);
			}
		} catch (Throwable t) {
			// wait is always 0 when an action throws, so this same frame reaches exit.
			failure = t;
			steps.clear();
		}
		// An Integer N given after the last action keeps the window open for N more frames before
		// exit.
		if (wait > 0)
			wait--;
		else if (steps.isEmpty())
			Gdx.app.exit();
	}

	public void pause() {
		game.pause();
	}

	public void resume() {
		game.resume();
	}

	public void dispose() {
		game.dispose();
	}
}
