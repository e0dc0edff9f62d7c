/*
 * Holds the player motionless through the shock and then moves to the death state, either when the
 * shock animation ends or after 60 updates, whichever comes first.
 */
package com.taltavik.player;

import com.taltavik.platform.Dialogs;

/** Electrocuted, state index 15: the shock animation holds the player, then the player dies. */
public class ShockState extends PlayerState {
    public static final int SHOCK = Dialogs.getAnimationId("shock");
    private int frames;

    ShockState(Player owner) {
        super(15, owner);
        stateName = "SHOCK";
    }

    @Override
    public void update() {
        owner.body.setLinearVelocity(0, 0);
        if (++frames > 60) die();
    }

    private void die() {
        owner.playAnimation(DeathState.DIE, false, 1);
        owner.changeState(owner.deathState);
    }

    @Override
    public void onEnter(PlayerState other) {
        frames = 0;
        owner.playAnimation(SHOCK, false, 1);
    }

    @Override
    public void onAnimationEnd(int trackId) {
        if (trackId == SHOCK) die();
    }

    @Override
    protected boolean takesAction(int action) {
        return true;
    }

    @Override
    public boolean onExit(PlayerState other) {
        // Only a move to state index 10 may end the shock, and any other requested state is
        // refused.
        return other.stateIndex == 10;
    }
}
