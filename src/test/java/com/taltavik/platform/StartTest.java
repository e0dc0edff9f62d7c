package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.GameRun;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.menu.LanguageMenu;
import com.taltavik.newgameproject.menu.StartScreen;
import java.io.File;
import org.junit.Test;

public class StartTest {
	@Test
	public void aChosenLanguageIsSavedAndTheNextStartOpensOnTheStartScreen() throws Throwable {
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
}
