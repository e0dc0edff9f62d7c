package com.taltavik.player;

import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.controls.LevelManager;
import com.taltavik.platform.Dialogs;

/**
 * Ducked, state index 11, entered by the map's {"state":"crawl"} and left by {"state":"idle"}.
 * Only the round foot fixture collides while ducked, so the player fits under a low ceiling;
 * the facing is kept and moving against it crawls backward.
 */
public class CrawlState extends PlayerState {
    public static final int duckIdleAnim = Dialogs.getAnimationId("duckIdle");
    public static final int crawlForwardAnim = Dialogs.getAnimationId("duckCrawlForward");
    public static final int crawlBackwardAnim = Dialogs.getAnimationId("duckCrawlBackward");
    static final float SPEED = 1.0f;

    CrawlState(Player owner) {
        super(11, owner);
        stateName = "CRAWL";
    }

    @Override
    public void update() {
        int anim = duckIdleAnim;
        // Below 0.1 the idle animation shows, yet any non-zero input still moves at full SPEED.
        if (Math.abs(input.x) > 0.1f) anim = input.x * owner.facingDirection > 0 ? crawlForwardAnim : crawlBackwardAnim;
        if (owner.animation.currentAnimation != anim) owner.playAnimation(anim, true, -1);
        // Vertical speed is kept so the player still falls while ducked.
        owner.body.setLinearVelocity(SPEED * Math.signum(input.x), owner.bodyVelocity.y);
        // Left once isCrawling is cleared, after this update's move.
        if (!owner.isCrawling) owner.changeState(owner.idleState);
    }

    @Override
    public void onEnter(PlayerState other) {
        Filter filter = owner.bodyFixture.getFilterData();
        // With no mask bits the body fixture collides with nothing; onExit restores the hero
        // filter.
        filter.maskBits = 0;
        owner.bodyFixture.setFilterData(filter);
        owner.playAnimation(duckIdleAnim, true, -1);
    }

    @Override
    protected boolean takesAction(int action) {
        return action <= 4; // no jumping while ducked
    }

    @Override
    public boolean onExit(PlayerState other) {
        owner.bodyFixture.setFilterData(LevelManager.filterHero);
        return true;
    }
}
