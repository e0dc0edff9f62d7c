/*
 * A drawable, clickable button made of a hit rectangle fixed at construction, a current sprite
 * with optional alternate frames, and a draw position derived from the sprite's half size.
 * Changing the image through setImage or setFrame recentres the draw position on the rectangle's
 * centre. Scale affects only drawing, never containsPoint.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Sprite2;

public class ScreenButton
{
	public int id;
	private Sprite2 image;
	private Sprite2[] frames;
	private Rectangle bounds;
	private float halfWidth, halfHeight;
	private Transform3D position;
	private float scale;
	public boolean visible;

    public Transform3D getPosition() {
        return position;
    }

    public ScreenButton(int id, int x, int y, Sprite2... images)
	{
		// Width and height default to the first image's size.
		this(id, x, y, images[0].getWidth(), images[0].getHeight(), images);
	}

	public ScreenButton(int id, int x, int y, int w, int h, Sprite2... images)
	{
		this.id = id;
		// Frames are kept only when more than one image is given, and setFrame indexes into that
		// array.
		if(images.length>1) frames = images;
		bounds = new Rectangle(x, y, w, h);
		// This placeholder transform exists so setImage can write to it. It is then replaced by
		// one built from the raw x and y minus the half size.
		position = new Transform3D();
		scale = 1;

		setImage(images[0]);
		position = new Transform3D(x-halfWidth, y-halfHeight);
		setScale(1);
		visible = true;
	}

    public ScreenButton resetOrigin()
    {
        image.setOrigin(2,2);
        return this;
    }

	public void render(PolygonSpriteBatch g)
	{
		if (visible) renderTinted(g, 255, 255, 255, 255);
	}

	public void renderTinted(PolygonSpriteBatch g, int r, int green, int b, int a)
	{
		if(!visible) return;
		Sprite2.draw(g, image, (int)position.x, (int)position.y, -1, -1, -1, -1, r, green, b, a, halfWidth, halfHeight, 0, scale, scale);
	}

	public Sprite2 getImage()
	{
		return image;
	}

	public ScreenButton setImage(Sprite2 image)
	{
		this.image = image;
		halfWidth = image.getWidth()*0.5f;
		halfHeight = image.getHeight()*0.5f;

		position.setPosition(getX()-halfWidth, getY()-halfHeight);
		return this;
	}

	public ScreenButton setScale(float scale)
	{
		this.scale = scale;
		return this;
	}

	public boolean containsPoint(float x, float y)
	{
		// A hidden button never reports a hit.
		return visible && bounds.contains(x, y);
	}

	public void setFrame(int i)
	{
		setImage(frames[i]);
	}

	public float getX()
	{
		return bounds.getCenterX();
	}

	public float getY()
	{
		return bounds.getCenterY();
	}

	public float getLeft()
	{
		return bounds.left;
	}

	public float getTop()
	{
		return bounds.top;
	}
}
