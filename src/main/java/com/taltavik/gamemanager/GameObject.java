package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.controls.AssetLoader;
import com.taltavik.gamemanager.animation.Animation;
import com.taltavik.gamemanager.animation.Keyframe;
import com.taltavik.gamemanager.animation.tracks.AnimationTrack;
import com.taltavik.platform.InputHandler;
import com.taltavik.platform.ObjectList;
import com.taltavik.switches.ActionInfo;

/**
 * Base of every level object (also named Entity). Positions are pixels, the body uses pixels x 0.01,
 * rotation is in degrees. Where subclasses override one slot under different names, the first name
 * below is the one the engine calls and each default forwards to the next name, so every override
 * is reached:
 * render(b,t) -> renderOverlay -> draw -> paint; render(b) -> paintGUI -> paintOverlay;
 * update() -> updateObject; tick() -> applyMovement (then refresh);
 * handleAction -> performAction -> onActorEvent -> onCustomEvent;
 * restoreState -> reset -> onReset -> onRespawn -> onLevelReset;
 * attach -> onAttach; onLevelExit -> onExit; onBeginContact -> onContact;
 * onSpawn -> onAnimationStart; onChange -> onKeyframeStep; collidesWith -> overlaps.
 */
public class GameObject extends Node implements InputHandler {
	public int type;
	/**
	 * transform starts as the same object as position, because Node's fields are set before these.
	 * Moving one moves the other until either field is given a new object.
	 */
	public Transform3D transform = position;
	public Transform3D velocity;
	public float rotation;
	public float left, top, right, bottom;
	public Body body;
	public int facingDirection = 1;
	public GameObject parent;
	public boolean enabled = true;
	public ObjectList<Fixture> fixtures = new ObjectList<Fixture>();
	Transform3D startPosition, startTransform;
	float startRotation, boundsX, boundsY;

	// ---- post-construction: records the start state that reset() goes back to
	public void initialize() {
		startPosition = new Transform3D(position);
		// Copied rather than shared, so later moves of transform leave the start value as it was.
		startTransform = transform == null ? null : new Transform3D(transform);
		startRotation = rotation;
		// The position the bounds were last moved to. expandBounds shifts the bounds by the
		// distance from here.
		boundsX = position.x;
		boundsY = position.y;
	}

	public void init() {
		// Records the start state only once. onCreated records it again every time it is called.
		if (startPosition == null) initialize();
	}

	public void onCreated() {
		initialize();
	}

	// ---- per frame
	public void update() {
		updateObject();
	}

	public void updateObject() {
	}

	/** Fixed step before the physics step. */
	public void tick() {
		// Bounds are recomputed only on steps where applyMovement reports a move.
		if (applyMovement()) refresh();
	}

	/** Objects that move themselves in the fixed step do it here; true when they moved. */
	protected boolean applyMovement() {
		return false;
	}

	protected void refresh() {
		updateBounds();
	}

	protected void applyMotion() {
		syncGhost();
	}

	protected void syncGhost() {
	}

	// ---- drawing
	public void render(PolygonSpriteBatch batch, Transform3D cameraOffset) {
		renderOverlay(batch, cameraOffset);
	}

	public void renderOverlay(PolygonSpriteBatch batch, Transform3D cameraOffset) {
		draw(batch, cameraOffset);
	}

	public void draw(PolygonSpriteBatch batch, Transform3D cameraOffset) {
		paint(batch, cameraOffset);
	}

	public void render(PolygonSpriteBatch batch) {
		paintGUI(batch);
	}

	public void paintGUI(PolygonSpriteBatch batch) {
		paintOverlay(batch);
	}

	// ---- actions: true when the action is completed
	public boolean handleAction(ActionInfo action) {
		return performAction(action);
	}

	public boolean performAction(ActionInfo action) {
		return onActorEvent(action);
	}

	public boolean onActorEvent(ActionInfo action) {
		return onCustomEvent(action);
	}

	public boolean onCustomEvent(ActionInfo action) {
		return true;
	}

	// ---- overlap and contact
	public boolean overlaps(Rectangle r) {
		// Strict comparisons on a y-down box (top < bottom). Boxes that only share an edge do not
		// overlap.
		return left < r.right && right > r.left && top < r.bottom && bottom > r.top;
	}

	public boolean collidesWith(Rectangle r) {
		return overlaps(r);
	}

