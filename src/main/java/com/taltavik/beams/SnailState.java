package com.taltavik.beams;

import com.taltavik.platform.Dialogs;
import com.taltavik.game.player.PetState;
import com.taltavik.player.PlayerState;

/**
 * The snail's one state for standing and crawling: the input side becomes the crawl side the
 * beams push toward, unless a box object stopped that side.
 */
public class SnailState extends PetState {
    public static final int standAnim = Dialogs.stringToId("stand");
    public static final int crawlAnim = Dialogs.stringToId("walk");
    private final BeamImmuneObject snail;

    public SnailState(int id, BeamImmuneObject snail) {
        super(id, snail);
        this.snail = snail;
        stateName = "Snail";
    }

    @Override
    public void update() {
        // Dead zone of 0.1 on inputX: 0.05 gives 0, -0.7 gives -1.
        int side = Math.abs(snail.inputX) > 0.1f ? (int) Math.signum(snail.inputX) : 0;
        // blockedSide is read once and then cleared, so a box blocks only until the next update;
        // it has to be hit again to keep blocking.
        snail.beam.state.requestedIndex = side == snail.blockedSide ? 0 : side;
        snail.beamLevel = snail.beam.state.requestedIndex;
        snail.blockedSide = 0;
        snail.beam.update();
        int anim = snail.beamLevel != 0 ? crawlAnim : standAnim;
        // Switches only on a change, so the looping animation is not restarted every frame.
        if (snail.animation.currentAnimation != anim) snail.playAnimation(anim, true, -1);
    }

    @Override
    public void onEnter(PlayerState other) {
        snail.playAnimation(standAnim, true, -1);
    }
}
