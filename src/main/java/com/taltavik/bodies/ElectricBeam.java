/*
 * Places a shocking beam between two endpoints that can blink on and off by timers, move, spin and
 * be switched by events. The constructor turns the endpoints into a 20-unit-wide rectangle
 * (beamPolygon) and a matching textured quad (beamMesh), both turned by rotation. On each update
 * the polygon is moved and turned, the timers count down and a random texture frame is picked.
 * While the beam is on, update also ray casts along its two long edges and dispatches shockAction
 * at the first owner found that is not beam-immune. setOn keeps the looping sound in step with
 * isOn, and render draws the quad and an electrode at each end.
 */
package com.taltavik.bodies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.controls.AssetLoader;
import com.taltavik.controls.Movable;
import com.taltavik.controls.RayCastResult;
import com.taltavik.controls.SoundEmitter;
import com.taltavik.beams.BeamImmuneObject;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.EventDispatcher;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.PolygonMesh;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Sprite2;

import java.util.Random;

import org.json.JSONObject;

public class ElectricBeam extends Entity implements Movable {
    /**
     * Shared by all instances; the first construction loads it. loadAssets also nulls both
     * textures so the constructor reloads them.
     */
    private static Sound shockSound;
    static Sprite2 beamTexture;
    static Sprite2 electrodeTexture;
    float spin;
    boolean initialOn;
    boolean isOn;
    AssetLoader level;
    /**
     * Distances from the origin to each endpoint after MathUtil.normalize; the beam runs from
     * -startOffset to +endOffset along local y.
     */
    float startOffset;
    float endOffset;
    ActionInfo shockAction;
    RayCastResult rayResult;
    Polygon beamPolygon;
    /**
     * Half the beam's width in render units, so the polygon and mesh are 20 wide.
     */
    public static int halfWidth = 10;
    PolygonMesh beamMesh;
    /**
     * U width of one of the seven animation frames laid side by side in the texture.
     */
    float uvStep;
    float uvHeight;
    /**
     * Countdowns reduced by 17 every update. A duration of -1 (the default) or 0 never starts a
     * countdown, so the beam stays in whatever state it has.
     */
    private int onDuration;
    private int onTimer;
    private int offDuration;
    private int offTimer;
    SoundEmitter soundEmitter;
    float beamLength;
    Random random;
    float electrodeRadius;

    public static void loadAssets() {
        shockSound = Sound.load(1.0f, "audio/sound/electricBeam").prepare();
        beamTexture = null;
        electrodeTexture = null;
    }

