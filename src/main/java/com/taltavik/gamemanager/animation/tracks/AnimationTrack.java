package com.taltavik.gamemanager.animation.tracks;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.animation.Keyframe;

/**
 * Keys of one property, in frame order. Each time the timeline enters the step between two keys
 * the owner is told (onKeyframeStep) so it can set its speed for that step; past the last key it
 * gets a still step (the last key held for one frame).
 */
public class AnimationTrack
{
	public Keyframe[] keys;
	int index;

	public AnimationTrack(Keyframe[] keys)
	{
		this.keys = keys;
	}

	public void start(GameObject owner)
	{
		// With -1 the first update always reports the first step.
		index = -1;
		// keys must not be empty, or keys[0] throws.
		update(owner, keys[0].frame);
	}

	/** Returns false once the frame is past the last key. */
	public boolean update(GameObject owner, int frame)
	{
		int step = index;
		while(step+1 < keys.length && frame >= keys[step+1].frame) step++;
		if(step != index)
		{
			index = step;
			Keyframe from = keys[step];
			// The still step is one frame long and holds the last key's pose.
			Keyframe to = step+1 < keys.length ? keys[step+1] : new Keyframe(from.frame+1, from.x, from.y, from.angle);
			owner.onKeyframeStep(this, from, to);
		}
		// False from the moment the last key is entered.
		return index+1 < keys.length;
	}
}
