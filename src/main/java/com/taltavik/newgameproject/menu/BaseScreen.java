package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.platform.InputHandler;

/**
 * Abstract screen implementation of the game
 *
 */
public abstract class BaseScreen implements InputHandler
{
	
    /**
     * The ID of the screen
     */
	public int screenId;
	
	/**
	 * The ready state of the screen
	 */
	public boolean ready;
	
	
	/**
	 * The owning game screen, shared with subclasses in this package.
	 */
	GameScreen game;
	
	/**
	 * Initializes a new instance of the screen
	 * @param id	The id of the screen
	 */
	public BaseScreen(int id, GameScreen game)
	{
		this.screenId = id;
		this.game = game;

	}
	
	/**
	 * Public entry that forwards to the protected onStart hook.
	 */
	public void start2()
	{
		onStart();
	}

	/**
	 * Draws a single frame of the game
	 * @param delta The timespan since the previous update
	 */
	public void drawFrame(PolygonSpriteBatch batch, float delta)
	{
		// drawFrame only paints the background; the delta is ignored here.
		drawBackground(batch);
	}
	
	/**
	 * Draws the current scene
	 */
	public void drawScreen(PolygonSpriteBatch batch)
	{
		// Content is drawn as a separate pass so a screen can overlay the background drawn by
		// drawFrame.
		drawContent(batch);
		drawOverlay(batch);
	}

	/**
	 * Drawn over the content; screens that draw everything in drawContent leave it empty.
	 */
	protected void drawOverlay(PolygonSpriteBatch batch)
	{
	}

	/**
	 * RootScreen's names for the hooks: show/hide when the screen becomes or stops being the
	 * active one, pointer events in GameManager's order (pointer, x, y), the back key, swipes.
	 */
	public void show()
	{
		onEnter();
	}

	public void hide()
	{
		onExit();
	}

	protected void onExit()
	{
	}

	public void pointerPressed(int pointerId, int pixelX, int pixelY)
	{
		onTouchDown(pointerId, pixelX, pixelY);
	}

	public void pointerReleased(int pointerId, int pixelX, int pixelY)
	{
		onTouchUp(pointerId, pixelX, pixelY);
	}

	public void pointerDragged(int pointerId, int pixelX, int pixelY)
	{
		onTouchDragged(pointerId, pixelX, pixelY);
	}

	public void handleBackKey()
	{
		onBack();
	}

	public void swipe(int dX, int dY)
	{
	}

	/**
	 * After the app resumes, the active screen is entered again (onPause dropped its targets).
	 */
	public void resume()
	{
		if (game instanceof RootScreen && ((RootScreen) game).activeScreen == this)
			onEnter();
	}

	@Override
	public void onAnimationEnd(int trackIndex)
	{
	}

	@Override
	public void onEvent(int trackIndex, float time, String eventName)
	{
	}
	
	/**
	 * Called when the game is started
	 */
	protected abstract void onStart();
	
	/**
	 * Called when the screen is ready to start
	 */
	public abstract void onEnter();
	
	/**
	 * Called to draw the content of the background
	 */
	protected abstract void drawBackground(PolygonSpriteBatch batch);
	
	/**
	 * Called to draw the content
	 */
	protected abstract void drawContent(PolygonSpriteBatch batch);
	
	/**
	 * Called when the game is paused
	 */
	public abstract void onPause();
	
	/**
	 * Called when the back button is pressed
	 */
	public abstract void onBack();
	
	/**
	 * Called when the screen is touched
	 */
	public abstract void onTouchDown(int pixelX, int pixelY, int pointerId);
	
	/**
	 * Called when the touch is released
	 */
	public abstract void onTouchUp(int pixelX, int pixelY, int pointerId);
	
	/**
	 * Called when the pointer moves over the screen
	 */
	public void onPointerMove(int pixelX, int pixelY) {}
	
	/**
	 * Called when the screen is torn down.
	 */
	public void onDestroy() {}

	/**
	 * Called when the pointer is dragged over the screen
	 * @param pixelX X position
	 * @param pixelY Y position	 
	 * @param pointerId The id of the pointer (finger)
	 */
	public abstract void onTouchDragged(int pixelX, int pixelY, int pointerId);
	
	@Override
	public String toString()
	{
		// The screen id is the only detail shown when the screen is printed.
		return "Screen: " + screenId;
	}

}
