/*
 * A toggle switch that flips its on state on each contact and draws either an off sprite or a
 * coloured on sprite. The three sprites are static: they are loaded from the loader's atlas on
 * first construction and shared by all instances until releaseImages clears them. Variant 1 uses
 * the green on sprite and stops reporting overlaps while lockCount is non-zero. Other variants use
 * orange and ignore locks.
 */
package com.taltavik.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

import org.json.JSONException;

public class InteractableSwitch extends SwitchBase
{
	static Sprite2 offImage;
	static Sprite2 orangeImage;
	static Sprite2 greenImage;

	protected Sprite2 onImage;

	public static void releaseImages()
	{
		offImage = null;
		orangeImage = null;
		greenImage = null;
	}

	public InteractableSwitch(String name, float[] pos, float[] rect, GlyphMap<String,String> parameters, AssetLoader loader) throws JSONException
	{
		super(name, pos, rect, parameters, loader);

		if(offImage == null)
		{
			offImage = new Sprite2("customProps/switch/interactableSwitch/offState.png", loader.atlas);
			orangeImage = new Sprite2("customProps/switch/interactableSwitch/onState_orange.png", loader.atlas);
			greenImage = new Sprite2("customProps/switch/interactableSwitch/onState_green.png", loader.atlas);
		}

		//set hitbox (not obstacle)
		left = pos[0]-offImage.getWidth()/2;
		// The hitbox is the off sprite's size centred on pos, independent of rect.
		right = pos[0]+offImage.getWidth()/2;
		bottom = pos[1]-offImage.getHeight()/2;
		top = pos[1]+offImage.getHeight()/2;

		onImage = (variant == 1 ? greenImage : orangeImage);
	}

	@Override
	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		Sprite2.draw(g, on ? onImage : offImage, left-offset.x, bottom-offset.y);
	}

	@Override
	public boolean overlaps(GameObject anObject)
	{
		return  !(variant == 1 && lockCount != 0) && left < anObject.right && right > anObject.left && bottom < anObject.top && top > anObject.bottom;
	}

	@Override
	public boolean onContact(GameObject anObject)
	{
		super.setOn(!on);

		return true;
	}
}
