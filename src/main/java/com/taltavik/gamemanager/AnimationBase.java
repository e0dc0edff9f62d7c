/*
 * Adds no behaviour: both constructors forward straight to AnimationOwner.
 */
package com.taltavik.gamemanager;

/**
 * Second name of AnimationOwner.
 */
public class AnimationBase extends AnimationOwner {
	public AnimationBase() {
	}

	public AnimationBase(GameObject owner, com.taltavik.platform.SpineActor spineActor) {
		super(owner, spineActor);
	}
}
