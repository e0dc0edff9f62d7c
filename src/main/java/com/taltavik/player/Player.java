/*
 * Drives the player character as a Box2D body with a Spine skeleton, a set of state objects and
 * three pets. Each update copies the body's metre position and speed into pixel fields (times 100)
 * and adjusts speed. It then picks grounded, wall or airborne states from the ground and wall
 * fixtures that the contact callbacks track, applies any queued impulse, and sends input to the
 * current state or to the piloted pet before updating the state and all pets. Key handlers,
 * setMoveInput and triggerAction let a piloted pet claim input first, then pass it to the current
 * state. onCustomEvent turns level trigger parameters into deaths, respawn points, pet spawns,
 * checkpoints and key-card door unlocks, with counters kept in GameStorage.
 */
package com.taltavik.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.controls.AssetLoader;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.RootScreen;
import com.taltavik.game.controls.ControlsHelper;
import com.taltavik.game.controls.TouchControls;
import com.taltavik.game.debug.Console;
import com.taltavik.bodies.TimedBody;
import com.taltavik.game.entities.chain.ChainEntity;
import com.taltavik.game.player.cat.Cat;
import com.taltavik.game.player.rat.RatPlayer;
import com.taltavik.beams.BeamImmuneObject;
import com.taltavik.switches.ActionInfo;
import com.taltavik.game.switches.SwitchObject;
import com.taltavik.gamemanager.AnimationOwner;
import com.taltavik.gamemanager.BoundingBox;
import com.taltavik.gamemanager.CameraRect;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.ads.AdService;
import com.taltavik.log.DebugLog;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.camera.CameraNode;
import com.taltavik.newgameproject.menu.DeathScreen;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.PlatformStartup;
import com.taltavik.platform.PurchaseCallback;
import com.taltavik.platform.PurchaseManager;
import com.taltavik.platform.SpineActor;
import com.taltavik.platform.Sprite2;
import com.taltavik.riextensions.utilities.DataMap;

import java.util.Iterator;

/**
 * The player character (joe): input, movement, pets, camera focus, physics body and state changes.
 */
public class Player extends Entity implements PurchaseCallback {
    /**
     * State objects are built once in createStates and reused; changeState swaps currentState
     * between them, comparing stateIndex values rather than object identity.
     */
    public PushState pushState;
    LandState landState;
    LadderState ladderState;
    WallState wallState;
    DeathState deathState;
    ShockState shockState;
    CrawlState crawlState;
    public LeverState leverState;
    public RefuseState refuseState;
    public SwallowedState swallowedState;
    public boolean isCrawling;
    /**
     * setPet writes the camera focus from before a control switch here, resetting focusTimer to 0
     * at the same time.
     */
    public Transform3D focusPosition;
    public float focusTimer;
    TextureAtlas atlas;
    private boolean grounded;
    private Transform3D renderOffset;
    /**
     * While positive, update only decrements it and returns, so physics sync, state logic and pets
     * are all skipped; e.g. 3 skips three updates and the fourth runs normally.
     */
    private int frozenFrames;
    private Slot[] slots;
    private Sprite2 bracketImage;
    private Sprite2 iconImage;
    private CameraNode cameraNode;
    /**
     * Body position and speed in metres as read by syncPosition; position and velocity hold the
     * same values times 100, in pixels.
     */
    public Vector2 bodyPosition;
    public Vector2 bodyVelocity;
    float bodyFriction;
    public boolean landAvailable;
    public boolean ceilingAvailable;
    /**
     * Reset to 0 on wall contact or on landing; once it passes 20 outside jumpState, update
     * switches to a falling or idle state.
     */
    public float airTimer; // frames without ground contact
    public LevelManager levelManager;
    /**
     * Other-side fixtures of the newest still-open ground and wall contacts, recomputed by
     * trackSurface on every contact begin and end; null when no such contact remains.
     */
    public Fixture groundFixture;
    public Fixture wallFixture;
    /**
     * When set, updateFriction writes its result onto this contact; enterLevel clears it.
     */
    public Contact activeContact;
    /**
     * Action code stored by triggerAction when the current state accepts it or when triggerAction
     * starts a jump for it.
     */
    public int pendingAction;
    public int counter;
    public Pet activePet; // null while the player itself is controlled
    public RatPlayer ratPet;
    public Cat catPet;
    public BeamImmuneObject snailPet;
    public Fixture bodyFixture;
    public Fixture headFixture;
    public AnimationOwner animation;
    public PlayerState currentState;
    public IdleState idleState;
    JumpState jumpState;
    RunState runState;
    GrappleState grappleState;
    private boolean isWalking = false;
    /**
     * Movement axes after the state's clampVelocity; key input gives -1, 0 or 1 per axis, with x
     * scaled to 0.3 while walking.
     */
    public float moveX = 0.0f;
    public float moveY = 0.0f;
    boolean controlsLocked = false;
    private boolean downHeld = false;
    private String dialogMessage = "";
    boolean atlasLoaded = false;
    /**
     * flashAlpha moves by flashStep on each HUD draw and bounces between 0 and 255; see
     * drawFlashingHud.
     */
    private float flashStep = 15.0f;
    private float flashAlpha = 0.0f;
    /**
     * Pixel position used by onRespawn; it starts at the spawn position and resetPoint events
     * replace it.
     */
    public Transform3D respawnPoint;
    /**
     * setImpulse fills this; the next update applies it once, then zeroes it.
     */
    Transform3D pendingImpulse;
    /**
     * bounds (32×100) and wideBounds (66×175) are both centred on position in syncPosition; the
     * entity edges left, right, top and bottom come from wideBounds.
     */
    public BoundingBox bounds;
    public BoundingBox wideBounds;
    public AssetLoader assetLoader;
    BodyDef bodyDef;
    FixtureDef bodyFixtureDef;
    FixtureDef headFixtureDef;
    public FootstepSounds footsteps;
    private ObjectList<Entity> renderList;
    /**
     * Rebuilt on every update from the area's timed bodies: collidingBodies holds those whose
     * collidesWith test passes and nearbyBodies those whose overlaps test passes, so one body can
     * be in both.
     */
    ObjectList<TimedBody> collidingBodies;
    final java.util.ArrayList<TimedBody> nearbyBodies = new java.util.ArrayList<TimedBody>(); // timed bodies the player's bounds overlap
    /**
     * Keyed by level index; only the CheckPointReached event consults it, so logEvent sends that
     * event at most once per level for this player object.
     */
    private DataMap loggedEvents; // checkpoints already reported
    public CameraRect cameraRect;
    /**
     * Key-card count, saved to GameStorage under "unlock_key_card" whenever it changes; the door
     * logic and spendKeyCards treat the value 999 as unlimited.
     */
    private int keyCards;
    public LedgeState ledgeState;
    public VaultState vaultState;
    public SlideState slideState;
    /**
     * syncPosition centres this 32×10 box 45 px from the body centre along y.
     */
    public final Rectangle feetBounds = new Rectangle(0, 0, 32, 10);
    public final Rectangle blockers = new Rectangle(0, 0, 0, 0); // nothing blocks a climb-down unless set
    public boolean groundCheckDisabled;
    public boolean hasGrabTarget;
    public int ledgeCheckCooldown;
    public final LedgeGrab ledgeGrab = new LedgeGrab();
    public ChainEntity swingHook;
    public final Transform3D prevPosition = new Transform3D(); // last frame's move input
    /**
     * Each entry pairs this player's fixture with the touching fixture, in that order;
     * trackSurface appends on contact begin and removePair deletes on end.
     */
    private final ObjectList<Fixture[]> groundContacts = new ObjectList<Fixture[]>();
    private final ObjectList<Fixture[]> wallContacts = new ObjectList<Fixture[]>();
    /**
     * State queued by setPendingState; update enters it after the timed-body scan and then clears
     * it.
     */
    private PlayerState pendingState;

    /** Body and local anchor of a moving ledge the player hangs on. */
    public static class LedgeGrab {
        public Body body;
        public Vector2 anchor;
    }

