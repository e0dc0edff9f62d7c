/*
 * An axis-aligned box stored as a centre, an unscaled size and a scale. Its left, right, top and
 * bottom are recomputed by updateBounds after every change. top is the centre y minus half the
 * scaled height, so y grows from top to bottom. The box tests points and other boxes, draws itself
 * relative to a camera offset, and keeps sprite size fields that never affect the bounds. As a
 * Positionable it reports its centre and ignores visibility and alpha.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Sprite2;

public class Rectangle implements Positionable {
    /**
     * These are derived, so direct writes are lost at the next updateBounds call.
     */
    public float left, right, top, bottom;
    public float spriteWidth, spriteHeight;
    public float halfSpriteWidth, halfSpriteHeight;
    public boolean active;

    private float centerX, centerY;
    private float sizeWidth, sizeHeight;
    private float scaleX, scaleY;
    private float baseScaleX = 1f;
    /**
     * setBounds and copyFrom reset the scale to these values, which are both 1.
     */
    private float baseScaleY = 1f;

    public Rectangle(float centerX, float centerY, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.sizeWidth = width;
        this.sizeHeight = height;
        this.scaleX = baseScaleX;
        this.scaleY = baseScaleY;
        updateBounds();
    }

    public void setBounds(float centerX, float centerY, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.sizeWidth = width;
        this.sizeHeight = height;
        this.scaleX = baseScaleX;
        this.scaleY = baseScaleY;
        updateBounds();
    }

    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        updateBounds();
    }

    /**
     * Example: centre (10, 20), size 4 by 6 and scale 2 give half sizes 4 and 6, so left 6, right
     * 14, top 14 and bottom 26.
     */
    public void updateBounds() {
        float halfWidth = (sizeWidth * scaleX) / 2f;
        float halfHeight = (sizeHeight * scaleY) / 2f;

        this.left = centerX - halfWidth;
        this.right = centerX + halfWidth;
        this.top = centerY - halfHeight;
        this.bottom = centerY + halfHeight;
    }

    /**
     * The size is taken as other's scaled size, with the scale reset to 1 as setBounds does, so
     * the bounds match other's.
     */
    public void copyFrom(ScaledRect other) {
        centerX = other.getMidX();
        centerY = other.getMidY();
        sizeWidth = other.getScaledWidth();
        sizeHeight = other.getScaledHeight();
        scaleX = baseScaleX;
        scaleY = baseScaleY;
        updateBounds();
    }

    /**
     * Scale multiplies the stored size: setSize afterwards keeps it, while setBounds resets it.
     */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        updateBounds();
    }

    public float getWidth() {
        return this.right - this.left;
    }

    public float getHeight() {
        return this.bottom - this.top;
    }


    public void draw(PolygonSpriteBatch ps, Transform3D cameraOffset, int red, int green, int blue, int alpha) {
        // The bounds are shifted by the camera offset, so the box is drawn in screen space from
        // its top-left corner.
        Sprite2.drawRect(ps, this.left - cameraOffset.x, this.top - cameraOffset.y, getWidth(), getHeight(), red,green,blue,alpha);

    }

    //Method to check if any rectangle contains x,y point
    public boolean contains(float x, float y) {

        //If rectangle contains point
        if (x > left && x < right) {
            // Both comparisons are strict, so a point lying exactly on an edge counts as outside.
            if (y > top && y < bottom) {
                return true;
            }
        }

        return false;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * The test is strict on all four sides, so boxes that only share an edge, such as one with
     * right 10 and another with left 10, do not overlap.
     */
    public boolean overlaps(Rectangle r) {
        return this.left < r.right &&
                this.right > r.left &&
                this.top < r.bottom &&
                this.bottom > r.top;
    }

    /**
     * Only the unscaled size changes; the current scale still applies to the new bounds.
     */
    public void setSize(float width, float height) {
        this.sizeWidth = width;
        this.sizeHeight = height;
        updateBounds();
    }

    @Override
    public String toString() {
        return "Rectangle{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                '}';
    }

    // Method to set/copy the sprite size and half width/ half height values from the sprite
    public void setSprite(Sprite2 sprite, boolean halfWidthAndHeight) {
        setSpriteSize(sprite.getWidth(), sprite.getHeight(), halfWidthAndHeight);
    }

    // Method to set/copy the sprite size and half width/ half height values from width and height
    public void setSpriteSize(float width, float height, boolean halfWidthAndHeight) {
        this.spriteWidth = width;
        this.spriteHeight = height;
        // When the flag is false, the old half sizes are kept even if they no longer match the new
        // size.
        if (halfWidthAndHeight) {
            this.halfSpriteWidth = this.spriteWidth / 2f;
            this.halfSpriteHeight = this.spriteHeight / 2f;
        }
    }

    @Override
    public float getX() {
        // Positionable callers get the centre here, not the top-left corner.
        return centerX;
    }

    @Override
    public float getY() {
        return centerY;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setVisible(boolean visible) {
        // No-op for Rectangle
    }

    @Override
    public void setAlpha(float alpha) {
        // No-op for Rectangle
    }

    @Override
    public float getBoundsWidth() {
        return getWidth();
    }

    @Override
    public float getBoundsHeight() {
        return getHeight();
    }

}
