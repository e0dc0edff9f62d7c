/*
 * Holds a position with x, y and a depth value plus a size, and reports a centre point and bounds
 * through Positionable. Position setters return this for chaining, the size comes from a sprite or
 * explicit values, and the half sizes change only when a caller asks for it.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Sprite2;

public class Transform3D implements Positionable {
    public static final Transform3D ZERO = new Transform3D(0, 0, 0);
    public float width;
    public float height;
    /**
     * Set only by setSize with recalculateCenter true; getX and getY add them to reach the centre.
     */
    public float halfWidth;
    public float halfHeight;
    /**
     * Starts false, so isActive reports a new transform as inactive until this is set.
     */
    public boolean enabled;
    /**
     * No method here changes these, so the bounds equal width and height.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    public float x;
    public float y;
    public float posZ;

    public Transform3D() {
        x = y = posZ = 0;
    }

    public Transform3D(float x, float y) {
        this.x = x;
        this.y = y;
        posZ = 0;
    }

    public Transform3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        posZ = z;
    }

    /**
     * Copies the position only; size, half sizes and enabled keep their defaults.
     */
    public Transform3D(Transform3D another) {
        x = another.x;
        y = another.y;
        posZ = another.posZ;
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + posZ + ")";
    }

    /**
     * Compares x and y exactly and ignores posZ; null gives false.
     */
    public boolean isSamePosition(Transform3D another) {
        return another != null && x == another.x && y == another.y;
    }

    // Allows: Chained calling
    public Transform3D setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Transform3D set(float x, float y) {
        return setPosition(x, y);
    }

    /**
     * Compares the squared distance from the origin with margin, so margin is a squared radius:
     * margin 4 accepts points closer than 2.
     */
    public boolean isZero(float margin) {
        return x * x + y * y < margin;
    }

    public void setSprite(Sprite2 sprite, boolean recalculateCenter) {
        setSize(sprite, recalculateCenter);
    }

    public void setSize(Sprite2 sprite, boolean recalculateCenter) {
        setSize(sprite.getWidth(), sprite.getHeight(), recalculateCenter);
    }

    public void setSize(float width, float height, boolean recalculateCenter) {
        this.width = width;
        this.height = height;
        // Without recalculateCenter the earlier half sizes remain, so getX and getY keep using the
        // centre of the previous size.
        if (recalculateCenter) {
            halfWidth = this.width / 2;
            halfHeight = this.height / 2;
        }
    }

    @Override
    public float getX() {
        // Truncates toward zero after adding the half width, e.g. x 10.7 and halfWidth 5 give
        // 15.0.
        return (int) (x + halfWidth);
    }

    @Override
    public float getY() {
        // Same truncation toward zero on y, e.g. y plus halfHeight of -3.5 gives -3.0.
        return (int) (y + halfHeight);
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public void setAlpha(float alpha) {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public float getBoundsWidth() {
        return width * scaleX;
    }

    @Override
    public float getBoundsHeight() {
        return height * scaleY;
    }
}
