/*
 * Wraps an existing physics body as a collidable game object that draws nothing and has no
 * per-frame logic. The constructor puts every fixture on the platform filter with no bounce and
 * tags it with user data owned by this object, so contacts can be traced back to it. Positions are
 * kept in render units on transform and converted to metres (factor 0.01) whenever the body is
 * moved or restored. An event with an enable parameter toggles the object.
 */
package com.taltavik.bodies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.controls.LevelManager;
import com.taltavik.switches.ActionInfo;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Transform3D;

public class InvisibleFreeBody extends TimedBody {

    public InvisibleFreeBody(String name, Body mainBody, Transform3D txf) {
        super("InvisibleFreeBody");
        type = 8;
        this.name = name;
        body = mainBody;
        this.transform = txf;
        position = txf; // the same point: the slide checks read position

        Array<Fixture> arrayFixture = mainBody.getFixtureList();
        for (int i = 0; i < arrayFixture.size; i++) {
            Fixture fixture = arrayFixture.get(i);
            fixture.setFilterData(LevelManager.filterPlatform);
            fixture.setRestitution(0);

            // Each fixture gets its own user-data object, named after the body with a Fixture
            // suffix.
            NamedProperties userData = new NamedProperties(name + "Fixture");
            userData.owner = this;
            fixture.setUserData(userData);
            registerFixture(fixture);
        }

        initialize();
    }

    @Override
    public void update() {}

    @Override
    public void render(PolygonSpriteBatch polySpriteBatch, Transform3D renderPoint) {}

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Render units to metres, keeping the current angle.
        body.setTransform(x * 0.01f, 0.01f * y, body.getAngle());
    }

    public Body toWorldPosition(Vector2 p) {
        // Treats p as an offset in render units from the body: offset (100, 0) on a body at (2, 3)
        // metres becomes (3, 3). The result is written back into p, and the body is returned.
        Vector2 world = MathUtil.add(MathUtil.scale(p, 0.01f), body.getPosition());
        p.x = world.x;
        p.y = world.y;
        return body;
    }

    public Body toWorldPositionAlt(Vector2 p) {
        // Same computation as toWorldPosition.
        Vector2 world = MathUtil.add(MathUtil.scale(p, 0.01f), body.getPosition());
        p.x = world.x;
        p.y = world.y;
        return body;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Moves back to the stored transform with angle 0 and no velocity, then wakes and enables
        // the body.
        body.setTransform(transform.x * 0.01f, transform.y * 0.01f, 0);
        body.setLinearVelocity(0, 0);
        body.setAwake(true);
        setEnabled(true);
    }

    @Override
    public boolean onActorEvent(ActionInfo actionInfo) {
        // Only actions with an enable parameter are handled here; the rest go to the parent.
        if (actionInfo.params != null && actionInfo.params.has("enable")) {
            setEnabled(actionInfo.params.optBoolean("enable"));
            return true;
        } else {
            return super.onActorEvent(actionInfo);
        }
    }
}
