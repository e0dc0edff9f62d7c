package com.taltavik.gamemanager;

/**
 * A saved camera view (see CameraManager.setRect/restoreRect).
 */
public class CameraRect extends ScaledRect {
	public CameraRect(float x, float y, float width, float height) {
		// The arguments are passed on unchanged.
		super(x, y, width, height);
	}
}
