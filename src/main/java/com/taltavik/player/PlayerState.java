/*
 * Serves as the abstract base for the player's states. It pairs lifecycle hooks (update, onEnter,
 * an onExit that can veto, render and forwarded animation callbacks) with geometry probes that
 * subclasses call to decide what to do. The probes scale game coordinates to physics-world units
 * by 0.01 and back by 100, and they pass the state itself as the Box2D ray-cast or AABB-query
 * callback. The probes and reportRayFixture share rayBlocked: each probe clears it, runs a
 * synchronous cast and reads it right away, so probes must not overlap.
 */
package com.taltavik.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.bodies.TimedBody;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.RayCastResult;
import com.taltavik.gamemanager.CollisionPolygon;
import com.taltavik.gamemanager.LineSegment;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.InputHandler;

import java.util.Iterator;

/**
 * Base class for player states.
 *
 */
public abstract class PlayerState implements QueryCallback, RayCastCallback, InputHandler {

    /**
     * Subclasses assign these; findLedgePoint reads their corners, so all three must be non-null
     * and placed around the player before a ledge scan.
     */
    protected Rectangle frontBounds;
    protected Rectangle backBounds;
    protected Rectangle edgeBounds;

    /**
     * Used for making AABB queries
     */
    protected final Rectangle scratchBounds = new Rectangle(0, 0, 0, 0);

    /**
     * This field tells the character state of the player
     */
    public int stateIndex;

    /**
     * To check if the state is enabled or not
     */
    public boolean enabled;

    /**
     * This field represents the name of the state
     */
    public String stateName;

    /**
     * This field represents the character owning the state
     */
    Player owner;

    protected Transform3D input;
    protected boolean hitFound;

    RayCastResult rayResult;
    /**
     * Only reportRayFixture sets this. Each probe clears it before casting, because a leftover
     * true from an earlier cast would fail the next check.
     */
    protected boolean rayBlocked;

    protected PlayerState(int stateIndex, Player player) {
        this.stateIndex = stateIndex;
        owner = player;
        input = new Transform3D();
        rayResult = new RayCastResult();
    }

    /**
     * Returns the element of a closest to pt by absolute difference and keeps the first one on a
     * tie, because the comparison is strict. a must be non-empty or a[0] throws. Example: pt 12
     * and a {0, 10, 15} give distances 12, 2 and 3, so 10 is returned.
     */
    protected float nearestValue(float pt, float[] a) {
        int nearestIndex = 0;
        float nearestDist = Math.abs(a[0] - pt);
        for (int i = 1; i < a.length; i++) {
            if (Math.abs(a[i] - pt) < nearestDist) {
                nearestDist = Math.abs(a[i] - pt);
                nearestIndex = i;
            }
        }
        return a[nearestIndex];
    }

    /**
     * Returns true only when three casts leave rayBlocked false. The first is a horizontal ray at
     * the player's height out to startPoint.x + 30*facing. The other two are vertical rays along
     * the left and right edges of the rectangle built from (startPoint.x + 30*facing, startPoint.y
     * + 40, 30, 180). facing is used as a multiplier, so it is expected to be 1 or -1.
     */
    protected boolean hasLedgeAt(Transform3D startPoint, int facing) {

        // Check if space in front is clear
        LineSegment sensorLine = new LineSegment(owner.position.x, owner.position.y, startPoint.x + (30 * facing), owner.position.y);
        rayBlocked = false;
        owner.assetLoader.world.rayCast(this, sensorLine.start.x * 0.01f, sensorLine.start.y * 0.01f, sensorLine.end.x * 0.01f, sensorLine.end.y * 0.01f);
        if (rayBlocked) {
            return false;
        }

        // Check if we have a ledge by casting two vertical rays in front of player
        Rectangle playBounds = new Rectangle(startPoint.x + (30 * facing), startPoint.y + 40, 30, 180);
        hitFound = true;
        rayBlocked = false;

        owner.assetLoader.world.rayCast(this, playBounds.left * 0.01f, playBounds.top * 0.01f, playBounds.left * 0.01f, playBounds.bottom * 0.01f);
        if (rayBlocked) {
            return false;
        }
        rayBlocked = false;
        owner.assetLoader.world.rayCast(this, playBounds.right * 0.01f, playBounds.top * 0.01f, playBounds.right * 0.01f, playBounds.bottom * 0.01f);
        if (rayBlocked) {
            return false;
        }
        return hitFound;
    }

