/*
 * Overlays the touch-control tutorial image on the running gameplay. The world is drawn as the
 * background and dimmed with a black layer, then the image is drawn on top, with two labels in the
 * pro version. Any touch release hides the gameplay controls and clears the root's active screen.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.Sprite2;

/**
 * Displays a basic tutorial for the touch controls
 *
 */
public class TutorialScreen extends BaseScreen {
	
	/**
	 * The tutorial image
	 */
	Sprite2 tutorialImage;
	
	RootScreen root;

	public TutorialScreen(RootScreen game)
	{
		super(3, game);
		this.tutorialImage = new Sprite2("GUI/help/help0", Sprite2.defaultSheet);
		this.root = game;
	}
	
	@Override
	protected void onUpdate() {
		// Runs on every update while this screen is active, so gameplay.start() is called each
		// frame rather than once.
		RootScreen.gameplay.start();
	}

	@Override
	protected void drawBackground(PolygonSpriteBatch batch) {
		RootScreen.gameplay.draw(batch);	
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {
		// Alpha 150 of 255 dims the gameplay behind the tutorial image.
		Sprite2.fillRect(batch, 0, 0, 1280, 720, 0, 0, 0, 150);
		Sprite2.draw(batch, tutorialImage, 0, 0);
		
		if(GameMain.proVersion)
		{
			Sprite2.drawText(batch, "DRAG TO MOVE", 230.40001F, 36, 255, 255, 255, 255, 0.8f, true);
			Sprite2.drawText(batch, "SWIPE TO JUMP", 742.39996F, 36, 255, 255, 255, 255, 0.8f, true);
		}

		// Draw the transition unless it is off
		if(root.transition.getState() != 3)
		{
			// The root transition is advanced from this draw call, once per frame, until it
			// reaches state 3.
			root.transition.update();
			root.transition.render(batch);
		}
	}

	@Override
	public void onEnter() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onTouchDown(int pixelX, int pixelY, int pointerId) {
		
	}

	@Override
	public void onTouchUp(int pixelX, int pixelY, int pointerId) {
		RootScreen.gameplay.showControls = false;
		root.setScreen(null);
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

	}

	@Override
	public void onAnimationEnd(int focus) {
		
	}

	@Override
	public void onEvent(int id, float data, String value) {
		
	}
}