    /**
     * Fills the body and fixture definitions, then builds the physics body (initPhysics, which
     * also sets levelManager and assetLoader), the skeleton, states, footsteps, pets and render
     * order. It then enters idleState and finally loads or seeds the key-card count. loadSkeleton
     * blocks until the main thread has created the texture atlas.
     */
    public Player(AssetLoader loader, float startX, float startY) {
        type = 1;
        name = "Player";
        position = new Transform3D(startX, startY);
        respawnPoint = new Transform3D(position);
        velocity = new Transform3D(0, 0);
        pendingImpulse = new Transform3D();
        bounds = new BoundingBox(position.x, position.y, 32, 100);
        wideBounds = new BoundingBox(position.x, position.y, 66, 175);

        assetLoader = loader;

        // Create player body
        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.active = true;
        // allowSleep false together with awake true keeps Box2D from putting the body to sleep, so
        // it keeps simulating when it stops moving.
        bodyDef.allowSleep = false;
        bodyDef.angle = 0.0f;
        bodyDef.angularDamping = 0.0f;
        bodyDef.awake = true;
        bodyDef.bullet = false;
        bodyDef.angularVelocity = 0.0f;
        // Fixed rotation keeps the body upright; collisions cannot spin it.
        bodyDef.fixedRotation = true;
        bodyDef.linearDamping = 0.00f;
        bodyDef.linearVelocity.set(0, 0);
        // Positions are pixels and Box2D works in metres at 100 px per metre, so a start of (250,
        // 400) px puts the body at (2.5, 4.0) m.
        bodyDef.position.set(position.x * 0.01f, position.y * 0.01f);

        PolygonShape bodyShape;
        CircleShape headshape;

        bodyShape = new PolygonShape();
        // setAsBox takes half sizes, so the torso is 0.32 × 0.84 m (32 × 84 px), centred 8 px
        // below the body origin and spanning -0.50 to 0.34 m. The 0.16 m head circle centred at
        // 0.34 m reaches 0.50 m, so the whole shape is 100 px tall, matching bounds.
        bodyShape.setAsBox(0.16f, 0.42f, new Vector2(0, -0.08f), 0);

        headshape = new CircleShape();
        headshape.setRadius(0.16f);
        headshape.setPosition(new Vector2(0, 0.34f));

        bodyFixtureDef = new FixtureDef();
        bodyFixtureDef.density = 0.3f;
        // Box2D mixes contact friction as the square root of both fixtures' values, so zero here
        // gives frictionless contacts unless friction is set on the contact itself, as
        // updateFriction does for activeContact.
        bodyFixtureDef.friction = 0.0f;
        bodyFixtureDef.shape = bodyShape;
        bodyFixtureDef.restitution = 0.0f;
        bodyFixtureDef.filter.categoryBits = LevelManager.filterHero.categoryBits;
        bodyFixtureDef.filter.maskBits = LevelManager.filterHero.maskBits;
        // A positive group index makes fixtures sharing group 1 always collide with each other,
        // overriding the category and mask bits.
        bodyFixtureDef.filter.groupIndex = 1;

        headFixtureDef = new FixtureDef();
        headFixtureDef.shape = headshape;
        headFixtureDef.restitution = 0.0f;
        headFixtureDef.filter.categoryBits = LevelManager.filterHero.categoryBits;
        headFixtureDef.filter.maskBits = LevelManager.filterHero.maskBits;
        headFixtureDef.filter.groupIndex = 1;
        // Zero density means the head adds no mass; the body's mass comes from the torso alone.
        headFixtureDef.density = 0;

        // create physics body
        initPhysics(loader);
        // create animation
        loadSkeleton();

        // States must exist before changeState(idleState) below and before anything reads
        // currentState.
        createStates();
        footsteps = new FootstepSounds(this);

        // init pets
        initPets();

        // init render list
        renderList = new ObjectList<Entity>();
        // The order rat, cat, player, snail draws rat and cat behind the player and the snail in
        // front; render walks exactly four entries.
        setRenderedEntities(ratPet, catPet, this, snailPet);

        // With currentState still null, changeState takes its first-call branch:
        // idleState.onEnter(null), with no veto.
        changeState(idleState);

        // init colliding bodies
        collidingBodies = new ObjectList<TimedBody>();

        // Starts facing positive x; setFacing is not called here, so the skeleton keeps its
        // unflipped default.
        facingDirection = 1;

        loggedEvents = new DataMap();

        // The death screen is created here with a reference to this player.
        RootScreen.instance.deathScreen = new DeathScreen(0, RootScreen.instance, this);
        cameraRect = new CameraRect(0, 0, 0, 0);

        // With ads disabled the count is fixed at 999 and stored. Otherwise a stored count is
        // used; when none exists, one is derived from the unlocked checkpoint and stored. Example:
        // no stored value, 9 checkpoints unlocked and sdkReady false gives 20, saved as "20".
        if (GameMain.adsDisabled) {
            keyCards = 999;
            GameStorage.save("unlock_key_card", "999");
        } else {
            int checkpointsUnlocked = Integer.parseInt(GameStorage.load("unlocked_checkpoints", "1"));

            String val = GameStorage.load("unlock_key_card", null);
            if (val == null) {
                keyCards = keyCardsForCheckpoint(checkpointsUnlocked);
                GameStorage.save("unlock_key_card", "" + keyCards);

            } else {
                keyCards = Integer.parseInt(GameStorage.load("unlock_key_card", "" + keyCardsForCheckpoint(checkpointsUnlocked)));
                GameStorage.save("unlock_key_card", "" + keyCards);
            }
        }
        onNamedEvent("ControlScheme");
    }

    /**
     * Starts from 10 cards and scales by checkpoint. Checkpoint 1 gives 10. Otherwise, sdkReady
     * gives 4; above 16 gives 5; 13 to 16 keep 10; 11 and 12 give 15; 9 and 10 give 20; any other
     * value up to 8 gives 24, each float product truncated to an int.
     */
    private int keyCardsForCheckpoint(int checkpoint) {
        int keyCards = 10;
        if (checkpoint != 1) {
            if (GameMain.sdkReady) {
                keyCards = (int) (keyCards * 0.4f);
            } else if (checkpoint > 16) {
                keyCards = (int) (keyCards * 0.5f);
            } else {
                if (checkpoint > 12) {

                } else if (checkpoint > 10) {
                    keyCards = (int) (keyCards * 1.5f);
                } else if (checkpoint > 8) {
                    keyCards *= 2;
                } else {
                    keyCards *= 2.4f;
                }
            }
        }
        return keyCards;
    }

    /**
     * Each pet is constructed with this player and added to the loader's entity list;
     * drawFlashingHud uses the two HUD sprites.
     */
    private void initPets() {
        assetLoader.entities.add(ratPet = new RatPlayer(this));
        assetLoader.entities.add(catPet = new Cat(this));
        assetLoader.entities.add(snailPet = new BeamImmuneObject(this));
        bracketImage = new Sprite2("GUI/screenFilters/bracket.png", null);
        iconImage = new Sprite2("GUI/screenFilters/ico.png", null);
    }

    /**
     * The atlas is created in a Runnable posted to the main thread while this thread polls
     * atlasLoaded every 100 ms; only after that can SkeletonBinary read the atlas.
     */
    private void loadSkeleton() {
        Runnable loadAtlas = new Runnable() {
            public void run() {
                atlas = new TextureAtlas(Gdx.files.internal("player/joe/skeleton.atlas"));
                atlasLoaded = true;
            }
        };
        MathUtil.postToMainThread(loadAtlas);

        // wait until the atlas has been created on the main thread
        while (!atlasLoaded) {
            Dialogs.sleep(100L);
        }

        SkeletonBinary binary = new SkeletonBinary(atlas);
        // Scale 0.25 is applied while the binary skeleton is read, so it must be set before
        // readSkeletonData reads the skel file.
        binary.setScale(0.25f); //render scale

        //read animation file here
        SkeletonData skeletonData = binary.readSkeletonData(Gdx.files.internal("player/joe/skeleton.skel"));

        SpineActor actor = new SpineActor(this, atlas, skeletonData);

        animation = new SpineAnimation(this, actor);
        // Initial draw offset of 50 px in y; playAnimation replaces it through updateRenderOffset.
        renderOffset = new Transform3D(0, 50);

        // Eight skeleton slots looked up by name; findSlot gives null for a name the skeleton
        // lacks.
        slots = new Slot[]{
                actor.skeleton.findSlot("shoeBack"),
                actor.skeleton.findSlot("lowerLeg"),
                actor.skeleton.findSlot("upperLeg"),
                actor.skeleton.findSlot("pantFold"),
                actor.skeleton.findSlot("toe"),
                actor.skeleton.findSlot("upperHand"),
                actor.skeleton.findSlot("lowerHand"),
                actor.skeleton.findSlot("palm"),
        };

        // Sets the mix times the animation uses when it switches between animations.
        AnimationBlendSetup.setBlendDurations(animation);
    }

    /**
     * Each state takes this player and is created once, so any per-state fields persist across
     * visits.
     */
    private void createStates() {
        idleState = new IdleState(this);
        jumpState = new JumpState(this);
        runState = new RunState(this);
        grappleState = new GrappleState(this);

        pushState = new PushState(this);
        landState = new LandState(this);
        ladderState = new LadderState(this);
        wallState = new WallState(this);
        deathState = new DeathState(this);
        shockState = new ShockState(this);
        crawlState = new CrawlState(this);
        leverState = new LeverState(this);
        refuseState = new RefuseState(this);
        swallowedState = new SwallowedState(this);
        ledgeState = new LedgeState(this);
        vaultState = new VaultState(this);
        slideState = new SlideState(this);

    }

    @Override
    public void onLevelReset() {

    }

