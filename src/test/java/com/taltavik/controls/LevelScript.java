package com.taltavik.controls;

import static com.taltavik.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.GameApplication;
import com.taltavik.newgameproject.menu.StartScreen;
import com.taltavik.newgameproject.menu.TutorialScreen;
import java.util.ArrayList;

/**
 * A game test as stages on GameRun: every frame the next stage's condition is checked; when it holds, the stage's
 * action runs. Frame rates differ between machines, so a stage waits for what it needs instead of a frame count.
 * The run ends after the last stage; a stage not reached within the frame budget fails the test.
 */
public class LevelScript {
	/**
	 * Throws Exception so checks may use reflection and the like without catching.
	 */
	public interface Check {
		boolean holds() throws Exception;
	}

	/**
	 * Each stage is { name, Check, GameRun.Action }, run in the order added.
	 */
	final ArrayList<Object[]> stages = new ArrayList<Object[]>();
	/**
	 * next is the index of the awaited stage; only that stage's check is asked.
	 */
	int next, levelIndex;
	String[] saved = {};

	public static RootScreen root() {
		return GameMain.mapScreen;
	}

	public static LevelManager level() {
		return RootScreen.gameplay;
	}

	/** Into a level as the program goes: start screen -> level select (the saved level loaded behind it) -> continue. */
	public static LevelScript enter(int levelIndex) {
		LevelScript s = new LevelScript();
		s.levelIndex = levelIndex;
		s.when("the start screen", () -> root() != null && root().activeScreen instanceof StartScreen, tap(640, 520));
		// The loaded level must be the one saved as checkpoint_to_play in play().
		s.when("the level select over level " + levelIndex, () -> root().activeScreen != null && root().activeScreen == root().levelSelect
				&& level().loaded, game -> assertEquals(levelIndex, level().levelIndex));
		s.when("continue", tapping(80, 80, () -> root().activeScreen != root().levelSelect), game -> {
		});
		// The tutorial stages are added only for level 1; other levels go straight to play.
		if (levelIndex == 1)
			s.when("the tutorial over level 1", () -> root().activeScreen instanceof TutorialScreen, game -> {
			}).when("the tutorial tapped away", tapping(640, 360, () -> !(root().activeScreen instanceof TutorialScreen)), game -> {
			});
		return s.when("play", () -> root().activeScreen == null, game -> {
		});
	}

	/** Taps x,y every 10 frames until done holds (a screen takes taps only once it runs). */
	static Check tapping(int x, int y, Check done) {
		int[] count = { 0 };
		return () -> {
			if (done.holds())
				return true;
			// Taps on the first call and then on every 10th: calls 0, 10, 20 and so on.
			if (count[0]++ % 10 == 0)
				tap(x, y).run(GameApplication.instance);
			return false;
		};
	}

	/** More keys and values saved before the start (e.g. "unlock_key_card", "0"). */
	public LevelScript saved(String... keysAndValues) {
		saved = keysAndValues;
		return this;
	}

	public LevelScript when(String what, Check check, GameRun.Action action) {
		stages.add(new Object[] { what, check, action });
		return this;
	}

	/** Holds once it has been asked n times (n frames). */
	public static Check frames(int n) {
		int[] count = { 0 };
		// Counting starts with the first call, so a Check made by frames must not be shared by two
		// stages.
		return () -> ++count[0] >= n;
	}

	static String state() {
		LevelManager l = level();
		if (l == null || l.world == null)
			return "no level";
		return "level " + l.levelIndex + ", chapter " + l.currentIndex + ", player " + l.world.position.x + "," + l.world.position.y + " "
				+ l.world.getCurrentState().getClass().getSimpleName() + ", screen " + root().activeScreen;
	}

	/** Plays the stages; the entered level is saved as the one to play (level 1: a first start, nothing saved). */
	public void play(int maxFrames) throws Throwable {
		// maxFrames pairs of (1, tick), then the failing action: 2 * maxFrames + 1 entries.
		Object[] steps = new Object[2 * maxFrames + 1];
		GameRun.Action tick = game -> {
			// At most one stage advances per frame; its action runs on the frame its check first
			// holds.
			if (next == stages.size() || !((Check) stages.get(next)[1]).holds())
				return;
			((GameRun.Action) stages.get(next++)[2]).run(game);
			if (next == stages.size())
				Gdx.app.exit();
		};
		for (int i = 0; i < maxFrames; i++) {
			steps[2 * i] = 1;
			steps[2 * i + 1] = tick;
		}
		// Reached only if the stages did not all finish; it names the stage still awaited and the
		// game state.
		steps[2 * maxFrames] = (GameRun.Action) game -> fail("not reached in " + maxFrames + " frames: " + stages.get(next)[0] + " (" + state() + ")");
		// as in a fresh process: SoundEmitter.stopAll (the death screen) must not reach emitters of an earlier run's audio
		java.lang.reflect.Field emitters = SoundEmitter.class.getDeclaredField("instances");
		emitters.setAccessible(true);
		emitters.set(null, null);
		java.util.List<String> keys = new ArrayList<String>(java.util.Arrays.asList("locale", "ENGLISH"));
		// Level 1 gets no checkpoint keys, so it starts as a first run with the tutorial.
		if (levelIndex > 1)
			keys.addAll(java.util.Arrays.asList("checkpoint_to_play", "" + levelIndex, "unlocked_checkpoints", "" + levelIndex));
		// Keys and values given to saved() are appended in pairs after the defaults.
		keys.addAll(java.util.Arrays.asList(saved));
		GameRun.play(Steps.prefs(keys.toArray(new String[0])), steps);
	}
}
