/*
 * Shared base for rectangular triggers. It builds a bounds rectangle from a position and a rect
 * and copies its edges into the object's left, top, right and bottom. It also keeps the rat, cat
 * and snail taken from the level's "Player" object, so subclasses can test those pets against the
 * edges. When the trigger moves, onMoveStep recentres the bounds and copies the edges again.
 */
package com.taltavik.controls;

import com.taltavik.player.Player;
import com.taltavik.beams.BeamImmuneObject;
import com.taltavik.game.player.cat.Cat;
import com.taltavik.game.player.rat.RatPlayer;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;

public abstract class BaseTrigger extends GameObject{
	AssetLoader level;
	Rectangle bounds;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public BaseTrigger(String name,float[] pos,float[] rect,AssetLoader level){
		this.name=name;
		position=new Transform3D(pos[0],pos[1]);
		// Width and height come from the rect's corners, placed at pos.
		bounds=new Rectangle(pos[0],pos[1],rect[2]-rect[0],rect[3]-rect[1]);
		
		// For example, rect {-50,-20,50,20} gives a box 100 wide and 40 high, whatever pos is.
		left=bounds.left;
		top=bounds.top;
		right=bounds.right;
		bottom=bounds.bottom;
		this.level=level;
		// The level must already hold an object named "Player" of type Player when a trigger is
		// built. The pets are read once here and are not looked up again.
		Player player = (Player) level.find("Player");
		rat = player.ratPet;
		cat =player.catPet;
		
		this.snail = player.snailPet;
	}

	@Override
	public void tick() {		
		//Nothing to be done
	}
	@Override
	public void onMoveStep(float x, float y) {
		super.onMoveStep(x,y);
		// The edges are copied after recentring, so subclass containment tests follow the moved
		// box.
		bounds.setCenter(x,y);
		
        left=bounds.left;
        top=bounds.top;
        right=bounds.right;
        bottom=bounds.bottom;
	}
	
	RatPlayer rat=null;
	Cat cat=null;
	BeamImmuneObject snail=null;
}
