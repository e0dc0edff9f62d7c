package com.taltavik.gameplay.obstacles;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lethal static obstacle (spikes, acid). Its box is pos + rect {left, top, right, bottom}
 * offsets; whatever touches it (player or pet) gets {"PlayerOrPet":"die"}.
 */
public class Hazard extends GameObject
{
	static Sprite2 image;
	protected float[] rect;
	protected ActionInfo dieAction;

	public static void initAssets()
	{
		// Loaded again by the next constructor.
		image = null;
	}

	public Hazard(String name, float[] pos, float[] rect, GlyphMap<String,String> attributes, AssetLoader loader) throws JSONException
	{
		this.name = name;
		this.rect = rect;
		// A new object; transform still refers to the one the base class made.
		position = new Transform3D(pos[0], pos[1]);
		// Needs rect, which is assigned above.
		updateBounds();
		// One image for all hazards, taken from the atlas of the first one built.
		if(image == null) image = new Sprite2("customProps/hazard/hazard.png", loader.atlas);
		// One action reused for every contact; onContact sets its target each time.
		dieAction = new ActionInfo(0, null, this, new JSONObject("{\"PlayerOrPet\":\"die\"}"));
	}

	/**
	 * The box is rebuilt from rect each time, not shifted as in expandBounds.
	 */
	public void updateBounds()
	{
		left = position.x+rect[0];
		top = position.y+rect[1];
		right = position.x+rect[2];
		bottom = position.y+rect[3];
	}

	public boolean overlaps(GameObject anObject)
	{
		return left < anObject.right && right > anObject.left && top < anObject.bottom && bottom > anObject.top;
	}

	public boolean onContact(GameObject anObject)
	{
		dieAction.target = anObject;
		EventDispatcher.dispatch(dieAction);
		// Always reports the contact as handled.
		return true;
	}

	/**
	 * Overrides the first drawing slot, so the draw/paint chain is not reached.
	 */
	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		// The image is stretched over the box.
		Sprite2.draw(g, image, left-offset.x, top-offset.y, 0, 0, 0, (right-left)/image.getWidth(), (bottom-top)/image.getHeight());
	}
}
