package com.taltavik.game.player.rat;

import com.taltavik.platform.Dialogs;
import com.taltavik.player.PlayerState;

/** The rat in the air: a jump (jumpTriggered) or a fall; it steers a little and lands on ground contact. */
public class RatInAirState extends RatState {
	public static final int inAirAnim = Dialogs.stringToId("inAir");
	public static final int jumpAnim = Dialogs.stringToId("jump_inAir");
	public static final int landAnim = Dialogs.stringToId("land");
	static final float JUMP_SPEED = 4.5f, AIR_SPEED = 2.0f;
	public boolean jumpTriggered;

	public RatInAirState(RatPlayer rat) {
		super(4, rat);
		stateName = "RatInAir";
	}

	/** Leaves the ground with the queued jump (1 up, 2 left, 3 right). */
	static void jump(RatPlayer rat) {
		// The action is read before it is cleared.
		int action = rat.pendingAction;
		rat.pendingAction = 0;
		// Action 2 jumps left and 3 jumps right; any other action keeps the horizontal speed.
		float vx = action == 2 ? -AIR_SPEED : action == 3 ? AIR_SPEED : rat.body.getLinearVelocity().x;
		// A negative y velocity is up.
		rat.body.setLinearVelocity(vx, -JUMP_SPEED);
		// Set before changeState, because onEnter reads it to pick the animation.
		rat.inAirState.jumpTriggered = true;
		rat.groundContact = null;
		rat.changeState(rat.inAirState);
	}

	@Override
	public void update() {
		super.update();
		// Queued actions are dropped in the air.
		rat.pendingAction = 0;
		// Inside the 0.1 dead zone it keeps its momentum; otherwise it steers at up to 2.0.
		if (Math.abs(input.x) > 0.1f) rat.body.setLinearVelocity(AIR_SPEED * input.x, rat.body.getLinearVelocity().y);
	}

	@Override
	public void onEnter(PlayerState other) {
		rat.playAnimation(jumpTriggered ? jumpAnim : inAirAnim, true, -1);
	}

	@Override
	public boolean onExit(PlayerState other) {
		// The land animation plays once, only when landing into stand or run.
		if (other == rat.standState || other == rat.runState) rat.playAnimation(landAnim, false, 1);
		return true;
	}
}
