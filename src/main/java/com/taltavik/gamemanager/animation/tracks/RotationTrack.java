package com.taltavik.gamemanager.animation.tracks;

import com.taltavik.gamemanager.animation.Keyframe;

/** Keys of the angle (degrees). */
public class RotationTrack extends Track
{
	/**
	 * Adds nothing to AnimationTrack; the class only names the property.
	 */
	public RotationTrack(Keyframe[] keys)
	{
		super(keys);
	}
}
