package com.taltavik.gamemanager;

import com.taltavik.platform.FallbackMap;
import com.taltavik.platform.Sound;

/**
 * Map from a local id to a loaded Sound. init must run before loadSound.
 */
public class SoundCache {

    private static FallbackMap<String, Sound> sounds;

    public static void init() {
        sounds = new FallbackMap<>();
    }

    public static Sound loadSound(String localID, String fileName) {
        // Loading again under an existing id replaces the stored entry.
        Sound sound = Sound.create(1, fileName);
        sound.load();
        sounds.put(localID, sound);
        return sound;
    }

    public static Sound getOrDefault(String localID, Sound defaultSound) {
        return sounds.getOrDefault(localID, defaultSound);
    }
}
