package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.taltavik.controls.RootScreen;
import com.taltavik.controls.SoundEmitter;
import com.taltavik.player.Player;
import com.taltavik.switches.ActionInfo;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.TextureCache;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.core.GameState;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Sprite2;

import org.json.JSONObject;

public class DeathScreen extends BaseScreen {
	FrameBuffer frameBuffer;
	int fadeAmount;
	int fadeInAlpha;
	RootScreen game2;
	Sprite2 frameTexture;
	int fadeStep = 5;
	ActionInfo resetArea;

	public DeathScreen(int id, GameScreen game, final Player player) {
		super(id, game);
		game2 = (RootScreen) game;

		// Create the frame buffer on the main thread
		Dialogs.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 1280, 720, true);
			}
		});
		
		try {
			// A fixed reset_area action is built once for the player; parse failures are only
			// printed, leaving resetArea null.
			JSONObject object = new JSONObject("{\"type\": \"reset_area\"}");
			resetArea = new ActionInfo(10, player, player, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {

	}

	@Override
	protected void drawBackground(PolygonSpriteBatch batch) {
		// The dying frame is captured only once; onPause clears frameTexture so it is captured
		// again after a resume.
		if (frameTexture == null) {
			// Render frame
			batch.flush();
			Sprite2.fillRect(batch, 0, 0, 1280, 720, 0, 0, 0, 255);
			frameBuffer.begin();
			RootScreen.gameplay.draw(batch);
			frameBuffer.end();
			try {
				frameTexture = new Sprite2(frameBuffer.getColorBufferTexture());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {
		Sprite2.flush();
		// Drawn with a vertical scale of -1 around y 360 because frame buffer textures are stored
		// upside down.
		Sprite2.draw(batch, frameTexture, 0, 0, 0, 360, 0, 1, -1);

		// Fade out
		fadeAmount -= fadeStep;
		// A red flash fades from alpha 200 by 5 per frame, lasting 40 frames before the black fade
		// in starts.
		fadeAmount = fadeAmount < 0 ? 0 : fadeAmount;
		if (fadeAmount > 0) {
			Sprite2.fillRect(batch, 0, 0, 1280, 720, 255, 50, 50, fadeAmount);
		} else {
			// Fade in
			if (fadeInAlpha < 255) {
				fadeInAlpha += fadeStep;
				// When the black fade reaches 255 (51 frames at step 5) the level is reset and
				// reloaded once under full black, then the transition fades back in.
				if (fadeInAlpha >= 255) {
					RootScreen.gameplay.resetLevel();
					game2.levelData.load();
					RootScreen.gameplay.camera.setPosition(0, 0);
					
					GameState.reset();
					RootScreen.gameplay.camera.getTarget().reset();

					// Start fading the transition back in
					game2.transition.setState(2);

					GameMain.showMiddleAd();
				}

				fadeInAlpha = fadeInAlpha > 255 ? 255 : fadeInAlpha;
			}

			// Render fade in
			Sprite2.fillRect(batch, 0, 0, 1280, 720, 0, 0, 0, fadeInAlpha);
		}
	}

	@Override
	public void onEnter() {
		// Resetting both fades here restarts the red flash and black fade each time the screen is
		// entered.
		fadeAmount = 200;
		fadeInAlpha = 0;

		SoundEmitter.stopAll();
		// All emitters stop first so the death sound plays alone.
		TextureCache.getOrDefault("playerDie", (Sound)null).play(false);
	}

	@Override
	public void onPause() {
		frameTexture = null;
	}

	@Override
	public void onTouchDown(int pixelX, int pixelY, int pointerId) {

	}

	@Override
	public void onTouchUp(int pixelX, int pixelY, int pointerId) {
	}

	@Override
	public void onTouchDragged(int pixelX, int pixelY, int pointerId) {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void onPointerMove(int pixelX, int pixelY) {

	}

	@Override
	public void onDestroy() {
		if (frameBuffer != null) frameBuffer.dispose();
	}

	@Override
	public void onAnimationEnd(int focus) {

	}

	@Override
	public void onEvent(int event, float data, String value) {

	}
}
