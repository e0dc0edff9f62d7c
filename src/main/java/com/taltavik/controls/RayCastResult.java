package com.taltavik.controls;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

/**
 * Reusable ray cast callback. reset() must be called before each cast, so that a fraction of 1
 * with a null fixture means nothing was hit.
 */
public class RayCastResult implements RayCastCallback {
	
	public float fraction;
	public Fixture fixture;
	public Vector2 point;
	public Vector2 normal;

	public RayCastResult() {
		reset();
	}
	
	/**
	 * Stores the last fixture reported by the ray cast.
	 * @param fixture the fixture hit by the ray
	 * @param point the point of initial intersection
	 * @param normal the normal vector at the point of intersection
	 * @param fraction
	 * @return the fraction of the hit
	 */
	@Override
	public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
		// Overwrites any earlier hit, so only the last reported fixture is kept.
		this.fixture = fixture;
		this.point = point;
		this.normal = normal;
		this.fraction = fraction;
		
		// Returning the fraction clips the ray to this hit. Later reports can only be closer, so
		// the closest hit is what remains at the end.
		return fraction; // find the closest hit
	}

	public void reset() {
		this.fixture = null;
		this.point = null;
		this.normal = null;
		// 1 is the full ray length, meaning no hit.
		this.fraction = 1;
	}
}
