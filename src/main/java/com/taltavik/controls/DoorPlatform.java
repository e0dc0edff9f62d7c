/*
 * Moves a Box2D body as a door, elevator or hydraulic lift and keeps a visual view on it, with
 * pixels in the entity and view and physics units in the body at a factor of 100. Velocities come
 * from animation keyframes through onKeyframeStep, from action parameters through handleAction,
 * and from the calls a PathMover makes on its target (setVelocity, applyRotation, onMoveStep,
 * rotate). While moving, update pushes those values into the body on each tick. While idle, update
 * holds the body still and derives velocity from how far position moved since the last tick,
 * keeping the previous position in a bare ghost copy. A sound emitter picked by type reacts to
 * starts and ends, so loadSounds must run before any constructor.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.switches.ActionInfo;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.VisualEntity;
import com.taltavik.gamemanager.animation.Animation;
import com.taltavik.gamemanager.animation.Keyframe;
import com.taltavik.gamemanager.animation.tracks.PositionTrack;
import com.taltavik.gamemanager.animation.tracks.RotationTrack;
import com.taltavik.gamemanager.animation.tracks.AnimationTrack;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sound;

public class DoorPlatform extends InvisibleAnimatedBody {
	
	/**
	 * Holds GameApplication.updateCount from the last end sound or moving-state change, and
	 * setMoving measures its 30-update gap from it.
	 */
	private int lastSoundTime;
	private static Sound doorSounds[];
	private static Sound elevatorSounds[];
	private static Sound[] hydraulicLiftSounds;
	/**
	 * Must run before any door or elevator is built, because their constructors read these arrays.
	 * Hydraulic lift sounds are not loaded here; those of an earlier start are let go, to load again on first use.
	 */
	public static void loadSounds(){
		hydraulicLiftSounds = null;
		doorSounds = new Sound[]{
				Sound.create(1, "audio/sound/door/start").load(),
				Sound.create(1, "audio/sound/door/fill").load(),
				Sound.create(1, "audio/sound/door/end").load()
		};
		
		elevatorSounds = new Sound[]{
				Sound.create(1, "audio/sound/elevator/start").load(),
				Sound.create(1, "audio/sound/elevator/fill").load(),
				Sound.create(1, "audio/sound/elevator/end").load()
		};
	}
	public DoorPlatform(String id, float[] vertices, Body body, VisualEntity view, boolean transparentTexture,
			String type, GlyphMap<String, String> extraData) {
		
		super(id, vertices, body, extraData);
		
		// A missing "soundRange" falls back to 1280, and a non-numeric value makes
		// Integer.parseInt throw out of the constructor.
		int soundRange = Integer.parseInt(extraData.get("soundRange", "1280"));
		// Any other type gets no sound player, which is why every use of soundPlayer in this class
		// checks for null first.
		if(type.equals("door")) {
			soundPlayer = new SwitchableSoundEmitter(this, doorSounds[0], doorSounds[1], doorSounds[2], soundRange);
		} else if(type.equals("elevator")) {
			soundPlayer = new SwitchableSoundEmitter(this, elevatorSounds[0], elevatorSounds[1], elevatorSounds[2], soundRange);
		} else if(type.equals("hydraulicLift")) {
			// Hydraulic lift sounds are loaded on first use
			if(hydraulicLiftSounds == null) {
				hydraulicLiftSounds = new Sound[]{
						Sound.create(1, "audio/sound/hydraulicLift/start").load(),
						Sound.create(1, "audio/sound/hydraulicLift/fill").load(),
						Sound.create(1, "audio/sound/hydraulicLift/end").load()
				};	
			}
			soundPlayer = new SwitchableSoundEmitter(this, hydraulicLiftSounds[0], hydraulicLiftSounds[1], hydraulicLiftSounds[2], soundRange);
			
		} else {
			soundPlayer = null;
		}

		// The view and this entity now share one Transform3D, so syncToView's writes to
		// view.position also change the position that update, reset and getX read.
		view.position = position;
		this.view = view;
		// Without gravity the platform moves only by the velocities and transforms set here.
		body.setGravityScale(0f);
		// Needs the view assigned just above, because it copies the view's bounds.
		syncFromView();
		this.stateGated = transparentTexture;
		initialize();
	}

	public SwitchableSoundEmitter soundPlayer;
	VisualEntity view;

	/**
	 * Builds the bare ghost copies made by update and onAnimationStart, which get only a position
	 * and a rotation and never a view.
	 */
	private DoorPlatform(){}
	
	@Override
	public void syncToView() {
		if(soundPlayer!=null) soundPlayer.update();
		
		// body position is in physics units, the view in pixels
		view.position.x = body.getPosition().x * 100.0F;
		view.position.y = body.getPosition().y * 100.0F;
		// The factor 57.29578 turns the body's radians into degrees, and the sign flip mirrors
		// reset, which goes back with -rotation * degreesToRadians; a body angle of 0.5 gives
		// about -28.65.
		view.rotation = -body.getAngle() * 57.29578F;
	}

	@Override
	public void update() {
		if (isMoving) {
			applyMotion();
		} else {
			// The first idle tick only creates the ghost, and later ticks set velocity to the
			// change in position since the previous tick, e.g. x going from 100 to 103 gives
			// velocity.x 3.
			if (ghostBody == null) {
				ghostBody = new DoorPlatform();
				ghostBody.position = new Transform3D(position);
				ghostBody.rotation = 0;
			}else{
				velocity.x = position.x - ghostBody.position.x;
				velocity.y = position.y - ghostBody.position.y;
			}

			// The body is pinned while idle, so only setTransform calls such as onMoveStep and
			// rotate change where it is.
			body.setLinearVelocity(0.0F, 0.0F);
			body.setAngularVelocity(0.0F);
			rotation = -body.getAngle() * 57.29578F;
			view.rotation = rotation;
			// Stored for the next idle tick's difference.
			ghostBody.position.x = position.x;
			ghostBody.position.y = position.y;
		}
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, Transform3D screenPos) {
		view.draw(polygonSpriteBatch, screenPos);
	}

	@Override
	protected void applyMotion() {
		// The body's velocities are set again on every moving tick, so values written by
		// onKeyframeStep, handleAction or setVelocity take effect here.
		super.applyMotion();
		body.setLinearVelocity(velocity.x, velocity.y);
		body.setAngularVelocity(angularSpeed);
		view.updateBounds();
	}

	@Override
	protected void syncGhost() {
		super.syncGhost();
		ghostBody.position.x = position.x;
		ghostBody.position.y = position.y;
		ghostBody.rotation = rotation;
	}

	@Override
	public boolean overlaps(Rectangle rect) {
		return view.intersects(rect);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isMoving = true;
		// Every animation start replaces the ghost with a fresh copy of the current position and
		// rotation 0.
		ghostBody = new DoorPlatform();
		ghostBody.position = new Transform3D(position);
		ghostBody.rotation = 0;
		
	}

	@Override
	public void onKeyframeStep(AnimationTrack track, Keyframe from, Keyframe to) {
		if (track instanceof PositionTrack) {
			// Turns the keyframe's position change into pixels per frame, then scales by 120 and
			// by 0.01 to physics units; 60 pixels over 30 frames gives 2, then 2.4.
			velocity.x = ((to.x - from.x) / Math.abs(to.frame - from.frame));
			velocity.y = ((to.y - from.y) / Math.abs(to.frame - from.frame));
			velocity.x = velocity.x * 120.0F * 0.01F;
			velocity.y = velocity.y * 120.0F * 0.01F;
		} else if (track instanceof RotationTrack) {
			// Degrees per frame are scaled by 120, negated to match the body's sign, and turned to
			// radians; 90 degrees over 45 frames gives 2, then about -4.19.
			angularSpeed = (to.rotation - from.rotation) / (Math.abs(to.frame - from.frame));
			angularSpeed = -angularSpeed * 120.0F * MathUtils.degreesToRadians;
		}
		
	}

	@Override
	public void reset() {
		super.reset();
		// Puts the body back at the stored pixel position and degree rotation in physics units and
		// wakes it so the simulation moves it again.
		body.setTransform(position.x * 0.01F, position.y * 0.01F, -rotation * MathUtils.degreesToRadians);
		body.setLinearVelocity(0.0F, 0.0F);
		body.setAwake(true);
		view.updateBounds();
		angularSpeed = 0;
		isMoving = false;
		
		view.restart();
	}
	
	@Override
	public void setVelocity(float vX, float vY) {
		// Both the body and the velocity field get the scaled value, so a later applyMotion
		// reapplies the same speed.
		vX *= 0.59999996F;
		vY *= 0.59999996F;
		body.setGravityScale(0.0F);
		body.setLinearVelocity(vX, vY);
		
		velocity.x = vX;
		velocity.y = vY;
		
		// Only an exact (0, 0) stops the platform, which is what PathMover.setProgress(0) sends;
		// applyRotation runs after this and can set isMoving again.
		isMoving = !(vX == 0 && vY == 0);
	}
	
	@Override
	public boolean handleAction(ActionInfo aI) {
		try {
			// A missing or 0 "frames" leaves the velocity as it is.
			if (aI.params != null && aI.params.optInt("frames") > 0) {

				float dX = (float) aI.params.optDouble("dx", 0);
				float dY = (float) aI.params.optDouble("dy", 0);
				
				// Uses the same conversion as keyframes: dx 120 over 60 frames gives 2, then 2.4;
				// any exception is printed and the action still goes on to super.handleAction.
				velocity.x = dX / aI.params.optInt("frames");
				velocity.y =  dY / aI.params.optInt("frames");
				velocity.x = velocity.x * 120.0F * 0.01F;
				velocity.y = velocity.y * 120.0F * 0.01F;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.handleAction(aI);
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
	public void onMoveStep(float destX, float destY) {
		super.onMoveStep(destX, destY);
		// PathMover calls this to snap the target onto an end of its path; the angle is kept.
		body.setTransform(destX * 0.01F, 0.01F * destY, body.getAngle());
	}
	
	@Override
	public void rotate(float rotation) {
		body.setTransform(body.getPosition(), -rotation * MathUtils.degreesToRadians);
	}
	
	@Override
	public void applyRotation(float rotation) {
		// The step is scaled by 40 and turned into a negated radian speed, so 1 becomes about
		// -0.698. Because PathMover calls this after setVelocity, this line decides the final
		// isMoving.
		rotation = 40 * rotation;
		angularSpeed = -rotation * MathUtils.degreesToRadians;

		isMoving = velocity.x !=0 || velocity.y != 0 || rotation != 0 ;
		body.setAngularVelocity(angularSpeed);
	}
	
	@Override
	public float getRotation() {
		// Reads the degrees that syncToView and idle update copy from the body; PathMover compares
		// this value with its dr range.
		return view.rotation;
	}
	
	@Override
	public void onReachedEnd() {
		if (soundPlayer != null) {
			soundPlayer.play(1, true);
			lastSoundTime = GameApplication.updateCount;
		}
	}
	@Override
	public void setMoving(boolean moving) {
		if (soundPlayer != null) {
			// Passes true only for a start more than 30 updates after the last sound event, e.g.
			// last at 100 and now at 120 gives false.
			soundPlayer.stopPlaying(moving && (GameApplication.updateCount - lastSoundTime > 30));
			lastSoundTime = GameApplication.updateCount;
		}
	}
	
	@Override
	public void syncFromView() {
		// Copies the view's bounds into this entity and places the view at the current pixel
		// position.
		left = view.left;
		bottom = view.bottom;
		right = view.right;
		top = view.top;
		view.setPosition(position.x, position.y);
	}

	@Override
	public void onAttach(AssetLoader aL) {
		super.onAttach(aL);
		// Runs after the superclass has attached, with the sound player told false.
		if (soundPlayer != null)
			soundPlayer.stopPlaying(false);
	}
}
