package com.taltavik.game.player;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.frames;
import static com.taltavik.controls.LevelScript.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.beams.BeamImmuneObject;
import com.taltavik.game.player.cat.Cat;
import com.taltavik.game.player.rat.RatPlayer;
import com.taltavik.player.Player;
import org.junit.Test;

/** The pets played with the keyboard (W/Q/J rat, S cat, X/Z snail) from a level's start (maps chapter1..3). */
public class PetPlayTest {
	static Player p() {
		return level().world;
	}

	static int state(PlayableCharacter pet) {
		return pet.currentState.stateIndex;
	}

	float x0, y0;

	static boolean laserOn() throws Exception {
		java.lang.reflect.Field on = com.taltavik.bodies.Laser.class.getDeclaredField("isOn");
		on.setAccessible(true);
		// Throws if Laser.011 is not a Laser or Laser has no isOn field.
		return on.getBoolean(level().currentLevel.findEntity("Laser.011"));
	}

	/** Level 8: RatIntro.008 brings the rat; W calls it, Q takes it, it runs, jumps, climbs Door.008 (x 2825); J hands back. */
	@Test
	public void theRatIsCalledControlledRunsJumpsClimbsAndHandsBack() throws Throwable {
		RatPlayer[] rat = { null };
		enter(8).when("the rat here", () -> p().ratPet.isActive, game -> rat[0] = p().ratPet).when("settled", frames(30),
				game -> game.keyDown(Keys.W)).when("called", frames(60), game -> {
					game.keyUp(Keys.W);
					// Called: the rat came within 120 px of the player.
					assertTrue(Math.abs(rat[0].position.x - p().position.x) < 120);
					game.keyDown(Keys.Q); // control
				}).when("controlled", () -> p().activePet == rat[0], game -> {
					x0 = p().position.x;
					game.keyDown(Keys.RIGHT);
				}).when("running", () -> state(rat[0]) == 2, game -> game.keyDown(Keys.SPACE)).when("jumped", () -> state(rat[0]) == 4,
						game -> game.keyUp(Keys.SPACE)).when("climbing the door", () -> state(rat[0]) == 8, game -> {
							// x0 was taken when control passed to the rat; the player must stay
							// within 5 px while the rat moves.
							assertEquals(x0, p().position.x, 5); // the player stays put
							y0 = rat[0].position.y;
						}).when("up the door", () -> rat[0].position.y < y0 - 100, game -> {
							game.keyUp(Keys.RIGHT);
							game.keyDown(Keys.J);
						}).when("handed back", () -> p().activePet == null, game -> {
							game.keyUp(Keys.J);
							game.keyDown(Keys.LEFT); // the player moves again
						}).when("player walks", frames(30), game -> {
							game.keyUp(Keys.LEFT);
							// The player must have walked more than 20 px left of x0.
							assertTrue(p().position.x < x0 - 20);
						}).play(1500);
	}

	/** Level 14: the controlled rat runs left into Spikes.3 (x 3000..3060): it dies and comes back, callable again. */
	@Test
	public void aHazardKillsTheRatAndItComesBack() throws Throwable {
		RatPlayer[] rat = { null };
		boolean[] died = { false };
		// A further stage after enter's own "play", holding 20 frames later.
		enter(14).when("play", frames(20), game -> {
			rat[0] = p().ratPet;
			game.keyDown(Keys.W);
		}).when("called", () -> rat[0].isActive, game -> {
			game.keyUp(Keys.W);
			game.keyDown(Keys.Q);
		}).when("controlled", () -> p().activePet == rat[0], game -> game.keyDown(Keys.LEFT)).when("dead", () -> {
			died[0] |= rat[0].currentState == rat[0].deathState;
			return died[0];
		}, game -> game.keyUp(Keys.LEFT)).when("gone", () -> !rat[0].isActive, game -> {
			assertNull(p().activePet); // control is back with the player
			assertTrue(rat[0].canSummon());
		}).when("standing", () -> p().getCurrentState().stateIndex == 1, game -> { // only an idle player calls a pet
			game.keyDown(Keys.W);
		}).when("called again", frames(60), game -> {
			game.keyUp(Keys.W);
			assertTrue(rat[0].isActive);
			assertTrue(rat[0].currentState != rat[0].deathState);
			assertTrue(Math.abs(rat[0].position.x - p().position.x) < 120);
		}).play(1500);
	}

