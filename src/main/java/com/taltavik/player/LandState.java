/*
 * Plays LAND once on entry and goes to idle when it ends, unless horizontal input beyond 0.1
 * either way sends the player running first.
 */
package com.taltavik.player;

import com.taltavik.platform.Dialogs;

/** Landing, state index 3: plays the land animation once, then stands or runs on. */
public class LandState extends PlayerState {
    public static final int LAND = Dialogs.getAnimationId("land");

    LandState(Player owner) {
        super(3, owner);
        stateName = "LAND";
    }

    @Override
    public void update() {
        if (Math.abs(input.x) > 0.1f) owner.changeState(owner.runState);
    }

    @Override
    public void onEnter(PlayerState other) {
        owner.playAnimation(LAND, false, 1);
    }

    @Override
    public void onAnimationEnd(int trackId) {
        // The end of any other animation is ignored here.
        if (trackId == LAND) owner.changeState(owner.idleState);
    }
}