    /**
     * Per-frame update of the player, its current state and its pets.
     */
    public void update() {
        // Example: a value of 3 skips the next three updates entirely, and the fourth runs
        // normally.
        if (frozenFrames > 0) {
            frozenFrames--;
            return;
        }
        // Sync comes first so that bodyVelocity, velocity and position used below hold this step's
        // values.
        syncPosition();

        // After the animation tick, the cap below holds body x-speed to 3 m/s (300 px/s), keeping
        // its sign and leaving y-speed unchanged.
        animation.update();

        // cap horizontal speed

        if (Math.abs(bodyVelocity.x) > 3) body.setLinearVelocity(Math.signum(bodyVelocity.x) * 3, bodyVelocity.y);

        // slow down when there is no horizontal input

        if (moveX == 0 &&
                currentState.stateIndex != 4 &&
                currentState.stateIndex != 9 &&
                Math.abs(bodyVelocity.x) > 0.001f) {
            // With no x input, outside states with stateIndex 4 or 9, x-speed decays by 10% per
            // update: 2 m/s falls below 0.001 m/s after 73 updates, when syncPosition starts
            // reporting it as 0.
            body.setLinearVelocity(body.getLinearVelocity().x * 0.9f, bodyVelocity.y);
        }

        // airborne / state transition checks

        if (currentState == wallState ||
                currentState == jumpState ||
                currentState == idleState ||
                currentState == runState) {
            // Applies only in wall, jump, idle and run states. velocity is in pixels per second,
            // so the thresholds of 10 mean 0.1 m/s of body speed. With no ground but a wall
            // contact, wallState is chosen for |vx| above 10 px/s and idleState otherwise.
            if (groundFixture == null) {
                if (wallFixture != null) {
                    if (Math.abs(velocity.x) > 10)
                        changeState(wallState);
                    else
                        changeState(idleState);
                    airTimer = 0;
                } else {
                    // count frames without ground contact
                    airTimer++;
                    // More than 20 updates without ground or wall contact, outside jumpState,
                    // count as airborne: jumpState is disabled, then entered if |vy| is above 10
                    // px/s, else idleState. airTimer keeps rising, so this repeats each update
                    // while the state is not jumpState.
                    if (airTimer > 20 && currentState != jumpState) {
                        jumpState.enabled = false;

                        if (Math.abs(velocity.y) > 10)
                            changeState(jumpState);
                        else
                            changeState(idleState);
                        grounded = false;
                    }
                }
            } else {
                // surface material: concrete, rock ...
                updateFootstepSurface(groundFixture);
                // On ground, only wall or jump states land: idleState with no x input, runState
                // otherwise. grounded is set only here and cleared only in the airborne branch.
                if (currentState != runState && currentState != idleState) {
                    airTimer = 0;
                    changeState(moveX == 0 ? idleState : runState);
                    grounded = true;
                }
            }
        }

        // Rebuilds collidingBodies and nearbyBodies from this update's position.
        updateNearbyBodies();

        // The pending state is tried once and cleared even when the outgoing state's onExit
        // refuses the change.
        if (pendingState != null) {
            changeState(pendingState);
            pendingState = null;
        }

        // face the direction of movement
        if (parent == null && activePet == null && (moveX != 0) && (currentState.stateIndex == 1 || currentState.stateIndex == 2)) {
            setFacing(moveX < 0 ? -1 : 1);
        }

        // The pending impulse is applied once at the body centre, then cleared, so
        // setImpulse must be called again every frame to keep pushing.
        body.applyLinearImpulse(pendingImpulse.x, pendingImpulse.y,
                bodyPosition.x, bodyPosition.y, true);
        pendingImpulse.y = pendingImpulse.x = 0.0f;

        // Input goes to the current state and the camera to the player's rect only when no pet is
        // piloted. Otherwise the pet's focus is pushed, and a pet that is no longer controllable
        // hands control back.
        if (activePet == null) {
            currentState.input.x = moveX;
            currentState.input.y = moveY;

            CameraManager.setRect(cameraRect);
        } else {
            CameraManager.pushFocus(activePet.cameraFocus);
            if (!activePet.isControllable()) {
                setPet(null, false);
            }
        }

        // state update
        currentState.update();
        // Stored after the state update, so during the next update states see this update's input
        // here.
        prevPosition.setPosition(moveX, moveY);

        // All three pets update on every frame, whether piloted or not.
        ratPet.update();
        catPet.update();
        snailPet.update();
    }

    /**
     * Reads "terrainType" from the NamedProperties on the ground body's user data, keeping
     * "concrete" when the body has no data, no property map or no such key.
     */
    private void updateFootstepSurface(Fixture f) {
        String type = "concrete";

        Object userData = f.getBody().getUserData();

        if (userData != null) {
            NamedProperties properties = (NamedProperties) userData;
            if (properties.properties != null) {
                if (properties.properties.containsKey("terrainType")) {
                    type = (String) properties.properties.get("terrainType");
                }
            }
        }

        footsteps.setSurface(type);
    }

    /**
     * Both lists are cleared and refilled on every call by testing each timed body in the current
     * area.
     */
    private void updateNearbyBodies()
    {
        collidingBodies.clear();
        nearbyBodies.clear();

        Iterator<TimedBody> iterator = levelManager.area.timedBodies.iterator();

        while (iterator.hasNext())
        {
            TimedBody timedBody = iterator.next();
            if (timedBody.collidesWith(this))
                collidingBodies.add(timedBody);
            if (timedBody.overlaps(this)) nearbyBodies.add(timedBody);
        }
    }


    /**
     * Synchronise the rendered position with the physics body.
     */
    public void syncPosition() {
        // Example: a body at (3.2, 1.5) m gives position (320, 150) px, and an x-speed of 0.0004
        // m/s is reported as 0.
        bodyPosition = body.getPosition();

        bodyVelocity = body.getLinearVelocity();

        if (Math.abs(bodyVelocity.x) < 0.001f) bodyVelocity.x = 0.0f;

        velocity.x = bodyVelocity.x * 100f;
        velocity.y = bodyVelocity.y * 100f;

        bodyFriction = bodyFixture.getFriction();
        position.x = bodyPosition.x * 100f;
        position.y = bodyPosition.y * 100f;

        // wideBounds and feetBounds are centred before updateBounds copies the wide edges onto the
        // entity; the narrow bounds are centred last.
        wideBounds.setCenter(position.x, position.y);
        feetBounds.setCenter(position.x, position.y + 45);
        updateBounds();
        bounds.setCenter(position.x, position.y);
    }

    /**
     * Advance the animation by the supplied number of ticks.
     */
    public void tickAnimation(int iterations) {
        // Example: 3 runs three animation updates; 0 or a negative count runs none.
        while (iterations-- > 0) {
            animation.update();
        }
    }

    /**
     * Render the player, the entities drawn on its layer and the active pets in render list order.
     */
    @Override
    public void render(PolygonSpriteBatch spriteBatch, Transform3D transform) {
        // Walks the first four render-list entries. The player's slot first draws every entity on
        // the player layer, then the player; a pet's slot draws only while that pet is active.
        for (int i = 0; i < 4; i++) {
            Entity entity = renderList.getAt(i);

            if (entity == this) {
                for (int j = 0; j < assetLoader.playerLayerEntities.size(); j++) {
                    assetLoader.playerLayerEntities.getAt(j).render(spriteBatch, transform);
                }
                drawPlayer(spriteBatch, transform);
            } else if (ratPet.isActive && entity == ratPet) {
                ratPet.render(spriteBatch, transform);
            } else if (catPet.isActive && entity == catPet) {
                catPet.render(spriteBatch, transform);
            } else if (snailPet.isActive && entity == snailPet) {
                snailPet.render(spriteBatch, transform);
            }
        }
    }


    /**
     * Define the render list order used to draw the player and its pets.
     */
    public void setRenderedEntities(Entity... entities) {
        // Replaces the whole order; render reads only the first four entries.
        renderList.clear();

        for (Entity e : entities) {
            renderList.add(e);
        }
    }


    /**
     * The offset is subtracted from the shared transform for the skeleton draw and added back, so
     * the state and later callers see the transform unchanged. Example: offset (10, 52) and
     * transform (400, 300) draw the skeleton at (390, 248). In swallowedState the skeleton is
     * skipped, but the state still renders.
     */
    private void drawPlayer(PolygonSpriteBatch spriteBatch, Transform3D transform) {
        if (currentState != swallowedState) {
            transform.x -= renderOffset.x;
            transform.y -= renderOffset.y;
            SpineActor.drawSkeleton(spriteBatch, animation.spineActor.skeleton, transform);
            transform.x += renderOffset.x;
            transform.y += renderOffset.y;
        }
        currentState.render(spriteBatch, transform);
    }

    /**
     * Draws the player GUI overlays.
     *
     * @param g The graphics context for UI
     */
    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // The flashing HUD appears while the rat or cat asks for highlight.
        super.paintGUI(g);

