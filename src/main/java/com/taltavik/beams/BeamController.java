package com.taltavik.beams;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.taltavik.controls.AssetLoader;

/**
 * Holds the snail to surfaces through its three RayBeams (sides -1, 0, 1 on its body). Mode 0
 * (on a surface): no gravity, the snail rides the grabbed fixture; mode 1: free fall. The owner's
 * beamLevel (-1, 0, 1) is the side it crawls toward.
 */
public class BeamController {
    public int mode = 1;
    public BeamImmuneObject owner;
    public AssetLoader level;
    public int activeIndex;
    public final BeamState state = new BeamState();
    private RayBeam[] beams;

    /** The crawl side asked for; a ray that meets a box object (category 512) clears it. */
    public static class BeamState {
        public int requestedIndex;
    }

    public BeamController(BeamImmuneObject owner) {
        this.owner = owner;
        attach();
    }

    /** Adds the beam sensors to the owner's current body (again after a body rebuild). */
    public void attach() {
        level = owner.player.assetLoader;
        beams = new RayBeam[3];
        CircleShape shape = new CircleShape();
        // Three sensors of radius 0.03 sit at x = -0.08, 0 and 0.08 in body units, and side s is
        // stored at index s + 1.
        shape.setRadius(0.03f);
        for (int side = -1; side <= 1; side++) {
            shape.setPosition(new Vector2(side * 0.08f, 0));
            beams[side + 1] = new RayBeam(this, owner.body, shape, side);
        }
        shape.dispose();
    }

    public void update() {
        level = owner.player.assetLoader;
        // Derived again every frame: on a surface exactly while a solid contact is held.
        mode = owner.grabbedFixture != null ? 0 : 1;
        if (owner.beamLevel != 0) {
            activeIndex = owner.beamLevel;
            // beamLevel must be -1 or 1 here; it indexes beams as beamLevel + 1.
            beams[owner.beamLevel + 1].pushBySide(owner.beamLevel);
        } else {
            activeIndex = 0;
            beams[1].update();
        }
    }
}
