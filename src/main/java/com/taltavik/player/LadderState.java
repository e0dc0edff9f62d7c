/*
 * Holds the player on a ladder, moving a private climb position by climbSpeed per update and
 * writing it back to the body with zero velocity, so physics does not carry the player meanwhile.
 * onEnter turns off collisions of the body and head fixtures and snaps x to the ladder, and onExit
 * restores the hero filter and stops the climb sound. Climbing above the ladder top hands over to
 * the ledge state when a ledge with clear ground is found, and climbing below the bottom returns
 * to idle. The two ray casts report through onRayHit into rayBlocked.
 */
package com.taltavik.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.bodies.Ladder;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.TextureCache;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.Sound;

public class LadderState extends PlayerState {

  public static final int hangLadderAnim = Dialogs.getAnimationId("hangLadder");
  public static final int climbUpLadderAnim = Dialogs.getAnimationId("climbUpLadder");
  public static final int climbDownLadderAnim = Dialogs.getAnimationId("climbDownLadder");
  public static final int hangRopeIdleEndAnim = Dialogs.getAnimationId("hangRopeIdle_end");
  public Ladder ladder;
  /**
   * Units per update; climbing up subtracts it from y.
   */
  float climbSpeed;
  private Transform3D climbPosition;
  /**
   * -999 means no looping climb sound is playing.
   */
  private long climbSoundId;
  private boolean climbUpRequested;
  /**
   * A ray hit must share a category bit with this mask, or onRayHit marks the ray blocked.
   */
  private short collisionMask;

  LadderState(Player owner) {
    super(8, owner);
    climbSpeed = 1.5f;
    stateName = "Ladder";
    frontBounds = new Rectangle(owner.position.x, owner.position.y - 50, 125, 50);
    collisionMask = 519;
  }

  @Override
  public void update() {

    // Renewed with 1 every update; onExit sets 60 instead.
    ladder.disableFor(1);

    // The label lets a blocked exit at the top leave this branch early while the sound and
    // position updates below still run.
    climbInput:
    if (input.y > 0 || climbUpRequested) {
      climbUpRequested = false;
      owner.playAnimation(climbUpLadderAnim, false, -1);
      climbPosition.y -= climbSpeed;

      // frontBounds is from the previous update; once its top is above the ladder top, the step is
      // kept only if it leads to a ledge, otherwise it is undone so the player stops at the top.
      if ((frontBounds.top < ladder.top)) {
        Transform3D ledgePoint = findLedgePoint(0.0f, true);
        if (ledgePoint != null) {
          if (!isGroundClear(ledgePoint)) {
            // If the ground at the first ledge is not clear, the search is repeated toward the
            // side away from it; failing that too, the step is undone.
            ledgePoint = findLedgePoint(ledgePoint.x > climbPosition.x ? -1.0f : 1.0f, true);
            if (ledgePoint == null || !isGroundClear(ledgePoint)) {
              climbPosition.y += climbSpeed;
              break climbInput;
            }
          }

          owner.setFacing(ledgePoint.x > climbPosition.x ? 1 : -1);
          owner.ledgeState.targetPosition = ledgePoint;
          owner.ledgeState.fromAir = false;
          owner.changeState(owner.ledgeState);
        } else climbPosition.y += climbSpeed;
      }
    } else if (input.y < 0) {
      owner.playAnimation(climbDownLadderAnim, false, -1);
      climbPosition.y += climbSpeed;

      // Leaves the ladder once the feet are more than 20 units below the ladder bottom.
      if (owner.feetBounds.bottom > ladder.bottom + 20) owner.changeState(owner.idleState);

    } else {

      // The end pose is used when position.y is at least ladder.bottom - 33, e.g. from y 467 with
      // bottom 500.
      if (ladder.bottom - 53 + 20 <= owner.position.y) {
        owner.playAnimation(hangRopeIdleEndAnim, false, -1);
      } else owner.playAnimation(hangLadderAnim, false, -1);
    }

    // The sound starts looping on the first update with vertical input and stops on the first
    // without.
    if (input.y != 0 && climbSoundId == -999) {
      Sound climbSound = TextureCache.getOrDefault("ladderClimb", (Sound) null);
      climbSoundId = climbSound.play(true);
    } else if (input.y == 0 && climbSoundId != -999) {
      Sound climbSound = TextureCache.getOrDefault("ladderClimb", (Sound) null);
      climbSound.stop();
      climbSoundId = -999;
    }

    owner.setPosition(climbPosition.x, climbPosition.y);
    owner.body.setLinearVelocity(0.0f, 0.0f);

    frontBounds.setCenter(owner.position.x, owner.position.y - 25.5f);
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
    // && binds tighter than ||, so action 1 is always taken, 2 only when the left is blocked and 3
    // only when the right is blocked.
    return action == 1 || action == 2 && !isLeftClear() || action == 3 && !isRightClear();
  }