	/** Level 4: W does nothing (no rat at this checkpoint), S calls the cat; called again from past terrain.115 (a 60 px step, x 3300..3500) it walks over, jumping the step. */
	@Test
	public void theCatWalksToThePlayerAndJumpsASmallObstacle() throws Throwable {
		Cat[] cat = { null };
		boolean[] jumped = { false };
		enter(4).when("play", frames(20), game -> game.keyDown(Keys.RIGHT)).when("past the spikes' reach", () -> p().position.x > 3100,
				game -> game.keyUp(Keys.RIGHT)).when("stopped", () -> p().getCurrentState().stateIndex == 1, game -> {
			cat[0] = p().catPet;
			// W is pressed and released in the same frame; the rat must still be inactive when the
			// cat is checked.
			game.keyDown(Keys.W); // the rat is not available at level 4
			game.keyUp(Keys.W);
			game.keyDown(Keys.S); // the cat appears 250 px behind (Spikes.1 is at 2700..2760)
		}).when("called", () -> cat[0].isActive, game -> {
			game.keyUp(Keys.S);
			assertTrue(!p().ratPet.isActive);
		}).when("beside the player", () -> cat[0].target == null
				&& Math.abs(cat[0].position.x - p().position.x) < 150, game -> game.keyDown(Keys.RIGHT)).when("before the step",
						() -> p().position.x > 3200, game -> game.keyDown(Keys.SPACE)).when("past the step", () -> p().position.x > 3560, game -> {
							game.keyUp(Keys.SPACE);
							game.keyUp(Keys.RIGHT);
						}).when("standing", frames(40), game -> {
							// The cat was left behind, before the step starts at x 3300.
							assertTrue(cat[0].position.x < 3300);
							game.keyDown(Keys.S);
						}).when("the cat over the step", () -> {
							// Sticky: state 4 seen on any frame between x 3150 and 3350, around
							// the step's left edge, counts as the jump.
							jumped[0] |= state(cat[0]) == 4 && cat[0].position.x > 3150 && cat[0].position.x < 3350;
							return cat[0].position.x > 3500 && cat[0].target == null;
						}, game -> {
							game.keyUp(Keys.S);
							assertTrue(jumped[0]);
							assertTrue(Math.abs(cat[0].position.x - p().position.x) < 150);
						}).play(1800);
	}

	/** Level 11: X calls the snail, Z takes it; left it crawls up WallLeft.3 and along Overhang.011's underside (y -300). */
	@Test
	public void theSnailCrawlsUpAWallAndAcrossACeiling() throws Throwable {
		BeamImmuneObject[] snail = { null };
		enter(11).when("play", frames(20), game -> {
			snail[0] = p().snailPet;
			game.keyDown(Keys.X);
		}).when("called", () -> snail[0].isActive, game -> {
			game.keyUp(Keys.X);
			game.keyDown(Keys.Z);
		}).when("controlled", () -> p().activePet == snail[0], game -> {
			game.keyUp(Keys.Z);
			game.keyDown(Keys.LEFT);
		}).when("up the wall", () -> snail[0].position.y < -150 && snail[0].position.x < -70, game -> {
		}).when("across the ceiling", () -> snail[0].position.x > 0 && snail[0].position.y > -300 && snail[0].position.y < -270, game -> {
			game.keyUp(Keys.LEFT);
		}).play(1500);
	}

