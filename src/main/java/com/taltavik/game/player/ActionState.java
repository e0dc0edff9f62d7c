package com.taltavik.game.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.PlayerState;

/**
 * A pet inside an activate trigger (the pet's activateState): it stops there once (busy keeps
 * the trigger from catching it again) and stays until moved on; leaving the trigger frees it.
 */
public class ActionState extends PlayerState {
    private final PlayableCharacter pet;

    public ActionState(PlayableCharacter pet) {
        super(3, pet.player);
        this.pet = pet;
        stateName = "ACTION";
    }

    @Override
    public void update() {
        pet.body.setLinearVelocity(pet.velocityX, pet.body.getLinearVelocity().y);
        if (Math.abs(pet.inputX) > 0.1f) pet.changeState(pet.runState);
    }

    @Override
    protected void render(PolygonSpriteBatch g, Transform3D cameraOffset) {
    }

    @Override
    public void interactWith(PlayerState other) {
        pet.busy = true;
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
