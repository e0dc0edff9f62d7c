/*
 * A pressure plate that turns on while the weight resting in its area reaches a threshold and
 * turns off once the weight drops below it. Each updateWeight call clears the total and runs a
 * Box2D AABB query with this object as the callback. reportFixture adds the weight of each
 * non-static body found, and the total is then compared with the threshold. update is empty, so
 * every state change comes from updateWeight. The sprites are static and shared, and variant 1
 * selects the green set.
 */
package com.taltavik.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

import org.json.JSONException;

public class WeightSwitch extends SwitchBase implements QueryCallback
{
	private static Sprite2 baseOffImage;
	private static Sprite2 baseOnImage;
	private static Sprite2 baseOnGreenImage;
	private static Sprite2 topImage;
	private static Sprite2 topGreenImage;
	private Sprite2[] baseImages;
	private Sprite2 topImageCurrent;
	private Transform3D topPos;

	float threshold;
	Rectangle weightArea;
	float weight = 0;

	public static void releaseImages()
	{
		topGreenImage = null;
		topImage = null;
		baseOnGreenImage = null;
		baseOnImage = null;
		baseOffImage = null;
	}

	public WeightSwitch(String name, float[] pos, float[] rect, GlyphMap<String,String> parameters, AssetLoader loader) throws JSONException
	{
		super(name, pos, rect, parameters, loader);
		// All five sprites are reloaded if any of them was released.
		if(baseOffImage==null || baseOnImage==null || baseOnGreenImage==null || topImage==null || topGreenImage==null)
		{
			baseOffImage = new Sprite2("customProps/switch/weightSwitch/baseOFF.png", loader.atlas);
			baseOnImage = new Sprite2("customProps/switch/weightSwitch/baseON.png", loader.atlas);
			baseOnGreenImage = new Sprite2("customProps/switch/weightSwitch/baseON_green.png", loader.atlas);
			topImage = new Sprite2("customProps/switch/weightSwitch/top.png", loader.atlas);
			topGreenImage = new Sprite2("customProps/switch/weightSwitch/top_green.png", loader.atlas);
		}
		if(variant == 1)
		{
			baseImages = new Sprite2[]{baseOffImage, baseOnGreenImage};
			topImageCurrent = topGreenImage;
		}
		else
		{
			baseImages = new Sprite2[]{baseOffImage, baseOnImage};
			topImageCurrent = topImage;
		}
		// The threshold parameter defaults to 1. With threshold 1, one object of weight 0.6 leaves
		// the switch off, while two raise the total to 1.2 and turn it on.
		threshold = Float.parseFloat(parameters.get("threshold", "1"));

		// rect holds left, bottom, right and top relative to pos.
		left = rect[0]+pos[0];
		bottom = rect[1]+pos[1];
		right = rect[2]+pos[0];
		top = rect[3]+pos[1];

		topPos = new Transform3D(pos[0]-topImageCurrent.getWidth()/2, top-5);
		weightArea = new Rectangle(pos[0], pos[1], right-left, top-bottom);
	}

	@Override
	public void update()
	{
	}

	@Override
	public void updateWeight()
	{
		weight = 0;
		// sums the weight of everything resting in the weight area
		loader.world.QueryAABB(this, weightArea.left*0.01f, weightArea.top*0.01f, weightArea.right*0.01f, 0.01f*weightArea.bottom);
		if(weight >= threshold)
		{
			// setOn is called only when the state actually changes.
			if(!on) setOn(true);
		}
		else if(on) setOn(false);

		super.updateWeight();
	}

	@Override
	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		// The pressed state moves only the top sprite, by 5 units. The base stays 10 below topPos
		// and swaps to its on image.
		if(on)
		{
			Sprite2.draw(g, topImageCurrent, topPos.x-offset.x, topPos.y-offset.y+5);
			Sprite2.draw(g, baseImages[1], topPos.x-offset.x, topPos.y-offset.y-10);
		}
		else
		{
			Sprite2.draw(g, topImageCurrent, topPos.x-offset.x, topPos.y-offset.y);
			Sprite2.draw(g, baseImages[0], topPos.x-offset.x, topPos.y-offset.y-10);
		}
	}

	@Override
	public boolean reportFixture(Fixture fixture)
	{
		// Static bodies are skipped, so walls and floors add nothing to the total.
		if(fixture.getBody().getType()!= BodyDef.BodyType.StaticBody)
		{
			// A body with no owning entity adds its Box2D mass instead.
			Entity e = loader.game.entities.findOwnerByFixture(fixture);

			if(e !=null)
			{
				e.resetContact();
				// An owned entity counts only if it overlaps weightArea, and its weight is added
				// once per fixture the query reports.
				if(e.overlapsArea(weightArea)) weight += e.getWeight();
			}
			else weight += fixture.getBody().getMass();
		}

		// Returning true lets the query continue through every fixture.
		return true;
	}
}
