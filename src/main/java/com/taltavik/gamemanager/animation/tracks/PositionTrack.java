package com.taltavik.gamemanager.animation.tracks;

import com.taltavik.gamemanager.animation.Keyframe;

/** Keys of x, y (pixels). */
public class PositionTrack extends Track
{
	/**
	 * Adds nothing to AnimationTrack; the class only names the property.
	 */
	public PositionTrack(Keyframe[] keys)
	{
		super(keys);
	}
}
