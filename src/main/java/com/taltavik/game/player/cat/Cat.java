/*
 * The cat pet's controller walks it toward a target and jumps it over obstacles. While a target is
 * set and the cat is not the player's active pet, each update steers it toward that target, then
 * runs the shared character update. A probe ahead of the walking cat triggers a jump. syncPosition
 * moves it between ground and air states, waiting 20 frames before treating a missing ground
 * contact as a fall.
 */
package com.taltavik.game.player.cat;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.AssetLoader;
import com.taltavik.game.player.PlayableCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.platform.Dialogs;
import com.taltavik.player.Player;

/**
 * The cat: called, it walks to its target (the player) and jumps the small obstacles its probe
 * finds in the way; controlled, it walks with the input. Skeleton player/cat.
 */
public class Cat extends PlayableCharacter {
	public CatInAirState inAirState;
	public GameObject target; // walked to while set; reached = cleared
	/**
	 * REACH is in position units: with dx 200 the cat gets inputX 1, and at dx 50 it stops and
	 * drops the target.
	 */
	static final float JUMP_SPEED = 4.5f, JUMP_FORWARD = 1.5f, REACH = 70;
	private final Vector2 probeStart = new Vector2(), probeEnd = new Vector2();

	public Cat(Player player) {
		super(player);
		name = "Cat";
		defineRoundBody("cat", 0.2f, 0.2f, 0.3f);
		initPhysics(player.assetLoader);

		loadSkeleton("player/cat", 20);

		standState = new CatStandState(this);
		runState = new CatWalkState(this);
		inAirState = new CatInAirState(this);
		activateState = new com.taltavik.game.player.ActionState(this);
		deathState.animationId = Dialogs.stringToId("die");
		changeState(inAirState);

		bounds = new Rectangle(position.x, position.y, 60, 50);
		availableEverywhere();
	}

	@Override
	public void initPhysics(AssetLoader loader) {
		buildRoundBody(loader);
	}

	@Override
	public void update() {
		// Steering is skipped while the player controls this pet, so the player's input is left
		// alone.
		if (isActive && target != null && player.activePet != this) {
			float dx = target.position.x - position.x;
			if (Math.abs(dx) > REACH) inputX = Math.signum(dx);
			else {
				inputX = 0;
				target = null;
			}
		}
		super.update();
		if (!isActive) return;
		// The cat only jumps while walking with ground contact, so it never jumps again in the
		// air.
		if (currentState == runState && groundContact != null && obstacleAhead()) jump();
		bounds.setCenter(position.x, position.y);
		left = bounds.left;
		right = bounds.right;
		top = bounds.top;
		bottom = bounds.bottom;
	}

	private boolean obstacleAhead() {
		probeStart.set(bodyPosition.x + facingDirection * 0.2f, bodyPosition.y);
		probeEnd.set(bodyPosition.x + facingDirection * 0.6f, bodyPosition.y);
		return obstacleDetector.isBlocked(probeStart, probeEnd);
	}

	/** Leaves the ground forward and up; a queued jump of 2 or 3 picks the side. */
	void jump() {
		// A queued action of 2 gives side -1 and 3 gives side 1; any other value jumps in the
		// facing direction.
		int side = pendingAction == 2 ? -1 : pendingAction == 3 ? 1 : facingDirection;
		pendingAction = 0;
		body.setLinearVelocity(side * JUMP_FORWARD, -JUMP_SPEED);
		groundContact = null;
		airFrames = 0;
		inAirState.jumpTriggered = true;
		changeState(inAirState);
	}

	@Override
	protected void syncPosition() {
		if (groundContact != null) {
			if (currentState == inAirState) changeState(Math.abs(inputX) > 0.1f ? runState : standState);
			airFrames = 0;
		} else if (++airFrames > 20 && currentState != inAirState && currentState != deathState) {
			inAirState.jumpTriggered = false;
			changeState(inAirState);
		}
	}

	@Override
	protected void comeToPlayer() {
		// An inactive cat spawns 250 units behind the player: facing 1 at x 1000 puts it at x 750.
		if (!isActive) spawnAt(player.position.x - player.facingDirection * 250, player.position.y, true);
		target = player;
	}

	@Override
	public void updateSkeleton() {
		// The skeleton is flipped on Y each time this is called.
		animation.spineActor.skeleton.setFlipY(true);
	}
}
