package com.taltavik.controls;

/**
 * Contract between PathMover and the object it moves.
 */
public interface Movable {

    /**
     * Sets the velocity of the target.
     */
    void setVelocity(float velX, float velY);
    
    /**
     * PathMover passes true when progress is set to 0, and false when the direction reverses or
     * starts.
     */
    void setMoving(boolean moving);
    
    /**
     * Places the target at the given position.
     * @param destX - In pixels
     * @param destY - In pixels
     */
    void onMoveStep(float destX, float destY);
    
    /**
     * Called by PathMover after a direction change, unless the target already stands at the
     * endpoint it is heading to.
     */
    void onReachedEnd();
    
    /**
     * The posX of the target
     */
    float getX();
    
    /**
     * The posY of the target
     */
    float getY();
    
    /**
     * Sets the rotation of the target.
     * @param rotation - in degrees
     */
    void rotate(float rotation);
    
    /**
     * Sets the rotation speed of the target.
     */
    void applyRotation(float rotation);
    
    /**
     * Compared by PathMover against 0 and its total rotation to detect overshoot.
     */
    float getRotation();
}
