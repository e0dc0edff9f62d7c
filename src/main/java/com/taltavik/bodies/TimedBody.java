/*
 * Base for bodies whose collision with game objects can be switched off for a number of frames.
 * collidesWith requires the update count to be past disabledUntil and the two boxes to overlap;
 * overlapMargin widens only the horizontal test. disableFor sets that deadline.
 */
package com.taltavik.bodies;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.platform.GameApplication;

public abstract class TimedBody extends GameObject {
    public Rectangle bounds;
    public boolean oneWay;
    public boolean stateGated;
    /**
     * Extra units on each side in the horizontal overlap test.
     */
    public final int overlapMargin = 20;
    public long disabledUntil = 0;
    public String typeName;

    public TimedBody() {
    }

    public TimedBody(String typeName) {
        this.typeName = typeName;
        disabledUntil = 0;
    }

    public boolean collidesWith(GameObject entity) {
        return GameApplication.updateCount > disabledUntil &&
                left < entity.right + overlapMargin &&
                right > entity.left - overlapMargin &&
                top < entity.bottom &&
                bottom > entity.top;
    }

    /** Not switched off by disableFor. */
    public boolean isActiveFor(GameObject entity) {
        // Ignores the entity; only the disable deadline matters.
        return GameApplication.updateCount > disabledUntil;
    }

    public boolean onOverlap(GameObject entity) {
        return false;
    }

    public void disableFor(int frames) {
        // Example: at update 100, disableFor(10) stores 110, so collidesWith is false through
        // update 110 and can be true from 111.
        disabledUntil = GameApplication.updateCount + frames;
    }
}
