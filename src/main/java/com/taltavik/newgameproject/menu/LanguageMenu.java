/*
 * Shows a column of five language buttons over the game. A tap sets the LocalizationManager
 * locale, saves the language name under "locale" in GameStorage, and leaves the screen through
 * returnToPrevious. The constructor loads two fonts into static fields and into
 * LevelManager.fontCache, then lays out the buttons by stepping buttonY. onEnter registers each
 * button as a focus target at half alpha and sets openedFromGame to true, so after entry
 * returnToPrevious goes to gameScreen. Touches follow the single pointer recorded on touch down.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.TargetLock;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.WrappedText;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.gamemanager.RenderEntity;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sprite2;

import java.io.IOException;

public class LanguageMenu extends BaseScreen {

	
	public static SpriteFont fontOn;
	public static SpriteFont fontOff;
	private Transform3D touch;
	int buttonX = 640;
	int buttonY = 40;
	int rowHeight = 80;
	/**
	 * Set to true by every onEnter and never reset in this class; it decides where
	 * returnToPrevious goes.
	 */
	private boolean openedFromGame = false;
	private RootScreen screenManager;
	private final RenderEntity[] buttons;

	public LanguageMenu(int screentype, GameScreen screenManager) {
		super(screentype, screenManager);
		this.screenManager = (RootScreen) screenManager;
		// If loading fails, the error is printed and fontOn and fontOff keep whatever they held
		// before, which is null on first use.
		try {
			fontOn = new SpriteFont("fonts/A", "A");
			fontOff = new SpriteFont("fonts/A_off", "A_off");
			LevelManager.fontCache.put("fonts/A", fontOn);
			LevelManager.fontCache.put("fonts/A_off", fontOff);
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
		// buttonY is increased before each create, so the rows sit at y = 120, 200, 280, 360 and
		// 440, and buttonY ends at 440.
		buttons = new RenderEntity[] { RenderEntity.create(1, buttonX, buttonY += rowHeight, new WrappedText(Sprite2.textMetrics, 500, rowHeight, "ENGLISH", 1.0f).setHAlign(1)), RenderEntity.create(2, buttonX, buttonY += rowHeight, new WrappedText(Sprite2.textMetrics,
						500, rowHeight, "PORTUGUÊS", 1.0f).setHAlign(1)),
						RenderEntity.create(3, buttonX, buttonY += rowHeight, new WrappedText(Sprite2.textMetrics, 500, rowHeight, "FRANÇAIS", 1.0f).setHAlign(1)),
						RenderEntity.create(5, buttonX, buttonY += rowHeight, new WrappedText(Sprite2.textMetrics, 500, rowHeight, "DEUTSCHE", 1.0f).setHAlign(1)),
						RenderEntity.create(6, buttonX, buttonY += rowHeight, new WrappedText(Sprite2.textMetrics, 500, rowHeight, "ESPAÑOL", 1.0f).setHAlign(1)) };
	}

	@Override
	public void onAnimationEnd(int selectedOption) {
	}


	@Override
	public void onEvent(int what, float param2, String data) {

	}

	@Override
	protected void onUpdate() {
		
		for (RenderEntity item : buttons) {
			// Hover changes only items of type 4, swapping between the two fonts.
			boolean over = (touch != null && item.contains((int) touch.x, (int) touch.y));
			switch (item.type) {
				case 4:
					item.text.font = over ? fontOn : fontOff;
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void drawOverlay(PolygonSpriteBatch batch) {
		Sprite2.drawRect(batch, 0, 0, 1280, 720, 0, 0, 0, 200);
		for (RenderEntity item : buttons) {
			item.draw(batch);
		}
	}

	@Override
	protected void drawBackground(PolygonSpriteBatch batch) {
		// The game, when there is one, shows under the dark overlay.
		if (RootScreen.gameplay != null)
			RootScreen.gameplay.draw(batch);
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {

	}

	@Override
	public void onEnter() {
		// The first button in the array takes focus; the others are only added as targets.
		boolean first = true;
		TargetLock.enable();
		openedFromGame = true;
		for (RenderEntity item : buttons) {
			TargetLock.addTarget(item);
			item.setAlpha(0.5f);
			if (first) {
				TargetLock.focusTarget(item);
				first = false;
			}
		}
	}

	@Override
	public void onExit() {
		TargetLock.reset();
	}

	@Override
	public void onTouchDown(int pointer ,  int screenX,  int screenY) {
			if (touch == null)
				touch = new Transform3D(screenX, screenY, pointer );
	}

	@Override
	public void onTouchUp(int pointer ,  int screenX,  int screenY) {
		// The action fires only when the lifted pointer is the one recorded on touch down; touch
		// is then cleared for the next press.
		if (touch != null && touch.posZ == pointer) {
			for (RenderEntity item : buttons) {
				if (item.contains(screenX,  screenY)) {
					handleAction(item.getId());
				}
			}
			touch = null;
		}
	}

	private void handleAction(int buttonId) {
		switch (buttonId) {
			case 1:
				LocalizationManager.setLocale(LocalizationManager.locale.english);
				GameStorage.save("locale", "ENGLISH");
				returnToPrevious();
				break;
			case 2:
				LocalizationManager.setLocale(LocalizationManager.locale.portuguese);
				GameStorage.save("locale", "PORTUGUESE");
				returnToPrevious();
				break;
			case 3:
				LocalizationManager.setLocale(LocalizationManager.locale.french);
				GameStorage.save("locale", "FRENCH");
				returnToPrevious();
				break;
			case 5:
				LocalizationManager.setLocale(LocalizationManager.locale.german);
				GameStorage.save("locale", "GERMAN");
				returnToPrevious();
				break;
			case 6:
				LocalizationManager.setLocale(LocalizationManager.locale.spanish);
				GameStorage.save("locale", "SPANISH");
				returnToPrevious();
				break;
			case 7:
				if(openedFromGame) screenManager.setScreen(screenManager.menuScreen);
				break;
		}
	}
	
	/**
	 * Goes back to the game screen if openedFromGame is set, and to the main menu otherwise.
	 */
	private void returnToPrevious() {
		if(openedFromGame) screenManager.setScreen(screenManager.gameScreen);
		else screenManager.setScreen(screenManager.menuScreen);
	}
	

	@Override
	public void onTouchDragged(int pointer , int screenX,  int screenY) {
	
	}

	@Override
	public void onBack() {

	}

	public void onKey(int keyCode, int keyDown) {
	}

	@Override
	public void onPause() {
		
	}

}
