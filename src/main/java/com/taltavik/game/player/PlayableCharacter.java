package com.taltavik.game.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.taltavik.controls.ActivateTrigger;
import com.taltavik.controls.AssetLoader;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.SwitchTrigger;
import com.taltavik.game.bodies.ObstacleDetector;
import com.taltavik.gamemanager.AnimationOwner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBounds;
import com.taltavik.gamemanager.Transform3D;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineActor;
import com.taltavik.player.Pet;
import com.taltavik.player.Player;
import com.taltavik.player.PlayerState;
import com.taltavik.switches.ActionInfo;

/**
 * A pet the player can summon and control: a Box2D body (metres, x100 for pixels, y down), a
 * Spine skeleton, ground/air detection from contacts, input and a small state machine.
 * Subclasses build the body (initPhysics), the skeleton and the states.
 */
public abstract class PlayableCharacter extends Pet {
    public Player player;
    public Transform3D location; // the same object as position
    public final Vector2 bodyPosition = new Vector2();
    public Filter collisionFilter;
    public Fixture groundFixture; // own fixture resting on the ground
    public Fixture groundContact; // the ground fixture under the pet
    public int airFrames;
    public float inputX, inputY;
    public Rectangle bounds;
    public Sound callSound; // the pet's call
    public Texture texture, tintedTexture;
    public AnimationOwner animation;
    public Transform3D anchorOffset = new Transform3D(), defaultAnchorOffset = new Transform3D();
    public boolean markedForRemoval, removed;
    public PlayerState currentState, standState, runState, activateState;
    public ActivateTrigger activateTrigger;
    public SwitchTrigger switchTrigger;
    public boolean busy, frozen;
    public float velocityX, velocityY;
    public ObstacleDetector obstacleDetector;
    public int pendingAction; // a jump (1..3) queued for the states, 0 = none
    /**
     * GameApplication.updateCount of the last step; -1 lets the first call run.
     */
    private long lastUpdate = -1;
    /**
     * Each entry is {own, other} for a contact that counts as ground; the last entry is the
     * current ground.
     */
    private final ObjectList<Fixture[]> groundContacts = new ObjectList<Fixture[]>();

    public PlayableCharacter(Player player) {
        this.player = player;
        position = new Transform3D(player.position);
        // location and cameraFocus point to the same Transform3D as position, so one update moves
        // all three.
        location = position;
        cameraFocus = position;
        velocity = new Transform3D();
        facingDirection = 1;
        // like the hero, but pets never collide with the player or each other (category 1 is
        // not in the hero mask)
        collisionFilter = new Filter();
        collisionFilter.categoryBits = LevelManager.filterHero.categoryBits;
        collisionFilter.maskBits = LevelManager.filterHero.maskBits;
        obstacleDetector = new ObstacleDetector(this);
        deathState = new DieState(this);
    }

    /**
     * Loads folder/skeleton.atlas (built on the GL thread, waited for here) and skeleton.skel at
     * the game's 0.25 scale as the pet's animation, drawn anchorY below its centre; texture is the
     * atlas page.
     */
    protected void loadSkeleton(String folder, float anchorY) {
        final TextureAtlas[] atlas = new TextureAtlas[1];
        // The atlas is built by a Runnable on the main thread, and the loop after it sleeps in 100
        // ms steps until the atlas is set.
        Dialogs.postToMainThread(new Runnable() {
            public void run() {
                atlas[0] = new TextureAtlas(Gdx.files.internal(folder + "/skeleton.atlas"));
            }
        });
        while (atlas[0] == null) Dialogs.sleep(100);
        // texture is the page of the atlas's first region.
        texture = atlas[0].getRegions().first().getTexture();
        SkeletonBinary binary = new SkeletonBinary(atlas[0]);
        binary.setScale(0.25f);
        animation = new SkeletonBounds(this, new SpineActor(this, atlas[0], binary.readSkeletonData(Gdx.files.internal(folder + "/skeleton.skel"))));
        anchorOffset = new Transform3D(0, anchorY);
        defaultAnchorOffset = new Transform3D(anchorOffset);
    }

    /** Builds the body and fixtures in the loader's world. */
    public abstract void initPhysics(AssetLoader loader);

    private final BodyDef roundBodyDef = new BodyDef();
    private final FixtureDef roundFixtureDef = new FixtureDef();
    private NamedProperties roundUserData;

    /** A dynamic round body (radius in metres) that contacts never roll; buildRoundBody makes it. */
    protected void defineRoundBody(String tag, float radius, float friction, float density) {
        roundBodyDef.type = BodyDef.BodyType.DynamicBody;
        // fixedRotation keeps contacts from rolling the body; allowSleep false keeps it simulated
        // while at rest.
        roundBodyDef.fixedRotation = true;
        roundBodyDef.allowSleep = false;
        roundUserData = new NamedProperties(tag);
        roundUserData.owner = this;
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        // The shape stays in the fixture definition for every later build, so it is not disposed
        // here.
        roundFixtureDef.shape = shape;
        roundFixtureDef.friction = friction;
        roundFixtureDef.density = density;
    }

