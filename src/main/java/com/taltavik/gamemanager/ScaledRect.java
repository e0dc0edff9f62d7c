/*
 * Keeps an unscaled rectangle plus a scale that grows it about its centre, and caches the scaled
 * edges in the public left, right, bottom and top fields. Every setter refreshes those fields
 * through updateBounds, so they stay current only while changes go through the setters.
 */
package com.taltavik.gamemanager;

public class ScaledRect {
    public static final ScaledRect ZERO = new ScaledRect(0, 0, 0, 0);
    public float left;
    public float right;
    public float bottom;
    public float top;
    private float x;
    private float y;
    private float width;
    private float height;
    private float scaleX = 1;
    private float scaleY = 1;

    @Override
    public Object clone() {
        // Returns copy(), which bakes the scale into the new rectangle rather than duplicating
        // fields.
        return copy();
    }

    public ScaledRect() {
        setX(0);
        setY(0);
        setWidth(0);
        setHeight(0);
    }

    public ScaledRect(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    public float getLeft() {
        return getScaledX();
    }

    public float getRight() {
        return getScaledX() + getScaledWidth();
    }

    public float getTop() {
        // y grows upward here: top is the scaled bottom plus the scaled height.
        return getScaledY() + getScaledHeight();
    }

    public float getBottom() {
        return getScaledY();
    }

    public String toString() {
        return "(x=" + getScaledX() + ", y=" + getScaledY() + ", w=" + getScaledWidth() + ", h=" + getScaledHeight() + ")";
    }

    public float getScaledHeight() {
        // Equals height times scaleY, e.g. height 10 at scale 1.5 gives 15.
        return height + height * (getScaleY() - 1);
    }

    public void setHeight(float height) {
        this.height = height;
        updateBounds();
    }

    public float getScaledX() {
        // Shifts left by half the growth, so scaling widens about the centre; width 10 at
        // scale 2 moves x back by 5.
        return x - width / 2 * (getScaleX() - 1);
    }

    public void setX(float x) {
        this.x = x;
        updateBounds();
    }

    public float getScaledY() {
        // Same centring as getScaledX: height 10 at scaleY 1.5 moves y down by 2.5.
        return y - height / 2 * (getScaleY() - 1);
    }

    public void setY(float y) {
        this.y = y;
        updateBounds();
    }

    public float getScaledWidth() {
        return width + width * (getScaleX() - 1);
    }

    public void setWidth(float width) {
        this.width = width;
        updateBounds();
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }

    public ScaledRect copy() {
        // The copy keeps scale 1 and holds the scaled values, e.g. x 0, width 10, scale 2 copies
        // as x -5, width 20.
        ScaledRect r = new ScaledRect();
        r.setX(getScaledX());
        r.setY(getScaledY());
        r.setWidth(getScaledWidth());
        r.setHeight(getScaledHeight());
        return r;
    }

    public float getMidX() {
        return (getLeft() + getRight()) / 2;
    }

    public float getMidY() {
        return (getBottom() + getTop()) / 2;
    }

    /**
     * Takes the unscaled values and the scale, so this covers the same area as another.
     */
    public void set(ScaledRect another) {
        setX(another.x);
        setY(another.y);
        setWidth(another.width);
        setHeight(another.height);
        setScale(another.getScaleX(), another.getScaleY());
    }

    public void updateBounds() {
        // Recomputes the cached edges from the scaled getters.
        left = getLeft();
        right = getRight();
        bottom = getBottom();
        top = getTop();
    }
}
