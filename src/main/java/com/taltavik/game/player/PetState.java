package com.taltavik.game.player;

import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.PlayerState;

/** Base of a pet's states: copies the pet's input each update, takes the input, stands at the pet. */
public abstract class PetState extends PlayerState {
    protected final PlayableCharacter pet;

    protected PetState(int id, PlayableCharacter pet) {
        super(id, pet.player);
        this.pet = pet;
    }

    @Override
    public void update() {
        // Copies the pet's own input, not the player's, into the state's input each update.
        input.x = pet.inputX;
        input.y = pet.inputY;
    }

    @Override
    public boolean takesMoveInput(float x, float y) {
        return true;
    }

    @Override
    public Transform3D getPosition() {
        return pet.position;
    }
}
