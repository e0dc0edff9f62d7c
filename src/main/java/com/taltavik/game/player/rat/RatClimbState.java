package com.taltavik.game.player.rat;

import com.taltavik.platform.Dialogs;
import com.taltavik.player.PlayerState;

/**
 * The rat climbing the wall in front of it, without gravity: input toward the wall or up climbs,
 * down climbs down, away lets go. Past the wall top it steps onto the top.
 */
public class RatClimbState extends RatState {
	public static final int climbAnim = Dialogs.stringToId("climbStand2");
	public static final int climbUpAnim = Dialogs.stringToId("standToClimbUp");
	public static final int climbDownAnim = Dialogs.stringToId("standToClimbDown");
	static final float CLIMB_SPEED = 1.5f;
	private int wallSide;

	public RatClimbState(RatPlayer rat) {
		super(8, rat);
		stateName = "RatClimb";
	}

	@Override
	public void update() {
		super.update();
		// Any queued action, or input of more than 0.1 away from the wall, lets go and pushes it
		// away from the wall.
		if (rat.pendingAction != 0 || input.x * wallSide < -0.1f) {
			rat.pendingAction = 0;
			letGo(-wallSide * CLIMB_SPEED);
			return;
		}
		// The run state's probe is reused; nothing ahead means it is past the wall top.
		if (!((RatRunState) rat.runState).wallAhead(rat)) {
			// over the top: step onto it
			rat.body.setLinearVelocity(wallSide * CLIMB_SPEED, -CLIMB_SPEED);
			// letGo keeps this upward y and sets the same speed toward the wall.
			letGo(wallSide * CLIMB_SPEED);
			return;
		}
		// Input down climbs down; input up, or toward the wall, climbs up.
		float vy = input.y < -0.1f ? CLIMB_SPEED : (input.y > 0.1f || input.x * wallSide > 0.1f) ? -CLIMB_SPEED : 0;
		int anim = vy < 0 ? climbUpAnim : vy > 0 ? climbDownAnim : climbAnim;
		if (rat.animation.currentAnimation != anim) rat.playAnimation(anim, true, -1);
		// The small push into the wall keeps it against the wall.
		rat.body.setLinearVelocity(wallSide * 0.2f, vy);
		// Climbing down onto the ground ends the climb.
		if (vy > 0 && rat.groundContact != null) rat.changeState(rat.standState);
	}

	private void letGo(float vx) {
		rat.body.setLinearVelocity(vx, rat.body.getLinearVelocity().y);
		rat.inAirState.jumpTriggered = false;
		rat.changeState(rat.inAirState);
	}

	@Override
	public void onEnter(PlayerState other) {
		// The wall side is fixed for the whole climb.
		wallSide = rat.facingDirection;
		// Gravity is off while climbing; onExit turns it back on.
		rat.body.setGravityScale(0);
		// It is lifted 3 units and loses ground contact, so the climb-down check does not stand it
		// straight back.
		rat.setPosition(rat.position.x, rat.position.y - 3);
		rat.groundContact = null;
		rat.playAnimation(climbUpAnim, true, -1);
	}

	@Override
	public boolean onExit(PlayerState other) {
		rat.body.setGravityScale(1);
		return true;
	}
}
