package com.taltavik.gamemanager;

/**
 * A saved camera view (see CameraManager.setRect/restoreRect).
 */
public class CameraRect extends ScaledRect {
	public CameraRect(float centerX, float centerY, float width, float height) {
		super(centerX, centerY, width, height);
	}
}
