package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

/**
 * Shared colours.
 */
public class GameColors {
	/** Fills the screen when nothing else is drawn. */
	public static Color clearColor = new Color(Color.BLACK);
}
