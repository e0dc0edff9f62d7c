/*
 * Turns a physics body into drawn terrain: the body supplies collision and motion, the
 * RenderedEntity supplies drawing, and both share one transform. tick copies the body's position
 * and angle into that transform each step, and expandBounds then re-centres the bounds and the
 * visual on it. For the player, collidesWith can gate collision on a player state or on a one-way
 * rule. letsThrough and onEndContact keep a set of fixtures that are passing up through a one-way
 * platform for the length of their contact.
 */
package com.taltavik.bodies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import com.taltavik.controls.LevelManager;
import com.taltavik.player.Player;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.RenderedEntity;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

public class TerrainBody extends InvisibleFreeBody {
    RenderedEntity visual;
    /**
     * Fixtures now passing through the one-way surface; letsThrough adds them and onEndContact
     * removes them when their contact ends.
     */
    final HashSet<Fixture> passing = new HashSet<Fixture>();

    public TerrainBody(String name, Body body, RenderedEntity visual, float[] size, boolean oneWay, boolean stateGated, GlyphMap<String,String > properties) {
        // The parent sets user data on each fixture. The loop below replaces it with one shared
        // object, also stored on the body, that carries terrainType (default concrete).
        super(name, body, new Transform3D(body.getPosition().x * 100.0f, body.getPosition().y * 100.0f));
        type = 8;
        this.name = name;
        this.body = body;
        Array<Fixture> arrayFixture = body.getFixtureList();
        NamedProperties userData = new NamedProperties(name + "Fixture");
        userData.owner = this;
        userData.properties = new GlyphMap<>();
        userData.properties.put("terrainType", properties.getOrDefault("terrainType", "concrete"));
        body.setUserData(userData);
        for (int i = 0; i < arrayFixture.size; i++) {
            Fixture fixture = arrayFixture.get(i);
            fixture.setFilterData(LevelManager.filterPlatform);
            fixture.setRestitution(0);
            fixture.setUserData(userData);
            registerFixture(fixture);
        }
        this.visual = visual;
        // The visual and this object share one transform object, so tick's writes move both.
        this.visual.transform = transform;
        // size holds left, top, right and bottom offsets from the transform.
        left = this.visual.transform.x + size[0];
        top = this.visual.transform.y + size[1];
        right = this.visual.transform.x + size[2];
        bottom = this.visual.transform.y + size[3];
        // A boundingBox property resizes only the visual's bounds, not this object's.
        if (properties.containsKey("boundingBox")) {
            String boxProp = properties.get("boundingBox");
            String[] dim = boxProp.split(",");
            int w = Integer.parseInt(dim[0]);
            int h = Integer.parseInt(dim[1]);
            visual.left = transform.x - w / 2;
            visual.top = transform.y - h / 2;
            visual.right = transform.x + w / 2;
            visual.bottom = transform.y + h / 2;
        }
        this.bounds = new Rectangle(this.visual.transform.x, this.visual.transform.y, right - left, bottom - top);
        transform = this.visual.transform;
        this.oneWay = oneWay;
        this.stateGated = stateGated;
        initialize();
    }

    @Override
    public void update() {}

    @Override
    public void render(PolygonSpriteBatch polySpriteBatch, Transform3D renderPoint) {
        visual.render(polySpriteBatch, renderPoint);
    }

    @Override
    public boolean collidesWith(GameObject entity) {
        if (!super.collidesWith(entity)) {
            return false;
        }
        if (entity.type == 1) {
            Player player = (Player) entity;
            // Type 1 is cast to Player. State-gated two-way terrain blocks the player only in
            // state index 4.
            if (stateGated && !oneWay) {
                return player.getCurrentState().stateIndex == 4;
            } else if (oneWay) {
                // One-way: no collision while the player stands on this body. Otherwise the player
                // collides only when below the top edge with facingDirection opposite in sign to
                // its x offset from the body. Example: body x 500, top 300, player at (400, 350)
                // facing 1 gives -100 < 0 and 300 < 350, so it collides.
                if ((isBlockedBy(player.groundFixture)) || !((player.position.x - transform.x) * player.facingDirection < 0 && top < player.position.y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True when the fixture under the player's feet is this body's: it stands on it. */
    public boolean isBlockedBy(Fixture groundFixture) {
        return groundFixture != null && groundFixture.getBody() == body;
    }

    /**
     * One-way platforms: the contact listener's preSolve drops a contact that begins below the
     * top surface, and keeps dropping it until that contact ends, so a body passes up through and
     * then stands on the top.
     */
    public boolean letsThrough(Contact contact) {
        // Picks whichever fixture of the contact is not this body's.
        Fixture other = contact.getFixtureA().getBody() == body ? contact.getFixtureB() : contact.getFixtureA();
        // Two-way terrain never lets a body through; a fixture already passing keeps passing until
        // its contact ends.
        if (!oneWay || passing.contains(other)) return oneWay;
        WorldManifold manifold = contact.getWorldManifold();
        for (int i = 0; i < manifold.getNumberOfContactPoints(); i++) {
            // Any contact point more than 5 units past top starts a pass. With top 300, a point at
            // y 3.2 metres (320) passes and one at 3.03 (303) does not.
            if (manifold.getPoints()[i].y * 100.0f > top + 5) return passing.add(other);
        }
        return false;
    }

    @Override
    public void onEndContact(Contact contact, Fixture mine, Fixture other) {
        super.onEndContact(contact, mine, other);
        // Forgetting the fixture makes its next contact be judged afresh.
        passing.remove(other);
    }

    @Override
    public boolean overlaps(Rectangle rectangle) {
        return visual.overlaps(rectangle);
    }

    @Override
    public boolean onOverlap(GameObject entity) {
        if (entity.type == 1) {
            Player player = (Player) entity;
            // An overlapping player is switched to its push state with this body as the source;
            // other types get false.
            player.pushState.source = this;
            player.setPendingState(player.pushState);
            return true;
        }
        return false;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // The parent already resets position, velocity and awake state; this also zeroes spin and
        // sets friction 0.2 on the first fixture.
        body.setTransform(transform.x * 0.01f, transform.y * 0.01f, 0);
        body.setLinearVelocity(0, 0);
        body.setAngularVelocity(0.0f);
        body.setAwake(true);
        body.getFixtureList().get(0).setFriction(0.2f);
        update();
    }

    @Override
    public void tick() {
        Vector2 bodyPosition = body.getPosition();
        transform.x = bodyPosition.x * 100.0f;
        transform.y = bodyPosition.y * 100.0f;
        // Radians to degrees with the sign flipped, written to both this object and the visual.
        visual.rotation = rotation = -body.getAngle() * 57.29578f;
    }

    @Override
    public void expandBounds() {
        // bounds is re-centred on the transform, then its edges are copied to this object.
        bounds.setCenter(transform.x, transform.y);
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;
        visual.setPosition(transform.x, transform.y);
    }
}
