package com.taltavik.platform;

/**
 * Receives a SpineActor's animation callbacks: the end of an animation (its id from
 * Dialogs.toId), and the animation's named events with their int value.
 */
public interface SpineListener {
	void onAnimationEnd(int animationId);

	void onEvent(int value, float time, String eventName);
}
