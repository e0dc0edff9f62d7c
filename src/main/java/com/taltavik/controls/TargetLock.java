/*
 * Keeps a static list of positionable targets and one selected target, all shared across the
 * program. Arrow keys move the selection to the nearest on-screen target lying in that direction.
 * Selecting shows the new target, hides the old one and moves the pointer to it. pulse fades the
 * selection's alpha each tick, and drawIndicator draws a highlight scaled by the same pulseValue.
 * While disabled or while GameManager.isStarted, key handling, pulsing and drawing do nothing and
 * getTarget returns null.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Positionable;
import com.taltavik.gamemanager.RenderEntity;
import com.taltavik.gamemanager.ScreenHolder;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.IteratorCursor;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.StringList;

public class TargetLock {
	public static StringList<Positionable> targets = new StringList<>();
	public static StringList<Positionable> secondaryTargets = new StringList<>();

	private static Positionable currentTarget;

	/**
	 * Advanced by 5 per pulse and wrapped to 1 once it passes 360.
	 */
	static float pulseAngle;
	private static boolean disabled = false;
	public static float pulseValue;

	public static boolean paused = false;

	/**
	 * The old target is hidden first, so passing null leaves nothing selected.
	 */
	private static void selectTarget(Positionable newTarget) {
		clearTarget();
		if (newTarget != null) {
			currentTarget = newTarget;
			currentTarget.setVisible(true);
			currentTarget.setAlpha(1f);
			pulseAngle = 0;
			GameManager.setPointerPosition(currentTarget.getX(), currentTarget.getY());
		}
	}

	public static void clearTarget() {
		if (currentTarget != null) {
			currentTarget.setVisible(false);
			currentTarget = null;
		}
	}

	public static boolean isEnabled() {
		return !disabled;
	}

	public static void enable() {
		disabled = false;
	}

	public static void addTarget(RenderEntity target) {
		// Recreated here if reset left it null.
		if (targets == null) {
			targets = new StringList<>();
		}
		targets.add(target);
	}

	public static void addTarget(Positionable newTarget, boolean isPrimary) {
		if (targets == null) {
			targets = new StringList<>();
		}
		targets.add(newTarget);
		// A primary target is selected at once, replacing any current selection.
		if (isPrimary) {
			selectTarget(newTarget);
		}
	}

	public static void onKeyCode(int keyCode) {
	}
	
	public static void focusTarget(Positionable target) {
		selectTarget(target);
		
		if(currentTarget != null) {
			GameManager.setPointerPosition(currentTarget.getX(), currentTarget.getY());
		}
	}

	public static void onArrowKey(int keyCode){
		try {
			// Throwables are printed rather than passed up to the input caller.
			if (disabled || GameManager.isStarted) return;
			// right, left, up, down
			if (keyCode == 117 || keyCode == 116 || keyCode == 114 || keyCode == 115) {
				selectNearestTarget(keyCode);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Needs more than 5 pixels of offset, so a target at y 196 is not "up" from one at y 200.
	 * Smaller y counts as up.
	 */
	private static boolean isInDirection(Positionable newTarget, Positionable currentTarget, int keyCode) {
		boolean inLine = false;
		float tX = 640;
		float tY = 360;
		// With nothing selected, (640, 360) serves as the reference point.
		if(currentTarget != null) {
			tX = currentTarget.getX();
			tY = currentTarget.getY();
		}

		switch (keyCode) {
		case 114: // Up
			inLine = newTarget.getY() < tY - 5.0f;
			break;
		case 115: // Down
			inLine = newTarget.getY() > tY + 5.0f;
			break;
		case 116: // Left
			inLine = newTarget.getX() < tX - 5.0f;
			break;
		case 117: // Right
			inLine = newTarget.getX() > tX + 5.0f;
			break;
		}
		return inLine;
	}

	public static void selectNearestTarget(int keyCode){
		if (targets == null) {
			targets = new StringList<>();
		}
		IteratorCursor<Positionable> itr = targets.iterator();
		// Starting from the current target means that with no candidate the selection stays,
		// though selectTarget still resets its pulse and alpha.
		Positionable newTarget = currentTarget;
		Transform3D p1 = new Transform3D(), p2 = new Transform3D();
		float minD = Float.MAX_VALUE;
		while (itr.advance()) {
			Positionable p = itr.getCurrent();
			if (isInDirection(p, currentTarget, keyCode) && isOnScreen(p)) {
				if(currentTarget != null) {
					p1.x = currentTarget.getX();
					p1.y = currentTarget.getY();
				}else {
					p1.x = 640;
					p1.y = 360;
				}
				p2.x = p.getX();
				p2.y = p.getY();
				float d = MathUtil.distance(p2, p1);
				// Strict comparison keeps the earliest of equally distant candidates in list
				// order.
				if (d < minD) {
					newTarget = p;
					minD = d;
				}
			}
		}
		selectTarget(newTarget);
	}

	private static boolean isOnScreen(Positionable p){
		if (p.isHidden()) return false;
		float x = p.getX();
		float y = p.getY();
		// Allows a 10-pixel margin beyond each screen edge, so x -5 still counts as on screen.
		return x > 0 -10 && x < ScreenHolder.WIDTH + 10 && y > 0 -10 && y < ScreenHolder.HEIGHT + 10;
	}

	public static Positionable getTarget() {
		if (disabled || GameManager.isStarted) {
			return null;
		}
		return currentTarget;
	}

	public static void pulse() {
		try{
			if (disabled || GameManager.isStarted) return;

			if (currentTarget != null) {
				GameManager.setPointerPosition(currentTarget.getX(), currentTarget.getY());

				pulseAngle += 5;
				if (pulseAngle > 360) {
					pulseAngle = 1;
				}
				pulseValue = MathUtil.sin(pulseAngle);
				// Alpha swings by up to 10 percent around 1 as pulseValue moves.
				currentTarget.setAlpha(1.0f+( pulseValue * 0.1f));
			}
		}catch (Throwable t){}
	}

	public static void drawIndicator(PolygonSpriteBatch polygonSpriteBatch) {
		if (disabled || GameManager.isStarted) return;

		if (currentTarget != null) {
			// Scales width and height by the same factor as alpha, e.g. pulseValue 0.5 draws at
			// 1.05 times the bounds.
			Sprite2.drawHighlight(polygonSpriteBatch, currentTarget.getX(), currentTarget.getY(), currentTarget.getBoundsWidth() * (1.0f + pulseValue * 0.1f), currentTarget.getBoundsHeight() * (1.0f + pulseValue * 0.1f));
		}
	}

	public static void reset() {
		// Also hides the selected target through clearTarget.
		if(targets != null)
			targets.clear();
		clearTarget();
	}
}
