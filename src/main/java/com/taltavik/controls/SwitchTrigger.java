/*
 * Each update, records this trigger as the switch trigger of each pet whose box lies strictly
 * inside it; nothing here clears a pet's reference once it leaves.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

public class SwitchTrigger extends BaseTrigger{
	public boolean allowSwitch;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public SwitchTrigger(String name,float[] pos,float[] rect,AssetLoader level,GlyphMap<String,String> attributes){
		super(name,pos, rect,level);
		type=21;
		// Only the key's presence counts; its value is ignored.
		allowSwitch=attributes.containsKey("allowSwitch");
		
		init();
	}
	
	@Override
	public void update() {
		if (rat.left > left && rat.right < right && rat.top > top && rat.bottom < bottom) {
			rat.switchTrigger = this;	
		}
		
		if (cat.left > left && cat.right < right && cat.top > top && cat.bottom < bottom) {
			cat.switchTrigger = this;
		}
		
		if (snail.left > left && snail.right < right && snail.top > top && snail.bottom < bottom) {
			snail.switchTrigger = this;
		}
	}

	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
		
	}

}
