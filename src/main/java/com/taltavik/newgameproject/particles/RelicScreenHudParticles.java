package com.taltavik.newgameproject.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;

/**
 * The HUD's running particle effects, stepped once per gameplay update (16 ms, the game's fixed
 * step); an effect that has finished is freed and dropped.
 */
public class RelicScreenHudParticles {

	static final Array<ParticleEffect> effects = new Array<ParticleEffect>();

	public static void updateAll() {
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffect effect = effects.get(i);
			effect.update(0.016f);
			if (effect.isComplete()) {
				effects.removeIndex(i);
				effect.dispose();
			}
		}
	}
}
