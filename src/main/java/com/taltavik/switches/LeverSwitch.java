/*
 * A lever whose handle rotates between an off angle and an on angle before the switch state
 * changes. Contact with an object of type 1 hands the lever to that player's lever state. setState
 * then starts a swing of about 40 updates, and update commits the state through setOn only when
 * the swing ends. The base and handle sprites are static, shared across instances, and loaded once
 * from the atlas.
 */
package com.taltavik.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.player.Player;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

import org.json.JSONException;

public class LeverSwitch extends SwitchBase
{
	static Sprite2 leverBaseImage;
	static Sprite2 leverHandleImage;

	public boolean switching;
	/**
	 * These draw positions are recomputed each update from position and top.
	 */
	Transform3D handlePos, basePos;

	float fromAngle;
	float toAngle;
	float animProgress;
	float offAngle;
	float onAngle;

	public static void releaseImages()
	{
		leverBaseImage = null;
		leverHandleImage = null;
	}

	public LeverSwitch(String name, float[] pos, float[] rect, GlyphMap<String,String> parameters, AssetLoader loader) throws JSONException
	{
		super(name, pos, rect, parameters, loader);

		if(leverBaseImage == null)
		{
			leverBaseImage  = new Sprite2("customProps/switch/lever/base.png", loader.atlas);
			leverHandleImage  = new Sprite2("customProps/switch/lever/handle.png", loader.atlas);
		}

		handlePos = new Transform3D(position.x-leverHandleImage.getWidth()/2, top - leverHandleImage.getHeight() - 5);
		basePos = new Transform3D(position.x - leverBaseImage.getWidth()/2, top - leverBaseImage.getHeight());

		// Variant 1 swings from 0 to -90 degrees and variant 2 from 30 to -30. Any other variant
		// leaves both angles at 0, so the handle does not move.
		switch(variant)
		{
			case 1:
				offAngle = 0;
				onAngle = -90;
				break;
			case 2:
				offAngle = 30;
				onAngle = -30;
				break;
		}

		// The handle starts at the angle of its state.
		currentAngle = on ? onAngle : offAngle;

		// A value of 1 means idle; setState sets it to 0 to start the swing.
		animProgress = 1;

		this.setup();
	}

	@Override
	public void update()
	{
		super.update();

		if(animProgress<1)
		{
			currentAngle = MathUtil.lerp(fromAngle, toAngle, animProgress);

			// Adding 0.025 per update takes about 40 updates. Reaching 1 flips on to the target
			// state.
			animProgress += 0.025f;
			if(animProgress >= 1)
			{
				setOn(!on);
				animProgress = 1;
			}
		}

		handlePos.setPosition(position.x-leverHandleImage.getWidth()/2, top - leverHandleImage.getHeight() - 5);
		basePos.setPosition(position.x - leverBaseImage.getWidth()/2, top - leverBaseImage.getHeight());
	}

	@Override
	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		super.render(g, offset);

		// The handle rotates about its bottom centre and is drawn before the base, so the base
		// covers the pivot.
		Sprite2.draw(g, leverHandleImage, handlePos.x-offset.x, handlePos.y-offset.y, leverHandleImage.getWidth()/2, leverHandleImage.getHeight(), currentAngle, 1, 1);
		Sprite2.draw(g, leverBaseImage, basePos.x-offset.x, basePos.y-offset.y);
	}

	@Override
	public boolean overlaps(GameObject anObject)
	{
		return left < anObject.right && right > anObject.left && bottom < anObject.top && top > anObject.bottom && !(variant == 1 && lockCount != 0);
	}

	@Override
	public boolean onContact(GameObject anObject)
	{
		if(anObject.type == 1)
		{
			Player player = (Player)anObject;
			player.leverState.lever = this;
			player.setPendingState(player.leverState);
		}

		return true;
	}

	public void setState(boolean shouldSwitchOn)
	{
		// The call is ignored when the lever is already in the requested state, or when it is a
		// locked variant 1 lever. A call during a swing restarts it from progress 0 in the new
		// direction.
		if (on!=shouldSwitchOn)
		{
			if (!(variant == 1 && lockCount > 0))
			{
				switching = shouldSwitchOn;
				animProgress = 0;

				if(shouldSwitchOn)
				{
					fromAngle = offAngle;
					toAngle = onAngle;
				}
				else
				{
					fromAngle = onAngle;
					toAngle = offAngle;
				}
			}
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		// Also clears the switching direction flag.
		switching = false;
	}
}
