/*
 * Keeps the player on chainLink each frame and hands off to the jump state when the hold ends,
 * setting jumpState.enabled first to say whether leaving is a leap or a plain drop. Vertical input
 * moves one link only every CLIMB_FRAMES frames, and a climb that fails drops the player. Any exit
 * releases the link and clears chainLink, so the next attach must set it again.
 */
package com.taltavik.player;

import com.taltavik.game.entities.chain.ChainEntity;
import com.taltavik.platform.Dialogs;

/**
 * Hanging on a chain, state index 5 (Player.onBeginContact attaches). Up and down climb link by
 * link, left and right swing, a jump lets go and leaps toward the facing side.
 */
public class GrappleState extends PlayerState {
    public static final int hangAnim = Dialogs.getAnimationId("hangRopeIdle");
    public static final int climbUpAnim = Dialogs.getAnimationId("ropeClimbUp");
    public static final int climbDownAnim = Dialogs.getAnimationId("ropeClimbDown");
    public static final int swingLeftAnim = Dialogs.getAnimationId("swingLeft");
    public static final int swingRightAnim = Dialogs.getAnimationId("swingRight");
    static final int CLIMB_FRAMES = 12;
    static final float SWING_FORCE = 1.5f;
    public ChainEntity chainLink;
    private int climbTimer;

    GrappleState(Player owner) {
        super(5, owner);
        stateName = "GRAPPLE";
    }

    @Override
    public void update() {
        if (chainLink == null || !chainLink.hold()) {
            owner.jumpState.enabled = false;
            owner.changeState(owner.jumpState);
            return;
        }
        int anim = hangAnim;
        if (input.y != 0) {
            anim = input.y > 0 ? climbUpAnim : climbDownAnim;
            if (++climbTimer >= CLIMB_FRAMES) {
                climbTimer = 0;
                // Up input passes -1 to climb and down passes 1; with CLIMB_FRAMES at 12, holding
                // up steps one link every 12 frames.
                if (!chainLink.climb(input.y > 0 ? -1 : 1)) {
                    letGo(false);
                    return;
                }
            }
        } else if (input.x != 0) {
            anim = input.x < 0 ? swingLeftAnim : swingRightAnim;
            owner.setFacing(input.x < 0 ? -1 : 1);
            owner.body.applyForceToCenter(SWING_FORCE * input.x, 0, true);
        }
        // Tells the chain which way the body moves: -1, 0 or 1 from the sign of the x velocity.
        chainLink.direction = Math.signum(owner.bodyVelocity.x);
        if (owner.animation.currentAnimation != anim) owner.playAnimation(anim, true, -1);
    }

    private void letGo(boolean jump) {
        owner.jumpState.enabled = jump;
        owner.changeState(owner.jumpState);
    }

    @Override
    public void onEnter(PlayerState other) {
        climbTimer = 0;
        owner.footsteps.setSurface("chainClimb");
        owner.footsteps.current.playLand();
        owner.playAnimation(hangAnim, true, -1);
    }

    @Override
    protected boolean takesAction(int action) {
        if (action == 1) letGo(true);
        else if (action == 4) letGo(false);
        // Actions up to 4 are taken by this state and higher ones are not; 1 leaps off and 4 drops
        // off.
        return action <= 4;
    }

    @Override
    public boolean onExit(PlayerState other) {
        if (chainLink != null) chainLink.release();
        chainLink = null;
        return true;
    }
}