    /** Builds the defined round body at the pet's position in the loader's world (again after a chapter change). */
    protected void buildRoundBody(AssetLoader loader) {
        // Pixels to metres: a pet at (250, 400) starts at (2.5, 4).
        roundBodyDef.position.set(position.x * 0.01f, position.y * 0.01f);
        body = loader.world.createBody(roundBodyDef);
        body.setUserData(roundUserData);
        Fixture fixture = body.createFixture(roundFixtureDef);
        fixture.setFilterData(collisionFilter);
        fixture.setUserData(roundUserData);
        // The old fixture list is cleared, so ownsFixture knows only the new body's fixture.
        fixtures.clear();
        addFixture(fixture);
        // Added once, so a rebuild after a chapter change does not list the pet twice.
        if (!loader.characters.contains(this)) loader.characters.add(this);
        // Ground state from the old world is dropped.
        groundContact = null;
        groundFixture = null;
    }

    /** A pet without a per-checkpoint table may be called wherever the player is. */
    protected void availableEverywhere() {
        // Every checkpoint slot is set, so no checkpoint withholds this pet.
        java.util.Arrays.fill(availableAtCheckpoint, true);
        isAvailable = true;
    }

    @Override
    public void update() {
        // the HUD flashes the pets that can be picked in pet selection mode
        // Player.update and the loader's entity loop both reach a pet: one step per frame
        if (lastUpdate == GameApplication.updateCount) return;
        lastUpdate = GameApplication.updateCount;
        highlightHud = GameManager.petSelectionMode && isControllable();
        // The body simulates only while the pet is active, and an inactive pet returns before
        // reading physics.
        if (body.isActive() != isActive) body.setActive(isActive);
        if (!isActive) return;
        bodyPosition.set(body.getPosition());
        Vector2 v = body.getLinearVelocity();
        velocity.setPosition(v.x, v.y);
        // Metres back to pixels: body (2.5, 4) puts the pet at (250, 400).
        position.setPosition(bodyPosition.x * 100f, bodyPosition.y * 100f);
        syncPosition();
        // busy clears once the pet's box no longer overlaps the activate trigger. y grows
        // downward, so top is the smaller value.
        if (busy && activateTrigger != null && (right < activateTrigger.left || left > activateTrigger.right
                || bottom < activateTrigger.top || top > activateTrigger.bottom)) busy = false;
        // Zero input keeps the current facing, and a dying pet does not turn.
        if (inputX != 0 && currentState != deathState) setFacingDirection(inputX < 0 ? -1 : 1);
        currentState.update();
        animation.update();
        updateSkeleton();
    }

    /** Ground and air state changes; subclasses decide. */
    protected void syncPosition() {
    }

    public void setFacingDirection(int direction) {
        facingDirection = direction;
        // A negative direction mirrors the skeleton; 0 counts as facing right.
        animation.spineActor.skeleton.setFlipX(direction < 0);
    }

    @Override
    public void changeState(PlayerState state) {
        // Null and re-entering the current state are ignored.
        if (state == null || state == currentState) return;
        // The current state may refuse to exit (DieState until it has finished). Then nothing
        // changes and the new state's onEnter is not called.
        if (currentState == null || currentState.onExit(state)) {
            state.onEnter(currentState);
            currentState = state;
        }
    }

    public void playAnimation(int animationId, boolean loop, int track) {
        animation.playAnimation(animationId, loop, track);
    }

    public void setMoveFriction(float friction) {
        for (int i = 0; i < fixtures.size(); i++) fixtures.getAt(i).setFriction(friction);
    }

    public void addFixture(Fixture fixture) {
        fixtures.add(fixture);
    }

    @Override
    public boolean ownsFixture(Fixture fixture) {
        return fixtures.contains(fixture);
    }

    @Override
    public void onBeginContact(Contact contact, Fixture own, Fixture other) {
        if (!other.isSensor() && !own.isSensor()) {
            Vector2 n = contact.getWorldManifold().getNormal();
            // Box2D's normal points from fixture A to B; the sign makes it point from this pet's
            // fixture toward the other one.
            float sign = contact.getFixtureA() == own ? 1 : -1;
            // Ground when that normal lies within about 60 degrees of +y (cos 60 = 0.5), meaning
            // the other fixture is underneath with y growing down.
            if (n.y * sign > 0.5f) {
                groundContacts.add(new Fixture[]{own, other});
                groundFixture = own;
                groundContact = other;
                // For example, a normal of (0.5, 0.866) in this form gives atan2(-0.5, 0.866) =
                // -30 degrees.
                setSlopeAngle((float) Math.toDegrees(Math.atan2(-n.x * sign, n.y * sign)));
            }
        }
        // onContact runs for every contact, ground or not, sensors included.
        onContact(contact, own, other);
    }

