package com.taltavik.game.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * On-screen control scheme drawn over gameplay. RootScreen hands it the pointer events while no menu
 * screen is active; the arguments come in GameManager's order (pointer, x, y).
 */
public interface HudElement {

	void render(PolygonSpriteBatch g);

	/**
	 * Pointer ids from 20 up carry key presses (see KeyboardControls.isKeyPointer), and both
	 * schemes skip them.
	 */
	void pointerPressed(int pointer, int x, int y);

	void pointerReleased(int pointer, int x, int y);

	void pointerDragged(int pointer, int x, int y);

	/** 1 = swipe / drag scheme (KeyboardControls), 2 = on-screen D-pad (TouchControls). */
	int getSchemeId();
}
