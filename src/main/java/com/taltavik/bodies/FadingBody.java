package com.taltavik.bodies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

/**
 * A trigger box (rect = absolute {left, top, right, bottom}) with a screen-space colour overlay.
 * The player walking into the box calls onPlayerEnter once per entry; the subclass runs the fade.
 */
public abstract class FadingBody extends GameObject
{
	public int alpha;
	public AssetLoader loader;
	public float[] tints;
	boolean inside;

	public FadingBody(String name, float[] rect, float[] tints, GlyphMap<String,String> attributes, AssetLoader level)
	{
		this.name = name;
		this.loader = level;
		this.tints = tints;
		left = rect[0];
		top = rect[1];
		right = rect[2];
		bottom = rect[3];
		// The position is the box's centre.
		position = new Transform3D((left+right)/2, (top+bottom)/2);
	}

	public void update()
	{
	}

	/** Per frame: tests the player against the box. */
	public void tick()
	{
		GameObject player = loader.game.player;
		// Strict tests on both axes, so a player merely touching an edge is not inside. With y
		// down, top < player.bottom.
		boolean now = player != null && left < player.right && right > player.left && top < player.bottom && bottom > player.top;
		// Fires on entry only; leaving and coming back fires again. With no player, inside resets
		// to false.
		if(now && !inside) onPlayerEnter(player);
		inside = now;
	}

	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
	}

	/** Screen-space overlay, drawn by the loader's drawOverlay while listed in its overlays. */
	public abstract void render(PolygonSpriteBatch g);

	public abstract void onPlayerEnter(GameObject player);

	public boolean overlaps(Rectangle rect)
	{
		return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
	}
}
