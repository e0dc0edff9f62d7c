/*
 * Draws a beam between two points held relative to the object's position. Each frame the beam is
 * cast as a Box2D ray, so it stops at the nearest blocking fixture and is drawn only that far.
 * Pixel coordinates are multiplied by 0.01 into physics units and by 100 to come back. By default,
 * a hit on an owner that is not BeamImmuneObject dispatches a "die" action at it. With
 * "actorAttributes" the laser becomes a switch: tick raycasts and dispatches grid actions on hit
 * and on clear. Otherwise, "onTime" and "offTime" make tick cycle the beam. updateEndpoints must
 * follow any change of position or rotation.
 */
package com.taltavik.bodies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.EventDispatcher;
import com.taltavik.switches.SwitchBase;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.PolygonMesh;
import com.taltavik.newgameproject.camera.CameraController;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Sprite2;
import com.taltavik.controls.AssetLoader;
import com.taltavik.controls.Movable;
import com.taltavik.controls.PathMover;
import com.taltavik.player.Player;
import com.taltavik.beams.BeamImmuneObject;

import org.json.JSONObject;

public class Laser extends GameObject implements RayCastCallback, Movable {



    /**
     * Textures shared by every laser. They are loaded together while laserTexture is null and
     * cleared by unloadAssets.
     */
    static Sprite2 bulbTexture;
    static Sprite2 capTexture;
    static Sprite2 switchCapTexture;
    static Sprite2 bodyTexture;
    static Sprite2 bodySwitchTexture;
    static Sprite2 bodySwitch2Texture;

    static Sprite2 switchTexture;
    static Sprite2 switch2Texture;
    static Sprite2 switchCap2Texture;
    private static Sound switchSound;

    static Sprite2 laserTexture;
    float speed;                    //Rotation speed, added to the rotation each update.
    /**
     * Set by tick in switch mode to whether the last ray hit a fixture that matches hitMaskBits.
     */
    boolean hitThisFrame;
    /**
     * Fixture of the last counted hit in update. Cleared by setOn, and when a cast finds no
     * counted hit.
     */
    private Fixture lastHitFixture;
    /**
     * hitFixture and hitFraction hold the nearest accepted fixture and its fraction along the ray
     * while a cast runs. Both are reset before every cast.
     */
    private Fixture hitFixture;
    private float hitFraction;
    /**
     * Unrotated copies of the endpoints, relative to position. updateEndpoints rotates them by
     * rotation to get the beam's current ends.
     */
    Transform3D startPivot, endPivot;
    /**
     * The drawn beam ends, relative to position. These are the p1 and p2 objects passed in, and
     * update rewrites them each frame, so endPoint sits where the ray stopped.
     */
    Transform3D startPoint;
    Transform3D endPoint;
    private float length;                   //The length of the laser beam.
    private float originalLength;           //The initial length of the laser beam.
    /**
     * How far along the beam axis from the start point the body sprite is drawn.
     */
    float bodyLength;

    /**
     * startVector and endVector are the beam ends in physics units, and direction is their
     * difference. tempVector is scratch space reused by update and tick.
     */
    Vector2 tempVector, startVector, endVector, direction;

    AssetLoader loader;
    Player player;

    /**
     * Each row is one action pair. Column 0 is dispatched when a switch turns off, and in default
     * mode it is the kill action. Column 1 is dispatched when a switch turns on.
     */
    ActionInfo[][] actorGrid;

    private boolean usesActorAttributes;
    boolean activated;

    /**
     * One entry per grid row: a PathMover when the row's target is Movable and its data has
     * "direction", otherwise null. tick updates the non-null entries.
     */
    PathMover[] actorBlocks;

