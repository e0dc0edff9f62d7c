/*
 * Builds a chain in the loader's Box2D world: a static anchor at the entity's position (pixels
 * x0.01 = metres), then dynamic sensor links, each hinged to the body before it. Grabbing takes
 * two steps: attachTo records holder and link during a contact, then hold makes the joint outside
 * the step. climb rebuilds the joint on another link, and release starts a regrab cooldown that
 * update counts down. update also removes a joint left behind by a release during a locked step.
 */
package com.taltavik.game.entities.chain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.Player;

/**
 * A chain hanging from a fixed point: link bodies joined by revolute joints. Each link fixture
 * is a sensor whose user data carries properties["chainEntity"] = this, so the player grabs the
 * chain on contact (Player.onBeginContact) and hangs from the touched link by a joint.
 */
public class ChainEntity extends Entity {
    static final float LINK = 0.3f; // link length in metres
    static final int REGRAB_FRAMES = 30;
    public float direction; // the hanging player's swing direction
    private final World world;
    private final Body[] links;
    private Player holder;
    private int gripLink = -1;
    private RevoluteJoint grip;
    private int regrabTimer;
    private static Texture linkTexture;

    public ChainEntity(String name, float x, float y, int linkCount, AssetLoader loader) {
        this.name = name;
        position = new Transform3D(x, y);
        world = loader.world;
        NamedProperties props = new NamedProperties(name);
        props.owner = this;
        props.properties.put("chainEntity", this);

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(x * 0.01f, y * 0.01f);
        Body prev = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.04f, LINK / 2);
        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.density = 1f;
        fd.isSensor = true;
        // With category 4 and mask 1, the links report contacts only with category-1 fixtures.
        fd.filter.categoryBits = 4;
        fd.filter.maskBits = 1;
        def.type = BodyDef.BodyType.DynamicBody;
        def.linearDamping = 0.3f;
        links = new Body[Math.max(1, linkCount)];
        for (int i = 0; i < links.length; i++) {
            // Link i is centred half a link past hinge i; an anchor at y=200 px (2 m) puts hinge 0
            // at 2.0 m and link 0 at 2.15 m.
            def.position.set(x * 0.01f, y * 0.01f + LINK * (i + 0.5f));
            Body link = world.createBody(def);
            link.createFixture(fd).setUserData(props);
            link.setUserData(props);
            RevoluteJointDef jd = new RevoluteJointDef();
            jd.initialize(prev, link, new Vector2(x * 0.01f, y * 0.01f + LINK * i));
            world.createJoint(jd);
            links[i] = link;
            prev = link;
        }
        shape.dispose();
    }

    /** Called from a contact; the joint itself is made by hold() outside the physics step. */
    public ChainEntity attachTo(Player player, Body link) {
        // Returns null while someone holds the chain, while the cooldown runs, or when the body is
        // not one of the links.
        if (holder != null || regrabTimer > 0) return null;
        for (int i = 0; i < links.length; i++) {
            if (links[i] == link) {
                holder = player;
                gripLink = i;
                return this;
            }
        }
        return null;
    }

    /** Keeps the holder jointed to its link; false once the chain has been let go. */
    public boolean hold() {
        if (holder == null) return false;
        // Builds the joint once per grip: the holder is placed 40 px past the link's centre, and
        // the joint is then anchored at that centre.
        if (grip == null) {
            Vector2 p = links[gripLink].getPosition();
            holder.setPosition(p.x * 100, p.y * 100 + 40);
            RevoluteJointDef jd = new RevoluteJointDef();
            jd.initialize(holder.body, links[gripLink], new Vector2(p.x, p.y));
            grip = (RevoluteJoint) world.createJoint(jd);
        }
        return true;
    }

    /** Moves the grip one link up (-1) or down (1); false past the lowest link. */
    public boolean climb(int step) {
        int next = gripLink + step;
        // Stepping past the last link fails; stepping above link 0 changes nothing but still
        // reports success.
        if (next >= links.length) return false;
        if (next < 0) return true;
        // The old joint is dropped before the index changes, so hold rebuilds the grip at the new
        // link.
        dropJoint();
        gripLink = next;
        hold();
        return true;
    }

    public void release() {
        if (holder == null) return;
        // Joints can't be destroyed while the world is locked in a step; the joint then stays
        // until update removes it.
        if (!world.isLocked()) dropJoint();
        holder = null;
        regrabTimer = REGRAB_FRAMES;
        direction = 0;
    }

    private void dropJoint() {
        if (grip != null) world.destroyJoint(grip);
        grip = null;
    }

    @Override
    public void update() {
        if (regrabTimer > 0) regrabTimer--;
        if (holder == null && grip != null && !world.isLocked()) dropJoint();
    }

    @Override
    public void render(PolygonSpriteBatch batch, Transform3D camera) {
        // A 1x1 gray texture, shared by all chains, is made on first render and stretched over
        // each link.
        if (linkTexture == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.GRAY);
            pixmap.fill();
            linkTexture = new Texture(pixmap);
            pixmap.dispose();
        }
        for (Body link : links) {
            Vector2 p = link.getPosition();
            // Draws each link as an 8x30 px quad centred on its body, rotated by the body angle
            // converted from radians to degrees.
            batch.draw(linkTexture, p.x * 100 - camera.x - 4, p.y * 100 - camera.y - LINK * 50, 4, LINK * 50,
                    8, LINK * 100, 1, 1, link.getAngle() * 57.29578f, 0, 0, 1, 1, false, false);
        }
    }
}
