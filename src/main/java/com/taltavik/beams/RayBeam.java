/*
 * Steers a small physics body that probes nearby surfaces with up to three short ray casts per
 * step, then either turns the body to meet a surface or records a sliding direction for pushes.
 * update runs updateBeam first. It then applies a small force along the body's local up axis. In
 * controller mode 0 it cancels gravity and copies the grabbed body's velocity; otherwise it
 * restores gravity. Every cast reports through reportRayFixture into the shared hit fields, and
 * clearHit resets them before each cast. pushBySide sets activeIndex, reruns update and then reads
 * those hit fields.
 */
package com.taltavik.beams;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;

public class RayBeam extends GameObject implements RayCastCallback {
    public Fixture	fixture;
    /**
     * Speed multiplier for pushBySide: a push direction (0,1) on side 1 gives velocity (0,2).
     */
    float 			pushScale = 2.0f;
    /**
     * Mirrors the probe shape. 1 or -1 flips the x coordinates, and 0 collapses the first and
     * third segments to zero length, so updateBeam skips those casts when side is 0.
     */
    private int		side;
    private BeamController controller;
    private Fixture lastHitFixture;
    /**
     * Tangent of the last surface hit by the second or third cast, which is the normal turned a
     * quarter turn: normal (0,1) gives (-1,0).
     */
    private Vector2 pushDirection;
    Polygon beamShape;
    /**
     * Degrees; update overwrites it each step with the body's angle after updateBeam's alignment.
     */
    float angle;

    public RayBeam(BeamController controller, Body body, Shape shape, int side) {
        // Density 0.1 on the given body; the sensor filter from LevelManager is applied right
        // after.
        Fixture fix = body.createFixture(shape, 0.1f);
        fix.setFilterData(LevelManager.filterSensor);
        fix.setRestitution(0);
        this.fixture = fix;

        this.body = body;
        this.side = side;
        this.controller = controller;
        this.pushDirection = new Vector2(1.0f, 0.0f);
        transform = new Transform3D();
        beamShape = new Polygon();
        // Three two-point segments in body units, read pairwise by updateBeam. Vertices 0-1 form a
        // sideways probe at height 0. Vertices 2-3 probe along local y from 0.04 to 0.12. Vertices
        // 4-5 cross at height 0.08 from 0.08*side to -0.08*side.
        beamShape.setVertices(new float[]{
                side * 0.08f, 0,
                side * 2 * 0.08f, 0,
                0, 0.04f,
                0, 0.12f,
                side * 2 * 0.04f, 0.08f,
                side * -2 * 0.04f, 0.08f
        });
    }

    @Override
    public void update() {
        // Runs before the force and velocity are set, so the force below uses any angle that
        // updateBeam has just set with setTransform.
        updateBeam();
        angle = body.getAngle();
        // -sin(pi - angle) equals -sin(angle), so this force of magnitude 0.1 points along the
        // body's rotated local +y axis; at angle 0 it is (0, 0.1).
        body.applyForceToCenter((float) -Math.sin(Math.PI - angle) * 0.1f, (float) Math.cos(angle) * 0.1f, true);
        angle *= 57.29578f;
        if(controller.mode == 0) {
            body.setGravityScale(0);
            // With no grabbed fixture the body is held at zero velocity.
            Vector2 p = new Vector2(0,0);
            if (controller.owner.grabbedFixture!=null) {
                p = controller.owner.grabbedFixture.getBody().getLinearVelocity();
            }
            body.setLinearVelocity(p.x,p.y);
        } else {
            body.setGravityScale(1);
        }
        // World metres to render units, 100 per metre.
        transform.x = body.getPosition().x*100.0f;
        transform.y = body.getPosition().y*100.0f;
    }

    /**
     * Normalize angle between -180 and 180
     */
    public static float normalizeAngle(float angleDegrees) {
        // Makes a single 360 correction: 200 becomes -160 and -190 becomes 170, but inputs beyond
        // ±540 stay outside ±180.
        if(angleDegrees>180) angleDegrees -= 360;
        else if(angleDegrees<-180) angleDegrees += 360;
        return angleDegrees;
    }

