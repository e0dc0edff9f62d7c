package com.taltavik.player;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.bodies.TimedBody;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;

/**
 * Hanging on a ledge corner, state index 7. targetPosition is the corner (x, top y). From the
 * air or from a climb-down (fromClimb) the player hangs below the corner; up climbs onto the
 * ledge, down lets go. Reached from a ladder top (neither flag) the player climbs straight on.
 * A corner on a moving body follows anchor/anchorOffset.
 */
public class LedgeState extends PlayerState {
    public static final int hangAnim = Dialogs.getAnimationId("edgeHangIdle");
    public static final int climbAnim = Dialogs.getAnimationId("climbUpLadder");
    static final int CLIMB_FRAMES = 20;
    public Transform3D targetPosition;
    public boolean fromAir, fromClimb;
    public Body anchor;
    public Vector2 anchorOffset;
    public TimedBody ledgeBody;
    private Transform3D climbStart;
    private int climbFrame = -1;
    private boolean downReleased; // letting go needs a down press made while hanging

    LedgeState(Player owner) {
        super(7, owner);
        stateName = "LEDGE";
    }

    /** A corner can be held when it lies in the reach box and there is room to stand on it. */
    public boolean canGrab(Transform3D point, Rectangle reach) {
        return reach.contains(point.x, point.y) && isGroundClear(standPoint(point));
    }

    private Transform3D standPoint(Transform3D corner) {
        // Facing 1, corner (300, 200): stand point (325, 150), hang point (280, 245).
        return new Transform3D(corner.x + owner.facingDirection * 25, corner.y - 50);
    }

    private Transform3D hangPoint(Transform3D corner) {
        return new Transform3D(corner.x - owner.facingDirection * 20, corner.y + 45);
    }

    @Override
    public void update() {
        if (anchor != null && anchorOffset != null) {
            Vector2 p = anchor.getWorldPoint(anchorOffset);
            // Box2D coordinates times 100 give the positions used here.
            targetPosition.setPosition(p.x * 100, p.y * 100);
        }
        if (climbFrame >= 0) {
            Transform3D end = standPoint(targetPosition);
            // climbFrame 10 of 20 puts the player halfway, t = 0.5.
            float t = Math.min(1, ++climbFrame / (float) CLIMB_FRAMES);
            owner.setPosition(MathUtil.lerp(climbStart.x, end.x, t), MathUtil.lerp(climbStart.y, end.y, t));
            // Held still while moved by hand each update.
            owner.body.setLinearVelocity(0, 0);
            if (t >= 1) owner.changeState(owner.idleState);
            return;
        }
        Transform3D hang = hangPoint(targetPosition);
        // Snapped to the hang point every update, so a moving corner carries the player.
        owner.setPosition(hang.x, hang.y);
        owner.body.setLinearVelocity(0, 0);
        if (input.y >= 0) downReleased = true;
        // Up starts the climb; later updates take the branch above until it ends.
        if (input.y > 0) startClimb();
        else if (input.y < 0 && downReleased) letGo();
    }

    private void startClimb() {
        climbStart = new Transform3D(owner.position);
        climbFrame = 0;
        owner.playAnimation(climbAnim, false, 1);
    }

    private void letGo() {
        // Holds off ledge checks for 20 updates as the player drops away.
        owner.ledgeCheckCooldown = 20;
        owner.jumpState.enabled = false;
        owner.changeState(owner.jumpState);
    }

    @Override
    public void onEnter(PlayerState other) {
        Filter filter = owner.bodyFixture.getFilterData();
        // Body and head get the same empty mask, so the player passes through the ledge while
        // hanging and climbing.
        filter.maskBits = 0;
        owner.bodyFixture.setFilterData(filter);
        owner.headFixture.setFilterData(filter);
        // Gravity off; onExit sets it back to 1 and restores the hero filter.
        owner.body.setGravityScale(0);
        owner.body.setLinearVelocity(0, 0);
        climbFrame = -1;
        downReleased = false;
        if (!fromAir && !fromClimb) startClimb();
        else owner.playAnimation(hangAnim, true, -1);
    }

    @Override
    protected boolean takesAction(int action) {
        // Every action is swallowed while climbing.
        if (climbFrame >= 0) return true;
        if (action == 1) startClimb();
        else if (action == 4) letGo();
        return action <= 4;
    }

    @Override
    public boolean onExit(PlayerState other) {
        owner.bodyFixture.setFilterData(LevelManager.filterHero);
        owner.headFixture.setFilterData(LevelManager.filterHero);
        owner.body.setGravityScale(1);
        anchor = null;
        anchorOffset = null;
        ledgeBody = null;
        // Flags and anchor are cleared, so the caller sets them before each entry.
        fromAir = fromClimb = false;
        return true;
    }
}
