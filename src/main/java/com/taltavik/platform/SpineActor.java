package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Transform3D;

/**
 * A Spine skeleton and its animation state. Animations are named by the ids of
 * {@link Dialogs#toId(String)}; the listener hears of the end of an animation that does not loop, with the
 * animation's id, and of its events, each with the event's int value (footsteps: 1 to 3 a step, 4 a landing).
 */
public class SpineActor {
	public Skeleton skeleton;
	public AnimationState state;
	public int currentAnimationId = -1;
	private final InputHandler listener;

	public SpineActor(InputHandler listener, TextureAtlas atlas, SkeletonData data) {
		this.listener = listener;
		skeleton = new Skeleton(data);
		state = new AnimationState(new AnimationStateData(data));
		// Looping tracks never report an end; events reach the listener whatever the loop setting.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (!entry.getLoop() && SpineActor.this.listener != null)
					SpineActor.this.listener.onAnimationEnd(Dialogs.toId(entry.getAnimation().getName()));
			}

			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				if (SpineActor.this.listener != null)
					SpineActor.this.listener.onEvent(event.getInt(), event.getTime(), event.getData().getName());
			}
		});
		// Poses the bones once, so drawing before the first update shows the setup pose.
		skeleton.updateWorldTransform();
	}

	public void playAnimation(String name, boolean loop) {
		currentAnimationId = Dialogs.toId(name);
		// Track 0 replaces whatever animation was playing.
		state.setAnimation(0, name, loop);
	}

	/** Plays the animation with the given id; loopCount -1 loops it, otherwise it plays once. */
	public void setAnimation(int id, int loopCount) {
		currentAnimationId = id;
		// Any loopCount other than -1, 0 or 3 alike, plays once.
		state.setAnimation(0, Dialogs.animationName(id), loopCount < 0);
	}

	public void setMix(String from, String to, float duration) {
		state.getData().setMix(from, to, duration);
	}

	/** Advances one 16 ms step and poses the skeleton. */
	public void update() {
		// A fixed step: the animation's speed follows how often update runs, 60 calls being 0.96
		// s.
		state.update(0.016f);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	public static void draw(PolygonSpriteBatch g, Skeleton skeleton) {
		GameApplication.instance.skeletonRenderer.draw(g, skeleton);
	}

	/** Draws the skeleton moved by minus the offset (the camera position). */
	public static void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton, Transform3D offset) {
		float x = skeleton.getX(), y = skeleton.getY();
		// Shifted only for drawing; position and bone transforms are restored afterwards, so later
		// reads see world coordinates.
		skeleton.setPosition(x - offset.x, y - offset.y);
		skeleton.updateWorldTransform();
		draw(g, skeleton);
		skeleton.setPosition(x, y);
		skeleton.updateWorldTransform();
	}
}