    @Override
    public void onEndContact(Contact contact, Fixture own, Fixture other) {
        // Removes one matching pair per end of contact.
        for (int i = 0; i < groundContacts.size(); i++) {
            Fixture[] pair = groundContacts.getAt(i);
            if (pair[0] == own && pair[1] == other) {
                groundContacts.remove(pair);
                break;
            }
        }
        // Ground falls back to the most recent remaining contact, or to null once the list is
        // empty.
        Fixture[] last = groundContacts.size() > 0 ? groundContacts.getAt(groundContacts.size() - 1) : null;
        groundFixture = last == null ? null : last[0];
        groundContact = last == null ? null : last[1];
    }

    public void onContact(Contact contact, Fixture own, Fixture other) {
    }

    /** The pet's own skeleton reports here; its state decides. */
    @Override
    public void onAnimationEnd(int animationId) {
        if (currentState != null) currentState.onAnimationEnd(animationId);
    }

    @Override
    public void onEvent(int animationId, float time, String event) {
        if (currentState != null) currentState.onEvent(animationId, time, event);
    }

    /** Ground slope in degrees (0 = flat) when the pet lands on a surface. */
    public void setSlopeAngle(float angle) {
    }

    public float getScaleFactor() {
        return 1f;
    }

    /** Per-frame skeleton adjustment after the animation step. */
    public void updateSkeleton() {
    }

    @Override
    public boolean setMoveInput(float x, float y) {
        inputX = x;
        inputY = y;
        // Input is stored even for an inactive pet. The result is true only for the player's
        // active pet while it is controllable.
        return player.activePet == this && isControllable();
    }

    @Override
    public void setPosition(float x, float y) {
        position.setPosition(x, y);
        bodyPosition.set(x * 0.01f, y * 0.01f);
        if (body != null) {
            // Angle reset to 0 and velocity cleared, so a teleport carries no momentum.
            body.setTransform(bodyPosition, 0);
            body.setLinearVelocity(0, 0);
            body.setAwake(true);
        }
    }

    @Override
    public boolean isControllable() {
        return isActive && isAvailable && currentState != deathState;
    }

    @Override
    public boolean canSummon() {
        return isAvailable && (currentState != deathState || !isActive); // a pet that finished dying has left and may be called again
    }

    @Override
    public boolean acceptsSummon(Pet current, boolean goNearby) {
        // goNearby only brings the pet to the player and always returns false.
        if (goNearby) {
            comeToPlayer();
            return false;
        }
        return isControllable();
    }

    /** A summon: an absent pet appears behind the player, a present one joins it there. */
    protected void comeToPlayer() {
        // 60 pixels behind the player's facing: facing right at x = 500 puts the pet at x = 440.
        spawnAt(player.position.x - player.facingDirection * 60, player.position.y, true);
    }

    /**
     * While controlled the pet takes the player's actions: jumps are queued for its states,
     * the interact press is swallowed; release (13) and pet keys go back to the player.
     */
    @Override
    public boolean triggerAction(int action) {
        // Actions above 6, and any action while this is not the active pet, go back to the player.
        // An action of 3 or less replaces pendingAction; 4..6 are consumed.
        if (player.activePet != this || action > 6) return false;
        if (action <= 3) pendingAction = action;
        return true;
    }

    @Override
    public void setPet(Pet next, boolean goNearby) {
        inputX = inputY = 0;
    }

    @Override
    public void spawnAt(float x, float y, boolean snap) {
        isActive = true;
        if (body != null) body.setActive(true);
        setPosition(x, y);
        airFrames = 0;
        // currentState is cleared so changeState skips onExit; otherwise a dying pet would refuse
        // to leave DieState.
        currentState = null;
        changeState(standState);
    }

    @Override
    public void enterLevel(AssetLoader loader) {
        // Contacts from the previous world are dropped before the new body is built.
        groundContacts.clear();
        if (!loader.entities.contains(this)) loader.entities.add(this);
        initPhysics(loader);
    }

    /** Map actions aimed at a pet: a hazard's {"Player":"die"} or {"Player":"shock"} kills it. */
    @Override
    public boolean onCustomEvent(ActionInfo info) {
        if (info.params != null) {
            // "Player" is read first, and "PlayerOrPet" is used when "Player" is absent.
            String what = info.params.optString("Player", info.params.optString("PlayerOrPet"));
            if (what.equals("die") || what.equals("shock")) changeState(deathState);
        }
        // Always reports the event as handled, whatever it was.
        return true;
    }

    @Override
    public void render(PolygonSpriteBatch batch, Transform3D camera) {
        if (!isActive) return;
        // Shifts the camera by the anchor offset for this draw only, then restores it so the
        // caller's camera is unchanged.
        camera.x -= anchorOffset.x;
        camera.y -= anchorOffset.y;
        SpineActor.drawSkeleton(batch, animation.spineActor.skeleton, camera);
        camera.x += anchorOffset.x;
        camera.y += anchorOffset.y;
    }
}