    // {-offTicks, onTicks - 1, current tick}; the beam is on while the current tick is not negative.
    protected int[] timerValues;
    //Used for Beam.
    Polygon beamPolygon;
    /**
     * Middle of the beam relative to position, where beamPolygon is placed.
     */
    float centerX, centerY;
    /**
     * Quad whose corners are copied from beamPolygon's transformed vertices after each reshape.
     */
    PolygonMesh beamSprite;
    Sprite2 capSprite;
    float capOffset;
    float bodyOffset;
    /**
     * startOn keeps the "isOn" attribute so reset can restore it.
     */
    boolean isOn;
    boolean startOn;

    private Fixture playerFixture;

    /**
     * A fixture stops the ray only if its category bits share a bit with rayMaskBits. It counts as
     * a hit only if they also share a bit with hitMaskBits.
     */
    private short rayMaskBits;
    private short hitMaskBits;

    public static void unloadAssets()
    {
        switchSound = Sound.create(1f, "audio/sound/laserSwitch").load();
        laserTexture = null;
        bulbTexture = null;
        capTexture = null;
        switchCapTexture = null;
        bodyTexture = null;
        bodySwitchTexture = null;
        bodySwitch2Texture = null;
        switchTexture = null;
        switch2Texture = null;
        switchCap2Texture = null;
    }

