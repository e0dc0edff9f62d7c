/*
 * Walk or run state for the rat: a queued action jumps first, small input returns to standing,
 * otherwise it sets horizontal speed and enters the climb once the probe finds a wall ahead.
 */
package com.taltavik.game.player.rat;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.platform.Dialogs;
import com.taltavik.player.PlayerState;

/** The rat walking (small input) or running; running into a wall starts a climb. */
public class RatRunState extends RatState {
	public static final int walkAnim = Dialogs.stringToId("walk");
	public static final int runAnim = Dialogs.stringToId("run");
	static final float SPEED = 2.5f;
	private final Vector2 probeStart = new Vector2(), probeEnd = new Vector2();

	public RatRunState(RatPlayer rat) {
		super(2, rat);
		stateName = "RatRun";
	}

	@Override
	public void update() {
		super.update();
		if (rat.pendingAction != 0) {
			RatInAirState.jump(rat);
			return;
		}
		if (Math.abs(input.x) <= 0.1f) {
			rat.changeState(rat.standState);
			return;
		}
		// Input 0.3 picks the walk animation and 0.8 picks the run; the animation only restarts
		// when it changes.
		int anim = Math.abs(input.x) <= 0.5f ? walkAnim : runAnim;
		if (rat.animation.currentAnimation != anim) rat.playAnimation(anim, true, -1);
		// Horizontal speed scales with input, so input 0.8 gives 2.0 while vertical speed is kept.
		rat.body.setLinearVelocity(SPEED * input.x, rat.body.getLinearVelocity().y);
		// The wall check comes after the velocity is set, so a climb starts on the same update.
		if (wallAhead(rat)) rat.changeState(rat.climbState);
	}

	/** A wall just ahead of the rat at body height (metres). */
	boolean wallAhead(RatPlayer rat) {
		probeStart.set(rat.bodyPosition.x, rat.bodyPosition.y);
		// The probe reaches 0.3 in the facing direction; RatClimbState reuses it to notice the
		// wall top.
		probeEnd.set(rat.bodyPosition.x + rat.facingDirection * 0.3f, rat.bodyPosition.y);
		return rat.obstacleDetector.isBlocked(probeStart, probeEnd);
	}

	@Override
	public void onEnter(PlayerState other) {
		rat.playAnimation(Math.abs(input.x) <= 0.5f ? walkAnim : runAnim, true, -1);
	}
}
