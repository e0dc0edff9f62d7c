/*
 * Places an invisible, static trigger box in both the physics world and the snail's overlap test.
 * The constructor builds a Box2D body and box fixture from the inherited bounds, filters its
 * collisions and links both to shared user data owned by this object, then calls onCreated.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.gamemanager.BodyFactory;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Transform3D;

public class BoxObject extends BaseTrigger {
	Body body;
	Fixture fixture;
	
	public BoxObject(String name, float[] pos, float[] rect, AssetLoader loader) {
		super(name, pos, rect, loader);
		type = 20;
		body = BodyFactory.createBody(loader, name + "__body", BodyDef.BodyType.StaticBody, 0, 0, 0, true, false, false, null, 0, 
				new Vector2(pos[0] * 0.01F, pos[1] * 0.01F), 
				true, true, "", null);
		
		PolygonShape shape = new PolygonShape();
		// Box2D takes half-extents, and bounds are scaled by 0.01 like the position: a box 200
		// wide gives a half-width of 0.5 * 200 * 0.01 = 1.0.
		shape.setAsBox(0.5f * (right - left) * 0.01F, 0.5f * (bottom - top) * 0.01F);
		fixture = body.createFixture(shape, 0);
		
		Filter filter = new Filter();
		filter.categoryBits = 512;
		filter.maskBits = 1;
		fixture.setFilterData(filter);
		
		NamedProperties userData = new NamedProperties(name + "__userdata");
		userData.owner = this;
		body.setUserData(userData);
		fixture.setUserData(userData);
		
		onCreated();
	}
	
	@Override
	public void updateObject() {
		// Rectangle overlap with strict comparisons: boxes that only touch at an edge do not
		// count, and onCollision fires on every tick the overlap lasts.
		if (left < snail.right && top < snail.bottom && right > snail.left && bottom > snail.top) {
			snail.onCollision(this);
		}
	}
	
	@Override
	public void render(PolygonSpriteBatch g, Transform3D t){}
}
