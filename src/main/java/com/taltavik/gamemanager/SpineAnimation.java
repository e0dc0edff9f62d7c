package com.taltavik.gamemanager;

import com.taltavik.platform.SpineActor;

/**
 * The player's animation controller. The screen is y-down, so the skeleton is flipped vertically.
 */
public class SpineAnimation extends AnimationOwner {
	public SpineAnimation(GameObject owner, SpineActor spineActor) {
		super(owner, spineActor);
		// Without the flip the skeleton would draw upside down under the y-down camera.
		skeleton.setFlipY(true);
	}
}
