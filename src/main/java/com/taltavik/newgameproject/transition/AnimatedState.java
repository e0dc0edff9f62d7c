package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Extensions of this class are state driven.
 * This is extremely basic! - States are not animated, they only get a call-back on enter.
 *
 */
public abstract class AnimatedState
{
    protected int state;
    protected boolean paused;
    
    /**
     * Updates the state
     */
    public void update()
    {
        // A paused state machine freezes entirely: no updates and no rendering, so nothing is
        // drawn while paused.
        if (!paused)
            updateState();
    }
    
    /**
     * Updates the state
     */
    protected abstract void updateState();
    
    /**
     * Renders the current state
     */
    public void render(PolygonSpriteBatch batch)
    {
        if (!paused)
            renderState(batch);
    }
    
    /**
     * Renders the current state
     */
    protected abstract void renderState(PolygonSpriteBatch batch);

    /**
     * Updates the current state and calls the enter state method
     * @param state The new state
     */
    public void setState(int state)
    {
        // The state is stored before enterState runs, so a nested setState inside enterState wins.
        this.state = state;
        enterState(state);
    }
    
    /**
     * Called when a new state is set
     * @param newState The state being entered
     */
    protected abstract void enterState(int newState);

    /**
     * Gets the current state
     * @return The current state
     */
    public int getState()
    {
        return state;
    }
}
