/*
 * Runs the player's standing-still behaviour each update: it snaps the body onto a resting ground
 * contact, plays occasional fidget animations, rides a moving ground body, and decides which state
 * takes over next. Two probe rectangles on either side of the feet are re-placed every update from
 * the skeleton's flip, and both the ledge search and the scan of nearby bodies test grab points
 * against them. A climb-down comes either from negative vertical input or from the flag set by
 * takesAction. The first matching ledge, ladder or slide surface changes state and ends the
 * update; otherwise horizontal input switches to running.
 */
package com.taltavik.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.bodies.Ladder;
import com.taltavik.bodies.TerrainBody;
import com.taltavik.bodies.TimedBody;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.log.Logger;
import com.taltavik.platform.Dialogs;

public class IdleState extends PlayerState implements QueryCallback {

  public static final int standAnim = Dialogs.getAnimationId("stand");
  public static final int landAnim = Dialogs.getAnimationId("land");
  public static final int airSlipAnim = Dialogs.getAnimationId("airSlip");
  public static final int handGestureAnim = Dialogs.getAnimationId("handGesture");

  /**
   * One of these is picked at random each time idleCooldown runs out.
   */
  int[] idleAnims = {Dialogs.getAnimationId("idleSweat"), Dialogs.getAnimationId("idleYawn")};
  /**
   * Counts down once per update; onEnter and every fidget reset it to 600.
   */
  private int idleCooldown;
  /**
   * Seconds spent in this state, summed from frame delta time and reset in onEnter.
   */
  private float idleTime;
  private boolean climbDownRequested;
  private Rectangle box;

  IdleState(Player owner) {
    super(1, owner);
    stateName = "IDLE";
    box = new Rectangle(0, 0, 50, 50);

    backBounds = new Rectangle(owner.position.x + (16 * 4), owner.position.y, 64, 25);
    backBounds.setScale(1, 1);
    edgeBounds = new Rectangle(owner.position.x + (16 * 4), owner.position.y, 64, 25);
    edgeBounds.setScale(1, 1);
  }

