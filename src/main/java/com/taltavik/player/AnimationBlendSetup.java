/*
 * Sets blend durations between pairs of the player's named animations by calling setMix on the
 * owner's animationData once for each ordered pair, from the animation being left to the one being
 * entered. The table is directional, so a reverse transition needs its own line, and pairs not
 * listed are not touched here. The method keeps no state, so it must run after animationData
 * exists and before the transitions that should use these values.
 */
package com.taltavik.player;

import com.taltavik.gamemanager.AnimationOwner;

/**
 * Has only a static method, so it needs no instance.
 */
class AnimationBlendSetup {
    /**
     * player and its animationData must be non-null, since both are dereferenced on every line.
     * The calls are sorted by source name and then by target name in character order, so
     * inAirSwingRight comes before inAir_fall; keeping that order makes a repeated pair easy to
     * spot.
     */
    public static void setBlendDurations(AnimationOwner player) {
        // airSlip and airSlip2 are set in both directions at 0.005, while airSlip2 into walkInAir
        // is 0.01, twice the value for airSlip into walkInAir.
        player.animationData.setMix("airSlip", "airSlip2", 0.005f);
        player.animationData.setMix("airSlip", "walkInAir", 0.005f);
        player.animationData.setMix("airSlip", "walkInAirBackward", 0.005f);
        player.animationData.setMix("airSlip2", "airSlip", 0.005f);
        player.animationData.setMix("airSlip2", "walkInAir", 0.01f);
        player.animationData.setMix("climbUpLadder", "edgeHangIdle", 0.005f);
        player.animationData.setMix("duckCrawlBackward", "stand", 0.005f);
        player.animationData.setMix("duckCrawlForward", "stand", 0.01f);
        player.animationData.setMix("handGesture", "stand", 0.01f);
        player.animationData.setMix("handGesture", "switch_Grab", 0.01f);
        player.animationData.setMix("hangLadder", "edgeHangIdle", 0.005f);
        // Moving between hangRopeIdle and climbing uses 0.001, the smallest value in the table and
        // a tenth of the 0.01 used for the swing transitions below.
        player.animationData.setMix("hangRopeIdle", "ropeClimbDown", 0.001f);
        player.animationData.setMix("hangRopeIdle", "ropeClimbUp", 0.001f);
        player.animationData.setMix("hangRopeIdle", "swingLeft", 0.01f);
        player.animationData.setMix("hangRopeIdle", "swingLeftToRight", 0.01f);
        player.animationData.setMix("hangRopeIdle", "swingRight", 0.01f);
        player.animationData.setMix("hangRopeIdle", "swingRightToLeft", 0.01f);
        player.animationData.setMix("hangRopeIdle_end", "ropeClimbUp", 0.005f);
        player.animationData.setMix("idleSweat", "handGesture", 0.01f);
        // Leaving inAir for ground animations ranges from 0.001 (walkFast, walkSlow) to 0.005
        // (land, stand). inAir_fall below repeats the same targets with its own values, for
        // example 0.008 into land instead of 0.005.
        player.animationData.setMix("inAir", "hangRopeIdle", 0.01f);
        player.animationData.setMix("inAir", "land", 0.005f);
        player.animationData.setMix("inAir", "run", 0.003f);
        player.animationData.setMix("inAir", "stand", 0.005f);
        player.animationData.setMix("inAir", "walkFast", 0.001f);
        player.animationData.setMix("inAir", "walkSlow", 0.001f);
        player.animationData.setMix("inAirSwingRight", "hangRopeIdle", 0.01f);
        player.animationData.setMix("inAir_fall", "hangRopeIdle", 0.01f);
        player.animationData.setMix("inAir_fall", "land", 0.008f);
        player.animationData.setMix("inAir_fall", "run", 0.003f);
        player.animationData.setMix("inAir_fall", "stand", 0.001f);
        player.animationData.setMix("inAir_fall", "walkFast", 0.001f);
        player.animationData.setMix("inAir_fall", "walkSlow", 0.001f);
        player.animationData.setMix("land", "run", 0.005f);
        player.animationData.setMix("land", "stand", 0.001f);
        // Every transition out of pullBox is 0.01, while pullIdle or pushIdle into a box animation
        // is 0.001, a tenth of that value.
        player.animationData.setMix("pullBox", "pullIdle", 0.01f);
        player.animationData.setMix("pullBox", "pushBox", 0.01f);
        player.animationData.setMix("pullBox", "run", 0.01f);
        player.animationData.setMix("pullBox", "stand", 0.01f);
        player.animationData.setMix("pullIdle", "pullBox", 0.001f);
        player.animationData.setMix("pullIdle", "pushBox", 0.001f);
        player.animationData.setMix("pullIdle", "stand", 0.005f);
        player.animationData.setMix("pushBox", "pullIdle", 0.003f);
        player.animationData.setMix("pushBox", "pushIdle", 0.003f);
        player.animationData.setMix("pushBox", "stand", 0.01f);
        player.animationData.setMix("pushIdle", "pullBox", 0.001f);
        player.animationData.setMix("ropeClimbDown", "hangRopeIdle", 0.005f);
        player.animationData.setMix("ropeClimbDown", "hangRopeIdle_end", 0.005f);
        player.animationData.setMix("ropeClimbDown", "ropeClimbUp", 0.01f);
        player.animationData.setMix("ropeClimbUp", "hangRopeIdle", 0.005f);
        player.animationData.setMix("ropeClimbUp", "ropeClimbDown", 0.01f);
        // From run, the crouch-crawl targets take 0.004 and duckIdle takes 0.01, while every other
        // listed target from run is 0.001.
        player.animationData.setMix("run", "duckCrawlBackward", 0.004f);
        player.animationData.setMix("run", "duckCrawlForward", 0.004f);
        player.animationData.setMix("run", "duckIdle", 0.01f);
        player.animationData.setMix("run", "pushBox", 0.001f);
        player.animationData.setMix("run", "stand", 0.001f);
        player.animationData.setMix("run", "walkFast", 0.001f);
        player.animationData.setMix("run", "walkJump", 0.001f);
        player.animationData.setMix("run", "walkSlow", 0.001f);
        // Stand has the largest group of targets. The pairs are not symmetric: stand into run is
        // 0.005, but run into stand above is 0.001.
        player.animationData.setMix("stand", "duckIdle", 0.005f);
        player.animationData.setMix("stand", "edgeHangIdle", 0.005f);
        player.animationData.setMix("stand", "handGesture", 0.01f);
        player.animationData.setMix("stand", "inAir", 0.001f);
        player.animationData.setMix("stand", "inAir_fall", 0.001f);
        player.animationData.setMix("stand", "pullIdle", 0.01f);
        player.animationData.setMix("stand", "run", 0.005f);
        player.animationData.setMix("stand", "standJump", 0.001f);
        player.animationData.setMix("stand", "walkFast", 0.001f);
        player.animationData.setMix("stand", "walkJump", 0.001f);
        player.animationData.setMix("stand", "walkSlow", 0.001f);
        player.animationData.setMix("standJump", "stand", 0.005f);
        player.animationData.setMix("swingLeft", "hangRopeIdle", 0.01f);
        player.animationData.setMix("swingRight", "hangRopeIdle", 0.01f);
        player.animationData.setMix("switch_Push", "stand", 0.01f);
        player.animationData.setMix("walkFast", "pushBox", 0.001f);
        player.animationData.setMix("walkFast", "run", 0.001f);
        player.animationData.setMix("walkFast", "stand", 0.001f);
        player.animationData.setMix("walkFast", "walkJump", 0.001f);
        player.animationData.setMix("walkFast", "walkSlow", 0.001f);
        // These mirror the airSlip entries at the top of the table, both at 0.005.
        player.animationData.setMix("walkInAir", "airSlip", 0.005f);
        player.animationData.setMix("walkInAirBackward", "airSlip", 0.005f);
        player.animationData.setMix("walkJump", "land", 0.001f);
        // 0.002 appears only on this line.
        player.animationData.setMix("walkJump", "run", 0.002f);
        player.animationData.setMix("walkJump", "stand", 0.005f);
        // walkSlow into airSlip and walkInAir take 0.005, five times the 0.001 it uses for run,
        // stand, walkFast and walkJump.
        player.animationData.setMix("walkSlow", "airSlip", 0.005f);
        player.animationData.setMix("walkSlow", "handGesture", 0.01f);
        player.animationData.setMix("walkSlow", "pushBox", 0.001f);
        player.animationData.setMix("walkSlow", "run", 0.001f);
        player.animationData.setMix("walkSlow", "stand", 0.001f);
        player.animationData.setMix("walkSlow", "walkFast", 0.001f);
        player.animationData.setMix("walkSlow", "walkInAir", 0.005f);
        player.animationData.setMix("walkSlow", "walkJump", 0.001f);
    }
}
