/*
 * Stops a pet and puts it into its activate state when the pet's whole box lies inside this
 * invisible trigger, and records this trigger on that pet. The rat and cat are caught only while
 * they are neither busy nor frozen. The snail is caught on every tick, and its beam level is also
 * reset to 0 and its beam refreshed.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;

public class ActivateTrigger extends BaseTrigger{
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public ActivateTrigger(String name,float[] pos,float[] rect,AssetLoader assetLoader){
		super(name,pos, rect,assetLoader);
		type=19;
		init();
	}

	@Override
	public void tick() {
		if (!rat.busy && !rat.frozen) {
			// The tests are strict on all four sides, so a pet whose edge touches or crosses the
			// trigger's edge is not counted as inside.
			if (rat.left > left && rat.right < right && rat.top > top && rat.bottom < bottom) {
				rat.changeState(rat.activateState);
				rat.activateTrigger = this;
				rat.velocityX = rat.velocityY = 0;
			}
		}
		
		if (!cat.busy && !cat.frozen) {
			if (cat.left > left && cat.right < right && cat.top > top && cat.bottom < bottom) {
				cat.changeState(cat.activateState);
				cat.activateTrigger = this;
				cat.velocityX = cat.velocityY = 0;
			}
		}
		
		if (snail.left > left && snail.right < right && snail.top > top && snail.bottom < bottom) {
			snail.activateTrigger = this;
			snail.changeState(snail.activateState);
			snail.velocityX = snail.velocityY = 0;
			snail.beamLevel = 0;
			snail.beam.update();
		}
	}
	
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch,Transform3D screenPoint){
	}
}
