/*
 * Stand state for the cat: each update restores full friction, a queued action jumps first,
 * otherwise input above 0.1 starts the walk.
 */
package com.taltavik.game.player.cat;

import com.taltavik.platform.Dialogs;
import com.taltavik.player.PlayerState;

/** The cat standing; any input of more than 0.1 starts the walk. */
public class CatStandState extends CatState {
	public static final int standAnim = Dialogs.stringToId("stand");

	public CatStandState(Cat cat) {
		super(1, cat);
		stateName = "CatStand";
	}

	@Override
	public void update() {
		super.update();
		cat.setMoveFriction(1f);
		if (cat.pendingAction != 0) cat.jump();
		else if (Math.abs(input.x) > 0.1f) cat.changeState(cat.runState);
	}

	@Override
	public void onEnter(PlayerState other) {
		cat.playAnimation(standAnim, true, -1);
	}
}
