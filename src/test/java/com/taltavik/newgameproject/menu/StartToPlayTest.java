package com.taltavik.newgameproject.menu;

import static com.taltavik.Steps.key;
import static com.taltavik.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.RootScreen;
import com.taltavik.newgameproject.GameMain;
import org.junit.Test;

/** From the start screen into level 1 and back out to the level select, as a player goes. */
public class StartToPlayTest {
	static RootScreen root() {
		return GameMain.mapScreen;
	}

	/**
	 * Read through RootScreen.gameplay each time, because a restart replaces that object.
	 */
	static float x() {
		return RootScreen.gameplay.world.position.x;
	}

	/**
	 * These are fields rather than locals because the step lambdas write values that later steps
	 * read.
	 */
	LevelManager first;
	float stopX;

	@Test
	public void startScreenLevelOneTutorialPauseResumeAndRestart() throws Throwable {
		GameRun.play(Steps.prefs("locale", "ENGLISH"), 10, (GameRun.Action) game -> {
			assertTrue(root().activeScreen instanceof StartScreen);
			tap(640, 520).run(game);
		}, 140, (GameRun.Action) game -> {
			// start screen -> level select, level 1 loaded behind it
			assertSame(root().levelSelect, root().activeScreen);
			assertEquals(1, RootScreen.gameplay.levelIndex);
			assertTrue(RootScreen.gameplay.loaded);
			first = RootScreen.gameplay;
			tap(480, 360).run(game); // restart level 1
		}, 135, (GameRun.Action) game -> {
			// level 1 fades in (a fresh load) with the player at its start point, the tutorial over it
			assertNotSame(first, RootScreen.gameplay);
			assertEquals(2, root().transition.getState());
			assertEquals(RootScreen.gameplay.currentLevel.startPoint.x, x(), 1);
			assertEquals(RootScreen.gameplay.currentLevel.startPoint.y, RootScreen.gameplay.world.position.y, 15);
			assertTrue(root().activeScreen instanceof TutorialScreen);
			tap(640, 360).run(game);
		}, 2, (GameRun.Action) game -> {
			// a tap dismisses the tutorial: play runs and the right arrow moves the player
			assertNull(root().activeScreen);
			stopX = x();
			game.keyDown(Keys.RIGHT);
		}, 15, (GameRun.Action) game -> {
			// 15 frames with RIGHT held must move the player more than 20 px. After the resume, 10
			// frames need more than 10 px.
			assertTrue(x() > stopX + 20);
			game.keyUp(Keys.RIGHT);
		}, 10, (GameRun.Action) game -> {
			key(Keys.ESCAPE).run(game);
			// Taken right after Escape. 15 frames later the position must match with no tolerance.
			stopX = x();
		}, 15, (GameRun.Action) game -> {
			// Esc freezes play behind the level select
			assertSame(root().levelSelect, root().activeScreen);
			assertEquals(stopX, x(), 0);
			tap(620, 360).run(game); // resume
		}, 2, (GameRun.Action) game -> {
			assertNull(root().activeScreen);
			assertEquals(stopX, x(), 0);
			game.keyDown(Keys.RIGHT);
		}, 10, (GameRun.Action) game -> {
			// play goes on from where it stopped
			assertTrue(x() > stopX + 10);
			game.keyUp(Keys.RIGHT);
			// Backspace, like Escape, brings the level select back over play.
			key(Keys.BACKSPACE).run(game);
		}, 2, (GameRun.Action) game -> {
			assertSame(root().levelSelect, root().activeScreen);
			first = RootScreen.gameplay;
			tap(480, 360).run(game); // restart
		}, 135, (GameRun.Action) game -> {
			// restart reloads level 1: a new level with the player back at the start point
			assertNotSame(first, RootScreen.gameplay);
			assertEquals(1, RootScreen.gameplay.levelIndex);
			assertEquals(RootScreen.gameplay.currentLevel.startPoint.x, x(), 1);
		});
	}
}