  @Override
  public void update() {
   // Only while the body is at rest on a contact: a normal with abs(y) of 0.2 or less is skipped,
   // and the first contact point must be within 0.2 world units of the body on both axes. The
   // point is scaled by 100 with y offset by -50, e.g. a contact at (3.1, 4.0) puts the player at
   // (310, 350).
   if ( owner.activeContact != null && owner.velocity.isZero(1e-07F)) {
      Vector2 slopeVector = owner.activeContact.getWorldManifold().getNormal();
      Vector2 groundPoint = owner.activeContact.getWorldManifold().getPoints()[0];

      if(Math.abs(slopeVector.y) > 0.2f && Math.abs(groundPoint.x - owner.bodyPosition.x) < 0.2f && Math.abs(groundPoint.y - owner.bodyPosition.y) < 0.2f)
        owner.setPosition(groundPoint.x * 100.0f, groundPoint.y * 100.0f - 50.0f);
    }

    // At one decrement per update, a fidget plays about every 600 updates, only with no swing hook
    // attached and on level index 40 or below.
    idleCooldown--;
    if (idleCooldown < 0 && owner.swingHook == null && owner.levelManager.levelIndex <= 40) {
      owner.animation.playAnimation(idleAnims[Dialogs.randomIndex(idleAnims.length)], false, 1);
      idleCooldown = 600;
    }

    idleTime += Gdx.graphics.getDeltaTime();
    // After 0.2 s in the state with no horizontal input, the body copies the ground body's
    // velocity so it moves along with that body.
    if(input.x == 0 && idleTime > 0.2 && owner.groundFixture != null)
      owner.body.setLinearVelocity(owner.groundFixture.getBody().getLinearVelocity());

    int side;
    // Example without flip at position.x 100: backBounds is centred at 164 with its left edge
    // moved to 79, and edgeBounds is centred at 36 with its right edge moved to 121, so each
    // reaches 21 units past the player's centre. side is the direction passed to the ledge search.
    if (owner.animation.spineActor.skeleton.getFlipX()) {
      backBounds.setCenter(owner.position.x - (16 * 4), owner.feetBounds.bottom);
      backBounds.right = owner.position.x + 16 + 5;
      edgeBounds.setCenter(owner.position.x + (16 * 4), owner.feetBounds.bottom);
      edgeBounds.left = owner.position.x - 16 - 5;
      side = -1;
    } else {
      backBounds.setCenter(owner.position.x + (16 * 4), owner.feetBounds.bottom);
      backBounds.left = owner.position.x - 16 - 5;
      edgeBounds.setCenter(owner.position.x - (16 * 4), owner.feetBounds.bottom);
      edgeBounds.right = owner.position.x + 16 + 5;
      side = 1;
    }

    // The request flag set by takesAction is cleared here, so a queued climb-down lasts one
    // update only.
    if (input.y < 0 || climbDownRequested) {
      Logger.log("Requested climbDown");
      climbDownRequested = false;
      // A found ledge point must lie in one of the two probe rectangles; if it does, the update
      // ends here whether or not hasLedgeAt confirms it, so neither the body scan nor the run
      // check runs this update.
      Transform3D transform = findLedgePoint(side, false);

      if (transform != null && (backBounds.contains(transform.x, transform.y) || edgeBounds.contains(transform.x, transform.y))) {

        // hasLedgeAt is asked in the direction from the point toward the player and the facing is
        // the opposite sign, e.g. player at 100 and point at 80 give a check direction of -1 and
        // facing 1.
        if (hasLedgeAt(transform, (int) -Math.signum(owner.position.x - transform.x))) {
          owner.setFacing((int) Math.signum(owner.position.x - transform.x));
          owner.ledgeState.targetPosition = transform;
          owner.ledgeState.fromClimb = true;
          owner.changeState(owner.ledgeState);
        }
        return;
      }
    }

    // hasGrabTarget is cleared only when the list is empty; the loop sets it but never clears it.
    if (owner.nearbyBodies.size() > 0) {
      for (int i = 0; i < owner.nearbyBodies.size(); i++) {
        TimedBody body = owner.nearbyBodies.get(i);
        // Bodies not active for this player are skipped entirely.
        if (!body.isActiveFor(owner)) continue;

        if(body.type == 8 || body.type == 10) {
          Transform3D grabPoint = null;

          if (input.y < 0 || climbDownRequested) {
            climbDownRequested = false;

            grabPoint = null;

            // The top-left corner is tried before the top-right one, and only backBounds is tested
            // here.
            if (backBounds.contains(body.left, body.top))
              grabPoint = new Transform3D(body.left, body.top);

            if (grabPoint == null) {
              if (backBounds.contains(body.right, body.top))
                grabPoint = new Transform3D(body.right, body.top);
            }

            if (grabPoint != null) {

              // A 50×50 rectangle at the grab point must not overlap the player's blockers; if it
              // does, the body falls through to the slide check below.
              Rectangle blockers = new Rectangle(grabPoint.x, grabPoint.y, 50, 50);
              if (!owner.blockers.overlaps(blockers)) {
                // Grabbing the right corner faces -1, the left corner 1. The anchor offset scales
                // the point by 0.01 into world units and stores it in the body's local frame.
                owner.setFacing(grabPoint.x == body.right ? -1 : 1);
                owner.ledgeState.anchor = body.body;
                owner.ledgeState.anchorOffset = body.body.getLocalPoint(new Vector2(grabPoint.x * 0.01f, grabPoint.y * 0.01f));
                owner.ledgeState.targetPosition = grabPoint;
                owner.ledgeState.fromClimb = true;
                owner.ledgeState.ledgeBody = body;
                owner.changeState(owner.ledgeState);
                return;
              }
            }
          }

          // A type 8 body counts as a slide surface only when the player stands on some other body
          // and this body lies on the facing side; horizontal input starts the slide, no input
          // plays the hand gesture and moves on to the next body.
          if (owner.groundFixture != null && !body.fixtures.contains(owner.groundFixture) && Math.signum(body.position.x - owner.position.x) * owner.facingDirection == 1 && body.type == 8) {
            owner.hasGrabTarget = true;
            if (input.x != 0) {
              owner.slideState.slideSurface = (TerrainBody) body;
              owner.changeState(owner.slideState);
              return;
            } else owner.playAnimation(handGestureAnim, false, -1);

            continue;
          }
        }

        else if (body.type == 7) {
          // Type 7 bodies only mark a grab target and play the gesture; they never change state
          // here.
          owner.hasGrabTarget = true;

          owner.playAnimation(handGestureAnim, false, -1);
        }

        else if (body.type == 11) {
          // Positive vertical input on a type 11 body enters the ladder state with it.
          if (input.y > 0) {
            owner.hasGrabTarget = true;

            owner.ladderState.ladder = (Ladder) body;
            owner.changeState(owner.ladderState);
            return;
          }
        }
      }
    } else owner.hasGrabTarget = false;

    // Reached only when nothing above changed state; horizontal input past 0.1 either way starts
    // running.
    if(Math.abs(input.x) > 0.1f)
      owner.changeState(owner.runState);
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
    // Action 5 plays the idle animation and is consumed when touchesTrigger holds; otherwise it
    // unlocks the controls and falls into action 4, which queues a climb-down for the next update.
    // Any other action returns false.
    switch (action) {
      case 5:
        if (touchesTrigger()) {
          owner.playAnimation(getIdleAnim(), false, -1);
          return true;
        }
        owner.setControlsLocked(false);
        // falls through
      case 4:
        climbDownRequested = true;
        return true;
    }
    return false;
  }

  @Override
  public void onEnter(PlayerState prevState) {
    // The landing animation plays only once after a jump; if it is already current, the idle
    // animation plays instead.
    if (prevState == owner.jumpState && owner.animation.currentAnimation != landAnim) {
      owner.playAnimation(landAnim, false, 1);
    } else
      owner.playAnimation(getIdleAnim(), false, -1);

    // Resetting here keeps the first fidget 600 updates away and the velocity match 0.2 s away.
    idleCooldown = 600;
    idleTime = 0;

    // With a swing hook, the facing is the negated hook direction truncated to an int.
    if (owner.swingHook != null && owner.swingHook.direction != 0.0f) owner.setFacing(-(int) owner.swingHook.direction);

    // Drops any climb-down queued before entry.
    climbDownRequested = false;
  }

  @Override
  public boolean onExit(PlayerState nextState) {
    // Drag 0.2 is applied on every exit, and exit is never refused.
    owner.applyDrag(0.2f);
    return true;
  }

  @Override
  public void onAnimationEnd(int trackId) {
    // Every animation end, including landing and fidgets, goes back to the stand or air-slip
    // animation.
    owner.playAnimation(getIdleAnim(), false, -1);
  }

  @Override
  public void onEvent(int trackId, float frame, String event) {

  }

  @Override
  public boolean onRayHit(Fixture fixture) {
    // Only a fixture that is both the ground and the body fixture and shares no category bits with
    // 1025 stops with hitFound false; every other hit returns true.
    if (fixture == owner.groundFixture && fixture == owner.bodyFixture && (fixture.getFilterData().categoryBits & 1025) == 0)
      return hitFound = false;

    return true;
  }

  public int getIdleAnim() {
    return owner.swingHook != null ? airSlipAnim : standAnim;
  }
}
