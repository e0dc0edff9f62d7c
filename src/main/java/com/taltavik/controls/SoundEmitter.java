/*
 * Plays a sound whose volume and pan follow the player's distance from an owner object. play only
 * records the volume and looping flags. Each update then starts, adjusts or stops the platform
 * sound instance, and playId holds -999 whenever no instance is active. Every emitter is
 * registered in a static list so stopAll can silence them together. RootScreen.gameplay.world must
 * exist before an emitter is constructed.
 */
package com.taltavik.controls;

import com.taltavik.player.Player;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundListener;
import com.taltavik.platform.StringList;

public class SoundEmitter implements SoundListener {
	float volume;
    boolean looping;
    GameObject owner;
    Sound sound;
    int radius;
    /**
     * The squared radius lets the range test skip a square root.
     */
    int radiusSquared;
    long playId;
    Player player;
    public boolean playing;
    boolean horizontalFade;
    boolean verticalFade;
    /**
     * Emitters are added here and never removed in this class.
     */
    private static StringList<SoundEmitter> instances;

    public SoundEmitter(GameObject owner, Sound sound, int radius) {
        this(owner, sound, radius, true, true);
    }

    public SoundEmitter(GameObject owner, Sound sound, int radius, boolean horizontalFade, boolean verticalFade) {
        this.sound = sound.newInstance();
        this.owner = owner;       
        
        this.radius = radius;
        radiusSquared =radius*radius;

        playId = -999L;
        player = RootScreen.gameplay.world;
        playing = false;
        
        if (instances == null) {
        	instances = new StringList<SoundEmitter>();
        }
        
        instances.add(this);
        
        this.horizontalFade = horizontalFade;
        this.verticalFade = verticalFade;
    }

    public synchronized void update() {    	
    	// The returned id is stored, so an instance started or stopped inside updateSound is
    	// tracked.
    	if (playing) playId= updateSound(sound, playId, looping);
    }

    public void play(float volume, boolean looping) {
    	playing = true;
        this.volume = volume;
        this.looping = looping;
    }

    private long updateSound(Sound sound, long playId, boolean looping) {
        float volume,pan;
        // A radius of 0 means the sound is not positional: it plays at full volume and centred,
        // ignoring the volume passed to play.
        if (this.radius != 0) {
            Transform3D playerPos = player.getActivePosition();
            final float px = playerPos.x, py = playerPos.y;
            volume = this.volume * computeVolume(px, py);
            pan = (volume != 0 ? computePan(px, py) : 0);
        } else {
            volume = 1;
            pan = 0;
        }

        // A sound starts only when it is audible. Leaving the radius stops the instance and resets
        // the id, so the sound starts afresh when the player comes back.
        if (playId == -999L) {
            if (volume != 0) {
                playId = sound.play(volume, 1, pan, looping, this);
            }
        } else {
            if (volume == 0) {
                sound.stop(playId);
                playId = -999L;
            } else {
                sound.setPanAndVolume(playId, pan, volume);
            }
        }
        
        return playId;
    }

    public void stop(boolean immediate) {
    	playing = false;
        // This class ignores immediate, but SwitchableSoundEmitter's override reads it.
        if (playId != -999L) {
            sound.stop(playId);
        }
        playId = -999L;
    }

    private float computeVolume(float px, float py) {
    	float x = Math.abs(px - owner.position.x);
    	float y = Math.abs(py - owner.position.y);
        float d2 = (x * x) + (y * y);
        if (d2 >= radiusSquared) {
            return 0;
        } else {
            // With fade on one axis only, just that axis's distance counts. Otherwise the true
            // distance is approximated as 1/invSqrt(d2). For example, with radius 100 and offsets
            // 30 and 40, d2 is 2500, the distance is about 50 and the volume about 0.5;
            // horizontal-only fade gives 0.7.
            return (horizontalFade && !verticalFade) ?
                    (1 - x / radius) :
                    (verticalFade && !horizontalFade) ?
                            (1 - y / radius) :
                            (1 - 1 / (invSqrt(d2) * radius));
        }
    }

    // Fast approximation of 1 / sqrt(x)
    public static float invSqrt(float x) {
        // A single Newton–Raphson step refines the bit-level first guess.
        float guess = Float.intBitsToFloat(0x5f3759df - (Float.floatToIntBits(x) >> 1));
        return guess * (1.5f - 0.5f * x * guess * guess);
    }

    private float computePan(float px, float py) {
        // The pan is positive when the owner is to the player's right. It is called only when the
        // volume is non-zero, which puts the x offset inside the radius, so the result lies
        // between -1 and 1.
        return (owner.position.x - px) / (radius);
    }

	@Override
	public void onSoundFinished(Sound snd, long id) {
		
	}
	
	public static void stopAll() {
		if (instances != null) {
			for(int i=0;i<instances.size();i++) {
				instances.get(i).stop(false);
			}
		}
	}
}
