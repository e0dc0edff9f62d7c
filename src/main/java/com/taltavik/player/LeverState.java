/*
 * Walks the player to a fixed spot beside a lever and then flips it. onEnter turns the player
 * toward the lever and picks the end position from lever orientation, facing and switch state.
 * update then lerps x there in steps of 0.1, and on the update after progress reaches 1 toggles
 * the lever, plays the sound and the push or pull animation. The end of that animation returns to
 * idle, and only idle (index 1) or index 10 may take over.
 */
package com.taltavik.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.TextureCache;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.Sound;
import com.taltavik.switches.LeverSwitch;

public class LeverState extends PlayerState {
    public LeverSwitch lever;
    Transform3D endPos;
    Transform3D startPos;
    /**
     * Runs from 0 to 1 from startPos to endPos and is clamped to 1 at the end of update.
     */
    float progress;
    /**
     * True from onEnter until the lever is toggled, so the toggle happens once per entry.
     */
    boolean moving;
    boolean isPulling;
    boolean isPushing;
    int switchGrabAnim = Dialogs.getAnimationId("switch_Grab");
    int switchPullAnim = Dialogs.getAnimationId("switch_Pull");
    int switchPushAnim = Dialogs.getAnimationId("switch_Push");

    protected LeverState(Player owner) {
        super(13, owner);
    }

    @Override
    public void update() {
        if (progress == 1f && moving) {

            // isPushing uses the state after the toggle, e.g. switching becoming true while facing
            // 1 gives a push.
            lever.setState(!lever.switching);
            isPushing =  (lever.switching && owner.facingDirection == 1) || (!lever.switching && owner.facingDirection == -1 ) ;
            isPulling = !isPushing;
            Sound leverSound = TextureCache.getOrDefault("leverSwitch", (Sound) null);
            // Pitch 1.0 for orientation 1, 1.2 otherwise.
            leverSound.play(1.0f, lever.orientation == 1 ? 1.0f : 1.2f, 0f,false, null);

            owner.playAnimation(isPushing ? switchPushAnim : switchPullAnim, false, 1);
            moving = false;

        }

        if(progress < 1 && moving) {
            // Ten steps of 0.1 cover the lerp, the last one placing the player at endPos; float
            // error may leave it just over 1, which is clamped below.
            progress += 0.1;
            owner.setPosition(MathUtil.lerp(startPos.x, endPos.x, progress), owner.position.y);
        }

        // The equality test at the top of update relies on this clamp.
        if(progress > 1)
            progress = 1;
    }

    @Override
    protected void render(PolygonSpriteBatch batch, Transform3D offset) {

    }

    @Override
    public boolean takesMoveInput(float x, float y) {
        return false;
    }

    @Override
    protected boolean takesAction(int action) {
        return false;
    }

    @Override
    public void onEnter(PlayerState prevState) {
        startPos = new Transform3D(owner.position);
        endPos = new Transform3D(lever.position.x, owner.position.y);

        // A lever behind the player flips the facing first, so the offsets below use the new
        // facing.
        if ((lever.position.x - owner.position.x) * owner.facingDirection < 0) owner.setFacing(-owner.facingDirection);

        if (lever.orientation == 1) {
            // Orientation 1 stops 40 left of the lever facing 1 and 60 right facing -1. Otherwise,
            // facing 1 stops 30 left when switching and 65 left when not; facing -1 stops 65 right
            // when switching and 30 right when not.
            if (owner.facingDirection == 1) endPos.x -= 40;
            else endPos.x += 60;
        } else if (owner.facingDirection == 1) {
            if (lever.switching) endPos.x -= owner.facingDirection * 30;
            else endPos.x -= owner.facingDirection * 65;
        } else {
            if (lever.switching) endPos.x -= owner.facingDirection * 65;
            else endPos.x -= owner.facingDirection * 30;
        }

        progress = 0;
        moving = true;

        owner.playAnimation(switchGrabAnim, false, 1);
    }

    @Override
    public boolean onExit(PlayerState nextState) {
        return nextState.stateIndex == 1 || nextState.stateIndex == 10;
    }

    @Override
    public void onAnimationEnd(int trackId) {
        // Only the push and pull animations end the state; the grab animation does not.
        if(trackId == switchPushAnim || trackId == switchPullAnim) owner.changeState(owner.idleState);
    }

    @Override
    public void onEvent(int trackId, float frame, String event) {

    }
}
