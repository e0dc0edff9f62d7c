/*
 * Three desktop checks of the platform layer. The first runs the game twice on one preferences
 * folder: the first run opens on the language menu, where a tap on the second line saves
 * PORTUGUESE, and the second run starts straight on the start screen. The second reads a UTF-8
 * file whose last letters lie across a read boundary. The third checks that disposing a music
 * track whose load failed returns within two seconds.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

import com.taltavik.GameRun;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.menu.LanguageMenu;
import com.taltavik.newgameproject.menu.StartScreen;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class StartTest {
	@Test
	public void aChosenLanguageIsSavedAndTheNextStartOpensOnTheStartScreen() throws Throwable {
		// Both runs share this folder, so the second sees what the first saved.
		File prefs = GameRun.newPrefsFolder();
		GameRun.play(prefs, 20, (GameRun.Action) game -> {
			assertTrue(GameMain.mapScreen.activeScreen instanceof LanguageMenu);
			game.touchDown(640, 182, 0, 0); // PORTUGUÊS, the second line
			game.touchUp(640, 182, 0, 0);
		}, 20, (GameRun.Action) game -> {
			assertTrue(GameMain.mapScreen.activeScreen instanceof StartScreen);
			assertEquals("TOQUE PARA JOGAR", LocalizationManager.getString("TAP TO START"));
			assertEquals("PORTUGUESE", GameStorage.load("locale", null));
		});
		GameRun.play(prefs, 20, (GameRun.Action) game -> {
			assertTrue(GameMain.mapScreen.activeScreen instanceof StartScreen);
		});
	}

	@Test
	public void aLetterAcrossTwoReadChunksStaysWhole() throws Exception {
		// This test runs outside GameRun, so it installs a libGDX files backend itself for
		// TextFileLoader to read through.
		Gdx.files = new Lwjgl3Files();
		// The 999 one-byte x's put the two UTF-8 bytes of Ê at offsets 999 and 1000, so the letter
		// straddles the first thousand bytes.
		String text = "x".repeat(999) + "ÊÇ";
		Files.write(new File("target/chunks.txt").toPath(), text.getBytes("UTF-8"));
		assertEquals(text, TextFileLoader.readText("target/chunks.txt"));
	}

	@Test
	public void aMusicThatFailedToLoadIsDisposedWithoutWaiting() throws Throwable {
		// The path has no audio behind it, so the asynchronous load fails.
		MusicTrack music = new MusicTrack(1, "audio/none", -1);
		Thread dispose = new Thread(music::dispose);
		GameRun.play(GameRun.newPrefsFolder(), 5, (GameRun.Action) game -> music.loadAsync(), 30, (GameRun.Action) game -> {
			// As a daemon, a dispose that hangs cannot keep the JVM alive after the test; join
			// bounds the wait to two seconds.
			dispose.setDaemon(true);
			dispose.start();
			dispose.join(2000);
			assertFalse(dispose.isAlive());
		});
	}
}
