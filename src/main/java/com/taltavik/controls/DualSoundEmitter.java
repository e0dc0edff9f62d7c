package com.taltavik.controls;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.Sound;

/**
 * Plays a start sound once, then switches to its loop sound when the start finishes.
 */
public class DualSoundEmitter extends SoundEmitter {
	protected Sound startSound;
	protected Sound loopSound;
	//--------------------------------------
	//Main methods
	//--------------------------------------
	public DualSoundEmitter(GameObject owner, Sound startSound, Sound loopSound, int radius) {
		super(owner, startSound, radius);
		
		this.startSound = startSound;
		this.loopSound = loopSound.newInstance();
	}
	
	@Override
	public void play(float volume, boolean looping) {		
		// Ignored while an instance is playing, so repeated play calls do not restart the intro.
		if (playId == -999L) {
			sound = startSound;
			super.play(volume, false);
		}
	}	
	//---------------------------------------------------------
	//Overriding base class methods
	//---------------------------------------------------------	
	@Override
	public void onSoundFinished(Sound sound, long playId) {
		if (sound == startSound) {
			// Only the current instance switches. If the emitter was stopped meanwhile, stop runs
			// instead.
			if (playing &&  playId== this.playId) {
				//Shift to the loop
				this.sound = loopSound;
				this.looping = true;
				this.playId = -999L;
			}else if (!playing && this.playId != -999L){
				stop(true);
			}
		}
	}			
}
