package com.taltavik.game.controls;

/**
 * Highlight and pressed state of the pet HUD buttons, set by the Player's pet-selection keys and
 * read by the controls when they draw the buttons.
 */
public class ControlsHelper {

	private static final int[] highlighted = new int[3];
	private static final int[] pressed = new int[3];

	/**
	 * Three slots, one code each; the result is always true.
	 */
	public static boolean setButtonsHighlighted(int a, int b, int c) {
		highlighted[0] = a;
		highlighted[1] = b;
		highlighted[2] = c;
		return true;
	}

	public static boolean setButtonsPressed(int a, int b, int c) {
		pressed[0] = a;
		pressed[1] = b;
		pressed[2] = c;
		return true;
	}

	public static boolean isHighlighted(int code) {
		// Code 0 marks an empty slot, so it is never reported as highlighted or pressed.
		return code != 0 && (highlighted[0] == code || highlighted[1] == code || highlighted[2] == code);
	}

	public static boolean isPressed(int code) {
		return code != 0 && (pressed[0] == code || pressed[1] == code || pressed[2] == code);
	}

	public static void reset() {
		setButtonsHighlighted(0, 0, 0);
		setButtonsPressed(0, 0, 0);
	}
}
