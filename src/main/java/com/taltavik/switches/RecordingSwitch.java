/*
 * A floor switch that reacts only to Recorder objects. On contact it links the recorder to itself
 * and dispatches a single record action aimed at the contacting object. It reuses
 * InteractableSwitch's construction, then replaces the hitbox with one hung from the top of rect.
 * It also adds a static Box2D body as a solid ledge and draws its own per-instance sprite instead
 * of the static ones.
 */
package com.taltavik.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.controls.AssetLoader;
import com.taltavik.game.player.Recorder;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingSwitch extends InteractableSwitch
{
	Recorder recorder;
	public Sprite2 offImage2;
	public Sprite2 recordImage;
	public Sprite2 playImage;
	public Sprite2 currentImage;
	Transform3D imagePos;

	public RecordingSwitch(String name, float[] pos, float[] rect, GlyphMap<String,String> parameters, AssetLoader loader) throws JSONException
	{
		super(name, pos, rect, parameters, loader);

		offImage2 = new Sprite2("customProps/switch/recordingSwitch/offState.png", loader.atlas);
		recordImage = new Sprite2("customProps/switch/recordingSwitch/recordState.png", loader.atlas);
		playImage = new Sprite2("customProps/switch/recordingSwitch/playState.png", loader.atlas);
		currentImage = offImage2;

		left = pos[0]-currentImage.getWidth()/2;
		right = pos[0]+currentImage.getWidth()/2;
		// top comes from rect's top edge relative to pos, and bottom is one sprite height below
		// it.
		top = rect[3]+pos[1];
		bottom = top - currentImage.getHeight();

		//body
		PolygonShape mainshape = new PolygonShape();
		// World units are pixels × 0.01. The box is as wide as the hitbox and 0.4 m (40 units)
		// tall, centred 0.2 m above bottom so its lower edge lies on bottom.
		mainshape.setAsBox((right-left)*0.01f*0.5f, 0.2f);
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;

		bodyDef.position.set(pos[0]*0.01f, bottom*0.01f + 0.2f);

		Body body = loader.world.createBody(bodyDef);

		NamedProperties props = new NamedProperties(name);
		// The owner link lets contact code map this body back to the switch.
		props.owner = this;
		body.setUserData(props);

		Fixture mainFixture = body.createFixture(mainshape, 1);
		Filter mainFilter = new Filter();
		// Category 512 with mask 1 makes the ledge collide only with fixtures in category bit 1.
		mainFilter.categoryBits = 512;
		mainFilter.maskBits = 1;
		mainFilter.groupIndex = 0;
		mainFixture.setFilterData(mainFilter);

		imagePos = new Transform3D(left, bottom);

		try
		{
			{
				JSONObject jObject = new JSONObject("{\"record\":true}");
				// If building the action fails, the trace is printed and actions is left
				// unchanged.
				actions = new ActionInfo[][]{{new ActionInfo(0, null, this, jObject)}};
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void update()
	{
		super.update();
	}

	@Override
	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		Sprite2.draw(g, currentImage, imagePos.x-offset.x, imagePos.y-offset.y);
	}

	@Override
	public boolean overlaps(GameObject anObject)
	{
		return anObject instanceof Recorder && left < anObject.right && right > anObject.left && bottom < anObject.top && top > anObject.bottom;
	}

	@Override
	public boolean onContact(GameObject anObject)
	{
		if(anObject instanceof Recorder)
		{
			recorder = (Recorder)anObject;
			recorder.linkedSwitch = this;
		}

		// The action's target is overwritten on every contact before the action is dispatched.
		actions[0][0].target = anObject;
		EventDispatcher.dispatch(actions[0][0]);

		return true;
	}

	@Override
	public void reset()
	{
		super.reset();
		currentImage = offImage2;
	}
}
