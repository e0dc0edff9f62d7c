/*
 * Moves the cat on the ground. Each update probes a short segment ahead and maps the size of
 * horizontal input to a target speed and animation. It then pushes the body until its speed passes
 * that target, and weak input switches to the stand state. Coming from the in-air state, the
 * landing clip plays first and onAnimationEnd swaps it for runSlow.
 */
package com.taltavik.game.player.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.player.PlayerState;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;

public class CatWalkState extends CatState 
{
	public static final int walkAnim=Dialogs.stringToId("walk"),
							 runSlowAnim=Dialogs.stringToId("runSlow"),
							 jumpLandToRunAnim=Dialogs.stringToId("jump_landToRun");
	
	private float currentSpeed;
	/**
	 * Targets derive from this: 2.0*1.25 gives 2.5 for strong input and 2.0*0.3 gives 0.6 for
	 * light input.
	 */
	private final float speedLimit=2.0f;
	Vector2 rayStart, rayEnd;
	
	public CatWalkState(Cat cat) 
	{
		super(2, cat);
		
		stateName="CatWalk";
		rayStart=new Vector2();
		rayEnd=new Vector2();
	}

	@Override
	public void update() 
	{
		super.update();
		
		// The probe runs from 0.2 to 0.6 ahead of the body; with facingDirection -1 both x offsets
		// flip to the left.
		rayStart.x=cat.bodyPosition.x+cat.facingDirection*0.2f;
		rayStart.y=cat.bodyPosition.y;
		rayEnd.x=cat.bodyPosition.x+cat.facingDirection*0.6f;
		rayEnd.y=cat.bodyPosition.y;
		if(!cat.obstacleDetector.isBlocked(rayStart, rayEnd))//only move while no obstacle lies ahead
		{
			cat.setMoveFriction(0.2f);
			// input.x holds this update's horizontal input as copied by the base update, so
			// the bands below map input size to a target speed.
			float absSpeed=Math.abs(input.x);
			// An input of exactly 0.5 fails both band tests and falls through to the stand state.
			if(absSpeed>0.5)
				applySpeed(speedLimit*1.25f);
			else if(absSpeed<0.5 && absSpeed>0.1)
				applySpeed(speedLimit*0.3f);
			else
			{
				cat.changeState(cat.standState);
				return;
			}
			
			if((Math.abs(cat.velocity.x)>currentSpeed))
				return;
				
			// The push follows facingDirection, not the sign of input.x.
			cat.body.applyForceToCenter(2f*cat.facingDirection, 0, true);
		}
	}

	@Override
	protected void render(PolygonSpriteBatch batch, Transform3D transform) 
	{
		
	}

	@Override
	public boolean takesMoveInput(float x, float y) 
	{
		return false;
	}

	@Override
	protected boolean takesAction(int action) 
	{
		return false;
	}

	@Override
	public void onEnter(PlayerState previous) 
	{
		if(cat.facingDirection==0)
			cat.setFacingDirection(1);
		
		if(previous==cat.inAirState)//play jump land to run anim
			cat.playAnimation(jumpLandToRunAnim, false, 1);
		else
			cat.playAnimation(walkAnim, false, -1);
	}

	@Override
	public boolean onExit(PlayerState next) 
	{
		return true;
	}

	@Override
	public void onAnimationEnd(int animID) 
	{
		if(animID==jumpLandToRunAnim)
			cat.playAnimation(runSlowAnim, false, -1);
	}

	@Override
	public void onEvent(int animID, float elapsedAnimDuration, String eventID) 
	{
		
	}
	
	private void applySpeed(float speed)
	{
		int animID=cat.animation.currentAnimation;
		// Exact float equality holds because update passes these same products.
		if(speed==speedLimit*0.3f)
			animID=walkAnim;
		else if(speed==speedLimit*1.25f)
			animID=runSlowAnim;
		
		// Leaves the landing animation to finish; onAnimationEnd then switches it to runSlow.
		if(cat.animation.currentAnimation!=jumpLandToRunAnim)
			cat.playAnimation(animID, false, -1);
		
		currentSpeed=speed;
	}
}
