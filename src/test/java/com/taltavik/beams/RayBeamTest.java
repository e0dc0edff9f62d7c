/*
 * Casts one Box2D ray through a RayBeam and checks which fixture's hit it keeps. The world has a
 * small category-1 box and a category-2 wall, and the ray crosses the box first. The test asserts
 * that the beam still reports the wall's face normal and point.
 */
package com.taltavik.beams;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.controls.LevelManager;
import org.junit.Test;

/** A snail's ray beam as the world reports to it (no GL). */
public class RayBeamTest {
	/**
	 * Makes a static body (BodyDef's default type) with one box fixture of half extents halfW,
	 * halfH and the given category bits; the shape can be disposed because the fixture holds its
	 * own copy.
	 */
	static Body box(World world, float x, float y, float halfW, float halfH, int category) {
		BodyDef def = new BodyDef();
		def.position.set(x, y);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(halfW, halfH);
		Filter filter = new Filter();
		filter.categoryBits = (short) category;
		body.createFixture(shape, 0).setFilterData(filter);
		shape.dispose();
		return body;
	}

	@Test
	public void aHitKeepsItsNormalAndPointWhenANearerIgnoredFixtureIsReportedAfterIt() {
		Box2D.init();
		World world = new World(new Vector2(0, 10), true);
		box(world, 0.6f, 0.2f, 0.05f, 0.05f, 1); // ignored (category 1), its top crossed first
		box(world, 1.1f, 0, 0.1f, 0.5f, 2); // a wall, face at x 1
		LevelManager.filterSensor = new Filter();
		CircleShape shape = new CircleShape();
		shape.setRadius(0.03f);
		// The beam's own body sits at (5, 5), well away from the ray's path.
		RayBeam beam = new RayBeam(null, box(world, 5, 5, 0.1f, 0.1f, 2), shape, 1);
		// The ray has slope -0.6: it meets the small box's top (y 0.25) at x ≈ 0.58 and reaches
		// the wall face at x 1, where y is 0.
		world.rayCast(beam, new Vector2(0, 0.6f), new Vector2(2, -0.6f));
		assertEquals(new Vector2(-1, 0), beam.hitNormal);
		assertEquals(1, beam.hitPoint.x, 0.001f);
		world.dispose();
	}
}
