package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

/**
 * A zone that registers itself as the switch trigger on any of the three player objects whose
 * bounds lie strictly inside it.
 */
public class SwitchTrigger extends BaseTrigger{
	public boolean allowSwitch;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public SwitchTrigger(String name,float[] playerScreen,float[] playerClip,AssetLoader level,GlyphMap<String,String> attributes){
		super(name,playerScreen, playerClip,level);
		type=21;
		allowSwitch=attributes.containsKey("allowSwitch");
		
		init();
	}
	
	@Override
	public void update() {
		// The comparisons are strict, so an object touching an edge does not count. A player that
		// leaves the zone keeps the reference, because nothing here clears it.
		if (playerSprite.left > left && playerSprite.right < right && playerSprite.top > top && playerSprite.bottom < bottom) {
			playerSprite.switchTrigger = this;	
		}
		
		if (playerMotion.left > left && playerMotion.right < right && playerMotion.top > top && playerMotion.bottom < bottom) {
			playerMotion.switchTrigger = this;
		}
		
		if (playerState.left > left && playerState.right < right && playerState.top > top && playerState.bottom < bottom) {
			playerState.switchTrigger = this;
		}
	}

	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
		
	}

}
