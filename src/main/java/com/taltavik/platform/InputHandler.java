package com.taltavik.platform;

/**
 * Receives a SpineActor's animation callbacks: the end of the animation on a track, and the
 * animation's named events.
 */
public interface InputHandler {
	/**
	 * Called per track, so a handler playing several tracks checks trackIndex.
	 */
	void onAnimationEnd(int trackIndex);

	void onEvent(int trackIndex, float time, String eventName);
}
