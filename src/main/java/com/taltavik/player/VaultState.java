package com.taltavik.player;

import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;

/**
 * Vaulting, state index 17: in a jump the player meets a low top in front (found by
 * findHangPoint) and swings over it onto its top, then falls or runs on.
 */
public class VaultState extends PlayerState {
    public static final int vaultAnim = Dialogs.getAnimationId("walkInAir");
    static final int VAULT_FRAMES = 15;
    public Transform3D vaultTarget;
    private Transform3D start;
    private int frame;

    VaultState(Player owner) {
        super(17, owner);
        stateName = "VAULT";
    }

    /** Only a top below the player's head and within arm's reach ahead can be vaulted. */
    public boolean canVault(Transform3D top) {
        // y grows downward here: with bounds.top 100, a top at y 130 passes, and it must also lie
        // within 60 horizontally.
        return top.y > owner.bounds.top + 20 && Math.abs(top.x - owner.position.x) < 60;
    }

    @Override
    public void update() {
        // t climbs in steps of 1/15 and reaches 1 on the 15th update.
        float t = Math.min(1, ++frame / (float) VAULT_FRAMES);
        // Ends 30 past the top in the facing direction and 52 above it: target (400, 300) facing 1
        // gives (430, 248).
        float endX = vaultTarget.x + owner.facingDirection * 30;
        float endY = vaultTarget.y - 52;
        owner.setPosition(MathUtil.lerp(start.x, endX, t), MathUtil.lerp(start.y, endY, t));
        // Velocity is cleared so the physics step does not fight the position set above.
        owner.body.setLinearVelocity(0, 0);
        // vaultTarget must be set before entering; the state only leaves after t reaches 1.
        if (t >= 1) owner.changeState(Math.abs(input.x) > 0.1f ? owner.runState : owner.idleState);
    }

    @Override
    public void onEnter(PlayerState other) {
        // Copied so the lerp start stays fixed while the player moves.
        start = new Transform3D(owner.position);
        frame = 0;
        owner.playAnimation(vaultAnim, false, 1);
    }

    @Override
    protected boolean takesAction(int action) {
        return true;
    }

    @Override
    public boolean onExit(PlayerState other) {
        // Exit is refused until the vault is done, except to state index 10.
        return frame >= VAULT_FRAMES || other.stateIndex == 10;
    }
}
