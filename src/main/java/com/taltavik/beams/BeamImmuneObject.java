package com.taltavik.beams;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.controls.AssetLoader;
import com.taltavik.game.player.PlayableCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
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
    private final ObjectList<Fixture[]> surfaces = new ObjectList<Fixture[]>();

    public BeamImmuneObject(Player player) {
        super(player);
        name = "Snail";
        defineRoundBody("snail", 0.06f, 0.5f, 0.5f); // small enough for its beam rays to reach round corners; turned only by them
        initPhysics(player.assetLoader);

        loadSkeleton("player/snail", 6);
        standState = runState = new SnailState(1, this);
        activateState = new com.taltavik.game.player.ActionState(this);
        deathState.animationId = Dialogs.stringToId("die");
        changeState(standState);

        bounds = new Rectangle(position.x, position.y, 30, 30);
        availableEverywhere();
    }

    @Override
    public void initPhysics(AssetLoader loader) {
        buildRoundBody(loader);
        // The stored pairs and the grabbed fixture belong to the old body, so they are dropped
        // with it.
        surfaces.clear();
        grabbedFixture = null;
        // The constructor's first call finds no controller and creates one; later rebuilds re-add
        // the sensors to the new body.
        if (beam != null) beam.attach();
        else beam = new BeamController(this);
    }

    @Override
    public void update() {
        super.update();
        if (!isActive) return;
        // Box2D radians to degrees (57.29578 = 180/π), negated for the skeleton's rotation.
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
            // Only solid-to-solid contacts count. The pair is kept so the matching end contact
            // removes exactly this entry, and the newest surface becomes the grabbed one.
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
        // Falls back to the newest contact still held, or null once none remain.
        grabbedFixture = surfaces.size() > 0 ? surfaces.getAt(surfaces.size() - 1)[1] : null;
    }

    /** A box object in the way stops the crawl toward it. */
    public void onCollision(GameObject box) {
        // A box at exactly the same x counts as the left side.
        blockedSide = box.position.x > position.x ? 1 : -1;
        beam.state.requestedIndex = 0;
    }

    /** Area reset: the snail leaves the level, upright, until it is called again. */
    @Override
    public void reset() {
        isActive = false;
        beamLevel = 0;
        inputX = inputY = 0;
        // Keeps the position, only turning the body upright and stopping it.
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
