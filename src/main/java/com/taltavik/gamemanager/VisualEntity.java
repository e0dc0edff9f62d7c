package com.taltavik.gamemanager;

/**
 * The drawn part of a level object (a door's or platform's view). Also named RenderedEntity; the
 * level builds them as PolygonLayer.
 */
public class VisualEntity extends GameObject {
	public boolean intersects(Rectangle r) {
		return overlaps(r);
	}

	/** Back to the position and rotation saved by initialize(). */
	public void restart() {
		// The subclass's reset runs, followed by the onReset chain of hooks.
		restoreState();
	}
}
