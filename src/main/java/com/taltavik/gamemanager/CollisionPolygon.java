package com.taltavik.gamemanager;

/**
 * Outline of level geometry in pixels (y down), used for ledge detection.
 */
public class CollisionPolygon {
	/** x0, y0, x1, y1, ... */
	public float[] vertices;
	public float left, top, right, bottom;

	public CollisionPolygon(float[] vertices) {
		this.vertices = vertices;
		// An empty vertices array throws here; at least one point is needed.
		left = right = vertices[0];
		// y grows downward, so top is the smallest y.
		top = bottom = vertices[1];
		for (int i = 2; i < vertices.length; i += 2) {
			left = Math.min(left, vertices[i]);
			right = Math.max(right, vertices[i]);
			top = Math.min(top, vertices[i + 1]);
			bottom = Math.max(bottom, vertices[i + 1]);
		}
	}

	/** Point in polygon (even-odd rule). */
	public boolean contains(float x, float y) {
		boolean inside = false;
		int n = vertices.length;
		// j starts at the last vertex, so the closing edge from last to first is tested too.
		for (int i = 0, j = n - 2; i < n; j = i, i += 2) {
			float xi = vertices[i], yi = vertices[i + 1], xj = vertices[j], yj = vertices[j + 1];
			// Horizontal edges never pass the straddle test, so there is no division by zero. For
			// the square (0,0)-(10,10) at (5,5), the crossings at x=0 and x=10 give one toggle, so
			// the point is inside.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside;
		}
		return inside;
	}

	/** Point inside the polygon's bounding box. */
	public boolean intersects(float x, float y) {
		// Edges are inclusive; this tests the box only, not the polygon.
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/** The x values where the horizontal line at y crosses the edges. */
	public float[] xValuesAtY(float y) {
		return crossings(y, 1);
	}

	/** The y values where the vertical line at x crosses the edges. */
	public float[] yValuesAtX(float x) {
		return crossings(x, 0);
	}

	private float[] crossings(float at, int axis) {
		int n = vertices.length, count = 0;
		// An edge crosses the line at most once, so n/2 slots are enough.
		float[] out = new float[n / 2];
		for (int i = 0, j = n - 2; i < n; j = i, i += 2) {
			float ai = vertices[i + axis], aj = vertices[j + axis];
			// A vertex lying exactly on the line counts once, on the side that is not greater.
			if ((ai > at) != (aj > at)) {
				float bi = vertices[i + 1 - axis], bj = vertices[j + 1 - axis];
				out[count++] = bi + (bj - bi) * (at - ai) / (aj - ai);
			}
		}
		// The result is in edge order, not sorted: the square (0,0)-(10,10) at y=5 gives [0, 10].
		return java.util.Arrays.copyOf(out, count);
	}
}
