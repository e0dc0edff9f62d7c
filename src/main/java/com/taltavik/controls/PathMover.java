/*
 * Drives a Movable target along a fixed offset (dx, dy) and turn (dr) spread over the frames of
 * "time", starting from where the target stood at construction. Actions set a signed progress, the
 * direction possibly scaled by a ramp factor. setProgress turns that progress into the target's
 * velocity and rotation speed and fires its start and stop callbacks. Each update checks the
 * target; once it has left the rectangle around its path, or its rotation has passed 0 or dr,
 * update stops it and snaps it onto that end. Only the sign of the last progress is kept in
 * direction.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.switches.ActionInfo;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

import org.json.JSONException;

public class PathMover extends GameEntity {

	/**
	 * With "time" 1000 this is 60, since 1000 / 16.666 is just above 60 and the cast truncates.
	 */
	int totalFrames;
	int frameCounter;
	Transform3D stepVelocity = new Transform3D();
	Transform3D totalOffset = new Transform3D();
	/**
	 * Only -1, 0 or 1, as set by setProgress.
	 */
	int direction;
	Movable target;

	float totalRotation;
	float rotationStep;

	Transform3D origin;

	Rectangle bounds;

	public PathMover(Movable target, GlyphMap<String, String> properties) {
		// "time" is converted into frames of 16.666 ms
		totalFrames = (int)(Float.parseFloat(properties.get("time", "0")) / 16.666F);
		totalOffset.x = Float.parseFloat(properties.get("dx", "0"));
		totalOffset.y = Float.parseFloat(properties.get("dy", "0"));
		totalRotation = Float.parseFloat(properties.get("dr", "0"));
		// Per-frame steps, e.g. dx 120 over 60 frames moves 2 pixels per frame at progress 1.
		stepVelocity.x = totalOffset.x / totalFrames;
		stepVelocity.y = totalOffset.y / totalFrames;
		rotationStep = totalRotation / totalFrames;
		direction = 0;

		this.target = target;
		origin = new Transform3D(target.getX(), target.getY());
		float oX = Math.abs(totalOffset.x);
		float oY = Math.abs(totalOffset.y);
		// Built from the path's midpoint and the absolute offsets plus 2; origin (100, 50) with dx
		// 120 and dy 0 gives (160, 50, 122, 2).
		bounds = new Rectangle(origin.x + totalOffset.x / 2f, origin.y + totalOffset.y / 2f, oX + 2f, oY + 2f);
	}

	public void setProgress(float progress) {

		// A change to 0 calls setMoving(true). A start from 0 or a reversal calls setMoving(false)
		// and then onReachedEnd, unless the target already stands exactly on the end it heads for.
		// Ramp steps of the same sign, such as 1 then 0.5, call neither.
		if (direction != progress) {
			if (progress == 0) {
				target.setMoving(true);
			} else if (direction * progress <= 0) {
				target.setMoving(false);
				
				// Skipped when the target already stands at the end it moves towards
				if (!((progress == 1 && (target.getX() == origin.x + totalOffset.x) && (target.getY() == origin.y + totalOffset.y)) 
						|| (progress == -1 && (target.getX() == origin.x) && (target.getY() == origin.y)))) 
				{
						target.onReachedEnd();
				}
			}
		}

		// A ramp value of 0.5 is stored as 1.
		direction = (int) Math.signum(progress);
		
		target.setVelocity(stepVelocity.x * progress, stepVelocity.y * progress);
		target.applyRotation(rotationStep * progress);
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, Transform3D screenPos) {
	}

	@Override
	public void update() {
		frameCounter += direction;
		if (direction != 0 && !bounds.contains(target.getX(), target.getY())) {
			int dir = direction;
			setProgress(0f);
			if (dir == 1) {
				target.onMoveStep(origin.x + totalOffset.x, origin.y + totalOffset.y);
			} else {
				target.onMoveStep(origin.x, origin.y);
			}
		} else if (direction != 0 && totalRotation != 0 && ((rotationStep > 0 && (target.getRotation() < 0 || target.getRotation() > totalRotation))
				|| (rotationStep < 0 && (target.getRotation() < totalRotation || target.getRotation() > 0)))) {
			// Reached when rotation has left 0..dr in the step's direction, e.g. dr 90 with the
			// rotation at 91.
			int dir = direction;
			setProgress(0f);
			if (dir == 1) {
				target.rotate(totalRotation);
			} else if (dir == -1) {
				target.rotate(0f);
			}
		}
	}

	@Override
	public boolean handleAction(ActionInfo aI) {
		boolean completed = false;
		// optInt truncates, so a "direction" of 0.7 counts as 0.
		if(aI.params != null && aI.params.has("direction")) {
			float nextDirectionF = aI.params.optInt("direction");

			// If part of sequence
			if (aI.params.has("step")) {
				// The ramp value is written back into the action's params, so repeated runs of one
				// ActionInfo with "step" 0.25 give 0.25, 0.5, 0.75 and 1. Only the fourth run
				// reports completion, and removing the key lets a later run start from 0.
				float lerpProgress = (float)aI.params.optDouble("lerpProgress", 0);

				// Calculate the lerpProgress for the next frame
				lerpProgress += (float)aI.params.optDouble("step", 1d);
				if (lerpProgress > 1f) {
					lerpProgress = 1;
				}
				nextDirectionF *= lerpProgress;
				try {
					aI.params.put("lerpProgress", lerpProgress);
					if (lerpProgress == 1) {
						aI.params.remove("lerpProgress");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				completed = lerpProgress == 1;
			} else {
				completed = true;
			}
			
			// Every step of a ramp runs setProgress, its last (1) too, though it equals the stored
			// sign.
			if (direction != nextDirectionF || aI.params.has("step")) {
				setProgress(nextDirectionF);
			}
		} else {
			// Actions without "direction" go to GameEntity unchanged.
			completed = super.handleAction(aI);
		}
		return completed;
	}

	@Override
	public void reset() {
		super.reset();
		// Sends (0, 0) velocity and zero rotation to the target, stopping it.
		setProgress(0f);
	}
}
