package com.taltavik.player;

import com.taltavik.bodies.TerrainBody;
import com.taltavik.platform.Dialogs;

/**
 * Sliding, state index 9: started from idle toward a terrain body ahead; the player slips along
 * and keeps the momentum (Player applies no drag in this state) until the surface is passed.
 */
public class SlideState extends PlayerState {
    public static final int slideAnim = Dialogs.getAnimationId("airSlip");
    static final float SPEED = 2.5f;
    public TerrainBody slideSurface;
    private int frames;

    SlideState(Player owner) {
        super(9, owner);
        stateName = "SLIDE";
    }

    @Override
    public void update() {
        // The slide speed is fixed in the facing direction; input does not steer it.
        owner.body.setLinearVelocity(SPEED * owner.facingDirection, owner.bodyVelocity.y);
        // Passed once the surface's x lies behind the player: facing 1, surface at 500, player at
        // 520 gives -20, which is below 0. A null surface ends the slide at once.
        boolean passed = slideSurface == null || (slideSurface.position.x - owner.position.x) * owner.facingDirection < 0;
        // At most 60 updates; the player then runs on or stops depending on input.
        if (++frames > 60 || passed) owner.changeState(Math.abs(input.x) > 0.1f ? owner.runState : owner.idleState);
    }

    @Override
    public void onEnter(PlayerState other) {
        frames = 0;
        owner.playAnimation(slideAnim, true, -1);
    }
}
