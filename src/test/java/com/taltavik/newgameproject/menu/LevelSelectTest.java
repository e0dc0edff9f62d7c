package com.taltavik.newgameproject.menu;

import static com.taltavik.Steps.key;
import static com.taltavik.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.controls.RootScreen;
import com.taltavik.controls.TargetLock;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.GameStorage;
import org.junit.Test;

/** The level carousel with two levels unlocked: it scrolls by drag and by the arrow keys, refuses level 3, starts level 2. */
public class LevelSelectTest {
	/**
	 * Read on every call, so each step sees the level select as it stands at that frame.
	 */
	static LevelSelectScreen ls() {
		return (LevelSelectScreen) GameMain.mapScreen.levelSelect;
	}

	/** A drag on the carousel from y0 to y1 in small steps, then the release. */
	static GameRun.Action drag(int y0, int y1) {
		// Twelve moves at y0 + (y1 - y0) * i / 12 in integer steps. For example, drag(400, 600)
		// goes to 416, 433, 450 and so on, and the twelfth move lands exactly on 600.
		return game -> {
			game.touchDown(1040, y0, 0, 0);
			for (int i = 1; i <= 12; i++)
				game.touchDragged(1040, y0 + (y1 - y0) * i / 12, 0);
			game.touchUp(1040, y1, 0, 0);
		};
	}

	@Test
	public void carouselScrollsRefusesALockedLevelAndStartsAnUnlockedOne() throws Throwable {
		// With unlocked_checkpoints at 2, index 2 (level 3) is the locked entry. The level select
		// is up 140 frames after the start-screen tap.
		GameRun.play(Steps.prefs("locale", "ENGLISH", "unlocked_checkpoints", "2"), 10, tap(640, 520), 140, key(Keys.DOWN), 2, (GameRun.Action) game -> {
					// arrow keys move the focus onto the carousel's down arrow, Enter presses it
					for (int i = 0; i < 6 && TargetLock.getTarget() != ls().levelCarousel.downArrowPos; i++)
						key(i % 2 == 0 ? Keys.DOWN : Keys.RIGHT).run(game);
					assertSame(ls().levelCarousel.downArrowPos, TargetLock.getTarget());
					key(Keys.ENTER).run(game);
				}, 20, (GameRun.Action) game -> {
					assertEquals(1, ls().currentLevelIndex); // level 2
					key(Keys.ENTER).run(game);
				}, 20, (GameRun.Action) game -> {
					assertEquals(2, ls().currentLevelIndex); // level 3, at the saved unlocked count: locked
					tap(550, 360).run(game);
				}, 5, (GameRun.Action) game -> {
					assertEquals(3, GameMain.mapScreen.transition.getState()); // refused: no fade starts
					// A downward drag of 200 px scrolls the carousel back one entry, from index 2
					// to 1.
					drag(400, 600).run(game);
				}, 20, (GameRun.Action) game -> {
					assertEquals(1, ls().currentLevelIndex);
					tap(550, 360).run(game);
				}, 140, (GameRun.Action) game -> {
					// The carousel index counts from 0 and the gameplay index from 1, so carousel
					// index 1 and levelIndex 2 are both level 2.
					assertEquals(2, RootScreen.gameplay.levelIndex); // level 2 started
					assertEquals("2", GameStorage.load("checkpoint_to_play", null));
				});
	}

	/** The arrow keys onto the sound button (80, 220), then Enter: pressed once, the sound goes off. */
	@Test
	public void enterOnTheSoundButtonTurnsTheSoundOff() throws Throwable {
		GameRun.play(Steps.prefs("locale", "ENGLISH", "checkpoint_to_play", "2"), 10, tap(640, 520), 140, (GameRun.Action) game -> {
			for (int k : new int[] { Keys.LEFT, Keys.LEFT, Keys.LEFT, Keys.DOWN })
				key(k).run(game);
			assertEquals(220, TargetLock.getTarget().getY(), 0);
			key(Keys.ENTER).run(game);
			assertEquals("off", GameStorage.load("sound", null));
		});
	}
}
