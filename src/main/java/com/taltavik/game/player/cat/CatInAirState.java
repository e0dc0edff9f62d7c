package com.taltavik.game.player.cat;

import com.taltavik.platform.Dialogs;
import com.taltavik.player.PlayerState;

/** The cat in the air after a jump (jumpTriggered) or a fall, until it touches ground. */
public class CatInAirState extends CatState {
	public static final int inAirAnim = Dialogs.stringToId("inAir");
	public boolean jumpTriggered;

	public CatInAirState(Cat cat) {
		// Uses the same state id, 4, as the rat's in-air state.
		super(4, cat);
		stateName = "CatInAir";
	}

	@Override
	public void update() {
		super.update();
		// Queued actions are dropped in the air, so none fires on landing.
		cat.pendingAction = 0;
	}

	@Override
	public void onEnter(PlayerState other) {
		// Lower friction in the air than the 1 used while standing.
		cat.setMoveFriction(0.2f);
		cat.playAnimation(inAirAnim, true, -1);
	}
}