	public boolean overlapsArea(Rectangle r) {
		return overlaps(r);
	}

	public boolean overlaps(GameObject o) {
		return left < o.right && right > o.left && top < o.bottom && bottom > o.top;
	}

	/** Called while o touches this; true when it was handled. */
	public boolean onContact(GameObject o) {
		return false;
	}

	public void onBeginContact(Contact contact, Fixture mine, Fixture other) {
		onContact(contact, mine, other);
	}

	public void onEndContact(Contact contact, Fixture mine, Fixture other) {
	}

	public void onContact(Contact contact, Fixture mine, Fixture other) {
	}

	public void resetContact() {
	}

	public float getWeight() {
		// 0 when the object has no body.
		return body == null ? 0 : body.getMass();
	}

	public boolean isGrounded() {
		return false;
	}

	/** Gives every fixture of the body this friction; returns the friction set. */
	public float updateFriction(float friction) {
		// Uses the body's own fixture list, not the fixtures registered below.
		if (body != null) for (Fixture f : body.getFixtureList()) f.setFriction(friction);
		return friction;
	}

	public float getAirResistance() {
		return 0;
	}

	// ---- lifecycle
	public void restoreState() {
		reset();
	}

	protected void reset() {
		// Before initialize() nothing is restored, but onReset still runs.
		if (startPosition != null) {
			position.setPosition(startPosition.x, startPosition.y);
			if (startTransform != null && transform != null) transform.setPosition(startTransform.x, startTransform.y);
			rotation = startRotation;
		}
		onReset();
	}

	public void onReset() {
		onRespawn();
	}

	public void onRespawn() {
		onLevelReset();
	}

	public void onLevelReset() {
	}

	public void attach(AssetLoader loader) {
		onAttach(loader);
	}

	public void onAttach(AssetLoader loader) {
	}

	public void onLevelExit(AssetLoader loader) {
		onExit();
	}

	public void onExit() {
	}

	// ---- motion
	public Transform3D getPosition() {
		return position;
	}

	public void setPosition(float x, float y) {
		position.setPosition(x, y);
		// When transform is position itself, one set is enough.
		if (transform != null && transform != position) transform.setPosition(x, y);
		updateBounds();
	}

	/** Movable: one step of a path to (x, y). */
	public void onMoveStep(float x, float y) {
		setPosition(x, y);
	}

	public void setVelocity(float x, float y) {
		if (velocity == null) velocity = new Transform3D();
		velocity.setPosition(x, y);
	}

	public void updateBounds() {
		expandBounds();
	}

	/** Moves the bounds along with the position since initialize() (before it: centres them on the position). */
	public void expandBounds() {
		float dx, dy;
		if (startPosition == null) {
			// Before initialize, the box is centred on the position. Example: left 0, right 20, x
			// 50 gives dx 40 and bounds 40..60.
			dx = position.x - (left + right) / 2;
			dy = position.y - (top + bottom) / 2;
		} else {
			// After initialize, the box follows the movement since the last call. Example: boundsX
			// 50, x 53 moves both edges by +3.
			dx = position.x - boundsX;
			dy = position.y - boundsY;
		}
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
		boundsX = position.x;
		boundsY = position.y;
	}

	/** Pixels -> body (metres, radians; screen rotation runs the other way). */
	public void syncBody() {
		// Example: x 250 px becomes 2.5. Rotation 90° becomes -1.5708 rad.
		if (body != null) body.setTransform(position.x * 0.01f, position.y * 0.01f, -rotation * 0.017453292f);
	}

	public void syncToView() {
	}

	public void syncFromView() {
	}

	public void registerFixture(Fixture fixture) {
		fixtures.add(fixture);
	}

	/** Disabled objects keep their fixtures as sensors, so nothing collides with them. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Only fixtures added through registerFixture change; other fixtures of the body keep
		// colliding.
		for (int i = 0; i < fixtures.size(); i++) fixtures.getAt(i).setSensor(!enabled);
	}

	// ---- keyframe animation
	public void onAnimationStart(Animation animation) {
	}

	public void onKeyframeStep(AnimationTrack track, Keyframe from, Keyframe to) {
	}

	// ---- spine callbacks
	public void onAnimationEnd(int trackIndex) {
	}

	public void onEvent(int trackIndex, float time, String eventName) {
	}
}