	/** Level 11: the controlled snail crawls right through Laser.011 (x 700, on) and lives. */
	@Test
	public void theSnailPassesALaserUnharmed() throws Throwable {
		BeamImmuneObject[] snail = { null };
		boolean[] onBeam = { false };
		enter(11).when("play", frames(20), game -> {
			snail[0] = p().snailPet;
			game.keyDown(Keys.X);
		}).when("called", () -> snail[0].isActive, game -> {
			game.keyUp(Keys.X);
			game.keyDown(Keys.Z);
		}).when("controlled", () -> p().activePet == snail[0], game -> {
			game.keyUp(Keys.Z);
			game.keyDown(Keys.RIGHT);
		}).when("before the laser", () -> snail[0].position.x > 600, game -> game.keyUp(Keys.RIGHT)).when("the laser on", () -> laserOn(),
				game -> game.keyDown(Keys.RIGHT)).when("past the laser", () -> {
					// Counts only a frame on which the snail is within 15 px of x 700 while the
					// laser is on.
					onBeam[0] |= Math.abs(snail[0].position.x - 700) < 15 && laserOn();
					// Also ends on death, so the assertions below report it instead of a timeout.
					return snail[0].position.x > 760 || snail[0].currentState == snail[0].deathState;
				}, game -> {
					game.keyUp(Keys.RIGHT);
					assertTrue(onBeam[0]);
					assertTrue(snail[0].currentState != snail[0].deathState);
					assertSame(snail[0], p().activePet);
		}).play(1800);
	}

	/** Level 9: the controlled rat runs into Activate.009 (x 3250..3450): it stops there, then runs on into PetSwitch.009, which registers on it. */
	@Test
	public void anActivateTriggerStopsThePetAndASwitchTriggerTakesIt() throws Throwable {
		RatPlayer[] rat = { null };
		enter(9).when("play", frames(20), game -> {
			rat[0] = p().ratPet;
			game.keyDown(Keys.W);
		}).when("called", () -> rat[0].isActive, game -> {
			game.keyUp(Keys.W);
			game.keyDown(Keys.Q);
		}).when("controlled", () -> p().activePet == rat[0], game -> game.keyDown(Keys.RIGHT)).when("caught", () -> state(rat[0]) == 3,
				game -> assertSame(level().currentLevel.findEntity("Activate.009"), rat[0].activateTrigger)).when("held", frames(20), game -> {
					assertEquals(3, state(rat[0]));
					// Held: no x speed, within 0.05, even though RIGHT is still down.
					assertEquals(0, rat[0].body.getLinearVelocity().x, 0.05f);
				}).when("in the switch trigger", () -> rat[0].switchTrigger != null, game -> {
					game.keyUp(Keys.RIGHT);
					assertSame(level().currentLevel.findEntity("PetSwitch.009"), rat[0].switchTrigger);
					// Past Activate.009's right end at x 3450.
					assertTrue(rat[0].position.x > 3500);
				}).play(1500);
	}

	/** Level 16: PetIntro.016 brings the cat and its map hands it control; right then walks the cat while the player stays. */
	@Test
	public void theMapHandsControlToTheCat() throws Throwable {
		Cat[] cat = { null };
		enter(16).when("play", () -> true, game -> game.keyDown(Keys.RIGHT)).when("the cat in control", () -> p().activePet == p().catPet,
				game -> {
					cat[0] = p().catPet;
					game.keyUp(Keys.RIGHT);
				}).when("settled", frames(40), game -> {
					x0 = p().position.x;
					// y0 is reused here to hold the cat's x.
					y0 = cat[0].position.x;
					game.keyDown(Keys.RIGHT);
				}).when("the cat walked", frames(40), game -> {
					game.keyUp(Keys.RIGHT);
					assertTrue(cat[0].position.x > y0 + 50);
					// The player must stay within 3 px while the cat walks.
					assertEquals(x0, p().position.x, 3);
				}).play(900);
	}
}
