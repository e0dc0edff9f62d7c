package com.taltavik.game.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.player.Player;

/**
 * Control scheme 2 ("D-pad" on the control panel): on-screen arrow pad at the lower left, action
 * at (845,610) and jump at (1195,592). The Player's keys U and R tap those two through
 * touchDown/touchUp with pointer -1. Presses go out as key codes through the KeyboardControls.
 */
public class TouchControls implements HudElement {

	public static TouchControls instance;

	KeyboardControls keys;
	/**
	 * Each row is key code, centre x, centre y; labels follows the same order.
	 */
	private final int[][] buttons = { { 116, 100, 590 }, { 117, 280, 590 }, { 114, 190, 500 }, { 115, 190, 680 },
			{ 163, 845, 610 }, { 173, 1195, 592 } };
	private final String[] labels = { "LEFT", "RIGHT", "UP", "DOWN", "ACTION", "JUMP" };
	/**
	 * Covers pointers -1..19; 0 in a slot means no key is held.
	 */
	private final int[] pointerKey = new int[21];	// index 0 is the simulated pointer -1

	public TouchControls(RootScreen game, Player player, KeyboardControls keys) {
		this.keys = keys;
		instance = this;
	}

	int buttonAt(int x, int y) {
		for (int[] b : buttons)
			if (KeyboardControls.hit(b[1], b[2], x, y))
				return b[0];
		return 0;
	}

	public void touchDown(int pointer, int x, int y) {
		if (KeyboardControls.isKeyPointer(pointer))
			return;
		// Pet HUD buttons take priority and are tapped, not held.
		int code = keys.petButtonAt(x, y);
		if (code != 0) {
			keys.tap(code);
			return;
		}
		// A touch outside every button stores 0, which press and release ignore.
		pointerKey[pointer + 1] = buttonAt(x, y);
		keys.press(pointerKey[pointer + 1]);
	}

	public void touchUp(int pointer, int x, int y) {
		if (KeyboardControls.isKeyPointer(pointer))
			return;
		keys.release(pointerKey[pointer + 1]);
		pointerKey[pointer + 1] = 0;
	}

	@Override
	public void render(PolygonSpriteBatch g) {
		for (int i = 0; i < buttons.length; i++) {
			boolean down = false;
			// A button lights while any pointer, the simulated one included, holds its code.
			for (int k : pointerKey)
				down |= k == buttons[i][0];
			KeyboardControls.drawButton(g, buttons[i][1], buttons[i][2], labels[i], down);
		}
	}

	@Override
	public void pointerPressed(int pointer, int x, int y) {
		touchDown(pointer, x, y);
	}

	@Override
	public void pointerReleased(int pointer, int x, int y) {
		touchUp(pointer, x, y);
	}

	@Override
	public void pointerDragged(int pointer, int x, int y) {
		// Sliding a finger from one pad button onto another switches the held key.
		if (KeyboardControls.isKeyPointer(pointer) || pointer < 0)
			return;
		// The simulated pointer -1 never drags. Sliding off all buttons releases the key and
		// stores 0.
		int code = buttonAt(x, y);
		if (code != pointerKey[pointer + 1]) {
			keys.release(pointerKey[pointer + 1]);
			pointerKey[pointer + 1] = code;
			keys.press(code);
		}
	}

	@Override
	public int getSchemeId() {
		return 2;
	}
}
