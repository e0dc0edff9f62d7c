/*
 * Keeps the player gripping a dynamic box, and each update drives the player and the box at the
 * same horizontal speed from the sign of the input. Push or pull animations are picked by
 * comparing that sign with the facing set on entry. onEnter turns the player toward the box, so
 * pulling means moving away from it, and onExit clears the box reference.
 */
package com.taltavik.player;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.taltavik.bodies.TimedBody;
import com.taltavik.platform.Dialogs;

/**
 * Holding a box, state index 6, entered when the interact press reaches a timed body that
 * queues this state (TerrainBody.onOverlap sets source). Moving toward the box pushes it, moving
 * away pulls it; releasing the interact key lets go.
 */
public class PushState extends PlayerState {
    public static final int PUSH_START = Dialogs.getAnimationId("pushIdle");
    public static final int PUSH = Dialogs.getAnimationId("pushBox");
    public static final int PULL = Dialogs.getAnimationId("pullBox");
    public static final int PUSH_END = Dialogs.getAnimationId("pullIdle");
    static final float SPEED = 1.2f;
    public TimedBody source;
    private boolean pulling;

    PushState(Player owner) {
        super(6, owner);
        stateName = "PUSH";
    }

    @Override
    public void update() {
        Body box = source == null ? null : source.body;
        // Lets go when the box is gone or not dynamic, when it is more than 150 units away
        // horizontally (box x is scaled by 100 to match the player position), or when the player
        // has left the ground.
        if (box == null || box.getType() != BodyDef.BodyType.DynamicBody || Math.abs(box.getPosition().x * 100 - owner.position.x) > 150 || owner.groundFixture == null) {
            owner.changeState(owner.idleState);
            return;
        }
        // Input within 0.1 of zero counts as standing still, and pulling keeps its last value so
        // the resting pose matches the last move.
        float dir = Math.abs(input.x) > 0.1f ? Math.signum(input.x) : 0;
        int anim;
        if (dir == 0) {
            anim = pulling ? PUSH_END : PUSH_START;
        } else {
            pulling = dir != owner.facingDirection;
            anim = pulling ? PULL : PUSH;
        }
        if (owner.animation.currentAnimation != anim) owner.playAnimation(anim, true, -1);
        owner.body.setLinearVelocity(SPEED * dir, owner.bodyVelocity.y);
        box.setAwake(true);
        box.setLinearVelocity(SPEED * dir, box.getLinearVelocity().y);
    }

    @Override
    public void onEnter(PlayerState other) {
        pulling = false;
        if (source != null && source.body != null) owner.setFacing(source.body.getPosition().x * 100 < owner.position.x ? -1 : 1);
        owner.playAnimation(PUSH_START, true, -1);
    }

    @Override
    protected boolean takesAction(int action) {
        if (action == 6) owner.changeState(owner.idleState);
        return action != 4; // no jumping while holding the box
    }

    @Override
    public boolean onExit(PlayerState other) {
        source = null;
        return true;
    }
}
