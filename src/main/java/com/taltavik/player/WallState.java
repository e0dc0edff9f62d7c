package com.taltavik.player;

import com.taltavik.platform.Dialogs;

/**
 * Airborne against a wall, state index 14: faces the wall and slides down it slowly. A jump
 * pushes off the wall; the sideways jumps keep this facing (see Player.triggerAction).
 */
public class WallState extends PlayerState {
    public static final int WALL_SLIDE = Dialogs.getAnimationId("airSlip2");
    static final float SLIDE_SPEED = 1.0f; // m/s, the fastest fall along the wall

    WallState(Player owner) {
        super(14, owner);
        stateName = "WALL";
    }

    @Override
    public void update() {
        // y grows downward: a fall of 4 m/s is cut to 1 m/s, while upward motion is left alone.
        if (owner.bodyVelocity.y > SLIDE_SPEED) owner.body.setLinearVelocity(owner.bodyVelocity.x, SLIDE_SPEED);
    }

    @Override
    public void onEnter(PlayerState other) {
        // Faces the way the player was moving, into the wall; zero speed keeps the facing.
        if (owner.velocity.x != 0) owner.setFacing(owner.velocity.x < 0 ? -1 : 1);
        owner.playAnimation(WALL_SLIDE, true, -1);
    }

    @Override
    protected boolean takesAction(int action) {
        // Only the jump (action 1) is handled here.
        if (action != 1) return false;
        // jump away from the wall
        input.x = -owner.facingDirection;
        // Unlike the fall entered from RunState, the jump state is enabled here, so it jumps.
        owner.jumpState.enabled = true;
        owner.changeState(owner.jumpState);
        return true;
    }

    @Override
    public boolean onExit(PlayerState other) {
        // keeps sliding while still against the wall in the air; ground, a jump or death end it
        return owner.groundFixture != null || owner.wallFixture == null || other == owner.jumpState || other.stateIndex == 10;
    }
}