  @Override
  public void onEnter(PlayerState prevState) {
    // no collisions while on the ladder
    Filter filter = owner.bodyFixture.getFilterData();
    filter.maskBits = 0;
    owner.bodyFixture.setFilterData(filter);
    owner.headFixture.setFilterData(filter);

    // snap the climb height to steps of 10 from the ladder top
    float climbHeight = ((int)(((owner.position.y - ladder.top)/10)))*10;

    // The int cast truncates toward zero: position.y 437 with top 400 gives 3.7, cut to 3, so
    // climbPosition.y is 430; a difference of -37 gives -30.
    climbPosition= new Transform3D();
    climbPosition.x = ladder.position.x;
    climbPosition.y = ladder.top + climbHeight;

    frontBounds.setCenter(owner.position.x, owner.position.y - 50);
    // This 5-unit shift lasts only until the first update writes climbPosition.
    owner.setPosition(owner.position.x, owner.position.y - 5);
    owner.playAnimation(hangLadderAnim, false, -1);

    climbSoundId = -999;
    climbUpRequested = false;
  }

  @Override
  public boolean onExit(PlayerState nextState) {
    Sound climbSound = TextureCache.getOrDefault("ladderClimb", (Sound) null);
    climbSound.stop();

    owner.bodyFixture.setFilterData(LevelManager.filterHero);
    owner.headFixture.setFilterData(LevelManager.filterHero);

    // Disabled for 60 on exit, against 1 per update while climbing.
    ladder.disableFor(60);
    return true;
  }

  @Override
  public void onAnimationEnd(int trackId) {

  }

  @Override
  public void onEvent(int trackId, float frame, String event) {

  }

  @Override
  public boolean onRayHit(Fixture fixture) {
    // A fixture sharing no bits with collisionMask blocks the ray and stops it.
    if ((fixture.getFilterData().categoryBits & collisionMask) == 0) {
      rayBlocked = true;
      return false;
    }

    return true;
  }

  protected boolean isLeftClear() {
    // rayBlocked is reset first because only onRayHit sets it. The ray runs from the feet's left
    // edge to 50 units left of the centre at body height, scaled by 0.01 into world units.
    rayBlocked = false;
    owner.assetLoader.world.rayCast(this,
            owner.feetBounds.left * 0.01f, owner.position.y * 0.01f,
            (owner.position.x - 50) * 0.01f, 0.01f * owner.position.y);

    return !rayBlocked;
  }

  protected boolean isRightClear() {
    // Same as isLeftClear, but toward 50 units right of the centre, still starting at the feet's
    // left edge.
    rayBlocked = false;
    owner.assetLoader.world.rayCast(this,
            owner.feetBounds.left * 0.01f, owner.position.y * 0.01f,
            (owner.position.x + 50) * 0.01f, 0.01f * owner.position.y);

    return !rayBlocked;
  }
}
