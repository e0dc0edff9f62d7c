/*
 * Checks EventDispatcher with a PathMover carrying a step of 0.25: a stub Movable records only the
 * y velocity it is given, and dispatchEvents is called once per frame by hand. The first two
 * frames leave the velocity at 0, then it eases up in quarter steps to the full -5 px a frame, and
 * once the handler reports done the action is no longer delivered.
 */
package com.taltavik.switches;

import static org.junit.Assert.assertEquals;

import com.taltavik.controls.Movable;
import com.taltavik.controls.PathMover;
import com.taltavik.platform.GlyphMap;
import org.json.JSONObject;
import org.junit.Test;

/** The dispatcher's delay and re-delivery, as an eased PathMover start rests on them (no GL). */
public class EventDispatcherTest {
	/**
	 * The last y velocity the stub was given.
	 */
	float vy;

	@Test
	public void aDelayedEasedMoveIsDeliveredEachFrameUntilItsHandlerSaysDone() throws Exception {
		Movable platform = new Movable() {
			public void setVelocity(float x, float y) {
				vy = y;
			}

			public void setMoving(boolean moving) {
			}

			public void onMoveStep(float x, float y) {
			}

			public void onReachedEnd() {
			}

			public float getX() {
				return 0;
			}

			public float getY() {
				return 0;
			}

			public void rotate(float r) {
			}

			public void applyRotation(float r) {
			}

			public float getRotation() {
				return 0;
			}
		};
		GlyphMap<String, String> attrs = new GlyphMap<String, String>();
		attrs.put("time", "1000"); // 60 frames
		attrs.put("dy", "-300"); // -5 px a frame at full speed
		// Run first so the dispatcher starts each test from a fresh state.
		EventDispatcher.init();
		EventDispatcher.dispatch(new ActionInfo(2, new PathMover(platform, attrs), null, new JSONObject("{\"direction\":1,\"step\":0.25}")));
		// 0.25 of the full -5 is -1.25 on the first moving frame, then -2.5, -3.75 and -5, after
		// two frames of 0.
		float[] expected = { 0, 0, -1.25f, -2.5f, -3.75f, -5 };
		for (float v : expected) {
			EventDispatcher.dispatchEvents();
			assertEquals(v, vy, 0.01f);
		}
		// A value no frame would produce, so if the action were delivered again, setVelocity would
		// overwrite it.
		vy = 7; // done: not delivered again
		EventDispatcher.dispatchEvents();
		assertEquals(7, vy, 0);
	}
}
