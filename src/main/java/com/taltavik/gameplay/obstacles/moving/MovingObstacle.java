/*
 * A lethal Hazard that walks its box toward the current point of its track by speed pixels each
 * update. When it is within one step it snaps onto the point and picks the next one. reset puts it
 * back at its start and first point, and contact and the die action come from Hazard.
 */
package com.taltavik.gameplay.obstacles.moving;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gameplay.obstacles.Hazard;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

import org.json.JSONException;

/**
 * A lethal obstacle (saw, crusher) moving along the MovingObstacleTrack named by "track" at
 * "speed" pixels per update; pos is where it starts.
 */
public class MovingObstacle extends Hazard
{
	static Sprite2 movingImage;
	MovingObstacleTrack track;
	float speed;
	/**
	 * nextPoint indexes x,y pairs in track.points; step is +1 or -1, the direction through a
	 * non-looping track.
	 */
	int nextPoint, step;
	float startX, startY;

	public static void initAssets()
	{
		movingImage = null;
	}

	public MovingObstacle(String name, float[] pos, float[] rect, GlyphMap<String,String> attributes, AssetLoader loader) throws JSONException
	{
		super(name, pos, rect, attributes, loader);
		if(movingImage == null) movingImage = new Sprite2("customProps/hazard/movingObstacle.png", loader.atlas);
		track = MovingObstacleTrack.get(attributes.get("track", ""));
		speed = Float.parseFloat(attributes.get("speed", "2"));
		startX = pos[0];
		startY = pos[1];
		// Sets the bounds and the walk state before the first update.
		reset();
	}

	public void reset()
	{
		position.x = startX;
		position.y = startY;
		nextPoint = 0;
		step = 1;
		updateBounds();
	}

	public void update()
	{
		// Without a track or points, the obstacle stays where it was placed.
		if(track == null || track.count() == 0) return;
		float dx = track.points[nextPoint*2]-position.x;
		float dy = track.points[nextPoint*2+1]-position.y;
		float d = (float)Math.sqrt(dx*dx+dy*dy);
		// Snapping when within speed keeps it from overshooting the point.
		if(d <= speed)
		{
			position.x += dx;
			position.y += dy;
			// Next point: wrap around on a loop, turn back at the ends otherwise.
			if(track.loop) nextPoint = (nextPoint+1)%track.count();
			else
			{
				// With 3 points, at point 2 with step 1 the sum reaches 3, so step becomes -1 and
				// the next point is 1. With one point the clamp keeps nextPoint at 0.
				if(nextPoint+step < 0 || nextPoint+step >= track.count()) step = -step;
				nextPoint = Math.max(0, Math.min(track.count()-1, nextPoint+step));
			}
		}
		else
		{
			// Moves exactly speed pixels along the unit direction (dx/d, dy/d).
			position.x += dx/d*speed;
			position.y += dy/d*speed;
		}
		updateBounds();
	}

	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
		Sprite2.draw(g, movingImage, left-offset.x, top-offset.y, 0, 0, 0, (right-left)/movingImage.getWidth(), (bottom-top)/movingImage.getHeight());
	}
}
