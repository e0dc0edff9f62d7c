package com.taltavik.gamemanager;

/**
 * A Rectangle given by its centre and size.
 */
public class BoundingBox extends Rectangle {
	public BoundingBox(float centerX, float centerY, float width, float height) {
		// The arguments are passed on unchanged.
		super(centerX, centerY, width, height);
	}
}
