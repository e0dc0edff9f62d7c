package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.platform.GameApplication;

/**
 * Static maths helpers; angles are in degrees.
 */
public class MathUtil {
	/** Angle of the line from a to b, in degrees counter-clockwise as seen on the (y-down) screen. */
	public static double angle(Transform3D a, Transform3D b) {
		// a.y - b.y turns the y-down screen into the usual y-up angle. Example: a (0,0), b
		// (10,-10) gives 45.
		return Math.toDegrees(Math.atan2(a.y - b.y, b.x - a.x));
	}

	public static double angleBetween(Transform3D a, Transform3D b) {
		return angle(a, b);
	}

	public static float distance(Transform3D a, Transform3D b) {
		return (float) Math.hypot(b.x - a.x, b.y - a.y);
	}

	public static float sin(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float cos(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	/**
	 * Order is min, max, value.
	 */
	public static float clamp(float min, float max, float value) {
		return value < min ? min : (value > max ? max : value);
	}

	public static float min(float a, float b) {
		return Math.min(a, b);
	}

	/** From a (t = 0) to b (t = 1). */
	public static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/** x of the point (x, y) turned by degrees about (cx, cy). */
	public static float rotateX(float cx, float cy, float x, float y, float degrees) {
		// On the y-down screen a positive angle turns clockwise. Example: (1,0) about (0,0) by 90
		// becomes (0,1), below the centre.
		return cx + (x - cx) * cos(degrees) - (y - cy) * sin(degrees);
	}

	public static float rotateY(float cx, float cy, float x, float y, float degrees) {
		return cy + (x - cx) * sin(degrees) + (y - cy) * cos(degrees);
	}

	/**
	 * Moves the points (offsets from an origin) so that the line through the first two passes through
	 * the origin: the foot of the origin on that line is subtracted from every point.
	 */
	public static void normalize(Transform3D[] points) {
		// The line runs from the first to the last point. An empty array throws; a single point
		// leaves everything unchanged, since len2 is then 0.
		Transform3D a = points[0], b = points[points.length - 1];
		float dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
		if (len2 == 0) return;
		// t picks the point of the line closest to the origin. Example: a (0,5), b (10,5) gives t
		// 0 and foot (0,5), so every point moves up by 5.
		float t = -(a.x * dx + a.y * dy) / len2;
		float fx = a.x + dx * t, fy = a.y + dy * t;
		for (Transform3D p : points) {
			p.x -= fx;
			p.y -= fy;
		}
	}

	/** "a,b,c" -> {a, b, c}. */
	public static float[] parseFloatArray(String text) {
		// split drops trailing empty parts, so "1,2," gives {1, 2}. An empty part inside, or empty
		// text, throws NumberFormatException.
		String[] parts = text.split(",");
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
		return values;
	}

	/** Scales v in place and returns it. */
	public static Vector2 scale(Vector2 v, float factor) {
		return v.scl(factor);
	}

	/** Adds b to a in place and returns a. */
	public static Vector2 add(Vector2 a, Vector2 b) {
		return a.add(b);
	}

	/** Runs r on the render thread: now when called there (callers may wait for it), else queued. */
	public static void postRunnable(Runnable r) {
		// Running inline keeps the order of work already on the render thread.
		if (Thread.currentThread().getId() == GameApplication.threadId) r.run();
		else Gdx.app.postRunnable(r);
	}

	public static void postToMainThread(Runnable r) {
		postRunnable(r);
	}
}
