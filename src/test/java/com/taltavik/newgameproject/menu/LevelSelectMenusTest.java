package com.taltavik.newgameproject.menu;

import static com.taltavik.Steps.key;
import static com.taltavik.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.controls.RootScreen;
import com.taltavik.game.controls.KeyboardControls;
import com.taltavik.game.controls.TouchControls;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.help.HelpScreen;
import com.taltavik.newgameproject.language.LanguageScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;

/**
 * The level select's buttons, one after another as a player would use them (level 2 saved to play, so no tutorial):
 * sound, control panel and the swipe scheme in play, help, info -> credits, language, exit. A second start keeps the
 * sound and control choices; sound goes on again.
 */
public class LevelSelectMenusTest {
	static RootScreen root() {
		return GameMain.mapScreen;
	}

	static com.taltavik.gamemanager.Transform3D player() {
		return RootScreen.gameplay.world.position;
	}

	static GameRun.Action press(int x, int y) {
		return game -> game.touchDown(x, y, 0, 0);
	}

	float xBeforeDrag, yBeforeJump, creditsStartScroll;

	@Test
	public void levelSelectButtons() throws Throwable {
		File prefs = Steps.prefs("locale", "ENGLISH", "checkpoint_to_play", "2");
		// Numbers are frames to run before the next action: tap(640, 520) starts the game, and 140
		// frames reach the level select.
		GameRun.play(prefs, 10, tap(640, 520), 140, (GameRun.Action) game -> {
			tap(80, 220).run(game); // sound off
			assertEquals("off", GameStorage.load("sound", null));
			tap(80, 500).run(game); // control panel
			assertSame(GameMain.pauseScreen, GameManager.currentScreen);
			// Swipe is KeyboardControls and saved as "1"; the D-pad is TouchControls and saved as
			// "2".
			tap(390, 360).run(game); // swipe
			assertTrue(root().controls instanceof KeyboardControls);
			tap(880, 360).run(game); // D-pad
			assertTrue(root().controls instanceof TouchControls);
			assertEquals("2", GameStorage.load("control_scheme", null));
			tap(390, 360).run(game);
			assertEquals("1", GameStorage.load("control_scheme", null));
			tap(50, 50).run(game); // close
			assertSame(root(), GameManager.currentScreen);
			tap(80, 80).run(game); // continue playing
		}, 3, (GameRun.Action) game -> {
			assertNull(root().activeScreen);
			assertEquals(0, GameMain.volume, 0); // sound off applied on leaving the level select
			xBeforeDrag = player().x;
			// In the swipe scheme, a drag on the left half moves the player; the finger stays down
			// for the following 15 frames.
			press(300, 400).run(game); // swipe scheme: a drag on the left half moves
			game.touchDragged(420, 400, 0);
		}, 15, (GameRun.Action) game -> {
			assertTrue(player().x > xBeforeDrag + 20);
			game.touchUp(420, 400, 0, 0);
		}, 20, (GameRun.Action) game -> {
			yBeforeJump = player().y;
			press(900, 450).run(game); // a swipe up on the right half jumps
			game.touchDragged(900, 330, 0);
			game.touchUp(900, 330, 0, 0);
		}, 4, (GameRun.Action) game -> {
			assertTrue(player().y < yBeforeJump - 5); // rising (4 frames: before the landing even at 5 steps a frame)
			// BACKSPACE goes back to the level select; 30 frames let it settle.
			key(Keys.BACKSPACE).run(game);
		}, 30, (GameRun.Action) game -> {
			// help: forward, back, forward to the end returns to the level select
			tap(80, 360).run(game);
			assertTrue(GameManager.currentScreen instanceof HelpScreen);
			tap(640, 360).run(game); // page 2
			key(Keys.LEFT).run(game); // page 1
			tap(640, 360).run(game);
			tap(640, 360).run(game); // page 3
			assertTrue(GameManager.currentScreen instanceof HelpScreen);
			tap(640, 360).run(game);
			assertSame(root(), GameManager.currentScreen);
			assertSame(root().levelSelect, root().activeScreen);
			// info -> extras -> credits
			tap(1200, 650).run(game);
			assertTrue(root().activeScreen instanceof ExtrasMenu);
			// Credits are shown by LanguageScreen, whose private scroll value falls as they roll.
			tap(640, 120).run(game);
			assertTrue(GameManager.currentScreen instanceof LanguageScreen);
			creditsStartScroll = scroll();
		}, 10, (GameRun.Action) game -> {
			assertTrue(scroll() < creditsStartScroll - 10); // the credits roll
			tap(640, 360).run(game);
			assertSame(root(), GameManager.currentScreen);
			key(Keys.BACKSPACE).run(game);
		}, 2, (GameRun.Action) game -> {
			assertSame(root().levelSelect, root().activeScreen);
			// language: the label opens the language menu, a choice switches the texts
			tap(520, 100).run(game);
			assertSame(root().languageMenu, root().activeScreen);
			tap(640, 280).run(game); // FRANÇAIS
			assertSame(root().levelSelect, root().activeScreen);
			assertEquals("TOUCHEZ POUR JOUER", LocalizationManager.getString("TAP TO START"));
			// Exit asks for confirmation before ending the program.
			tap(80, 640).run(game); // exit
		}, 5, (GameRun.Action) game -> {
			assertTrue(GameApplication.instance.overlay.isOpen()); // it asks first
			tap(510, 430).run(game); // Yes
		}, 60, (GameRun.Action) game -> fail("Yes did not end the program"));

		// Same preferences file: the sound and control choices must have been saved.
		GameRun.play(prefs, 10, (GameRun.Action) game -> {
			assertEquals(0, GameMain.volume, 0); // sound still off
			tap(640, 520).run(game);
		}, 140, (GameRun.Action) game -> {
			assertTrue(root().controls instanceof KeyboardControls); // swipe scheme kept
			tap(80, 220).run(game); // sound on again
			assertEquals("on", GameStorage.load("sound", null));
			tap(80, 80).run(game);
		}, 3, (GameRun.Action) game -> assertEquals(1, GameMain.volume, 0));
	}

	static float scroll() throws Exception {
		// Reflection, because scroll is private.
		Field f = LanguageScreen.class.getDeclaredField("scroll");
		f.setAccessible(true);
		return f.getFloat(GameManager.currentScreen);
	}
}
