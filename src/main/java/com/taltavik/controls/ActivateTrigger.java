package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;

public class ActivateTrigger extends BaseTrigger{
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public ActivateTrigger(String name,float[] playerScreen,float[] playerClip,AssetLoader assetLoader){
		super(name,playerScreen, playerClip,assetLoader);
		type=19;
		init();
	}

	@Override
	public void tick() {
		// Rat and cat are captured only when neither busy nor frozen. Capture switches them to the
		// activate state and stops them.
		if (!playerSprite.busy && !playerSprite.frozen) {
			if (playerSprite.left > left && playerSprite.right < right && playerSprite.top > top && playerSprite.bottom < bottom) {
				playerSprite.changeState(playerSprite.activateState);
				playerSprite.activateTrigger = this;
				playerSprite.velocityX = playerSprite.velocityY = 0;
			}
		}
		
		if (!playerMotion.busy && !playerMotion.frozen) {
			if (playerMotion.left > left && playerMotion.right < right && playerMotion.top > top && playerMotion.bottom < bottom) {
				playerMotion.changeState(playerMotion.activateState);
				playerMotion.activateTrigger = this;
				playerMotion.velocityX = playerMotion.velocityY = 0;
			}
		}
		
		// The beam-immune object has no busy check. Its beam level is reset and the beam refreshed
		// at once.
		if (playerState.left > left && playerState.right < right && playerState.top > top && playerState.bottom < bottom) {
			playerState.activateTrigger = this;
			playerState.changeState(playerState.activateState);
			playerState.velocityX = playerState.velocityY = 0;
			playerState.beamLevel = 0;
			playerState.beam.update();
		}
	}
	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
	}
}