    /**
     * When groundCheckDisabled is set, the query is skipped and the ground counts as clear.
     * Otherwise a box as wide as the player, placed 10 units off startPoint.y and 20 units shorter
     * than the player, is queried in world units. The answer is whatever the query callback leaves
     * in rayBlocked.
     */
    protected boolean isGroundClear(Transform3D startPoint) {
        boolean result = true;

        if (!owner.groundCheckDisabled) {
            scratchBounds.setBounds(startPoint.x * 0.01f, (startPoint.y - 10) * 0.01f, owner.bounds.getWidth() * 0.01f, (owner.bounds.getHeight() - 20) * 0.01f);
            rayBlocked = false;
            owner.assetLoader.world.QueryAABB(this, scratchBounds.left, scratchBounds.top, scratchBounds.right, scratchBounds.bottom);

            result = !rayBlocked;
        }
        return result;
    }

    /**
     * Asks each colliding body in iteration order whether the overlap counts. The first true ends
     * the loop, so later bodies are not asked, and an empty collection gives false.
     */
    protected boolean touchesTrigger() {
        Iterator<TimedBody> it = owner.collidingBodies.iterator();
        while (it.hasNext()) {
            if (it.next().onOverlap(owner)) {
                return true;
            }
        }

        return false;
    }

    /**
     * While ledgeCheckCooldown is positive, each call only decrements it and returns null, so a
     * cooldown of 3 skips three calls and the fourth one scans. The scan goes through every
     * collision polygon. vx >= 0 tests the right side, vx <= 0 tests the left side, and vx == 0
     * tests both. near uses frontBounds; otherwise backBounds and edgeBounds are used. A later
     * matching polygon replaces res unless an early return applies, and no match gives null.
     */
    protected Transform3D findLedgePoint(float vx, boolean near) {
        if (owner.ledgeCheckCooldown > 0) {
            owner.ledgeCheckCooldown--;
        } else {
            CollisionPolygon surface;
            Transform3D res = null;
            Iterator<CollisionPolygon> surfaces = owner.assetLoader.polygons.iterator();
            while (surfaces.hasNext()) {
                surface = surfaces.next();

                if (vx >= 0) {
                    if (near) {
                        // near top
                        if (surface.contains(frontBounds.right, frontBounds.bottom) && !surface.contains(frontBounds.right, frontBounds.top)) {
                            if (res != null) {
                                // multiple surfaces - do not use hang
                                if (res.posZ == 1) {
                                    return null;
                                } // unidirectional - hang left
                                else if (vx == 0 && owner.facingDirection == -1) {
                                    return res;
                                }
                            }

                            // groundHeight holds an x: the polygon crossing of y =
                            // frontBounds.bottom that lies nearest frontBounds.right. wallHeight
                            // holds a y: the crossing of x = frontBounds.right + 30 that lies
                            // nearest frontBounds.top. res therefore holds a corner as (x, y).
                            float groundHeight = nearestValue(frontBounds.right, surface.xValuesAtY(frontBounds.bottom));
                            float wallHeight = nearestValue(frontBounds.top, surface.yValuesAtX(frontBounds.right + 30));
                            res = new Transform3D(groundHeight, wallHeight);
                        }
                    } else {
                        // far top
                        if (surface.intersects(owner.position.x + 50, owner.position.y)) {
                            return null;
                        } else if (surface.contains(backBounds.left, backBounds.bottom) && !surface.contains(backBounds.right, backBounds.bottom) && !surface.contains(backBounds.right, backBounds.top)) {
                            float groundHeight = nearestValue(backBounds.left, surface.xValuesAtY(backBounds.bottom));
                            float wallHeight = nearestValue(backBounds.top, surface.yValuesAtX(backBounds.left));

                            res = new Transform3D(groundHeight, wallHeight);
                        } else if (surface.contains(edgeBounds.right, edgeBounds.bottom) && !surface.contains(edgeBounds.left, edgeBounds.bottom) && !surface.contains(edgeBounds.left, edgeBounds.top)) {
                            float groundHeight = nearestValue(edgeBounds.right, surface.xValuesAtY(edgeBounds.bottom));
                            float wallHeight = nearestValue(edgeBounds.top, surface.yValuesAtX(edgeBounds.right));

                            res = new Transform3D(groundHeight, wallHeight);
                        }
                    }
                }

                if (vx <= 0) {
                    if (near) {
                        // near top
                        if (surface.contains(frontBounds.left, frontBounds.bottom) && !surface.contains(frontBounds.left, frontBounds.top)) {
                            if (res != null) {
                                // multiple surfaces - do not use hang
                                if (res.posZ == -1) {
                                    return null;
                                } // unidirectional - hang right
                                else if (vx == 0 && owner.facingDirection == 1) {
                                    return res;
                                }
                            }

                            float groundHeight = nearestValue(frontBounds.left, surface.xValuesAtY(frontBounds.bottom));
                            float wallHeight = nearestValue(frontBounds.top, surface.yValuesAtX(frontBounds.left - 30));
                            // The left-side near result takes a third argument of -1. The checks
                            // above for more than one surface compare res.posZ with 1 or -1.
                            res = new Transform3D(groundHeight, wallHeight, -1);
                        }
                    } else {
                        // far top
                        if (surface.intersects(owner.position.x - 50, owner.position.y)) {
                            return null;
                        } else if (surface.contains(backBounds.right, backBounds.bottom) && !surface.contains(backBounds.left, backBounds.bottom) && !surface.contains(backBounds.left, backBounds.top)) {
                            float groundHeight = nearestValue(backBounds.right, surface.xValuesAtY(backBounds.bottom));
                            float wallHeight = nearestValue(backBounds.top, surface.yValuesAtX(backBounds.right));

                            res = new Transform3D(groundHeight, wallHeight);
                        } else if (surface.contains(edgeBounds.left, edgeBounds.bottom) && !surface.contains(edgeBounds.right, edgeBounds.bottom) && !surface.contains(edgeBounds.right, edgeBounds.top)) {
                            // In this case only, a second match abandons the scan with null
                            // instead of replacing res.
                            if (res == null) {
                                float groundHeight = nearestValue(edgeBounds.left, surface.xValuesAtY(edgeBounds.bottom));
                                float wallHeight = nearestValue(edgeBounds.top, surface.yValuesAtX(edgeBounds.left));

                                res = new Transform3D(groundHeight, wallHeight);
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
            return res;
        }
        return null;
    }

    /**
     * Casts at the player's x from bounds.top to bounds.top - 50 and reports true when no blocking
     * fixture is met.
     */
    protected boolean isFloorClear() {
        rayBlocked = false;
        owner.assetLoader.world.rayCast(this, owner.position.x * 0.01f, owner.bounds.top * 0.01f, owner.position.x * 0.01f, (owner.bounds.top - 50) * 0.01f);
        return !rayBlocked;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // A false from onRayHit returns 0, which Box2D treats as the end of the cast, and
        // rayBlocked stays false.
        if (!onRayHit(fixture)) return 0;
        // A fixture blocks only when its category shares a bit with the hero mask after the bit of
        // value 4 is cleared. For a mask of 0b0111, & ~4 leaves 0b0011, so category 4 passes and
        // category 2 blocks. Returning 1 lets the ray continue unclipped past fixtures that do not
        // block.
        if ((fixture.getFilterData().categoryBits & (LevelManager.filterHero.maskBits & ~4)) != 0) {
            rayBlocked = true;
            return 0;
        }
        return 1;
    }

    /**
     * Returns the owner's own position object, not a copy.
     */
    public Transform3D getPosition() {
        return owner.position;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        return false;
    }

    /**
     * Works in owner.facingDirection. Two clearance rays from 15 to 100 units ahead, one at
     * bounds.bottom - 60 and one at bounds.top + 20, must both return fraction 1. Then a ray from
     * 15 to 50 units ahead at bounds.bottom - 20 must hit a wall, and a vertical ray 50 units
     * ahead from position.y - 10 down to that height must hit a top. The result is (wall x, top
     * y). Example: facing 1, position.x 200 and bounds.bottom 300 give a wall ray from (215, 280)
     * to (250, 280).
     */
    protected Transform3D findHangPoint() {
        Vector2 start = new Vector2(owner.position.x + (15 * owner.facingDirection), (owner.bounds.bottom - 20));
        Vector2 end = new Vector2(owner.position.x + (50 * owner.facingDirection), start.y);

        Vector2 bottom = new Vector2(start.x, owner.bounds.bottom - 60);
        Vector2 top = new Vector2(owner.position.x + (100 * owner.facingDirection), bottom.y);

        rayResult.reset();
        owner.assetLoader.world.rayCast(rayResult, bottom.x * 0.01f, bottom.y * 0.01f, top.x * 0.01f, top.y * 0.01f);
        if (rayResult.fraction != 1) {
            return null;
        }

        top.y = bottom.y = owner.bounds.top + 20;
        rayResult.reset();
        owner.assetLoader.world.rayCast(rayResult, bottom.x * 0.01f, bottom.y * 0.01f, top.x * 0.01f, top.y * 0.01f);
        if (rayResult.fraction != 1) {
            return null;
        }

        Vector2 top2 = new Vector2(end.x, owner.position.y - 10);
        Vector2 bottom2 = new Vector2(end.x, start.y);

        start.x = start.x * 0.01f;
        start.y = start.y * 0.01f;
        end.x = end.x * 0.01f;
        end.y = end.y * 0.01f;

        top2.x = top2.x * 0.01f;
        top2.y = top2.y * 0.01f;
        bottom2.x = bottom2.x * 0.01f;
        bottom2.y = bottom2.y * 0.01f;

        Vector2 startPoint;
        Vector2 endPoint;
        rayResult.reset();
        owner.assetLoader.world.rayCast(rayResult, start, end);
        if (rayResult.fraction < 1) {
            // cpy gives an independent vector, so reusing rayResult for the next cast cannot
            // change startPoint.
            startPoint = rayResult.point.cpy();
        } else {
            return null;
        }
        rayResult.reset();
        owner.assetLoader.world.rayCast(rayResult, top2, bottom2);
        if (rayResult.fraction < 1) {
            endPoint = rayResult.point.cpy();
        } else {
            return null;
        }

        // Uses the fixture from the vertical hit. For a non-static body, ledgeGrab stores that
        // body and the corner as a point in the body's local frame. For a static body, ledgeGrab
        // keeps its earlier values.
        if (rayResult.fixture != null) {
            if (rayResult.fixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
                owner.ledgeGrab.body = rayResult.fixture.getBody();
                owner.ledgeGrab.anchor = owner.ledgeGrab.body.getLocalPoint(new Vector2(startPoint.x, endPoint.y));
            }
        }

        return new Transform3D(startPoint.x * 100.0f, endPoint.y * 100.0f);
    }

    /**
     * To eliminate minute velocities
     */
    protected final Transform3D clampedVel = new Transform3D();

    /**
     * Writes into the shared clampedVel and returns it, so each call overwrites the last result. x
     * is kept. y becomes 0 when |vx| > 0.5 or |vy| < 1: (0.2, 0.7) and (0.6, 5) both give y 0,
     * while (0.2, 3) keeps y at 3.
     */
    protected Transform3D clampVelocity(float vx, float vy) {
        clampedVel.setPosition(vx, vy);

        if (Math.abs(clampedVel.x) > 0.5f || Math.abs(clampedVel.y) < 1) {
            clampedVel.y = 0;
        }

        return clampedVel;
    }

    public abstract void update();

    /** Drawn after the skeleton; most states draw nothing. */
    protected void render(PolygonSpriteBatch g, Transform3D cameraOffset) {
    }

    public abstract void onEnter(PlayerState other);

    /** Whether the state takes the move input (x, y); a pet state that does not leaves it to the player. */
    public boolean takesMoveInput(float x, float y) {
        return false;
    }

    /** True when the state takes the action itself (Player.triggerAction then only queues it). */
    protected boolean takesAction(int action) {
        return false;
    }

    /** Asked before leaving this state for other; false vetoes the change. */
    public boolean onExit(PlayerState other) {
        return true;
    }

    /** Each fixture a state's ray meets is offered here first; false ends the cast there. */
    public boolean onRayHit(Fixture fixture) {
        return true;
    }

    /** Spine callbacks forwarded by the owner; states override what they need. */
    public void onAnimationEnd(int trackId) {
    }

    /**
     * The default ignores every event, so a state that reacts to named animation events must
     * override this.
     */
    public void onEvent(int trackId, float time, String event) {
    }
}
