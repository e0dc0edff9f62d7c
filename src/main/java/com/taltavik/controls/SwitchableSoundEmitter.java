package com.taltavik.controls;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.Sound;

/**
 * Adds a third, one-shot sound played when stopped with immediate=true.
 */
public class SwitchableSoundEmitter extends DualSoundEmitter {	
	Sound endSound;
	//--------------------------------------
	//Methods
	//--------------------------------------
	public SwitchableSoundEmitter(GameObject owner, Sound startSound,Sound loopSound,Sound endSound,int radius) {
		super(owner, startSound, loopSound, radius);
		
		this.endSound = endSound.newInstance();
	}
	
	/**
	 * DoorPlatform.setMoving: true when its mover stops (the end sound plays once), false when it
	 * sets off (silent stop; play then starts the start sound and its loop).
	 */
	public void stopPlaying(boolean playEnd) {
		stop(playEnd);
	}

	//---------------------------------------------------------
	//Overriding base class methods
	//---------------------------------------------------------		
	@Override
	public void onSoundFinished(Sound sound, long playId) {
		super.onSoundFinished(sound,playId);
		if(sound == endSound) {
			//Turned off. Kill the emitter.
			this.playing = false;
			this.playId = -999L;
		}
	}

	@Override
	public void stop(boolean immediate) {
		// Stops that arrive while the final sound plays are ignored, so it runs to the end.
		if(sound == endSound && immediate) {
			return;
		}
				
		super.stop(immediate);
		
		// An immediate stop queues the final sound once, and update starts it. A normal stop
		// rewinds to the start sound.
		if( immediate ) {
			this.playing = true;
			this.sound = endSound;
			this.looping = false;
			
			this.playId = -999L;
		}else {
			this.sound = startSound;
			this.playId = -999L;
		}			
	}	
}
