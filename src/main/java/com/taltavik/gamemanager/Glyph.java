package com.taltavik.gamemanager;

import com.taltavik.platform.Sprite2;

/**
 * One character of a SpriteFont: its image, how far the pen moves after it, and its top relative
 * to the font's top.
 */
public class Glyph {
	/** Stands for a tab character in a layout. */
	public static final Glyph TAB = new Glyph();
	/**
	 * Null for TAB, which also keeps advance and offsetY at 0.
	 */
	public Sprite2 region;
	public int advance;
	public int offsetY;
}
