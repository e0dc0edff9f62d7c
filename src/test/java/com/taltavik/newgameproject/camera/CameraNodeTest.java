/*
 * Checks that a camera node's activation bounds work whichever corner is listed first.
 */
package com.taltavik.newgameproject.camera;

import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

import org.junit.Test;

public class CameraNodeTest {
	/** A map's cameraNode entry at (100, 50), as AssetLoader builds it. */
	static CameraNode node(String bounds) {
		GlyphMap<String, String> attrs = new GlyphMap<String, String>(), cam = new GlyphMap<String, String>();
		attrs.put("bounds", bounds);
		cam.put("activateBy", "playerCollision");
		// No trigger entity is passed, only the player's position.
		return new CameraNode("Cam", new Transform3D(100, 50), attrs, cam);
	}

	@Test
	public void boundsListedLargerFirstGiveTheSameActivationArea() {
		Transform3D player = new Transform3D(150, 80);
		assertTrue(node("0,0,200,100").isTriggeredBy(null, player));
		// With the corners swapped, the player at (150, 80) still lies between both pairs, so
		// either order must trigger.
		assertTrue(node("200,100,0,0").isTriggeredBy(null, player));
	}
}
