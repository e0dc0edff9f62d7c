package com.taltavik.player;

import com.taltavik.platform.Sound;

/** The footstep clips of one surface: steps play in turn, the land clip on landing. */
public class SurfaceSounds {
    public Sound[] stepSounds;
    public Sound landSound;
    private int next;

    public void playStep() {
        // No clips means no sound and no error.
        if (stepSounds == null || stepSounds.length == 0) return;
        stepSounds[next].play(false);
        // Clips play in turn: with three clips the order is 0, 1, 2, 0.
        next = (next + 1) % stepSounds.length;
    }

    public void playLand() {
        if (landSound != null) landSound.play(false);
    }
}