    public Laser(String name, Transform3D position, Transform3D p1, Transform3D p2, GlyphMap<String, String> attribs, AssetLoader loader)
    {
        super();
        type = 14;
        this.name = name;

        this.position = position;
        this.startPivot = new Transform3D(p1);
        this.endPivot = new Transform3D(p2);
        startPoint = p1;
        endPoint = p2;
        // length never changes afterwards; a hit shortens only the drawn part, through
        // hitFraction.
        length = MathUtil.distance(p1, p2);
        originalLength = length;

        if (Laser.laserTexture == null) {
            laserTexture = new Sprite2("customProps/laser/laser.png", loader.textureLoader);
            bulbTexture = new Sprite2("customProps/laser/laserBulb.png", loader.textureLoader);
            capTexture = new Sprite2("customProps/laser/laserCap.png", loader.textureLoader);
            switchCapTexture  = new Sprite2("customProps/laser/laserSwitchCap.png", loader.textureLoader);
            bodyTexture = new Sprite2("customProps/laser/laserBody.png", loader.textureLoader);
            bodySwitchTexture= new Sprite2("customProps/laser/laserBodySwitch.png", loader.textureLoader);
            bodySwitch2Texture= new Sprite2("customProps/laser/laserBodySwitch2.png", loader.textureLoader);
            switchTexture = new Sprite2("customProps/laser/laserSwitch.png", loader.textureLoader);
            switch2Texture = new Sprite2("customProps/laser/laserSwitch2.png", loader.textureLoader);
            switchCap2Texture = new Sprite2("customProps/laser/laserSwitchCap2.png", loader.textureLoader);
        }

        bodyLength  = bodyTexture.getHeight()-5;
        tempVector = new Vector2();

        startVector = new Vector2(startPoint.x +position.x, startPoint.y +position.y);
        // Positions are scaled by 0.01 into the physics world's units for raycasting.
        startVector = MathUtil.scale(startVector, 0.01f);

        endVector = new Vector2(p2.x +position.x, p2.y +position.y);
        endVector = MathUtil.scale(endVector, 0.01f);

        direction = endVector.cpy().sub(startVector);

        setOn(true);

        this.loader = loader;
        player = loader.game.player;
        try {
            // With "actorAttributes" the actions come from a grid. Otherwise there is a single
            // action whose data is {"Player":"die"}, and update replaces its target with whatever
            // the beam hits.
            if (attribs.containsKey("actorAttributes"))
            {
                actorGrid = SwitchBase.createGrid(attribs, this, loader);
                usesActorAttributes = true;
                activated = false;
            }
            else
            {
                JSONObject data = new JSONObject("{\"Player\":\"die\"}");
                actorGrid = new ActionInfo[1][1];
                actorGrid[0][0] = new ActionInfo(0, loader.findByName("Player"), this, data);
                usesActorAttributes = false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        actorBlocks = new PathMover[actorGrid.length];

        for (int i = 0; i< actorBlocks.length; i++)
        {
            // Column 1 is read only when the row's data has "direction". Both columns then target
            // the same PathMover, so either dispatch drives it.
            if (actorGrid[i][0].target instanceof Movable)
            {
                if (actorGrid[i][0].data != null && actorGrid[i][0].data.has("direction"))
                {
                    actorBlocks[i] = new PathMover((Movable)(actorGrid[i][0].target), attribs);
                    actorGrid[i][0].target = actorBlocks[i];
                    actorGrid[i][1].target = actorBlocks[i];
                }
            }
        }

        // Bounds start as the box around the two absolute end points. The swaps below ensure left
        // <= right and top <= bottom.
        left = position.x+startPoint.x;
        this.top = position.y+startPoint.y;
        right = position.x+endPoint.x;
        bottom = position.y+endPoint.y;

        if (left > right)
        {
            float temp_left = left;
            left = right;
            right = temp_left;
        }

        if (this.top > bottom)
        {
            float temp_top = this.top;
            this.top = bottom;
            bottom = temp_top;
        }

        int onTime = Integer.parseInt(attribs.get("onTime","-1"));
        int offTime = Integer.parseInt(attribs.get("offTime","-1"));
        // Both times must be present. Each is divided by 16 to count ticks: onTime 800 and offTime
        // 480 give {-30, 49, -30}, so the counter starts 30 ticks before the beam turns on.
        if (onTime != -1 && offTime != -1)
        {
            timerValues = new int[]{-offTime/16, onTime/16-1, -offTime/16};
        }

        float width = 0.5f*laserTexture.getWidth();
        float length = 0.5f*this.length;
        // A rectangle centred on the origin, as wide as the laser texture and as long as the beam,
        // with its length along y. The rotation turns that y axis onto the line from p1 to p2.
        beamPolygon = new Polygon(new float[]{-width, -length, -width, length, width, length, width, -length});
        beamPolygon.setRotation((float)-MathUtil.angle(p1, p2)+90);
        // This reduces to the midpoint of p1 and p2 relative to position, e.g. (0, 100) for p1 (0,
        // 0) and p2 (0, 200).
        centerX = 0.5f*((p1.x+position.x)+(p2.x+position.x))-position.x;
        centerY = 0.5f*((p1.y+position.y)+(p2.y+position.y))-position.y;
        beamPolygon.setPosition(centerX, centerY);
        float[] verts = beamPolygon.getTransformedVertices();

        // Each corner gets UVs in 0..1. The x and y given here are overwritten just below with the
        // polygon's corners.
        beamSprite = new PolygonMesh(new float[] { 0, 0, Color.toFloatBits(255,255,255,255), 0, 0, 0, 0, Color.toFloatBits(255,255,255,255), 0, 1, 0, 0, Color.toFloatBits(255,255,255,255), 1, 1, 0, 0, Color.toFloatBits(255,255,255,255), 1, 0}, new short[]{0, 1, 2, 0, 2, 3}, (usesActorAttributes ? switchTexture : laserTexture));
        beamSprite.setX(0, verts[0]);
        beamSprite.setY(0, verts[1]);
        beamSprite.setX(1, verts[2]);
        beamSprite.setY(1, verts[3]);
        beamSprite.setX(2, verts[4]);
        beamSprite.setY(2, verts[5]);
        beamSprite.setX(3, verts[6]);
        beamSprite.setY(3, verts[7]);
        capSprite = (usesActorAttributes ? switchCapTexture: capTexture);
        capOffset = (capSprite.getWidth()/2);
        bodyOffset = (bodyTexture.getWidth()/2);
        // Replaces the on state from setOn(true) above with the "isOn" attribute, which defaults
        // to true.
        isOn = startOn = Boolean.parseBoolean(attribs.get("isOn", "true"));
        playerFixture = loader.game.player.bodyFixture;
        rayMaskBits = 1051;
        hitMaskBits = 1033;

        onCreated();

    }
    @Override
    protected boolean applyMovement()
    {
        boolean collides = super.applyMovement();
        // Endpoints are recomputed only when the base movement returns true.
        if (collides)
        {
            updateEndpoints();
        }
        return collides;
    }

    @Override
    public void update()
    {
        // While the beam is off, nothing moves and no ray is cast.
        if (isOn)
        {
            if (this.velocity != null || speed != 0)
            {
                // velocity is null when setVelocity was given zero, so the position is left alone.
                if (this.velocity != null) {
                    position.x += this.velocity.x;
                    position.y += this.velocity.y;
                }
                rotation += speed;
                updateEndpoints();
            }

            hitFixture = null;
            hitFraction = 1;
            tempVector.x = startVector.x;
            tempVector.y = startVector.y;
            // Casts from the start over the full, unclipped direction. tempVector.add changes
            // tempVector in place, which is why it is reloaded with the start first.
            loader.world.rayCast(this, startVector, tempVector.add(direction));

            // The nearest stopping fixture must also match hitMaskBits to count as a hit.
            if (hitFixture != null &&
                    (hitFixture.getFilterData().categoryBits & hitMaskBits) != 0)
            {
                // Only default mode acts on hits, and it dispatches again on every update while
                // the hit lasts.
                if (isOn && !usesActorAttributes) {
                    Entity hitActor = loader.game.player.findOwnerByFixture(hitFixture);
                    if (hitActor != null && !(hitActor instanceof BeamImmuneObject)) {
                        actorGrid[0][0].target = hitActor;
                        try {
                            // When the owner is the player, the action data also gets an
                            // "animation" entry.
                            if (hitActor == loader.game.player)
                                actorGrid[0][0].data.put("animation", "dieForward");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventDispatcher.dispatch(actorGrid[0][0]);
                    }
                }
                lastHitFixture = hitFixture;
            }
            else if (lastHitFixture != null)
            {
                lastHitFixture = null;
            }

            tempVector.x = direction.x;
            tempVector.y = direction.y;
            // Rescales the unit direction to the drawn length. For length 300 and hitFraction 0.5
            // this is 1.5 physics units, so endPoint lands 150 pixels from the start.
            tempVector.nor().scl(length*hitFraction*0.01f);
            startPoint.x = (startVector.x)*100;
            startPoint.y = (startVector.y)*100;
            endPoint.x = (startVector.x+tempVector.x)*100;
            endPoint.y = (startVector.y+tempVector.y)*100;
            // Converts back to coordinates relative to position, as render and beamPolygon expect.
            startPoint.x -= position.x;
            startPoint.y -= position.y;
            endPoint.x -= position.x;
            endPoint.y -= position.y;

            float l = 0.5f*length*hitFraction;
            // Only the y coordinates change, because y is the length axis; the half-width stays.
            beamPolygon.getVertices()[1] = -l;
            beamPolygon.getVertices()[3] = l;
            beamPolygon.getVertices()[5] = l;
            beamPolygon.getVertices()[7] = -l;
            beamPolygon.setRotation((float)(-MathUtil.angle(startPoint, endPoint)+90.0));
            // Midpoint of the clipped beam, relative to position.
            centerX = 0.5f*((startPoint.x+position.x)+(endPoint.x+position.x))-position.x;
            centerY = 0.5f*((startPoint.y+position.y)+(endPoint.y+position.y))-position.y;
            beamPolygon.setPosition(centerX, centerY);
            float[] verts = beamPolygon.getTransformedVertices();
            beamSprite.setX(0, verts[0]);
            beamSprite.setY(0, verts[1]);
            beamSprite.setX(1, verts[2]);
            beamSprite.setY(1, verts[3]);
            beamSprite.setX(2, verts[4]);
            beamSprite.setY(2, verts[5]);
            beamSprite.setX(3, verts[6]);
            beamSprite.setY(3, verts[7]);
        }
    }

    private void updateEndpoints()
    {
        // Rotates each pivot about position by rotation, moves it into world space and scales it
        // to physics units. direction is then rebuilt as a new vector.
        float startX = MathUtil.rotateX(0, 0, startPivot.x, startPivot.y, rotation);
        float startY = MathUtil.rotateY(0, 0, startPivot.x, startPivot.y, this.rotation);

        float endX = MathUtil.rotateX(0, 0, endPivot.x, endPivot.y, rotation);
        float endY = MathUtil.rotateY(0, 0, endPivot.x, endPivot.y, this.rotation);

        startVector.x = (position.x+startX);
        startVector.y = (position.y+startY);

        startVector.x *= 0.01f;
        startVector.y*= 0.01f;

        endVector.x = (position.x+endX);
        endVector.y = (position.y+endY);

        endVector.x *= 0.01f;
        endVector.y *= 0.01f;

        direction = endVector.cpy().sub(startVector);
    }

    @Override
    protected void refresh()
    {
        // Endpoints are recomputed first, so update casts from the current pose.
        updateEndpoints();
        update();
    }

    @Override
    public void render(PolygonSpriteBatch g, Transform3D frameOffset)
    {
        // The negated cosine and sine of this angle give the direction used to offset the cap 15
        // units from the end point and the body bodyLength units from the start point.
        float angle = 180-beamPolygon.getRotation();
        float bodyXOffset = -MathUtil.cos(angle);
        float bodyYOffset = -MathUtil.sin(angle);
        if (isOn)
        {
            beamSprite.draw(g, position.x-frameOffset.x, position.y-frameOffset.y, 0, 0, 1, 1, 255, 255, 255, 255);
            // Subtracting capOffset centres the cap on the end point horizontally, and origin
            // (capOffset, 0) makes it turn about that point.
            Sprite2.draw(g, capSprite, 15f*bodyXOffset+(position.x+endPoint.x-frameOffset.x-capOffset), 15f*bodyYOffset+(position.y+endPoint.y-frameOffset.y), capOffset, 0, angle, 1, 1);
        }

        // The body is drawn whether or not the beam is on. A switch picks between its two bodies
        // by activated.
        if (usesActorAttributes)
        {
            Sprite2 bodySprite = activated ? bodySwitch2Texture : bodySwitchTexture;
            Sprite2.draw(g, bodySprite, bodyLength * bodyXOffset + (position.x + startPoint.x - frameOffset.x - bodyOffset), bodyLength * bodyYOffset + (position.y + startPoint.y - frameOffset.y), bodyOffset, 0, angle, 1, 1);
        }
        else
        {
            Sprite2 bodySprite = bodyTexture;
            Sprite2.draw(g, bodySprite, bodyLength * bodyXOffset + (position.x + startPoint.x - frameOffset.x - bodyOffset), bodyLength * bodyYOffset + (position.y + startPoint.y - frameOffset.y), bodyOffset, 0, angle, 1, 1);
        }
    }

    @Override
    public boolean onActorEvent(ActionInfo info) {
        if (info.data != null) {
            // "activate" turns the beam on or off directly.
            if (info.data.has("activate"))
            {
                setOn(info.data.optBoolean("activate"));
            }
            if (timerValues != null)
            {
                // The defaults multiply the stored tick counts back by 16, so a message may change
                // just one of the two times. The running counter is left as it is.
                int newOnTime = info.data.optInt("onTime", timerValues[1]*16);
                int newOffTime = info.data.optInt("offTime", -timerValues[0]*16);
                timerValues[0] = -newOffTime / 16;
                timerValues[1] = newOnTime / 16;
            }
        }
        return true;

    }

    private void setOn(boolean on)
    {
        isOn = on;
        // Also forgets the last hit fixture.
        lastHitFixture = null;
    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public void rotate(float degrees) {
        // Sets an absolute angle; update then adds speed to it each frame.
        rotation = degrees;
    }

    @Override
    public void setVelocity(float x, float y) {
        // Zero velocity is stored as null, so update skips the movement step.
        velocity = (x == 0 && y == 0) ? null : new Transform3D(x, y);
    }

    @Override
    public void applyRotation(float speed) {
        this.speed = speed;
    }
    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void onReachedEnd() {
    }

    @Override
    public void setMoving(boolean moving) {
    }

    private void setActivated(boolean act)
    {
        // Acts only on a change, so the actions fire once per transition, not on every tick.
        if (activated != act)
        {
            if (act)
            {
                // Turning on dispatches column 1 of every row and moves the beam and cap to the
                // second textures.
                for (int i = 0; i < actorGrid.length; i++) {
                    EventDispatcher.dispatch(actorGrid[i][1]);
                }
                beamSprite.image = switch2Texture;
                capSprite = switchCap2Texture;
                // The sound plays only if one corner of the bounds is visible to the camera.
                if(CameraController.isVisible(left, top)||CameraController.isVisible(right, top)||CameraController.isVisible(left, bottom)||CameraController.isVisible(right, bottom))
                    switchSound.play(false);
            }
            else
            {
                for (int i = 0; i < actorGrid.length; i++) {
                    EventDispatcher.dispatch(actorGrid[i][0]);
                }

                beamSprite.image = switchTexture;
                capSprite = switchCapTexture;
            }
            activated = act;
        }
    }

    @Override
    public void tick()
    {
        // Path movers advance on every tick, in every mode.
        for (int i = 0; i < actorBlocks.length; i++)
        {
            if (actorBlocks[i] != null) actorBlocks[i].update();
        }
        if (usesActorAttributes)
        {
            // Switch mode casts even while the beam is off, using the last computed start and
            // direction.
            tempVector.x = startVector.x;
            tempVector.y = startVector.y;
            hitThisFrame = false;
            hitFraction = 1;
            hitFixture = null;
            loader.world.rayCast(this, startVector, tempVector.add(direction));
            // hitThisFrame and the activated state both take the result of this cast.
            setActivated(hitThisFrame = (hitFixture != null) && ((hitFixture.getFilterData().categoryBits&hitMaskBits) != 0));
        }
        else if (timerValues != null)
        {
            // With {-30, 49, -30}, the counter runs -29 to -1 with the beam off and 0 to 50 with
            // it on. At 50 it exceeds 49 and is reset to -30 for the next cycle.
            timerValues[2]++;
            boolean activatedNow = timerValues[2] >= 0;
            if (isOn != activatedNow)
            {
                setOn(activatedNow);
            }
            if (timerValues[2] > timerValues[1])
            {
                timerValues[2] = timerValues[0];
            }
        }
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
    {
        // Box2D treats the returned fraction as the new end of the ray. Returning the hit's
        // fraction keeps only nearer fixtures; returning 1 leaves the ray as it is and ignores
        // this fixture.
        if (fraction < hitFraction && (fixture.getFilterData().categoryBits & rayMaskBits) != 0)
        {
            hitFixture = fixture;
            hitFraction = fraction;
        }
        else {
            fraction = 1;
        }
        return fraction;
    }

    @Override
    public void reset()
    {
        super.reset();
        // Restores the endpoints for the reset pose and the starting on state.
        updateEndpoints();
        setOn(startOn);
    }

    @Override
    public void updateBounds()
    {
        // Only ever grows the bounds, to cover at least a square of half-size length around
        // position. For example, position (100, 100) and length 50 cover 50 to 150 on both axes.
        left = Math.min(left, position.x-length);
        top = Math.min(top, position.y-length);
        right = Math.max(right, position.x+length);
        bottom = Math.max(bottom, position.y+length);
    }

    @Override
    public void attach(AssetLoader loader) {
        super.attach(loader);
    }

    @Override
    public void setPosition(float x, float y)
    {
        super.setPosition(x, y);
        // Keeps the ray's origin in step with the new position.
        updateEndpoints();
    }
}
