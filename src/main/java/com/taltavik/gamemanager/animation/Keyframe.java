package com.taltavik.gamemanager.animation;

/**
 * One key of a track: the frame (120 per second) and the pose the owner has there.
 */
public class Keyframe
{
	public int frame;
	public float x, y;
	// angle and rotation are the same value under the names the callers read.
	public float angle, rotation;

	public Keyframe(int frame, float x, float y, float angle)
	{
		this.frame = frame;
		this.x = x;
		this.y = y;
		// The two fields are set once; changing one later leaves the other as it was.
		this.angle = this.rotation = angle;
	}
}
