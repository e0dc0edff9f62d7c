package com.taltavik.gameplay.obstacles.moving;

import com.taltavik.platform.GlyphMap;

/**
 * A named path for moving obstacles: points {x0,y0, x1,y1, ...} in pixels, travelled in a loop
 * (back to the first point) or back and forth.
 */
public class MovingObstacleTrack
{
	/**
	 * Tracks by name; init() empties it.
	 */
	static GlyphMap<String, MovingObstacleTrack> tracks = new GlyphMap<String, MovingObstacleTrack>();

	public String name;
	public float[] points;
	public boolean loop;

	/** Forgets the tracks of earlier maps. */
	public static void init()
	{
		tracks.clear();
	}

	public static MovingObstacleTrack get(String name)
	{
		return tracks.get(name);
	}

	public MovingObstacleTrack(String name, float[] points, boolean loop)
	{
		this.name = name;
		this.points = points;
		this.loop = loop;
		// A later track with the same name replaces this one for get().
		tracks.put(name, this);
	}

	public int count()
	{
		// Two floats per point, so {0,0, 10,0, 10,5} gives 3.
		return points.length/2;
	}
}
