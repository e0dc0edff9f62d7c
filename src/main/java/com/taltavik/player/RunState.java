package com.taltavik.player;

import com.taltavik.platform.Dialogs;

/**
 * Moving on the ground, state index 2. The input size picks walkSlow (up to 0.3, the walk key),
 * walkFast (up to 0.6) or run; the body speed follows the input up to the 3 m/s cap of Player.
 */
public class RunState extends PlayerState {
    public static final int runAnim = Dialogs.getAnimationId("run");
    public static final int walkSlowAnim = Dialogs.getAnimationId("walkSlow");
    public static final int walkFastAnim = Dialogs.getAnimationId("walkFast");
    static final float SPEED = 3.0f;

    RunState(Player owner) {
        super(2, owner);
        stateName = "RUN";
    }

    @Override
    public void update() {
        // Crawling is checked first, before the stop and wall checks.
        if (owner.isCrawling) {
            owner.changeState(owner.crawlState);
            return;
        }
        // Input of 0.1 or less counts as no input.
        if (Math.abs(input.x) <= 0.1f) {
            owner.changeState(owner.idleState);
            return;
        }
        // Only in the air: on the ground a wall does not start the fall.
        if (owner.groundFixture == null && owner.wallFixture != null) {
            // pressed against a wall in the air: fall (the jump state slows the fall)
            owner.jumpState.enabled = false;
            owner.changeState(owner.jumpState);
            return;
        }
        playMoveAnim();
        // Speed scales with input: 0.5 gives 1.5 m/s and full input gives 3 m/s. Vertical speed is
        // kept.
        owner.body.setLinearVelocity(SPEED * input.x, owner.bodyVelocity.y);
    }

    private void playMoveAnim() {
        float speed = Math.abs(input.x);
        // Worked values: 0.25 gives walkSlow, 0.5 walkFast, 0.8 run.
        int anim = speed <= 0.3f ? walkSlowAnim : speed <= 0.6f ? walkFastAnim : runAnim;
        if (owner.animation.currentAnimation != anim) owner.playAnimation(anim, true, -1);
    }

    @Override
    public void onEnter(PlayerState other) {
        // Zero input keeps the current facing.
        if (input.x != 0) owner.setFacing(input.x < 0 ? -1 : 1);
        playMoveAnim();
    }

    @Override
    protected boolean takesAction(int action) {
        // The interact press reaches timed bodies (a box to push) as in the idle state.
        return action == 5 && touchesTrigger();
    }
}
