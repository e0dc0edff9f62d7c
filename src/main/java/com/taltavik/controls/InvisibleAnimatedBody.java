/*
 * Drives a Box2D body that is never drawn, using animation keyframes, scripted actions or Movable
 * calls, and mirrors the body back into the object's position and rotation. onAnimationStart and
 * performAction set isMoving, and onKeyframeStep or performAction turn deltas into body velocities
 * that tick pushes through applyMotion. syncBody snaps the body to the stored transform, stops it
 * and clears isMoving. While idle, tick holds the body still and derives velocity from a ghost
 * object's last position. Body coordinates are game units times 0.01, and angles are negated
 * radians.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.bodies.TimedBody;
import com.taltavik.switches.ActionInfo;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.animation.Animation;
import com.taltavik.gamemanager.animation.Keyframe;
import com.taltavik.gamemanager.animation.tracks.AnimationTrack;
import com.taltavik.gamemanager.animation.tracks.PositionTrack;
import com.taltavik.gamemanager.animation.tracks.RotationTrack;
import com.taltavik.platform.GlyphMap;

public class InvisibleAnimatedBody extends TimedBody implements Movable{
	/**
	 * ghostBody is only a holder for the previous position and rotation; moveTimer counts the
	 * moving ticks left for a timed action.
	 */
	GameObject ghostBody;
	float angularSpeed;
	boolean isMoving;
	int moveTimer;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	protected InvisibleAnimatedBody(){
	}
	
	public InvisibleAnimatedBody(String name,float[] pos,Body body,GlyphMap<String,String> attributes){
		super("InvisibleAnimatedFreeBody");
		this.type = 10;
		this.name=name;
		position=new Transform3D(pos[0],pos[1],pos[2]);
		velocity=new Transform3D();
		this.body=body;
		((NamedProperties)body.getUserData()).owner = this;
		
		// Unless the map sets "customFilter", every fixture gets the item filter and no bounce.
		// LevelManager.initFilters must have run first, or filterItem is still unset.
		if (!attributes.containsKey("customFilter")) {
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(LevelManager.filterItem);
				f.setRestitution(0);
			}
		}
		
		init();
	}
	
	@Override
	public void update(){
		super.update();
		// Game units are 100 times body units, and the angle is converted from radians to degrees
		// and negated for the game's rotation direction.
		position.x=body.getPosition().x*100.0f;
		position.y=body.getPosition().y*100.0f;
		rotation= -body.getAngle()*57.29578f;
	}
	
	@Override
	public void tick(){
		if(isMoving){
			applyMotion();
			// A timer of 0 means untimed movement, such as keyframe motion, which keeps going
			// until syncBody is called elsewhere. For example, frames 10 gives moveTimer 5, and
			// syncBody runs on the fifth moving tick.
			if(moveTimer > 0 && --moveTimer == 0) syncBody();
		}else{
			
			// The first idle tick only creates the ghost at the current spot. Later idle ticks set
			// velocity to the displacement since the previous tick.
			if(ghostBody==null){
				ghostBody= new InvisibleAnimatedBody();
				ghostBody.position= new Transform3D(position);
				ghostBody.rotation = 0f;
			}else{
				velocity.x=position.x-ghostBody.position.x;
				velocity.y=position.y-ghostBody.position.y;				
			}
			// Zeroing both speeds keeps an idle body from drifting on leftover momentum.
			body.setLinearVelocity(0,0);
			body.setAngularVelocity(0f);
			
			rotation= -body.getAngle()*57.29578f;
			ghostBody.position.x=position.x;
			ghostBody.position.y=position.y;
		}
	}
	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
		
	}
	
	@Override
	protected void applyMotion(){
		super.applyMotion();
		body.setLinearVelocity(velocity.x,velocity.y);
		body.setAngularVelocity(angularSpeed);
	}
	
	//---------------------------------------------------------
	//overriding of existing methods
	//---------------------------------------------------------	
	@Override
	protected void syncGhost() {
		super.syncGhost();		
		
		ghostBody.position.x=position.x;
		ghostBody.position.y=position.y;;		
		ghostBody.rotation=rotation;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		isMoving = true;
		ghostBody =new InvisibleAnimatedBody();
		ghostBody.position= new Transform3D(position);
		ghostBody.rotation = 0f;
	}
	
	@Override
	public void onKeyframeStep(AnimationTrack track,Keyframe from,Keyframe to){
		if(track instanceof PositionTrack){	
			// The delta is divided by the absolute frame gap, so the direction comes only from the
			// positions. For example, x going from 0 to 100 over 50 frames gives 2 per frame, then
			// ×120 frames per second ×0.01 gives 2.4 body units per second.
			velocity.x=(to.x-from.x)/Math.abs(to.frame-from.frame);
			velocity.y=(to.y-from.y)/Math.abs(to.frame-from.frame);
			
			velocity.x=velocity.x*120.0f*0.01f;
			velocity.y=velocity.y*120.0f*0.01f;
		}
		
		else if(track instanceof RotationTrack){		
			// For example, 90° over 60 frames is 1.5° per frame. That is 180° per second, which
			// becomes -π rad/s once converted and negated for the body.
			angularSpeed=(to.angle-from.angle)/Math.abs(to.frame-from.frame);
			angularSpeed=-angularSpeed*120.0f*MathUtils.degreesToRadians;
		}
	}

	@Override
	public void syncBody() {
		super.syncBody();
		// Snapping from the stored transform back to body units, then waking the body and clearing
		// isMoving, sends the next tick down the idle branch.
		body.setTransform(position.x*0.01f,position.y*0.01f,-rotation*MathUtils.degreesToRadians);
		body.setLinearVelocity(0.0f, 0.0f);
		body.setAwake(true);
		angularSpeed=0.0f;
		isMoving = false;
	}
	
	//---------------------------------------------------------
	//overriding of Movable interfaces methods
	//---------------------------------------------------------		
	@Override
	public void setVelocity(float x, float y) {
		x *= 0.59999996f;
		y *= 0.59999996f;
		
		// Gravity is switched off so the body keeps the given velocity instead of being bent
		// downward.
		body.setGravityScale(0);
		body.setLinearVelocity(x, y);
		
		velocity.x = x;
		velocity.y = y;
		
		// A zero vector leaves the body out of the moving branch of tick.
		isMoving = (x != 0 || y != 0);
	}
	
	@Override
	public boolean performAction(ActionInfo actionInfo) {
		// Any exception while reading params is printed and swallowed, so the base action always
		// still runs.
		try {	
			// A missing or 0 "frames" leaves the velocity as it is.
			if (actionInfo.params != null && actionInfo.params.optInt("frames") > 0) {
				float sx = (float) actionInfo.params.optDouble("dx",0);
				float sy = (float) actionInfo.params.optDouble("dy",0);
				int frames = actionInfo.params.optInt("frames");
				
				// The dx/dy are spread over the given frame count and converted like keyframe
				// steps.
				velocity.x = sx/frames;
				velocity.y = sy/frames;
				
				velocity.x=velocity.x*120.0f*0.01f;
				velocity.y=velocity.y*120.0f*0.01f;				
				// The move runs for the frames (120 per second, so two per update), then stops.
				isMoving = true; moveTimer = Math.max(1, frames/2);
			}			
		}catch(Exception e) {
			e.printStackTrace();
		}		
		
		return super.performAction(actionInfo);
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
	public void onMoveStep(float x,float y) {
		super.onMoveStep(x, y);
		// Only the position changes; the body keeps its current angle.
		body.setTransform(x*0.01f,0.01f*y,body.getAngle());		
	}
	
	@Override
	public void rotate(float degrees) {
		// The angle is set absolutely, not added to the current one, and the position is kept.
		body.setTransform(body.getPosition(),-degrees*MathUtils.degreesToRadians);
	}
	
	@Override
	public void applyRotation(float degrees) {
		// For example, 1.5 degrees gives 60°/s, which becomes -π/3 rad/s. Because isMoving is
		// recomputed, a rotation alone keeps tick applying motion.
		angularSpeed = 40.0f*degrees;
		angularSpeed=-angularSpeed*MathUtils.degreesToRadians;
		isMoving = (velocity.x != 0 || velocity.y != 0 || angularSpeed != 0);
		body.setAngularVelocity(angularSpeed);
	}
	
	@Override
	public float getRotation() {
		return rotation;
	}
	
	@Override
	public void onReachedEnd() {
		
	}
	
	@Override
	public void setMoving(boolean isMoving) {
		
	}	
}
