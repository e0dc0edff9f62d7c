package com.taltavik.player;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.frames;
import static com.taltavik.controls.LevelScript.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.switches.SwitchBase;
import org.junit.Test;

/** The player's interactions played with the keyboard from a level's start (maps chapter1, 2, 6, 8). */
public class PlayerInteractionTest {
	static Player p() {
		return level().world;
	}

	static int state() {
		return p().getCurrentState().stateIndex;
	}

	static GameObject find(String name) {
		return level().currentLevel.findEntity(name);
	}

	float y0, x0;

	/** Ladder.1 (x 610..690, y -290..-40) beside terrain.106 (top -250): up alone, down to the floor, jumped on, up over the top onto the ledge. */
	@Test
	public void climbsTheLadderUpAndDownAndOverItsTopOntoTheLedge() throws Throwable {
		// x 622 is already inside the ladder's span of 610 to 690.
		enter(1).when("play", () -> true, game -> game.keyDown(Keys.RIGHT)).when("at the ladder", () -> p().position.x >= 622, game -> {
			game.keyUp(Keys.RIGHT);
		}).when("stopped", () -> Math.abs(p().body.getLinearVelocity().x) < 0.05f, game -> {
			// y shrinks going up. y0 is the floor height, and the climb step waits for y to drop
			// below y0 - 100.
			y0 = p().position.y;
			game.keyDown(Keys.UP); // idle at a ladder, up enters it
		}).when("on the ladder", () -> state() == 8, game -> {
		}).when("climbed 60 px", () -> p().position.y < y0 - 100,
				game -> {
					game.keyUp(Keys.UP);
					game.keyDown(Keys.DOWN);
				}).when("off at the bottom", () -> state() != 8, game -> game.keyUp(Keys.DOWN)).when("standing", frames(40), game -> {
					assertEquals(1, state());
					assertEquals(y0, p().position.y, 3);
					game.keyDown(Keys.UP);
					game.keyDown(Keys.SPACE);
				}).when("on the ladder again", () -> state() == 8, game -> game.keyUp(Keys.SPACE)).when("over the top", () -> state() == 7,
						game -> game.keyUp(Keys.UP)).when("up on the ledge", () -> state() == 1, game -> {
							assertEquals(-250, p().position.y + 50, 6); // feet on terrain.106
							// Past the ladder's right side at 690, so the player has stepped off
							// onto the ledge.
							assertTrue(p().position.x > 690);
						}).play(1500);
	}

	/** Lever.001 (x 1840): walking into it walks the player to the lever, flips it on, then hands back to idle. */
	@Test
	public void pullsALever() throws Throwable {
		// A one-element array, so the lambda can fill it in for the later steps.
		SwitchBase[] lever = { null };
		enter(2).when("play", () -> true, game -> {
			lever[0] = (SwitchBase) find("Lever.001");
			game.keyDown(Keys.RIGHT);
		}).when("at the lever", () -> state() == 13, game -> game.keyUp(Keys.RIGHT)).when("walked there", () -> p().leverState.progress == 1, game -> {
			// the walk's last step ends on its end point, from where the body's leftover speed may slide it on an update (more than one on a slow frame)
			float x = p().position.x;
			// 1840 - 40 = 1800 is the walk's end point. Positions from 1799.9 to 1825 are
			// accepted.
			assertTrue("at " + x, x > 1840 - 40 - 0.1f && x < 1840 - 40 + 25);
		}).when("lever on", () -> lever[0].on, game -> {
			// orientation 1, facing right: walked to 40 px left of it; its run speed slides it on after the flip, a few px a 16 ms step
			float x = p().position.x;
			assertTrue("at " + x, x > 1840 - 40 - 6 && x < 1840 - 40 + 25);
		}).when("idle again", () -> state() == 1, game -> assertTrue(lever[0].on)).play(900);
	}

	/** Box.006 (x 700): the held interact key grabs it; right pushes it, left pulls it (the player keeps facing it). */
	@Test
	public void pushesAndPullsABox() throws Throwable {
		Body[] box = { null };
		enter(6).when("play", () -> true, game -> {
			box[0] = find("Box.006").body;
			game.keyDown(Keys.RIGHT);
		}).when("at the box", () -> p().position.x > 700 - 50 - 16 - 10, game -> {
			game.keyUp(Keys.RIGHT);
			// The interact key stays held through the whole grab; releasing it at the end is what
			// lets go.
			game.keyDown(Keys.ENTER);
		}).when("holding it", () -> state() == 6, game -> {
			// Scaling by 100 puts the box body's position on the player's position scale, which
			// the checks below compare against.
			x0 = box[0].getPosition().x * 100;
			game.keyDown(Keys.RIGHT);
		}).when("pushed 100 px", () -> box[0].getPosition().x * 100 > x0 + 100, game -> {
			game.keyUp(Keys.RIGHT);
			x0 = box[0].getPosition().x * 100;
			game.keyDown(Keys.LEFT);
		}).when("pulled 100 px", () -> box[0].getPosition().x * 100 < x0 - 100, game -> {
			assertEquals(6, state());
			// Still facing right while moving left, because pulling keeps the player turned toward
			// the box on its right.
			assertEquals(1, p().facingDirection);
			assertTrue(box[0].getPosition().x * 100 > p().position.x);
			game.keyUp(Keys.LEFT);
			game.keyUp(Keys.ENTER);
		}).when("let go", () -> state() != 6, game -> {
		}).when("the box at rest", () -> Math.abs(box[0].getLinearVelocity().x) < 0.01f, game -> {
			x0 = box[0].getPosition().x * 100;
			game.keyDown(Keys.LEFT);
		}).when("walked away", frames(40), game -> {
			game.keyUp(Keys.LEFT);
			// Walking left for 40 frames after letting go moves the box less than 2 px, so it no
			// longer follows.
			assertEquals(x0, box[0].getPosition().x * 100, 2);
		}).play(1500);
	}