        if ((ratPet.highlightHud || catPet.highlightHud)) {
            drawFlashingHud(g);
        }
    }

    /**
     * Draws a blinking icon and four corner brackets.
     */
    public void drawFlashingHud(PolygonSpriteBatch g) {
        // Alpha runs 15, 30 … 255; the next step reaches 270, which flips the step to -15 and
        // clamps to 255, then falls to 0 and bounces again, so each sweep takes 17 draws. The four
        // brackets use rotations 0, 90, 180 and -90.
        flashAlpha += flashStep;
        if (flashAlpha > 255)
            flashStep = -flashStep;
        if (flashAlpha > 255)
            flashAlpha = 255;
        if (flashAlpha < 0)
            flashStep = -flashStep;
        if (flashAlpha < 0)
            flashAlpha = 0;

        Sprite2.drawColored(g, iconImage, 1000, 150, 255, 255, 255, (int) flashAlpha);

        Sprite2.drawRotated(g, bracketImage, 70, 75, 0, 0, 0, 1, 1);
        Sprite2.drawRotated(g, bracketImage, 70, 645, 0, 0, 90, 1, 1);
        Sprite2.drawRotated(g, bracketImage, 1210, 645, 0, 0, 180, 1, 1);
        Sprite2.drawRotated(g, bracketImage, 1210, 75, 0, 0, -90, 1, 1);
    }

    /**
     * Handles a key press.
     */
    public boolean handleKeyPressed(int key) {
        // Works on local copies of moveX and moveY, committed through setMoveInput at the end
        // unless pet selection mode is on. Unhandled keys return false; action keys return
        // triggerAction's result.
        float moveX = this.moveX;
        float moveY = this.moveY;

        switch (key) {
            case 91:
                // The selection toggle works only while at least one pet is controllable.
                if (!ratPet.isControllable() && !catPet.isControllable() && !snailPet.isControllable()) return false;

                if (GameManager.petSelectionMode) {
                    GameManager.petSelectionMode = false;
                } else {
                    GameManager.petSelectionMode = true;
                }
                return ControlsHelper.setButtonsHighlighted(91, 92, 94);
            case 108:
            case 173:
                // While key 115 is held (downHeld), this key triggers action 4 instead of 1.
                if (downHeld) {
                    return triggerAction(4);
                }
                return triggerAction(1);
            case 109:
            case 150:
                return true;
            case 110:
            case 153:
                // Summon keys act only with no pet piloted and pass petGoNearby true, which setPet
                // allows only from idleState.
                if (activePet == null && ratPet.canSummon()) {
                    setPet(ratPet, true);
                }
                return true;
            case 111:
            case 151:
                if (activePet == null && catPet.canSummon()) {
                    setPet(catPet, true);
                }
                return true;
            case 112:
            case 158:
                if (activePet == null && snailPet.canSummon()) {
                    setPet(snailPet, true);
                }
                return true;
            case 114:
                moveY = 1;
                break;
            case 115:
                downHeld = true;
                moveY = -1;
                break;
            case 116:
                moveX = -1;
                break;
            case 117:
                moveX = 1;
                break;
            case 118:
            case 163:
                return triggerAction(5);
            case 154:
                if (activePet != null) {
                    setPet(null, false);
                }
                return true;
            case 156:
                ControlsHelper.setButtonsPressed(0, 0, 0);
                ControlsHelper.setButtonsHighlighted(0, 0, 0);
                return true;
            case 167:
                if (TouchControls.instance != null) {
                    // Simulates a touch at fixed screen coordinates with pointer -1 on the touch
                    // controls.
                    TouchControls.instance.touchDown(-1, 1195, 592);
                }
                return true;
            case 169:
                TouchControls.instance.touchDown(-1, 845, 610);
                return true;
            case 170:
                // These keys toggle: they pilot the pet when none is piloted and it is
                // controllable, and otherwise release whichever pet is piloted.
                if (activePet == null && ratPet.isControllable()) {
                    setPet(ratPet, false);
                    return true;
                }
                setPet(null, false);
                return true;
            case 171:
                if (activePet == null && snailPet.isControllable()) {
                    setPet(snailPet, false);
                    return true;
                }
                setPet(null, false);
                return true;
            case 172:
                isWalking = true;
                break;
            default:
                return false;
        }

        // Walk modifier: a direction key pressed while walking yields moveX of ±0.3.
        if (moveX != 0 && isWalking) {
            moveX *= 0.3f;
        }

        // In pet selection mode, movement keys leave the stored input unchanged.
        if (!GameManager.petSelectionMode) {
            setMoveInput(moveX, moveY);
        }

        return true;
    }

    /**
     * Handles a key release.
     */
    public boolean handleKeyReleased(int key) {
        // From level index 41 up, every release is swallowed and reports true.
        if (levelManager.levelIndex > 40) {
            return true;
        }

        switch (key) {
            case 114:
                // A release clears an axis only while it still points that way: releasing left
                // while moveX is 1 keeps 1.
                moveY = moveY > 0 ? 0 : moveY;
                break;
            case 115:
                moveY = moveY < 0 ? 0 : moveY;
                downHeld = false;
                break;
            case 116:
                moveX = moveX < 0 ? 0 : moveX;
                break;
            case 117:
                moveX = moveX > 0 ? 0 : moveX;
                break;
            case 118:
            case 163:
                return triggerAction(6);
            case 167:
                if (TouchControls.instance != null) {
                    TouchControls.instance.touchUp(-1, 1195, 592);
                }
                return true;
            case 169:
                TouchControls.instance.touchUp(-1, 845, 610);
                return true;
            case 172:
                isWalking = false;
                break;
            default:
                return false;
        }

        // Leaving walk mode restores full speed: moveX -0.3 becomes -1 through signum.
        if (moveX != 0 && !isWalking) {
            moveX = Math.signum(moveX);
        }

        if (!GameManager.petSelectionMode) {
            setMoveInput(moveX, moveY);
        }
        return true;
    }

    /**
     * Sets the movement input unless a controlled pet takes it.
     */
    public boolean setMoveInput(float x, float y) {
        // Ignored above level index 40. A piloted pet gets the input first; only when it declines
        // does the current state's clampVelocity decide the stored values. Always returns true.
        if (levelManager.levelIndex <= 40) {
            if (activePet == null || !activePet.setMoveInput(x, y)) {
                Transform3D p = currentState.clampVelocity(x, y);

                moveX = p.x;
                moveY = p.y;
            }
        }

        return true;
    }

    /**
     * Trigger an action
     */
    public boolean triggerAction(int action) {
        // Order: levels above 40 swallow everything; a piloted pet may claim the action; an
        // accepting state receives it in pendingAction; otherwise jumps need a clear floor and
        // unknown codes return false.
        if (levelManager.levelIndex > 40) {
            return true;
        }
        if (activePet != null && activePet.triggerAction(action)) return true;

        if (currentState.takesAction(action)) {
            pendingAction = action;
        } else {
            switch (action) {
                case 1:
                case 2:
                case 3:
                    if (!currentState.isFloorClear()) return false;
                    break;
                default:
                    break;
            }

            switch (action) {
                case 1:
                    changeState(jumpState);
                    pendingAction = action;
                    break;
                case 2:
                    // The direction goes to the outgoing state, which sees it in onExit and which
                    // the jump state's onEnter receives as the previous state; facing is left
                    // alone when stateIndex is 14.
                    currentState.input.x = -1;
                    if (currentState.stateIndex != 14)
                        setFacing(-1);
                    enterJumpState();
                    pendingAction = action;
                    // The sideways direction is written to the state's input only while entering the jump
                    // and cleared afterwards.
                    currentState.input.x = 0;
                    break;
                case 3:
                    currentState.input.x = 1;
                    if (currentState.stateIndex != 14)
                        setFacing(1);
                    enterJumpState();
                    pendingAction = action;
                    currentState.input.x = 0;
                    break;
                // Codes 7 to 12 pair each pet with summon (true) or switch (false); 13 releases
                // control, and setPet treats a null pet as no summon.
                case 7:
                    setPet(ratPet, true);
                    break;
                case 8:
                    setPet(ratPet, false);
                    break;
                case 9:
                    setPet(catPet, true);
                    break;
                case 10:
                    setPet(catPet, false);
                    break;
                case 11:
                    setPet(snailPet, true);
                    break;
                case 12:
                    setPet(snailPet, false);
                    break;
                case 13:
                    setPet(null, true);
                    break;
                default:
                    return false;
            }

            return true;
        }
        return true;
    }

    /**
     * Skips the change when the state index is already 7.
     */
    private void enterJumpState() {
        if (currentState.stateIndex != 7) {
            changeState(jumpState);
        }
    }

    /**
     * Changes the current state of the Player to newState, if the current state allows it.
     *
     * @param newState The state you want to change Player to.
     */
    public void changeState(PlayerState newState) {
        // The first call has no previous state, so onEnter receives null and no veto applies.
        if (currentState == null) {
            newState.onEnter(null);
            currentState = newState;
        } else {
            // Re-entering a state with the same stateIndex is a no-op, so a state's onEnter
            // never runs twice in a row for the same index.
            if (currentState.stateIndex != newState.stateIndex) {
                // The outgoing state can veto the change; when it does, currentState and its input
                // stay as they were.
                if (currentState.onExit(newState)) {
                    newState.onEnter(currentState);
                    currentState = newState;

                    // The new state starts with the currently held input.
                    currentState.input.x = moveX;
                    currentState.input.y = moveY;
                }
            }
        }
    }

    /**
     * This method will be called when Spine Animation is completed.
     */
    @Override
    public void onAnimationEnd(int trackID) {
        // The state hears animation ends first, then any piloted pet.
        currentState.onAnimationEnd(trackID);
        if (activePet != null) activePet.onAnimationEnd(trackID);
    }

    @Override
    public void onEvent(int trackIndex, float time, String eventName) {
        // footsteps consumes its own events; only events it declines reach the state and the
        // piloted pet.
        if (!footsteps.playEvent(trackIndex, time, eventName)) {
            currentState.onEvent(trackIndex, time, eventName);
            if (activePet != null) activePet.onEvent(trackIndex, time, eventName);
        }
    }

    /**
     * Sets the facing direction and flips the skeleton to match.
     */
    public void setFacing(int facingDirection) {
        // A negative direction mirrors the skeleton on x.
        this.facingDirection = facingDirection;
        animation.spineActor.skeleton.setFlipX(facingDirection < 0);
    }

    public PlayerState getCurrentState() {
        return currentState;
    }

    /**
     * Plays the given animation, updating the render offset when the animation changes.
     */
    public void playAnimation(int stateValue, boolean isLooping, int trackID) {
        // The offset is recomputed only when the animation id changes, using the facing at that
        // moment.
        if (animation.currentAnimation != stateValue) updateRenderOffset(stateValue);
        animation.playAnimation(stateValue, isLooping, trackID);
    }

    /**
     * Pixel offsets that drawPlayer subtracts. Example: facing -1 on LAND gives (-10, 52), moving
     * the skeleton 10 px toward +x. A wall slide facing 1 while moving toward +x gives (-25, 52),
     * otherwise (-5, 52). Swallowed gives (0, 0); every other animation gives (0, 52).
     */
    public void updateRenderOffset(int animStateValue) {
        if (animStateValue == LandState.LAND) {
            renderOffset.set(facingDirection * 10, 52);
        } else if (animStateValue == LadderState.climbUpLadderAnim || animStateValue == LadderState.climbDownLadderAnim || animStateValue == LadderState.hangLadderAnim) {
            renderOffset.set(facingDirection * 10, 52);
        } else if (animStateValue == WallState.WALL_SLIDE) {
            if (bodyVelocity.x * facingDirection > 0) {
                renderOffset.set(-facingDirection * 25, 52);
            } else
                renderOffset.set(-facingDirection * 5, 52);
        } else if
        (animStateValue == PushState.PUSH_START
                || animStateValue == PushState.PUSH
                || animStateValue == PushState.PULL
                || animStateValue == PushState.PUSH_END)
            renderOffset.set(facingDirection * -10, 52);
        else if (animStateValue == SwallowedState.SWALLOWED) {
            renderOffset.set(0, 0);
        } else
            renderOffset.set(0, 52);
    }

    /**
     * Reflects the last airborne or landing decision in update, not the live contact lists.
     */
    @Override
    public boolean isGrounded() {
        return grounded;
    }

    @Override
    public void onBeginContact(Contact contact, Fixture colf, Fixture otherf) {
        // Surface tracking runs for every contact before the death and grapple checks.
        trackSurface(contact, colf, otherf, true);

        // The head striking something while the body rises faster than 9.5 m/s (950 px/s) kills
        // the player when the other fixture's category bits meet the mask expression.
        if (colf == headFixture && body.getLinearVelocity().y > 9.5f && (otherf.getFilterData().categoryBits & (LevelManager.filterHero.maskBits | 0xfffffffb)) != 0) {
            playAnimation(DeathState.DIE, true, 1);
            changeState(deathState);
        } else {
            // find chain entity
            Object userData = otherf.getBody().getUserData();

            NamedProperties properties = null;

            if (userData != null) {
                properties = (NamedProperties) userData;
            }

            if (properties != null && properties.properties != null) {
                // A body carrying "chainEntity" attaches the player unless stateIndex is 5, and
                // grappleState is entered only when attachTo returns a link.
                if (properties.properties.containsKey("chainEntity") && currentState.stateIndex != 5) {
                    ChainEntity chainEntity = (ChainEntity) properties.properties.get("chainEntity");
                    grappleState.chainLink = chainEntity.attachTo(this, otherf.getBody());
                    if (grappleState.chainLink != null) {
                        changeState(grappleState);
                    }
                }
            }
        }
    }


    @Override
    public void onEndContact(Contact contact, Fixture colf, Fixture otherf) {
        trackSurface(contact, colf, otherf, false);
    }

    /**
     * Keeps groundFixture (a surface under the feet) and wallFixture (a surface beside the body)
     * from the contact normal; y grows downward and the normal points from fixture A to B.
     */
    private void trackSurface(Contact contact, Fixture colf, Fixture otherf, boolean begin) {
        // Sensor contacts are ignored. sign makes the normal point from this player's fixture
        // toward the other. Examples from the player's side: (0.8, 0.6) is ground since 0.6 > 0.5;
        // (0.9, 0.3) is wall since 0.9 > 0.7; (0.6, 0.4) is neither and is not tracked.
        // Classification happens once at begin; the newest remaining pair wins, so leaving the
        // newest ground falls back to the previous one.
        if (otherf.isSensor() || colf.isSensor()) return;
        if (begin) {
            Vector2 n = contact.getWorldManifold().getNormal();
            float sign = contact.getFixtureA() == colf ? 1 : -1;
            if (n.y * sign > 0.5f) groundContacts.add(new Fixture[]{colf, otherf});
            else if (Math.abs(n.x) > 0.7f) wallContacts.add(new Fixture[]{colf, otherf});
        } else {
            removePair(groundContacts, colf, otherf);
            removePair(wallContacts, colf, otherf);
        }
        groundFixture = groundContacts.size() > 0 ? groundContacts.getAt(groundContacts.size() - 1)[1] : null;
        wallFixture = wallContacts.size() > 0 ? wallContacts.getAt(wallContacts.size() - 1)[1] : null;
    }

    /**
     * Removes only the first pair matching both fixtures by identity; with no match the list is
     * unchanged.
     */
    private static void removePair(ObjectList<Fixture[]> list, Fixture own, Fixture other) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getAt(i)[0] == own && list.getAt(i)[1] == other) {
                list.remove(list.getAt(i));
                return;
            }
        }
    }

    /**
     * Set the player position in pixels and sync physics with the updated values.
     */
    @Override
    public void setPosition(float posx, float posy) {
        // Converts pixels to metres with a zero angle, wakes the body and resyncs so derived
        // fields match at once.
        position.x = posx;
        position.y = posy;
        body.setTransform(posx * 0.01f,
                0.01f * posy, 0f);
        body.setAwake(true);
        syncPosition();
        updateBounds();
    }

    /**
     * Box2D mass is density times area, so the default 0.3 over the 0.32 × 0.84 m torso gives
     * about 0.081 kg; the zero-density head adds nothing.
     */
    public void setBodyDensity(float density) {
        bodyFixture.setDensity(density);
        // The density is changed on the fixture, then the body's mass is reset from it.
        body.resetMassData();
    }

    /**
     * Handles custom events sent by level triggers.
     */
    @Override
    public boolean onCustomEvent(ActionInfo actionInfo) {
        // The first pass over params only logs keys and values; the second acts on each key in
        // turn, so one event can carry several commands. Always returns true.
        DebugLog.log("PLAYER CUSTOM EVENT: " + actionInfo);
        if (actionInfo.params != null) {
            Iterator<String> keys = actionInfo.params.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                DebugLog.log("key : " + key);

                String value = actionInfo.params.optString(key);
                DebugLog.log("value : " + value);
                DebugLog.log("value equals insertKeyCard : " + value.equals("insertKeyCard"));

            }
        }

        DebugLog.log("----");

        if (actionInfo.params != null) {
            Iterator<String> keys = actionInfo.params.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                DebugLog.log("main if: key" + key);
                // The "type" value selects a level or application action.
                if (key.equals("type")) {

                    DebugLog.log("key.equals(\"type\")");
                    String key2 = actionInfo.params.optString("type");

                    if (key2.equals("reset_area")) {
                        levelManager.dispose();
                    } else if (key2.equals("loadNextArea")) {
                        levelManager.prepareNextLevel();
                    } else if (key2.equals("unloadPreviousArea")) {
                        onLevelStart("unloadArea");
                        levelManager.advance();
                    } else if (key2.equals("demoOver")) {
                        // The demo-end handling runs only when "SYS_LINUX_32" is stored: it pushes
                        // the player back 150 px and offers purchase or the menu.
                        if (GameStorage.load("SYS_LINUX_32", null) != null) {
                            setPosition(position.x - 150, position.y);
                            Dialogs.showDialogWithActions(0, "Barren Lab", "Thank you for playing Barren Lab. You can play further levels by purchasing this game.", new String[]{"Purchase", "Cancel"}, new Runnable[] {
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            PurchaseManager.purchaseFullGame(new PurchaseCallback() {

                                                @Override
                                                public void onPurchased() {
                                                    // After purchase, if that storage key is gone, ads
                                                    // are removed, adsDisabled is set and the player
                                                    // moves 800 px forward on the main thread.
                                                    if (GameStorage.load("SYS_LINUX_32", null) == null) {
                                                        AdService.removeAds();
                                                        GameMain.adsDisabled = true;
                                                        Dialogs.postToMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setPosition(position.x + 800, position.y);
                                                            }
                                                        });
                                                    }

                                                }
                                            });
                                        }
                                    },
                                    new Runnable() {
                                        public void run() {
                                            RootScreen.instance.setScreen(RootScreen.instance.menuScreen);
                                        }
                                    }
                            });
                        }
                    } else if (key2.equals("rateApp") && !GameMain.fullGameUnlocked && !GameMain.sdkReady) {
                        // The stored RATE_APP flag decides between asking for a rating and
                        // thanking the player.
                        if (GameStorage.load("RATE_APP", null) == null) {

                            Dialogs.showDialogWithActions(0, "Barren Lab", "Would you like to go on play Store to rate app now?", new String[]{"Yes", "No"}, new Runnable[] {
                                    new Runnable() {
                                        public void run() {

                                            if (GameApplication.instance != null && GameApplication.instance.platform != null) {
                                                GameApplication.instance.platform.init();
                                            }

                                            GameStorage.save("RATE_APP", "TRUE");

                                            onNamedEvent("RATED_APP_YES");
                                        }
                                    },

                                    new Runnable() {
                                        public void run() {

                                            onNamedEvent("RATED_APP_NO");
                                        }
                                    }

                            });
                        } else {

                            Dialogs.showDialogWithActions(0, "Barren Lab", "You have Already Rated this App, Thanks Again !!", new String[]{"Ok"}, new Runnable[] {
                                    new Runnable() {
                                        public void run() {
                                        }
                                    }
                            });

                        }
                    } else if (key2.contains("rated")) {
                        // "rated_4" saves "4" under RATING; values that do not split into exactly
                        // two parts are ignored.
                        String[] ratingStr = key2.split("_");
                        if (ratingStr.length == 2) {
                            GameStorage.save("RATING", ratingStr[1]);
                        }
                    } else {

                        // Runs only for unused insert actions with no pet piloted; once
                        // isOnActionTaken marks a door done, its insert events do nothing.
                        if (key2.equals("insertKeyCard") && !actionInfo.isOnActionTaken && activePet == null) {
                            int checkpointsUnlocked = Integer.parseInt(GameStorage.load("unlocked_checkpoints", "1"));
                            // At or past the lock level without the full game, the switch is
                            // deactivated, dialog 9000 asks to buy and the loop moves on to the
                            // next key.
                            if (checkpointsUnlocked >= GameMain.levelLockLevel && !PurchaseManager.isFullGameUnlocked()) {
                                ((SwitchObject) actionInfo.entity).setActive(false);
                                Dialogs.showDialog(9000, "Buy Full Game ", "Please purchase full game to continue playing. Would you like to buy now? ", new String[]{"Yes", "No"});

                                continue;
                            }

                            if (!GameMain.sdkReady && levelManager.levelIndex <= 19 || GameMain.sdkReady && levelManager.levelIndex <= 15) {
                            }

                            // doors of already reached checkpoints open without a key card
                            if (levelManager.levelIndex < checkpointsUnlocked && activePet == null || GameMain.adsDisabled || (Integer.parseInt(GameStorage.load("keyInsertedEarlier", "1")) >= checkpointsUnlocked)) {
                                ((SwitchObject) actionInfo.entity).setPowered(true);
                                ((SwitchObject) actionInfo.entity).setOpen(true);

                                // Free opening applies, for example, with 5 checkpoints unlocked
                                // at level 3, at level 5 when keyInsertedEarlier holds 5 or more,
                                // or whenever ads are disabled; the door's actions then run
                                // without spending a card.
                                addHandlers(actionInfo);
                            }

                            // otherwise a key card is needed to open the door
                            else {
                                if (!actionInfo.isOnActionTaken && activePet == null) {
                                    // 999 key cards means unlimited
                                    if (keyCards == 999) {
                                        ((SwitchObject) actionInfo.entity).setPowered(true);
                                        ((SwitchObject) actionInfo.entity).setOpen(true);
                                        addHandlers(actionInfo);
                                        actionInfo.isOnActionTaken = true; // for single action
                                        GameStorage.save("keyInsertedEarlier", "" + levelManager.levelIndex);
                                    } else {
                                        // A card is taken and the count saved before the door
                                        // opens; the level saved in keyInsertedEarlier lets later
                                        // visits pass the free check.
                                        if (keyCards >= 1) {
                                            keyCards -= 1;
                                            GameStorage.save("unlock_key_card", "" + keyCards);
                                            ((SwitchObject) actionInfo.entity).setPowered(true);
                                            ((SwitchObject) actionInfo.entity).setOpen(true);
                                            addHandlers(actionInfo);
                                            actionInfo.isOnActionTaken = true; // for single action
                                            GameStorage.save("keyInsertedEarlier", "" + levelManager.levelIndex);
                                        } else
                                        {
                                            // With no cards, the dialog's Yes tries
                                            // spendKeyCards(1), which succeeds only if cards were
                                            // added before it is pressed, e.g. through
                                            // addKeycards. Later unpowers the switch, runs the
                                            // cancel actions and frees the action for another try.
                                            final ActionInfo action = actionInfo;
                                            Dialogs.showDialogWithActions(0, "Barren Lab", "Insert " + 1 + " Key Cards to Unlock door?", new String[]{"Yes", "Later"}, new Runnable[] {

                                                    new Runnable() {
                                                        public void run() {
                                                            if (spendKeyCards(1)) {
                                                                ((SwitchObject) action.entity).setPowered(true);
                                                                ((SwitchObject) action.entity).setOpen(true);
                                                                addHandlers(action);
                                                                DebugLog.log("customEvent.isOnActionTaken : true");
                                                                action.isOnActionTaken = true; // for single action
                                                                GameStorage.save("keyInsertedEarlier", "" + levelManager.levelIndex);
                                                            } else {
                                                                ((SwitchObject) action.entity).setPowered(false);
                                                                showNotEnoughKeyCards(missingKeyCards(1));
                                                            }
                                                        }
                                                    },

                                                    new Runnable()

                                                    {
                                                        public void run() {
                                                            ((SwitchObject) action.entity).setPowered(false);
                                                            removeHandlers(action);
                                                            action.isOnActionTaken = false; // for single action
                                                        }
                                                    }
                                            });
                                            DebugLog.log("insertKeyCard23");
                                        }


                                    }
                                }
                            }

                        } else if (key2.contains("logRating")) {
                            if (GameStorage.load("RATING", null) != null)
                                onNamedEvent("STARS_RATED");
                        } else if (key2.equals("theEnd")) {
                        } else if (key2.equals("showCredits")) {
                            // Credits: sound off, the menu screen, then GameMain screen 3.
                            GameMain.setVolume(false);
                            RootScreen.instance.setScreen(RootScreen.instance.menuScreen);
                            GameMain.setScreen(3);
                        }
                    }

                } else if (key.equals("Player")) {
                    String key2 = actionInfo.params.optString("Player");
                    if (key2.equals("die")) {
                        // Die is ignored while already in deathState.
                        if (currentState != deathState) {
                            playAnimation(DeathState.DIE, false, 1);
                            changeState(deathState);
                        }
                    } else if (key2.equals("shock")) {
                        changeState(shockState);
                    } else if (key2.equals("resetPoint")) {

                        if (levelManager.levelIndex == 8) {
                            // only move the respawn point if player and rat are on the same side of the door
                            GameObject door = assetLoader.entityMap.get("Door.008");

                            if (door != null) {
                                // Example with the door's edges at 500 and 560: rat at 600 and
                                // player at 700 moves the respawn point; rat at 400 and player at
                                // 700 leaves it.
                                if ((ratPet.position.x > door.left && position.x > door.right) ||
                                        (ratPet.position.x < door.left && position.x < door.right)) {
                                    respawnPoint.x = actionInfo.entity.position.x;
                                    respawnPoint.y = actionInfo.entity.position.y;
                                }
                            }
                        } else {
                            respawnPoint.x = actionInfo.entity.position.x;
                            respawnPoint.y = actionInfo.entity.position.y;
                        }
                    }
                } else if (key.equals("PlayerOrPet")) {
                    String key2 = actionInfo.params.optString("PlayerOrPet");
                    if (key2.equals("die")) {
                        // With a pet piloted, both die and shock send that pet to its death state
                        // instead of the player.
                        if (activePet != null) {
                            activePet.changeState(activePet.deathState);
                        } else {
                            playAnimation(DeathState.DIE_HAZARD, false, 1);
                            changeState(deathState);
                        }
                    } else if (key2.equals("shock")) {
                        if (activePet != null) {
                            activePet.changeState(activePet.deathState);
                        } else {
                            changeState(shockState);
                        }
                    } else if (key2.equals("resetPoint")) {
                        // Only the cat and rat are deactivated; the snail keeps its flag.
                        catPet.isActive = false;
                        ratPet.isActive = false;
                        respawnPoint.x = actionInfo.entity.position.x;
                        respawnPoint.y = actionInfo.entity.position.y;
                    }
                } else if (key.contains("spawn")) {
                    // The key's value names the spawn entity; spawnRat and spawnCat choose those
                    // pets, and any other spawn key chooses the snail.
                    String spawnPoint = actionInfo.params.optString(key);

                    GameObject point = assetLoader.findEntity(spawnPoint);
                    Pet pet;

                    if (key.equals("spawnRat")) {
                        pet = ratPet;
                    } else if (key.equals("spawnCat")) {
                        pet = catPet;
                        catPet.target = null;
                    } else {
                        pet = snailPet;
                    }

                    pet.spawnAt(point.position.x, point.position.y, true);
                    CameraManager.setFollower(this, true);

                    pet.isAvailable = true;
                    pet.isActive = true;
                } else if (key.equals("Cat")) {
                    levelManager.dispose();
                } else if (key.equals("Rat")) {
                    levelManager.dispose();
                } else if (key.equals("state")) {
                    // Defaults to "idle". Crawl is entered only from idle or run, but isCrawling
                    // is set either way.
                    String key2 = actionInfo.params.optString("state", "idle");
                    if (key2.equals("idle")) {
                        changeState(idleState);
                        isCrawling = false;
                    } else if (key2.equals("crawl")) {
                        if (currentState == idleState || currentState == runState) {
                            changeState(crawlState);
                        }
                        isCrawling = true;
                    }
                } else if (key.equals("setPet")) {
                    // Any value other than Rat, Cat or Snail releases the piloted pet.
                    String key2 = actionInfo.params.optString("setPet");

                    if (key2.equals("Rat")) {
                        setPet(ratPet, false);
                    } else if (key2.equals("Cat")) {
                        setPet(catPet, false);
                    } else if (key2.equals("Snail")) setPet(snailPet, false);
                    else {
                        setPet(null, false);
                    }
                } else if (key.equals("checkpoint")) {
                    int checkpoint = actionInfo.params.optInt("checkpoint");

                    logEvent("LevelComplete");

                    // The stored unlock only grows: stored 7 and checkpoint 5 keep 7, while
                    // checkpoint_to_play becomes 5. Pet availability then comes from each pet's
                    // table at this checkpoint.
                    levelManager.levelIndex = checkpoint;

                    if (Integer.parseInt(GameStorage.load("unlocked_checkpoints", "1")) < checkpoint) {
                        GameStorage.save("unlocked_checkpoints", "" + checkpoint);
                    }

                    GameStorage.save("checkpoint_to_play", "" + checkpoint);

                    ratPet.isAvailable = ratPet.availableAtCheckpoint[levelManager.levelIndex];
                    catPet.isAvailable = catPet.availableAtCheckpoint[levelManager.levelIndex];
                    snailPet.isAvailable = snailPet.availableAtCheckpoint[levelManager.levelIndex];
                } else if (key.equals("camNode")) {
                    CameraManager.setNode(actionInfo.params.optString("camNode"));
                } else if (key.equals("physics") && actionInfo.params.optString("physics").equals("crushed") && currentState != swallowedState) {
                    playAnimation(DeathState.DIE, false, 1);
                    changeState(deathState);

                } else if (key.equals("joystick")) {
                    // "0.5 -1" gives moveX 0.5 and moveY -1, written directly without setMoveInput
                    // or clampVelocity.
                    String joyStick = actionInfo.params.optString("joystick");
                    String[] str = joyStick.split(" ");
                    moveX = Float.parseFloat(str[0]);
                    moveY = Float.parseFloat(str[1]);
                }
            }

        }

        return true;
    }

    /**
     * handleUserSelection answers dialog 101, where the first button shows a video ad.
     */
    private void showNotEnoughKeyCards(int missingCards) {
        if (GameMain.sdkReady) {
            dialogMessage = "Not Enough Key Cards";
            Dialogs.showDialog(101, "Barren Lab", dialogMessage, new String[]{"Get Now", "No"});

        } else {
            dialogMessage = "Not Enough Cards!, Earn Key cards by clicking + besides Key cards icon or by watching videos from pause screen";
            Dialogs.showDialog(101, "Barren Lab", dialogMessage, new String[]{"OK"});
        }
    }

    /**
     * Dialog 9000: the first button buys the full game with this player as callback, and any other
     * returns to the menu. Dialog 101: the first button shows a video ad.
     */
    public void handleUserSelection(int id, int buttonIndex) {
        if (id == 9000) {
            if (buttonIndex == 0) {
                // purchase

                PurchaseManager.purchaseFullGame(this);

            } else {
                // cancel
                GameMain.mapScreen.setScreen(GameMain.mapScreen.menuScreen);
            }
        }

        if (id == 101 && buttonIndex == 0) {
            GameMain.showVideoAd();
        }
    }

    /**
     * Each listed cancel ActionInfo is handed to its own target in list order; addHandlers does
     * the same with the actions list.
     */
    private void removeHandlers(ActionInfo keyCard1) {
        for (int i = 0; i < keyCard1.cancelActions.size(); i++) {
            keyCard1.cancelActions.getAt(i).target.handleAction(keyCard1.cancelActions.getAt(i));
        }
    }

    private void addHandlers(ActionInfo keyCard2) {
        for (int i = 0; i < keyCard2.actions.size(); i++) {
            keyCard2.actions.getAt(i).target.handleAction(keyCard2.actions.getAt(i));
        }
    }

    /**
     * Moves the player and its pets into a newly loaded level.
     */
    public void enterLevel(AssetLoader loader) {
        // The player leaves the old loader's layers before initPhysics replaces assetLoader, then
        // gets a new body in the new world. Pet availability reads entry levelIndex + 1, e.g. 5 at
        // level 4. The body gets back the metre position and speed from the last sync, and both
        // contact lists start empty.
        assetLoader.entityLayers.remove(this);
        loader.entityLayers.add(loader.playerLayer, this);

        // reset physics fixtures
        initPhysics(loader);
        // reset pets
        ratPet.enterLevel(loader);
        ratPet.isAvailable = ratPet.availableAtCheckpoint[levelManager.levelIndex + 1];
        ratPet.setPosition(position.x, position.y);

        catPet.enterLevel(loader);
        catPet.isAvailable = catPet.availableAtCheckpoint[levelManager.levelIndex + 1];
        catPet.setPosition(position.x, position.y);

        snailPet.enterLevel(loader);
        snailPet.isAvailable = snailPet.availableAtCheckpoint[levelManager.levelIndex + 1];
        // restore body position and velocity
        body.setTransform(bodyPosition, 0.0f);
        body.setLinearVelocity(bodyVelocity);

        activeContact = null;
        groundFixture = null;
        groundContacts.clear();
        wallContacts.clear();
    }

    /**
     * Passes the base result through and also writes it onto activeContact.
     */
    @Override
    public float updateFriction(float friction) {
        float result = super.updateFriction(friction);
        if (activeContact != null) {
            activeContact.setFriction(result);
        }
        return result;
    }

    public void renderOverlay(PolygonSpriteBatch spriteBatch, Transform3D transform) {
    }

    /**
     * Puts the player back at the respawn point and resets the pets.
     */
    @Override
    public void onRespawn() {
        // Restores gravity, torso density, draw offset and position, then forces idleState. It
        // stops, deactivates and gathers all pets on the player, drops any piloted pet, resets the
        // controls and returns the camera to the player.
        super.onRespawn();
        parent = null;
        body.setGravityScale(1);

        setBodyDensity(bodyFixtureDef.density);

        renderOffset.x = 0.0f;
        renderOffset.y = 50;

        // set player to respawn point
        setPosition(respawnPoint.x, respawnPoint.y);

        // currentState is cleared before changeState so the null branch runs, entering idleState
        // without the stateIndex check or onExit veto that a death or other state could
        // otherwise apply.
        currentState.onExit(deathState);
        currentState = null;
        changeState(idleState);
        ratPet.setMoveInput(0, 0);
        catPet.setMoveInput(0, 0);
        snailPet.setMoveInput(0, 0);

        ratPet.isActive = false;
        catPet.isActive = false;
        snailPet.isActive = false;

        ratPet.setPosition(position.x, position.y);
        catPet.setPosition(position.x, position.y);
        snailPet.setPosition(position.x, position.y);

        activePet = null;

        ControlsHelper.reset();

        CameraManager.setFollower(this, false);
    }

    /**
     * Input is zeroed first. goNearby is true for a summon request or an inactive pet; summons
     * work only from idleState, and choosing the pet already piloted changes nothing. The old pet
     * is stopped and told of the change. A null pet returns control to the player; otherwise
     * acceptsSummon decides. The camera node moves when the controller changes. For switches, the
     * earlier focus becomes the new controller's focusPosition while in view.
     */
    public void setPet(Pet newPet, boolean petGoNearby) {
        moveX = 0;
        moveY = 0;

        // Example: piloting the rat and calling setPet(catPet, false) with the cat already active
        // gives false, a direct switch.
        boolean goNearbyNewPet = newPet != null && (petGoNearby || !newPet.isActive);

        if (goNearbyNewPet) {
            if (currentState != idleState) {
                Console.log(newPet.name + " can not be summoned right now");
                return;
            }
            if (activePet == newPet) return;
        } else if (activePet == newPet) {
            return;
        }

        CameraNode before = getActiveController();
        Transform3D currentFocus = CameraManager.getFocus().position;

        if (activePet != null) {

            CameraManager.pushFocus(activePet.cameraFocus);
            activePet.setMoveInput(0, 0);
            activePet.setPet(newPet, goNearbyNewPet);
        }

        if (newPet == null) {
            CameraManager.setFollower(this, true);
            activePet = null;
        } else if (newPet.acceptsSummon(activePet, goNearbyNewPet)) {
            CameraManager.setRect(cameraRect);
            setMoveInput(0, 0);
            currentState.input.y = 0;
            currentState.input.x = 0;
            activePet = newPet;
        }

        CameraNode after = getActiveController();

        // Only a changed controller hands over the camera: a new node takes the old node's state
        // with zoom off, or, with no node of its own, the piloted pet receives the old node.
        if (before != after) {
            if (after != null) {
                before.releaseCamera(after);
                after.adoptCameraState(before);
                after.isZooming = false;
            } else if (activePet != null) {
                activePet.setCameraNode(before);
            }

        }

        // Summons skip the focus handoff; switches keep the earlier focus only when it is in view,
        // and otherwise restore the player's rect or re-push the pet's focus.
        if (!goNearbyNewPet) {
            if (CameraManager.isInView(CameraManager.getFocus().position.x, CameraManager.getFocus().position.y)) {
                if (activePet == null) {
                    focusPosition = new Transform3D(currentFocus);
                    focusTimer = 0f;
                } else {
                    activePet.focusPosition = new Transform3D(currentFocus);
                    activePet.focusTimer = 0f;
                }
            }
            else if (activePet == null && cameraRect != null) {
                CameraManager.restoreRect(cameraRect);
            } else {
                CameraManager.pushFocus(activePet.cameraFocus);
                CameraManager.popFocus(activePet.cameraFocus);
            }
        }


    }

    /**
     * The entity edges follow the 66×175 wide box, not the narrow bounds.
     */
    @Override
    public void updateBounds() {
        left = wideBounds.left;
        right = wideBounds.right;
        top = wideBounds.top;
        bottom = wideBounds.bottom;
    }

    /** Takes the given share (0.2 = a fifth) off the horizontal speed. */
    public void applyDrag(float drag) {
        // Example: drag 0.2 on 2.5 m/s leaves 2.0; 1 stops x motion; y is untouched.
        Vector2 v = body.getLinearVelocity();
        body.setLinearVelocity(v.x * (1 - drag), v.y);
    }

    /**
     * Replaces rather than adds; the next update applies it at the body centre.
     */
    public void setImpulse(float x, float y) {
        pendingImpulse.x = x;
        pendingImpulse.y = y;
    }

    /**
     * Applies a force at the centre rather than setting speed; Box2D clears forces after each
     * step, so it must be repeated to keep pushing.
     */
    @Override
    public void setVelocity(float speedX, float speedY) {
        body.applyForceToCenter(speedX, speedY, true);
    }

    /**
     * The torso and head belong to the player; other fixtures are checked against rat, cat, then
     * snail, giving null when none owns them.
     */
    public Entity findOwnerByFixture(Fixture fixture) {
        if (fixture != bodyFixture && fixture != headFixture) {
            return ratPet.ownsFixture(fixture) ? ratPet :
                    (catPet.ownsFixture(fixture) ? catPet :
                            (snailPet.ownsFixture(fixture) ? snailPet : null));
        } else {
            return this;
        }
    }

    /**
     * Matches by identity against the player and its three pets, giving null for any other entity.
     */
    public Entity findOwnerByEntity(GameObject entity) {
        if (entity != this) {
            return entity == ratPet ? ratPet :
                    (entity == catPet ? catPet :
                            (entity == snailPet ? snailPet : null));
        } else {
            return this;
        }
    }

    @Override
    public float getAirResistance() {
        return 0.1f;
    }

    /**
     * Creates the physics body and fixtures in the given level.
     */
    private void initPhysics(AssetLoader loader) {
        // Creates a new body in the loader's world from the stored definitions at the current
        // pixel position. The NamedProperties on the body and both fixtures, with owner set, let
        // contact code find the player through user data.
        levelManager = loader.levelManager;
        bodyDef.position.set(position.x * 0.01f, position.y * 0.01f);

        body = loader.world.createBody(bodyDef);
        bodyFixture = body.createFixture(bodyFixtureDef);
        headFixture = body.createFixture(headFixtureDef);

        NamedProperties properties = new NamedProperties("Player");
        properties.owner = this;

        body.setUserData(properties);

        bodyFixture.setUserData(properties);
        headFixture.setUserData(properties);

        assetLoader = loader;
    }

    /**
     * The current state decides which position is reported.
     */
    @Override
    public Transform3D getPosition() {
        return currentState.getPosition();
    }

    /**
     * The piloted pet's position while one exists.
     */
    public Transform3D getActivePosition() {
        return activePet == null ? position : activePet.position;
    }

    public CameraNode getActiveController() {
        return activePet == null ? cameraNode : activePet.getCameraNode();
    }

    /** Queues a state (lever, push) to be entered on the next update, outside the physics step. */
    public void setPendingState(PlayerState state) {
        // A single slot: a second call before the next update replaces the first.
        pendingState = state;
    }

    /**
     * Null nodes are ignored; while a pet is piloted, the node goes to it.
     */
    public void setCameraNode(CameraNode node) {
        if (node != null) {
            if (activePet == null) {
                cameraNode = node;
            } else {
                activePet.setCameraNode(node);
            }
        }
    }

    /**
     * Goes through setMoveInput, so a piloted pet is stopped too.
     */
    public void onBackPressed() {
        setMoveInput(0, 0);
    }

    public void setControlsLocked(boolean flag) {
        controlsLocked = flag;
    }

    /**
     * Sends an analytics event with the current checkpoint.
     */
    public void logEvent(String eventName) {
        // CheckPointReached is sent at most once per level index, and other events on every call.
        // Only the level index is sent, under LevelName; any exception is caught and logged.
        try {
            DataMap logDataMap = new DataMap();
            int level = RootScreen.gameplay.levelIndex;

            if (eventName.equals("CheckPointReached")) {
                if (loggedEvents.containsKey(level)) return;
                else {
                    loggedEvents.put(level, "Activated");
                }
            }

            Transform3D position = new Transform3D();
            position.x = LevelManager.unadjustX(RootScreen.gameplay.player.position.x, RootScreen.gameplay.player.assetLoader);
            position.y = LevelManager.unadjustY(RootScreen.gameplay.player.position.y, RootScreen.gameplay.player.assetLoader);

            logDataMap.put("LevelName", level);

            PlatformStartup.sendEvent(eventName, logDataMap);
        } catch (Exception e) {
            DebugLog.log("Logging event failed !");
        }

    }

    public void onNamedEvent(String eventName) {
    }

    private void onLevelStart(String eventName) {
    }

    /**
     * Examples: 3 cards at cost 1 leaves 2 saved and returns true; 0 cards at cost 1 returns false
     * unchanged; 999 returns true without a decrement.
     */
    private boolean spendKeyCards(int cost) {
        boolean cardLess = false;
        if (cost > keyCards) cardLess = true;
        else {
            if (keyCards != 999) {
                keyCards -= cost;
                GameStorage.save("unlock_key_card", "" + keyCards);
            }
        }
        return !cardLess;
    }

    /**
     * Absolute difference of count and cost, e.g. 0 cards at cost 1 gives 1.
     */
    public int missingKeyCards(int cost) {
        return Math.abs(keyCards - cost);
    }

    /**
     * Saved at once, e.g. 2 plus 5 stores "7".
     */
    public void addKeycards(int quantity) {
        keyCards += quantity;
        GameStorage.save("unlock_key_card", "" + keyCards);
    }

    public int getKeyCards() {
        return keyCards;
    }

    @Override
    public void onPurchased() {
    }


}
