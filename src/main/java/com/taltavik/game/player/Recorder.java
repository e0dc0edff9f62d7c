package com.taltavik.game.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.RecordingSwitch;

/**
 * A recording drone. Idle it keeps to the object it is given ("source", default the Player): its
 * position is the source's position, its box position + rect.
 * Touching a RecordingSwitch sends it {"record":true}: it starts recording the source's path; the
 * next {"record":true} (or "maxTime" ms, default 10000) ends the recording, and from then on it
 * plays the path back by itself, over and over, touching switches on the way like the source did.
 * Its box is position + rect {left, top, right, bottom}.
 */
public class Recorder extends GameObject
{
	static final int IDLE = 0, RECORDING = 1, PLAYING = 2;
	static Sprite2 image;

	public RecordingSwitch linkedSwitch;
	public int state;
	GameObject source;
	String sourceName;
	AssetLoader loader;
	float[] rect;
	float[] path;
	int length, frame;
	float startX, startY;

	public Recorder(String name, float[] pos, float[] rect, GlyphMap<String,String> attributes, AssetLoader loader)
	{
		this.name = name;
		this.loader = loader;
		this.rect = rect;
		sourceName = attributes.get("source", "Player");
		// One x,y pair per update, taking each update as 16.666 ms: the default 10000 ms gives 600
		// samples, so 1200 floats.
		path = new float[2*(int)(Float.parseFloat(attributes.get("maxTime", "10000"))/16.666f)];
		// The start point is kept so reset() can put the drone back there.
		position = new Transform3D(startX = pos[0], startY = pos[1]);
		// The sprite is static, so it is loaded once and shared by every Recorder.
		if(image == null) image = new Sprite2("customProps/recorder/recorder.png", loader.atlas);
		updateBounds();
	}

	public boolean handleAction(ActionInfo info)
	{
		if(info.params != null && info.params.optBoolean("record"))
		{
			// A record message while playing does nothing; only reset() brings it back to IDLE.
			if(state == IDLE)
			{
				state = RECORDING;
				length = 0;
				// With no linked switch, or a switch image that is null, the switch keeps its
				// current image.
				setImage(linkedSwitch == null ? null : linkedSwitch.recordImage);
			}
			else if(state == RECORDING) play();
		}
		// Every action counts as handled, including ones without "record".
		return true;
	}

	void play()
	{
		state = PLAYING;
		frame = 0;
		setImage(linkedSwitch == null ? null : linkedSwitch.playImage);
	}

	void setImage(Sprite2 s)
	{
		if(s != null) linkedSwitch.currentImage = s;
	}

	public void update()
	{
		// The lookup is retried on every update until an object with that name exists.
		if(source == null) source = loader.findByName(sourceName);
		if(state == PLAYING)
		{
			// When nothing was recorded, the drone stays where it is.
			if(length > 0)
			{
				position.x = path[frame*2];
				position.y = path[frame*2+1];
				// Wraps to the first sample, so the path loops for ever.
				frame = (frame+1)%length;
			}
		}
		else if(source != null)
		{
			position.x = source.position.x;
			position.y = source.position.y;
			if(state == RECORDING)
			{
				path[length*2] = position.x;
				path[length*2+1] = position.y;
				// A full buffer ends the recording just as a second record message would.
				if(++length*2 >= path.length) play();
			}
		}
		updateBounds();
	}

	public void updateBounds()
	{
		left = position.x+rect[0];
		top = position.y+rect[1];
		right = position.x+rect[2];
		bottom = position.y+rect[3];
	}

	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		// The sprite is centred on the box, so it does not depend on where rect sits.
		Sprite2.draw(g, image, (left+right-image.getWidth())/2-offset.x, (top+bottom-image.getHeight())/2-offset.y);
	}

	public void reset()
	{
		state = IDLE;
		length = 0;
		position.x = startX;
		position.y = startY;
		updateBounds();
		if(linkedSwitch != null) linkedSwitch.reset();
	}
}
