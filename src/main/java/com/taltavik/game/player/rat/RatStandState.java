package com.taltavik.game.player.rat;

import com.taltavik.platform.Dialogs;
import com.taltavik.player.PlayerState;

/** The rat standing on the ground; input starts a run, a queued jump leaves the ground. */
public class RatStandState extends RatState {
	public static final int standAnim = Dialogs.stringToId("stand");

	public RatStandState(RatPlayer rat) {
		super(1, rat);
		stateName = "RatStand";
	}

	@Override
	public void update() {
		super.update();
		// Horizontal speed is zeroed on every update, so the rat never slides while standing.
		rat.body.setLinearVelocity(0, rat.body.getLinearVelocity().y);
		// A queued jump wins over running.
		if (rat.pendingAction != 0) RatInAirState.jump(rat);
		else if (Math.abs(input.x) > 0.1f) rat.changeState(rat.runState);
	}

	@Override
	public void onEnter(PlayerState other) {
		rat.playAnimation(standAnim, true, -1);
	}
}
