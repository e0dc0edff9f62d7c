package com.taltavik.game.player;

import com.taltavik.player.PlayerState;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.EventDispatcher;

/**
 * A pet's death: it stops and plays animationId; when that ends (or after two seconds) the
 * completionEvent (e.g. the rat's {"Rat":"died"} to the player, which resets the area) is sent
 * and the pet leaves the level until it is summoned again.
 */
public class DieState extends PetState {
    public int animationId;
    public ActionInfo completionEvent;
    private int frames;
    private boolean done;

    public DieState(PlayableCharacter pet) {
        super(10, pet);
        stateName = "DIE";
    }

    @Override
    public void update() {
        pet.body.setLinearVelocity(0, pet.body.getLinearVelocity().y);
        // Fallback if the animation never reports its end: the state finishes after 120 frames.
        if (++frames > 120) finish();
    }

    private void finish() {
        // done keeps finish from running twice, once from the timer and once from the animation
        // end.
        if (done) return;
        done = true;
        // Control goes back to the player before the pet deactivates.
        if (pet.player.activePet == pet) pet.player.setPet(null, false);
        pet.isActive = false;
        if (completionEvent != null) EventDispatcher.dispatch(completionEvent);
    }

    @Override
    public void onEnter(PlayerState other) {
        frames = 0;
        done = false;
        pet.inputX = pet.inputY = 0;
        pet.playAnimation(animationId, false, 1);
    }

    @Override
    public void onAnimationEnd(int trackId) {
        if (trackId == animationId) finish();
    }

    @Override
    public boolean takesMoveInput(float x, float y) {
        return false;
    }

    @Override
    public boolean onExit(PlayerState other) {
        // The state cannot be left until finish has run.
        return done;
    }
}