    private void updateBeam() {
        Vector2 position = body.getPosition();
        // The polygon copies the body's pose, so getTransformedVertices yields the segment ends in
        // world metres.
        beamShape.setPosition(position.x, position.y);
        beamShape.setRotation(body.getAngle()*57.29578f);
        float[] points = beamShape.getTransformedVertices();
        // clearHit nulls the hit and sets hitFraction to 1, so a cast that reports nothing leaves
        // hitFixture null.
        clearHit();
        // The sideways probe runs only for the side currently being pushed.
        if((side!=0) && (side==activeIndex)) {
            controller.level.world.rayCast(this, points[0], points[1], points[2], points[3]);
        }

        if(hitFixture!=null) {
            //
            // Correctly align the beam with normal on terrain
            //
            float beamAngle = -body.getAngle()*57.29578f;
            float normalizedAngle = normalizeAngle(beamAngle);
            float delta = beamAngle - normalizedAngle; // something like 0, 360, -360 etc
            // Get angle between terrain and the beam, this is interpolated based on how far target point is from beam source
            angle = 90-hitNormal.angleDeg();
            // Folds the surface direction into about -90..89. Normal (1,0) has angleDeg 0, which
            // gives 90 and folds to -90; normal (0,1) gives 0.
            if(angle>89) angle-=180;
            else if(angle<-90) angle+=180;
            angle = normalizeAngle(angle-normalizedAngle);
            // Keeps the relative turn on the beam's own side: positive for side 1, negative for
            // side -1.
            if(side==1 && angle<0) angle+=180;
            else if(side==-1 && angle>0) angle-=180;
            // Nearer hits turn more; a hit at the ray's start turns fully.
            angle *= 1-hitFraction;
            // where beam is now, finally add beam angle and delta with 360 degrees
            angle+=normalizedAngle;
            angle = normalizeAngle(angle);
            angle += Math.abs(delta);
            // Example with body angle 0, side 1 and normal (1,0): 90 folds to -90, the side rule
            // lifts it to 90, hitFraction 0.5 halves it to 45, and the body is set to -45 degrees
            // in radians.
            body.setTransform(body.getPosition(), -angle* MathUtils.degreesToRadians);
        } else {
            if(side==activeIndex) {
                // The pushed side found nothing, so the controller's active side is cleared.
                controller.activeIndex=0;
            }
            lastHitFixture = null;
            clearHit();
            // Second segment, floats 4..7: the probe along local y.
            controller.level.world.rayCast(this, points[0+4], points[1+4], points[2+4], points[3+4]);

            if(hitFixture!=null) {
                pushDirection.set(-hitNormal.y,hitNormal.x);
                lastHitFixture = hitFixture;
            } else if(side!=0){
                clearHit();
                // Third segment, floats 8..11, tried only when the second found nothing.
                controller.level.world.rayCast(this, points[0+8], points[1+8], points[2+8], points[3+8]);
                if(hitFixture!=null) {
                    pushDirection.set(-hitNormal.y,hitNormal.x);
                }
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Transform3D renderPoint) {
    }

    public void pushBySide(int side) {
        // update calls updateBeam, so the sideways cast for this side happens there before
        // hitFixture is read.
        this.activeIndex = side;
        update();
        if(hitFixture!=null) {
            // Side 1 moves along pushDirection and side -1 against it, both scaled by pushScale;
            // any other value leaves the velocity unchanged.
            if (side == 1) {
                body.setLinearVelocity(pushDirection.x * pushScale, pushDirection.y * pushScale);
            } else if(side==-1) {
                body.setLinearVelocity(-pushDirection.x * pushScale, -pushDirection.y * pushScale);
            }
        }
    }

    @Override
    public void onContact(Contact contact, Fixture fixtureA, Fixture fixtureB) {	}

    @Override
    public void expandBounds() {
        // A 30 by 30 box in render units centred on transform.
        left = transform.x-15;
        top  = transform.y-15;
        right = transform.x+15;
        bottom = transform.y+15;
    }

    // Result of the last ray cast
    public Fixture	hitFixture;
    public Vector2	hitPoint;
    public Vector2	hitNormal;
    public float	hitFraction;

    /**
     * Side this beam is being pushed on; pushBySide sets it and updateBeam compares it with side.
     */
    int activeIndex;
    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal,
                                float fraction) {
        // Return values follow Box2D's ray-cast contract. -1 skips the fixture and continues, 0
        // ends the cast, and returning the fraction clips the ray so later reports are nearer.
        // Fixtures sharing a category bit with 0x41 are skipped.
        if((fixture.getFilterData().categoryBits & 0x41)!=0) {
            return -1.0f;
        } else if(fixture.getFilterData().categoryBits==512) {
            // A fixture whose category bits equal 512 ends the cast and resets the controller's
            // requested index; it is not stored as a hit.
            controller.state.requestedIndex = 0;
            return 0;
        }
        this.hitFixture = fixture;
        // The world reuses point and normal for every fixture it reports, so copies are kept.
        this.hitPoint = point.cpy();
        this.hitNormal = normal.cpy();
        this.hitFraction = fraction;
        return fraction;
    }

    public void clearHit() {
        hitFixture = null;
        hitPoint = null;
        hitNormal = null;
        hitFraction = 1.0f;
    }
}
