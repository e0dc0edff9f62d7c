/*
 * Drives the player while airborne: onEnter applies the take-off impulse, and each update lands
 * back into idle on a resting contact, steers with small impulses, and looks for a vault, ledge or
 * ladder to catch. With a swing hook attached only steering and ladders apply; otherwise grabs are
 * sought only while velocity.y is below 10, and velocity.y above 15 is damped. ledgeTarget holds
 * the ledge just let go of, copied when entering from state 7, so the same point is not caught
 * again at once. onExit refuses most exits during the first 10 updates.
 */
package com.taltavik.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.bodies.Ladder;
import com.taltavik.bodies.TimedBody;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.TextureCache;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.Sound;

public class JumpState extends PlayerState {

  public static int standJumpAnim = Dialogs.getAnimationId("standJump");
  public static int walkJumpAnim = Dialogs.getAnimationId("walkJump");
  public static int inAirAnim = Dialogs.getAnimationId("inAir");
  public static int inAirFallAnim = Dialogs.getAnimationId("inAir_fall");
  /**
   * Updates since entering; onExit uses it to decide whether to allow an exit.
   */
  private int airTime;
  private Sound jumpSound;

  /**
   * Ledge point just left, or null; a grab at the same position is skipped.
   */
  private Transform3D ledgeTarget;

  JumpState(Player owner) {
    super(4, owner);
    stateName = "JUMP";
    enabled = true;
    // Probe for ledges and bodies ahead; update re-centres it 16 units toward the facing before
    // each search.
    frontBounds = new Rectangle(owner.position.x + (owner.facingDirection * (16 / 2)), owner.position.y - 50, 70, 50);
    jumpSound = TextureCache.getOrDefault("playerJump", (Sound) null);
  }

