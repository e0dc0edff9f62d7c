/*
 * Holds one entry of the scrolling level list: a sprite, a centred number label, and a rectangle
 * used both for drawing and for tap tests. The rectangle is anchored to the owning list's
 * touch-area centre plus a fixed per-item offset. setPosition adds the list's current scroll to
 * that anchor, so all items move together. In high-resolution mode the sprite is measured and
 * drawn at one third of its size.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.WrappedText;
import com.taltavik.newgameproject.menu.LevelSelectScreen;
import com.taltavik.platform.Sprite2;

public class LevelItem
{
	public static final Rectangle emptyBounds = new Rectangle(0,0,0,0);
	public static float itemPadding = 74;
	LevelSelectList owner;
	Sprite2 image;
	Rectangle bounds;
	public Vector2 offset;
	public WrappedText label;

	public LevelItem(LevelSelectList owner, Sprite2 image, float offsetX, float offsetY, String name)
	{
		this.owner = owner;
		this.image = image;
		offset = new Vector2(offsetX, offsetY);

        // The owner's touchArea must already exist, because the rectangle is built from its
        // centre. The one-third size matches the 1/3 draw scale used in render.
        if(LevelSelectScreen.isHighRes)
            bounds = new Rectangle(owner.touchArea.getCenterX()+offsetX, owner.touchArea.getCenterY()+offsetY, image.getWidth()/3, image.getHeight()/3);
        else
            bounds = new Rectangle(owner.touchArea.getCenterX()+offsetX, owner.touchArea.getCenterY()+offsetY, image.getWidth(), image.getHeight());

        label = new WrappedText(RootScreen.instance.font, (int)bounds.getWidth(), (int)bounds.getHeight(), name, 1);
		label.setHAlign(1).setVAlign(1);
	}

	public void setPosition(float x, float y)
	{
		bounds.setCenter(owner.touchArea.getCenterX()+offset.x+x, owner.touchArea.getCenterY()+offset.y+y);
	}

	void render(PolygonSpriteBatch g, boolean unlocked)
	{
		// The sprite and the locked tint are skipped unless bottom > 0 and top < 720, but the
		// label below is drawn regardless.
		if(bounds.bottom>0 && bounds.top<720)
		{
            if(LevelSelectScreen.isHighRes)
                Sprite2.draw(g, image, bounds.left, bounds.top, 0.0f, 0.0f, 0.0f, 1.0f/3 , 1.0f/3);
            else
                Sprite2.draw(g, image, bounds.left, bounds.top, 0.0f, 0.0f, 0.0f, 1.0f , 1.0f);

		// The faint tint marks items that are not yet unlocked.
		if (!unlocked) bounds.draw(g, Transform3D.ZERO, 0x5B, 0xF3, 0xF3, 7);
		}
		label.drawAt(g, bounds.getCenterX(), bounds.getCenterY());
	}

	boolean hitTest(int x, int y)
	{
		return bounds.contains(x, y);
	}
}
