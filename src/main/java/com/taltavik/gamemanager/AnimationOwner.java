package com.taltavik.gamemanager;

import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.platform.SpineActor;

/**
 * Drives an owner's Spine actor (also named AnimationBase): plays animations by id and keeps the
 * skeleton at the owner's position, one step per update().
 */
public class AnimationOwner {
	public GameObject owner;
	public SpineActor spineActor;
	public Skeleton skeleton;
	public AnimationStateData animationData;
	/**
	 * -1 means nothing has played yet, so the first play always starts.
	 */
	public int currentAnimation = -1;
	public int loopCount;

	/**
	 * All fields stay null until they are assigned.
	 */
	public AnimationOwner() {
	}

	public AnimationOwner(GameObject owner, SpineActor spineActor) {
		this.owner = owner;
		this.spineActor = spineActor;
		skeleton = spineActor.skeleton;
		animationData = spineActor.state.getData();
	}

	/** loopCount -1: for ever; the same animation restarts only when loop is set. */
	public void playAnimation(int id, boolean loop, int loopCount) {
		// With loop false, playing the current id again does not restart it.
		if (currentAnimation != id || loop) spineActor.setAnimation(id, loopCount);
		currentAnimation = id;
		this.loopCount = loopCount;
	}

	public void syncWithOwner() {
		// Position and rotation are set before the step, so the skeleton draws at the owner's
		// current place.
		spineActor.skeleton.setPosition(owner.position.x, owner.position.y);
		spineActor.skeleton.getRootBone().setRotation(owner.rotation);
		spineActor.update();
	}

	public void update() {
		syncWithOwner();
	}
}
