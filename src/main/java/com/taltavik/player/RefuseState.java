package com.taltavik.player;

import com.taltavik.platform.Dialogs;

/** Refusing, state index 12: a hand gesture when an action is not allowed, then idle again. */
public class RefuseState extends PlayerState {
    public static final int REFUSE = Dialogs.getAnimationId("handGesture");

    RefuseState(Player owner) {
        super(12, owner);
        stateName = "REFUSE";
    }

    @Override
    public void update() {
        // Only horizontal motion is stopped; the kept vertical speed lets the player still fall.
        owner.body.setLinearVelocity(0, owner.bodyVelocity.y);
    }

    @Override
    public void onEnter(PlayerState other) {
        // Played once; onAnimationEnd sends the player back to idle.
        owner.playAnimation(REFUSE, false, 1);
    }

    @Override
    public void onAnimationEnd(int trackId) {
        if (trackId == REFUSE) owner.changeState(owner.idleState);
    }

    @Override
    protected boolean takesAction(int action) {
        // Every action counts as taken during the gesture.
        return true;
    }
}
