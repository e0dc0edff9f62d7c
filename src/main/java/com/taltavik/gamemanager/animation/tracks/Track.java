package com.taltavik.gamemanager.animation.tracks;

import com.taltavik.gamemanager.animation.Keyframe;

/**
 * Second name of AnimationTrack; every member lives in AnimationTrack.
 */
public class Track extends AnimationTrack
{
	/**
	 * Only forwards the keys to AnimationTrack.
	 */
	public Track(Keyframe[] keys)
	{
		super(keys);
	}
}
