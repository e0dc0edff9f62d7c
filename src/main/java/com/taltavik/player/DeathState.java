package com.taltavik.player;

import com.taltavik.controls.RootScreen;
import com.taltavik.platform.Dialogs;

/**
 * Dead, state index 10. The caller plays DIE or DIE_HAZARD first; when that animation ends (or
 * after two seconds) the death screen takes over, which resets the area and respawns the player.
 * Nothing leaves this state except Player.onRespawn.
 */
public class DeathState extends PlayerState {
    public static final int DIE = Dialogs.getAnimationId("die");
    public static final int DIE_HAZARD = Dialogs.getAnimationId("dieForward");
    private int frames;
    private boolean screenShown;

    DeathState(Player owner) {
        super(10, owner);
        stateName = "DEATH";
    }

    @Override
    public void update() {
        // Horizontal motion stops; vertical is kept so the body still falls or lands.
        owner.body.setLinearVelocity(0, owner.bodyVelocity.y);
        // 120 updates, two seconds at 60 a second, in case the animation end never comes.
        if (++frames > 120) showDeathScreen();
    }

    private void showDeathScreen() {
        // Guarded so the timeout and the animation end switch screens only once.
        if (!screenShown) {
            screenShown = true;
            RootScreen.instance.setScreen(RootScreen.instance.deathScreen);
        }
    }

    @Override
    public void onEnter(PlayerState other) {
        frames = 0;
        // Both reset so a later death shows the screen again.
        screenShown = false;
        owner.moveX = owner.moveY = 0;
    }

    @Override
    public void onAnimationEnd(int trackId) {
        if (trackId == DIE || trackId == DIE_HAZARD) showDeathScreen();
    }

    @Override
    protected boolean takesAction(int action) {
        return true; // every action is swallowed
    }

    @Override
    public boolean onExit(PlayerState other) {
        return false;
    }
}