	/** Crawl.033 .. CrawlEnd.033 (x 2780..3120) under LowCeiling.033 (bottom y -40, 60 px under a standing head). */
	@Test
	public void crawlsUnderALowCeiling() throws Throwable {
		enter(33).when("play", () -> true, game -> game.keyDown(Keys.RIGHT)).when("ducked", () -> state() == 11, game -> {
		}).when("under the ceiling", () -> p().position.x > 2950, game -> assertEquals(11, state())).when("past it", () -> p().position.x > 3130,
				game -> {
					game.keyUp(Keys.RIGHT);
					assertTrue(state() != 11);
					assertTrue(!p().isCrawling);
					game.keyDown(Keys.LEFT); // standing again, the ceiling's side stops the player
				}).when("back at the ceiling", frames(90), game -> {
					game.keyUp(Keys.LEFT);
					// Stops at 3066, give or take 4 px, against the ceiling's side.
					assertEquals(3050 + 16, p().position.x, 4);
				}).play(1200);
	}

	/** Chain.024 hangs from (1125, -380) over the pit: a run-up jump from the edge grabs it, left/right swing it, jump lets go. */
	@Test
	public void grabsAndSwingsOnAChain() throws Throwable {
		// The minimum starts high and the maximum low, so the first sample sets both.
		float[] swing = { 1e9f, -1e9f };
		enter(23).when("play", () -> true, game -> game.keyDown(Keys.RIGHT)).when("at the edge", () -> p().position.x > 960,
				game -> game.keyDown(Keys.SPACE)).when("on the chain", () -> state() == 5, game -> {
					game.keyUp(Keys.SPACE);
					game.keyUp(Keys.RIGHT);
					game.keyDown(Keys.LEFT);
				}).when("swung left", frames(60), game -> {
					game.keyUp(Keys.LEFT);
					game.keyDown(Keys.RIGHT);
				}).when("swinging", () -> {
					swing[0] = Math.min(swing[0], p().position.x);
					swing[1] = Math.max(swing[1], p().position.x);
					// Also ends when the player leaves the chain. The state check below then fails
					// at once instead of waiting out the run.
					return state() != 5 || swing[1] - swing[0] > 80;
				}, game -> {
					assertEquals(5, state());
					game.keyDown(Keys.SPACE); // lets go, leaps right
				}).when("off the chain", () -> state() != 5, game -> {
					game.keyUp(Keys.SPACE);
					game.keyUp(Keys.RIGHT);
				}).play(1500);
	}

	/** terrain.115 (x 3300..3500, 60 high) on level 4: stopped against it the player reaches out; walking on slides. */
	@Test
	public void slidesIntoTerrainAhead() throws Throwable {
		enter(4).when("play", () -> true, game -> game.keyDown(Keys.RIGHT)).when("at it", () -> p().position.x > 3270,
				game -> game.keyUp(Keys.RIGHT)).when("stopped against it", () -> state() == 1 && p().hasGrabTarget, game -> {
					assertEquals(IdleState.handGestureAnim, p().animation.currentAnimation);
					game.keyDown(Keys.RIGHT);
				}).when("sliding", () -> state() == 9, game -> game.keyUp(Keys.RIGHT)).play(900);
	}

	/** Level 23: down at Floor.6a's edge (x 1000) hangs over the pit while down stays held; a second down press lets go. */
	@Test
	public void hangsAtAnEdgeUntilDownIsPressedAgain() throws Throwable {
		enter(23).when("play", () -> true, game -> game.keyDown(Keys.RIGHT)).when("near the edge", () -> p().position.x > 900,
				game -> game.keyUp(Keys.RIGHT)).when("stopped", () -> Math.abs(p().body.getLinearVelocity().x) < 0.05f,
						game -> game.keyDown(Keys.DOWN)).when("hanging", () -> state() == 7, game -> {
						}).when("down still held", frames(60), game -> {
							// The player stays hanging through 60 frames with down held and 10
							// with it released. Only a new press lets go.
							assertEquals(7, state());
							game.keyUp(Keys.DOWN);
						}).when("released", frames(10), game -> {
							assertEquals(7, state());
							game.keyDown(Keys.DOWN);
						}).when("let go", () -> state() != 7, game -> game.keyUp(Keys.DOWN)).play(900);
	}

	/** Level 1: running on Floor.1 (concrete), the run animation's step events play the concrete steps. */
	@Test
	public void runningPlaysStepSounds() throws Throwable {
		int[] steps = { 0 };
		enter(1).when("play", () -> true, game -> {
			// A stub that only counts play calls. The same stub fills all three slots, so
			// whichever step sound is chosen gets counted.
			com.taltavik.platform.Sound step = new com.taltavik.platform.Sound() {
				@Override
				public long play(boolean loop) {
					steps[0]++;
					return 0;
				}
			};
			p().footsteps.concreteSounds.stepSounds = new com.taltavik.platform.Sound[] { step, step, step };
			game.keyDown(Keys.RIGHT);
		}).when("ran a second", frames(60), game -> {
			assertEquals(2, state());
			// One second of running (60 frames) must fire at least three steps.
			assertTrue("steps " + steps[0], steps[0] >= 3);
			game.keyUp(Keys.RIGHT);
		}).play(900);
	}
}
