package com.taltavik.game.player;

import com.taltavik.player.PlayerState;

/**
 * A pet inside an activate trigger (the pet's activateState): it stops there once (busy keeps
 * the trigger from catching it again), holds for half a second, then input moves it on; leaving
 * the trigger frees it.
 */
public class ActionState extends PetState {
    static final int HOLD_FRAMES = 30;
    private int frames;

    public ActionState(PlayableCharacter pet) {
        super(3, pet);
        stateName = "ACTION";
    }

    @Override
    public void update() {
        pet.body.setLinearVelocity(pet.velocityX, pet.body.getLinearVelocity().y);
        // Input moves the pet on only after 30 frames; before that it is ignored.
        if (++frames > HOLD_FRAMES && Math.abs(pet.inputX) > 0.1f) pet.changeState(pet.runState);
    }

    @Override
    public void onEnter(PlayerState other) {
        // busy stays set until PlayableCharacter.update sees the pet leave the activate trigger.
        pet.busy = true;
        frames = 0;
        if (pet.standState != null && pet.animation != null) pet.standState.onEnter(other);
    }
}
