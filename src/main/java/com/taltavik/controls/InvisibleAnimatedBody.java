package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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

/**
 * A body driven by a physics body rather than drawn. It follows animation keyframes or scripted
 * moves by setting velocities.
 */
public class InvisibleAnimatedBody extends TimedBody implements Movable{
	GameObject ghostBody;
	float angularSpeed;
	boolean isMoving;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	protected InvisibleAnimatedBody(){
	}
	
	public InvisibleAnimatedBody(String name,float[] playerScreen,Body playerState,GlyphMap<String,String> attributes){
		super("InvisibleAnimatedFreeBody");
		this.type = 10;
		this.name=name;
		position=new Transform3D(playerScreen[0],playerScreen[1],playerScreen[2]);
		velocity=new Transform3D();
		body=playerState;
		((NamedProperties)playerState.i()).owner = this;
		
		// Unless customFilter is given, every fixture takes the item filter, so it collides only
		// with hero/sensor and platforms.
		if (!attributes.containsKey("customFilter")) {
			for (Fixture f : playerState.g()) {
				f.a(LevelManager.filterItem);
				f.c(0);
			}
		}
		
		init();
	}
	
	@Override
	public void update(){
		super.update();
		// Physics works in metres and the game in pixels, at 100 pixels per metre. Radians are
		// converted to degrees with the sign flipped.
		position.posX=body.a().d*100.0f;
		position.posY=body.a().e*100.0f;
		rotation= -body.b()*57.29578f;
	}
	
	@Override
	public void tick(){
		if(isMoving){
			applyMotion();
		}else{
			
			// When idle, the body is pinned with zero velocity. The ghost records the last
			// position, so an outside push shows up as velocity.
			if(ghostBody==null){
				ghostBody= new InvisibleAnimatedBody();
				ghostBody.position= new Transform3D(position);
				ghostBody.rotation = 0f;
			}else{
				velocity.posX=position.posX-ghostBody.position.posX;
				velocity.posY=position.posY-ghostBody.position.posY;				
			}
			body.a(0,0);
			body.a(0f);
			
			rotation= -body.b()*57.29578f;
			ghostBody.position.posX=position.posX;
			ghostBody.position.posY=position.posY;
		}
	}
	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
		
	}
	
	@Override
	protected void applyMotion(){
		super.applyMotion();
		body.a(velocity.posX,velocity.posY);
		body.a(angularSpeed);
	}
	
	//---------------------------------------------------------
	//overriding of existing methods
	//---------------------------------------------------------	
	@Override
	protected void syncGhost() {
		super.syncGhost();		
		
		ghostBody.position.posX=position.posX;
		ghostBody.position.posY=position.posY;;		
		ghostBody.rotation=rotation;
	}
	
	@Override
	public void onAnimationStart(Animation event) {
		ghostBody =new InvisibleAnimatedBody();
		ghostBody.position= new Transform3D(position);
		ghostBody.rotation = 0f;
	}
	
	@Override
	public void onKeyframeStep(AnimationTrack event,Keyframe trigger,Keyframe movable){
		if(event instanceof PositionTrack){	
			// Per-frame delta divided by the frame gap, scaled by 120 frames/s and by 0.01 to get
			// metres. For example, 10 px over 5 frames gives 2.4 m/s. Equal frames divide by zero.
			velocity.posX=(movable.x-trigger.x)/Math.abs(movable.frame-trigger.frame);
			velocity.posY=(movable.y-trigger.y)/Math.abs(movable.frame-trigger.frame);
			
			velocity.posX=velocity.posX*120.0f*0.01f;
			velocity.posY=velocity.posY*120.0f*0.01f;
		}
		
		else if(event instanceof RotationTrack){		
			angularSpeed=(movable.angle-trigger.angle)/Math.abs(movable.frame-trigger.frame);
			// Degrees per frame times 120 is degrees per second. The sign is flipped and the value
			// converted to radians.
			angularSpeed=-angularSpeed*120.0f*0.017453292f;
		}
	}

	@Override
	public void syncBody() {
		super.syncBody();
		body.a(position.posX*0.01f,position.posY*0.01f,rotation*0.017453292f);
		body.a(0.0f, 0.0f);
		body.a(true);
		angularSpeed=0.0f;
		isMoving = false;
	}
	
	//---------------------------------------------------------
	//overriding of Movable interfaces methods
	//---------------------------------------------------------		
	@Override
	public void setVelocity(float x, float y) {
		// Incoming velocities are scaled down to 60%.
		x *= 0.59999996f;
		y *= 0.59999996f;
		
		body.c(0);
		body.a(x, y);
		
		velocity.posX = x;
		velocity.posY = y;
		
		isMoving = (x != 0 || y != 0);
	}
	
	@Override
	public boolean performAction(ActionInfo actionInfo) {
		try {	
			if (actionInfo.params != null) {
				float sx = (float) actionInfo.params.optDouble("dx",0);
				float sy = (float) actionInfo.params.optDouble("dy",0);
				int frames = actionInfo.params.optInt("frames");
				
				// The dx/dy are spread over the given frame count and converted like keyframe
				// steps. If frames is missing, optInt gives 0 and the division yields infinity or
				// NaN.
				velocity.posX = (float)sx/frames;
				velocity.posY = (float)sy/frames;
				
				velocity.posX=velocity.posX*120.0f*0.01f;
				velocity.posY=velocity.posY*120.0f*0.01f;				
			}			
		}catch(Exception e) {
			e.printStackTrace();
		}		
		
		return super.performAction(actionInfo);
	}	
	
	@Override
	public float getX() {
		return position.posX;
	}
	
	@Override
	public float getY() {
		return position.posY;
	}
	
	@Override
	public void onMoveStep(float x,float y) {
		super.onMoveStep(x, y);
		body.a(x*0.01f,0.01f*y,body.b());		
	}
	
	@Override
	public void rotate(float degrees) {
		body.a(body.a(),-degrees*0.017453292f);
	}
	
	@Override
	public void applyRotation(float degrees) {
		angularSpeed = 40.0f*degrees;
		angularSpeed=-angularSpeed*0.017453292f;
		isMoving = (velocity.posX != 0 || velocity.posY != 0 || angularSpeed != 0);
		body.a(angularSpeed);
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
