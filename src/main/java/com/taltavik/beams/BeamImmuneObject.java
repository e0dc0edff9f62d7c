package com.taltavik.beams;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.taltavik.controls.AssetLoader;
import com.taltavik.game.player.PlayableCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBounds;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.ObjectList;
import com.taltavik.player.Player;

/**
 * The snail: lasers and electric beams do not hurt it (they test instanceof), and its beams keep
 * it on walls and ceilings while it crawls. Skeleton player/snail.
 */
public class BeamImmuneObject extends PlayableCharacter {
    public BeamController beam;
    public int beamLevel; // crawl side -1, 0, 1
    public Fixture grabbedFixture; // the surface it sits on, null in the air
    int blockedSide; // a box object met on this side this frame
    private final BodyDef bodyDef = new BodyDef();
    private final FixtureDef fixtureDef = new FixtureDef();
    private final NamedProperties bodyUserData = new NamedProperties("snail");
    private final ObjectList<Fixture[]> surfaces = new ObjectList<Fixture[]>();

    public BeamImmuneObject(Player player) {
        super(player);
        name = "Snail";
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.allowSleep = false;
        bodyDef.fixedRotation = true; // turned only by its beams, never rolled by friction
        bodyUserData.owner = this;
        CircleShape shape = new CircleShape();
        shape.setRadius(0.1f);
        fixtureDef.shape = shape;
        fixtureDef.friction = 0.5f;
        fixtureDef.density = 0.5f;
        initPhysics(player.assetLoader);

        animation = new SkeletonBounds(this, loadSpine("player/snail"));
        anchorOffset = new Transform3D(0, 10);
        defaultAnchorOffset = new Transform3D(anchorOffset);
        standState = runState = new SnailState(1, this);
        activateState = new com.taltavik.game.player.ActionState(this);
        deathState.animationId = Dialogs.stringToId("die");
        changeState(standState);

        bounds = new Rectangle(position.x, position.y, 30, 30);
        // no per-checkpoint table for the snail: it may be called wherever the player is
        java.util.Arrays.fill(availableAtCheckpoint, true);
        isAvailable = true;
    }

    @Override
    public void initPhysics(AssetLoader loader) {
        bodyDef.position.set(position.x * 0.01f, position.y * 0.01f);
        body = loader.world.createBody(bodyDef);
        body.setUserData(bodyUserData);
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setFilterData(collisionFilter);
        fixture.setUserData(bodyUserData);
        fixtures.clear();
        addFixture(fixture);
        if (!loader.characters.contains(this)) loader.characters.add(this);
        surfaces.clear();
        grabbedFixture = null;
        if (beam != null) beam.attach();
        else beam = new BeamController(this);
    }

    @Override
    public void update() {
        super.update();
        if (!isActive) return;
        rotation = -body.getAngle() * 57.29578f;
        bounds.setCenter(position.x, position.y);
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    @Override
    public void onBeginContact(Contact contact, Fixture own, Fixture other) {
        if (!own.isSensor() && !other.isSensor()) {
            surfaces.add(new Fixture[]{own, other});
            grabbedFixture = other;
        }
    }

    @Override
    public void onEndContact(Contact contact, Fixture own, Fixture other) {
        for (int i = 0; i < surfaces.size(); i++) {
            if (surfaces.getAt(i)[0] == own && surfaces.getAt(i)[1] == other) {
                surfaces.remove(surfaces.getAt(i));
                break;
            }
        }
        grabbedFixture = surfaces.size() > 0 ? surfaces.getAt(surfaces.size() - 1)[1] : null;
    }

    /** A box object in the way stops the crawl toward it. */
    public void onCollision(GameObject box) {
        blockedSide = box.position.x > position.x ? 1 : -1;
        beam.state.requestedIndex = 0;
    }

    /** Area reset: the snail leaves the level, upright, until it is called again. */
    @Override
    public void reset() {
        isActive = false;
        beamLevel = 0;
        inputX = inputY = 0;
        body.setTransform(body.getPosition(), 0);
        body.setLinearVelocity(0, 0);
        super.reset();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        body.setTransform(body.getPosition(), 0);
    }

    @Override
    public void updateSkeleton() {
        animation.spineActor.skeleton.setFlipY(true);
        animation.spineActor.skeleton.getRootBone().setRotation(rotation);
    }
}