    public ElectricBeam(String name, Transform3D transform, Transform3D endpointA, Transform3D endpointB, GlyphMap<String, String> properties, AssetLoader level) {
        type = 15;
        this.name = name;
        this.position = this.transform = transform;
        if (shockSound == null) loadAssets();
        if (beamTexture == null) {
            beamTexture = new Sprite2("customProps/electricBeam/texture.tex");
            beamTexture.setTiling(1, 1);
            electrodeTexture = new Sprite2("customProps/electricBeam/electrode.png", level.filter);
        }
        electrodeRadius = electrodeTexture.getHeight() / 2;
        beamLength = MathUtil.distance(endpointA, endpointB);
        // The bounds span both endpoints offset by transform; a boundingBox property replaces them
        // further down.
        left = Math.min(endpointA.x + transform.x, endpointB.x + transform.x);
        top = Math.min(endpointA.y + transform.y, endpointB.y + transform.y);
        right = Math.max(endpointA.x + transform.x, endpointB.x + transform.x);
        bottom = Math.max(endpointA.y + transform.y, endpointB.y + transform.y);
        // Beam axis turned 90 from the endpoint direction; the polygon and mesh use its negative.
        rotation = (float) MathUtil.angleBetween(endpointA, endpointB) + 90;
        MathUtil.normalize(new Transform3D[]{endpointA, endpointB});
        startOffset = MathUtil.distance(new Transform3D(0, 0), endpointA);
        endOffset = MathUtil.distance(new Transform3D(0, 0), endpointB);
        // Corners in local units, read pairwise later: 0 (+w, end), 1 (-w, end), 2 (+w, -start), 3
        // (-w, -start).
        float[] points = new float[]{
                halfWidth, endOffset,
                -halfWidth, endOffset,
                halfWidth, -startOffset,
                -halfWidth, -startOffset
        };
        beamPolygon = new Polygon(points);
        beamPolygon.setPosition(transform.x, transform.y);
        beamPolygon.setRotation(-rotation);
        // If building the action throws, the trace is printed and shockAction stays null.
        try {
            JSONObject params = new JSONObject("{\"Player\":\"shock\"}");
            shockAction = new ActionInfo(0, level.findEntity("Player"), this, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Example: onTime 1000 switches the beam off on the 59th update (1000 - 59*17 = -3), then
        // reloads the timer.
        onDuration = Integer.parseInt(properties.getOrDefault("onTime", "-1"));
        onTimer = onDuration;
        offDuration = Integer.parseInt(properties.getOrDefault("offTime", "-1"));
        offTimer = offDuration;
        this.level = level;
        // Five floats per vertex: x, y, packed white colour, then u and v, which update fills.
        // Vertices go round the rectangle (+w end, +w start, -w start, -w end), and indices 0,1,2
        // and 0,2,3 split it into two triangles.
        beamMesh = new PolygonMesh(new float[]{
                points[0], points[1], Color.toFloatBits(255, 255, 255, 255), 0, 0,
                points[4], points[5], Color.toFloatBits(255, 255, 255, 255), 0, 0,
                points[6], points[7], Color.toFloatBits(255, 255, 255, 255), 0, 0,
                points[2], points[3], Color.toFloatBits(255, 255, 255, 255), 0, 0
        }, new short[]{
                0, 1, 2, 0, 2, 3
        }, beamTexture);
        random = new Random();
        uvStep = 1.0f / 7.0f;
        // V runs to twice the length-to-width ratio: a 256-long beam on a 128-wide texture repeats
        // V to 4.
        uvHeight = beamLength / beamTexture.getWidth();
        uvHeight *= 2;
        rayResult = new RayCastResult();
        initialOn = isOn = Boolean.parseBoolean(properties.getOrDefault("isOn", "true"));
        // Flat and steep beams get different emitter set-ups. Rotation 0 has tan 0 and takes the
        // first; rotation near 90 has a very large tan and takes the second.
        if (Math.abs(Math.tan(rotation * MathUtils.degreesToRadians)) < 1.41) {
            soundEmitter = new SoundEmitter(this, shockSound, 1280, false, true);
        } else {
            soundEmitter = new SoundEmitter(this, shockSound, 1280, true, false);
        }
        // Must come after soundEmitter is created, because setOn uses it.
        setOn(isOn);
        if (properties.containsKey("boundingBox")) {
            String boxProp = properties.get("boundingBox");
            String[] dim = boxProp.split(",");
            // Integer halves truncate: a width of 101 extends 50 each side.
            int w = Integer.parseInt(dim[0]);
            int h = Integer.parseInt(dim[1]);
            left = transform.x - w / 2;
            top = transform.y - h / 2;
            right = transform.x + w / 2;
            bottom = transform.y + h / 2;
        }
        initialize();
    }

    @Override
    public void tick() {
        // Only advances the sound emitter; movement, timers and shocks happen in update.
        soundEmitter.update();
    }

    @Override
    public void update() {
        // A stopped beam has null velocity (see setVelocity), so a still, unspun beam skips the
        // polygon updates.
        if (velocity != null || spin != 0) {
            if (velocity != null) {
                transform.x += velocity.x;
                transform.y += velocity.y;
                beamPolygon.setPosition(transform.x, transform.y);
            }
            rotation += spin;
            beamPolygon.setRotation(-rotation);
        }
        // Only the timer for the current state runs. When it reaches zero the state flips and the
        // timer is refilled for the next cycle.
        if (isOn && onTimer > 0) {
            onTimer -= 17;
            if (onTimer <= 0) {
                setOn(false);
                onTimer = onDuration;
            }
        } else if (!isOn && offTimer > 0) {
            offTimer -= 17;
            if (offTimer <= 0) {
                setOn(true);
                offTimer = offDuration;
            }
        }
        // Picks a random frame 0..6 every update, on or off, as a 1/7-wide U slice: frame 3 spans
        // U 3/7 to 4/7.
        int frame = random.nextInt(7);
        beamMesh.setU(0, frame * uvStep);
        beamMesh.setV(0, 0);
        beamMesh.setU(1, frame * uvStep);
        beamMesh.setV(1, uvHeight);
        beamMesh.setU(2, (frame + 1) * uvStep);
        beamMesh.setV(2, uvHeight);
        beamMesh.setU(3, (frame + 1) * uvStep);
        beamMesh.setV(3, 0);
        if (isOn) {
            float[] points = beamPolygon.getTransformedVertices(); // local --> world
            rayResult.reset();
            // The world uses metres, so render units are scaled by 0.01. The first cast runs down
            // the +halfWidth edge from the end corner to the start corner.
            level.world.rayCast(rayResult, points[0] * 0.01f, points[1] * 0.01f, points[4] * 0.01f, points[5] * 0.01f);
            // The second cast, along the -halfWidth edge from start to end, runs only if the first
            // found nothing shockable.
            if (!shockFixture(rayResult.fixture)) {
                rayResult.reset();
                level.world.rayCast(rayResult, points[6] * 0.01f, points[7] * 0.01f, points[2] * 0.01f, points[3] * 0.01f);
                shockFixture(rayResult.fixture);
            }
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // beamPolygon keeps its own pose, so it is re-synced to the restored transform and
        // rotation before update recomputes the rest.
        beamPolygon.setPosition(transform.x, transform.y);
        beamPolygon.setRotation(-rotation);
        update();
    }

    @Override
    public void render(PolygonSpriteBatch batch, Transform3D renderPoint) {
        if (isOn) {
            // Render the beam, turned as beamPolygon is, so the drawn beam is where it shocks
            beamMesh.draw(batch, transform.x - renderPoint.x, transform.y - renderPoint.y, 0, -rotation, 1, 1, 255, 255, 255, 255);
        }

        // Render the electrodes
        float edx1 = (startOffset + 4) * MathUtil.sin(rotation);
        float edy1 = (startOffset + 4) * MathUtil.cos(rotation);
        float edx2 = (endOffset + 4) * MathUtil.sin(rotation);
        float edy2 = (endOffset + 4) * MathUtil.cos(rotation);
        // Each electrode sits 4 units beyond its end of the beam, shifted by electrodeRadius. The
        // start electrode is drawn with a -1 scale on the second axis.
        Sprite2.draw(batch, electrodeTexture, transform.x - renderPoint.x - edx1 - electrodeRadius, transform.y - renderPoint.y - edy1, electrodeRadius, 0, rotation - 180, 1, -1);
        Sprite2.draw(batch, electrodeTexture, transform.x - renderPoint.x + edx2 - electrodeRadius, transform.y - renderPoint.y + edy2, electrodeRadius, 0, rotation - 180, 1, 1);
    }

    private void setOn(boolean on) {
        isOn = on;
        if (isOn) {
            soundEmitter.play(1, true);
        } else {
            soundEmitter.stop(true);
        }
    }

    private boolean shockFixture(Fixture fixture) {
        // Returns true only for a fixture whose owner is found and is not beam-immune. The single
        // shockAction is retargeted to that owner before dispatch.
        GameObject object = level.game.objects.findOwnerByFixture(fixture);
        if (object == null || object instanceof BeamImmuneObject) return false;
        shockAction.target = object;
        EventDispatcher.dispatch(shockAction);
        return true;
    }

    @Override
    public void onContact(Contact contact, Fixture fixtureA, Fixture fixtureB) {}

    @Override
    public float getX() {
        return transform.x;
    }

    @Override
    public float getY() {
        return transform.y;
    }

    @Override
    public void rotate(float rotation) {
        this.rotation = rotation;
        beamPolygon.setRotation(-rotation);
    }

    @Override
    public void setVelocity(float x, float y) {
        if (x == 0 && y == 0) {
            velocity = null;
        } else {
            velocity = new Transform3D(x, y);
        }
    }

    @Override
    public void applyRotation(float speed) {
        // Degrees added to rotation on each update.
        spin = speed;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void onReachedEnd() {}

    @Override
    public void setMoving(boolean moving) {}

    @Override
    public boolean onActorEvent(ActionInfo action) {
        // Any action with params is consumed here, even without an activate key; only actions
        // without params reach the parent.
        if (action.params != null) {
            if (action.params.has("activate")) {
                setOn(action.params.optBoolean("activate"));
            }
            return true;
        }
        return super.onActorEvent(action);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Returns to the constructor's on/off state and plays or stops the sound to match.
        setOn(initialOn);
    }

    @Override
    public void onLevelExit(AssetLoader level) {
        super.onLevelExit(level);
        if (soundEmitter != null) {
            soundEmitter.stop(false);
        }
    }
}
