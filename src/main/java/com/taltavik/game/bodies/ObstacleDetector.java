/*
 * Box2D ray probe for one character: isBlocked clears the flag and casts a ray, and the callback
 * sets the flag on the first solid hit.
 */
package com.taltavik.game.bodies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.game.player.PlayableCharacter;

/** Ray probe in metres: is something solid (not a sensor, not the character itself) in the way? */
public class ObstacleDetector implements RayCastCallback {
    private final PlayableCharacter owner;
    private boolean blocked;

    public ObstacleDetector(PlayableCharacter owner) {
        this.owner = owner;
    }

    public boolean isBlocked(Vector2 start, Vector2 end) {
        blocked = false;
        // If start and end lie within 0.0001 of each other, no ray is cast and the result is
        // unblocked.
        if (!start.epsilonEquals(end, 0.0001f)) owner.player.assetLoader.world.rayCast(this, start, end);
        return blocked;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Returning -1 skips sensors, the owner's fixtures and fixtures the player maps to an
        // owner; returning 0 on a hit ends the cast.
        if (fixture.isSensor() || owner.ownsFixture(fixture) || owner.player.findOwnerByFixture(fixture) != null) return -1;
        blocked = true;
        return 0;
    }
}
