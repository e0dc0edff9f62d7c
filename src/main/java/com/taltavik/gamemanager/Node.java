package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Root of everything placed in a level: a name and a position, updated and painted each frame.
 */
public class Node {
	public String name;
	/**
	 * GameObject.transform starts as this same object.
	 */
	public Transform3D position = new Transform3D();

	public void update() {
	}

	/** Draws in world space; cameraOffset is subtracted from world positions. */
	public void paint(PolygonSpriteBatch batch, Transform3D cameraOffset) {
	}

	/** Draws in screen space, after the world. */
	public void paintOverlay(PolygonSpriteBatch batch) {
	}

	/**
	 * GameObject chains its reset hooks from here.
	 */
	public void onReset() {
	}
}
