/*
 * Hears when a non-looping sound play has run its length.
 */
package com.taltavik.platform;

public interface SoundListener {
	void onSoundFinished(Sound sound, long id);
}
