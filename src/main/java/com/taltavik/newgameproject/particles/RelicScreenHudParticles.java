package com.taltavik.newgameproject.particles;

/**
 * The HUD's particle effects, stepped once per gameplay update. No code starts a HUD effect, so
 * there is nothing to step.
 */
public class RelicScreenHudParticles {

	/**
	 * Does nothing, so calling it each gameplay update costs nothing.
	 */
	public static void updateAll() {
	}
}
