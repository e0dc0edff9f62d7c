package com.taltavik.game.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.PlayerState;

/**
 * A pet inside an activate trigger (the pet's activateState): it stops there once (busy keeps
 * the trigger from catching it again), holds for half a second, then input moves it on; leaving
 * the trigger frees it.
 */
public class ActionState extends PlayerState {
    static final int HOLD_FRAMES = 30;
    private final PlayableCharacter pet;
    private int frames;

    public ActionState(PlayableCharacter pet) {
        super(3, pet.player);
        this.pet = pet;
        stateName = "ACTION";
    }

    @Override
    public void update() {
        pet.body.setLinearVelocity(pet.velocityX, pet.body.getLinearVelocity().y);
        if (++frames > HOLD_FRAMES && Math.abs(pet.inputX) > 0.1f) pet.changeState(pet.runState);
    }

    @Override
    protected void render(PolygonSpriteBatch g, Transform3D cameraOffset) {
    }

    @Override
    public void interactWith(PlayerState other) {
        pet.busy = true;
        frames = 0;
        pet.inputX = pet.inputY = 0;
        if (pet.standState != null && pet.animation != null) pet.standState.interactWith(other);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return true;
    }

    @Override
    protected boolean canTransitionTo(int dest) {
        return false;
    }

    @Override
    public boolean canInteractWith(PlayerState other) {
        return true;
    }

    @Override
    public Transform3D getPosition() {
        return pet.position;
    }
}
