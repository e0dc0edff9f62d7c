/*
 * Loops a sound while the player stands inside the zone's rectangle. tick starts or stops the
 * emitter on entering or leaving and then lets it update volume and pan. update also stops the
 * sound when the camera's trigger rectangle no longer overlaps the zone. The emitter's radius is
 * half the zone's larger side.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.newgameproject.camera.CameraController;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sound;

public class SoundZone extends GameObject {
	String soundPath;
	SoundEmitter soundEmitter;
	Rectangle activeBounds;
	Rectangle triggerBounds;
	AssetLoader level;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public SoundZone(String name,float[] pos,float[] rect,GlyphMap<String,String> attributes,AssetLoader level) {
		this.type = 23;
		this.name = name;
		position=new Transform3D(pos[0],pos[1]);
		
		// The edges are the rect offsets added to pos; for example, pos (500,300) with rect
		// {-100,-50,100,50} spans 400 to 600 and 250 to 350.
		left=pos[0]+rect[0];
		top=pos[1]+rect[1];
		right=pos[0]+rect[2];
		bottom=pos[1]+rect[3];
		
		soundPath= attributes.get("sound");
		// Backslashes become forward slashes, so Windows-style map paths resolve.
		soundPath = soundPath.replace("\\", "/");
		
		// For a 400×200 zone the radius is 200.
		soundEmitter =new SoundEmitter(this,Sound.load(1.0f,soundPath).createPlayer(),(int) (Math.max(right-left,bottom-top)*0.5f));
		activeBounds = new Rectangle(position.x,position.y,right-left,bottom-top);
		triggerBounds =new Rectangle(0,0,0,0);
		this.level = level;
	}
	
	@Override
	public void update() {
		
		// The camera controller fills triggerBounds, which starts as an empty rectangle.
		CameraController.update(triggerBounds);
		
		if (soundEmitter.playing && !overlaps(triggerBounds)) {
			soundEmitter.stop(false);
		}
	}
	
	@Override
	public void tick() {
		// The active character's position decides membership, so playing follows whichever pet is
		// active.
		Transform3D playerPos = level.manager.world.getActivePosition();
		if(activeBounds.contains(playerPos.x,playerPos.y) && !soundEmitter.playing){
			soundEmitter.play(1.0f, true);
		}else if(!activeBounds.contains(playerPos.x,playerPos.y) && soundEmitter.playing){
			soundEmitter.stop(false);
		}
		soundEmitter.update();
	}
	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
		
	}

}
