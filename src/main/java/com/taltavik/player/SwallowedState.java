package com.taltavik.player;

import com.taltavik.platform.Dialogs;

/**
 * Swallowed, state index 16: the skeleton is hidden (Player.drawPlayer) and the body is held
 * still without gravity until a map event moves the player on.
 */
public class SwallowedState extends PlayerState {
    public static final int SWALLOWED = Dialogs.getAnimationId("swallowed");

    SwallowedState(Player owner) {
        super(16, owner);
        stateName = "SWALLOWED";
    }

    @Override
    public void update() {
        // Zeroing velocity each update holds the body where it was swallowed.
        owner.body.setLinearVelocity(0, 0);
    }

    @Override
    public void onEnter(PlayerState other) {
        // Gravity is off so the body does not drift while hidden.
        owner.body.setGravityScale(0);
        owner.playAnimation(SWALLOWED, true, -1);
    }

    @Override
    protected boolean takesAction(int action) {
        // Every action counts as taken while swallowed.
        return true;
    }

    @Override
    public boolean onExit(PlayerState other) {
        // Gravity is restored to 1 on every exit, not to the scale it had before.
        owner.body.setGravityScale(1);
        return true;
    }
}