  @Override
  public void update() {
    airTime++;

    enabled = true;

    // Same ground snap as in the idle state, but here a resting contact also ends the jump.
    if (owner.activeContact != null && owner.velocity.isZero(1e-07F)) {
      Vector2 slopeVector = owner.activeContact.getWorldManifold().getNormal();
      Vector2 groundPoint = owner.activeContact.getWorldManifold().getPoints()[0];

      if (Math.abs(slopeVector.y) > 0.2f && Math.abs(groundPoint.x - owner.bodyPosition.x) < 0.2f && Math.abs(groundPoint.y - owner.bodyPosition.y) < 0.2f) {
        owner.setPosition(groundPoint.x * 100.0f, groundPoint.y * 100.0f - 50);
      }

      owner.changeState(owner.idleState);
    }

    if (owner.swingHook != null) {
      // Impulses are 0.1 times the input; vertical steering is dropped while velocity.y is
      // positive, e.g. input (1, -1) gives (0.1, 0.1), or (0.1, 0) when velocity.y is positive.
      float horizontal = 0.1f * input.x;
      float vertical = -input.y * 0.1f;

      if (owner.velocity.y > 0) vertical = 0;
      owner.setImpulse(horizontal, vertical);

      if (owner.nearbyBodies.size() > 0) {

        for (int i = 0; i < owner.nearbyBodies.size(); i++) {
          TimedBody body = owner.nearbyBodies.get(i);
          if (body.type == 11) {
            owner.ladderState.ladder = (Ladder) body;
            owner.changeState(owner.ladderState);
            return;
          }
        }

      }
    } else {
      Transform3D grabPoint;
      // Vaulting is tried first and only with controls unlocked; tickAnimation(1) is called right
      // after the change.
      if (owner.velocity.y < 10) {

        if (!owner.controlsLocked) {
          grabPoint = findHangPoint();

          if (grabPoint != null && owner.vaultState.canVault(grabPoint)) {
            owner.vaultState.vaultTarget = grabPoint;
            owner.changeState(owner.vaultState);
            owner.tickAnimation(1);
            return;
          }
        }

        frontBounds.setCenter(owner.position.x + (16 * owner.facingDirection), owner.position.y - 50);
        // A ledge from findLedgePoint wins over nearby bodies when it differs from ledgeTarget and
        // the ledge state accepts it inside frontBounds.
        if ((grabPoint = findLedgePoint(owner.facingDirection, true)) != null && !grabPoint.isSamePosition(ledgeTarget) && owner.ledgeState.canGrab(grabPoint, frontBounds)) {
          owner.ledgeState.targetPosition = grabPoint;

          owner.ledgeState.fromAir = true;
          owner.changeState(owner.ledgeState);
        } else if (owner.nearbyBodies.size() > 0) {

          for (int i = 0; i < owner.nearbyBodies.size(); i++) {
            TimedBody body = owner.nearbyBodies.get(i);
            if (body.type == 8 || body.type == 10) {
              // For type 8 and 10 bodies the grab point is the top-left corner when facing
              // positive x and the top-right corner otherwise.
              if (frontBounds.contains(owner.facingDirection > 0 ? body.left : body.right, body.top)) {
                grabPoint = new Transform3D(owner.facingDirection > 0 ? body.left : body.right, body.top, 0);

                if (owner.ledgeState.canGrab(grabPoint, frontBounds)) {
                  owner.ledgeState.targetPosition = grabPoint;
                  owner.ledgeState.anchor = body.body;
                  // As in the idle state, the point is scaled by 0.01 and stored in the body's
                  // local frame.
                  owner.ledgeState.anchorOffset = body.body.getLocalPoint(new Vector2(grabPoint.x * 0.01f, grabPoint.y * 0.01f));
                  owner.ledgeState.fromAir = true;
                  owner.ledgeState.ledgeBody = body;

                  owner.changeState(owner.ledgeState);
                  return;
                }
              }
            } else if (body.type == 11) {
              owner.ladderState.ladder = (Ladder) body;
              owner.changeState(owner.ladderState);
              return;
            }
          }
        }
      } else if (owner.velocity.y > 15) owner.body.setLinearVelocity(owner.body.getLinearVelocity().x, owner.body.getLinearVelocity().y * 0.9f);

      // Air steering adds 0.1 times the horizontal input each update, regardless of the grab
      // checks.
      if (input.x != 0) {
        owner.setImpulse(input.x * 0.1f, 0);
      }
    }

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
    // A take-off pushes y by -0.4 and moves the position 2 units in -y; horizontal 0.4 follows the
    // sign of the previous state's input, or of prevPosition.x when coming from state 9.
    if(enabled) {
      Vector2 impulse = new Vector2();
      if (Math.abs(prevState.input.x) > 0.1f) {
        owner.playAnimation(walkJumpAnim, false, 1);
        impulse.x = 0.4f * Math.signum(prevState.input.x);
      } else if(prevState.stateIndex == 9) {
        owner.playAnimation(walkJumpAnim, false, 1);
        impulse.x = 0.4f * Math.signum(owner.prevPosition.x);
      } else
        owner.playAnimation(standJumpAnim, false, 1);

      owner.setPosition(owner.position.x, owner.position.y - 2);

      impulse.y = -0.4f;

      // From states 5 and 8 the impulse uses the facing instead of the input.
      if (prevState.stateIndex == 5 || prevState.stateIndex == 8) owner.setImpulse(owner.facingDirection * 0.4f, impulse.y);
      else owner.setImpulse(impulse.x, impulse.y);
    } else {
      // Without a take-off, the air animation depends on whether prevPosition.x exceeds 0.1 in
      // magnitude.
      owner.playAnimation(Math.abs(owner.prevPosition.x) > 0.1f ? inAirAnim : inAirFallAnim, false, -1);
    }

    owner.groundFixture = null;

    airTime = 0;
    owner.airTimer = 0.0f;

    // Only leaving a state with index 7 records the ledge, as a new Transform3D built from
    // targetPosition.
    if (prevState.stateIndex == 7) ledgeTarget = new Transform3D(owner.ledgeState.targetPosition);
  }

  @Override
  public boolean onExit(PlayerState nextState) {
    enabled = true;
    // Example: landing into idle (index 1) at airTime 4 returns false and keeps ledgeTarget; past
    // 10 updates, or into run, ledge or index 10, the exit is allowed and ledgeTarget is cleared.
    if (airTime > 10 || nextState == owner.runState || nextState == owner.ledgeState || nextState.stateIndex == 10) ledgeTarget = null;
    else return false;

    return true;
  }

  @Override
  public void onAnimationEnd(int trackId) {
    // Only the two take-off animations hand over to the in-air animation; other track ends are
    // ignored.
    if(trackId == standJumpAnim || trackId == walkJumpAnim)
      owner.playAnimation(inAirAnim, true, -1);
  }

  @Override
  public void onEvent(int trackId, float frame, String event) {

  }
}
