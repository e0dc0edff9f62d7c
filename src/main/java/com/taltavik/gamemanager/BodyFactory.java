package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.taltavik.controls.AssetLoader;

/**
 * Builds Box2D bodies in a level's world (metres, radians).
 */
public class BodyFactory {
	/**
	 * A body of the given type at position, moving at (vx, vy) and turning at angularVelocity, with
	 * one fixture of shape and density when shape is given. userData (or, when it is null, a
	 * NamedProperties called name) becomes the body's user data. The levels pass "" as tag; nothing
	 * reads it.
	 */
	public static Body createBody(AssetLoader loader, String name, BodyDef.BodyType type, float vx, float vy, float angularVelocity,
			boolean allowSleep, boolean bullet, boolean fixedRotation, Shape shape, float density, Vector2 position,
			boolean active, boolean awake, String tag, Object userData) {
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(position);
		def.linearVelocity.set(vx, vy);
		def.angularVelocity = angularVelocity;
		def.allowSleep = allowSleep;
		def.bullet = bullet;
		def.fixedRotation = fixedRotation;
		// An inactive body takes no part in the simulation until it is activated.
		def.active = active;
		def.awake = awake;
		// Box2D refuses to create a body while the world is stepping or inside a contact callback.
		Body body = loader.world.createBody(def);
		// With no shape, the body has no fixture and so no collisions.
		if (shape != null) body.createFixture(shape, density);
		// User data is never null.
		body.setUserData(userData != null ? userData : new NamedProperties(name));
		return body;
	}
}
