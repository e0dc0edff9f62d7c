package com.taltavik.controls;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.level;
import static com.taltavik.controls.LevelScript.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.GameStorage;
import com.taltavik.player.DeathState;
import com.taltavik.player.IdleState;
import com.taltavik.player.Player;
import com.taltavik.switches.SwitchBase;
import org.junit.Test;

/** Playing chapter 1 (maps/chapter1: floor top y 0, left wall face x -100, Hum.1 x 600..1100, checkpoints 2 at x 1300, 3 at 2300, Spikes.1 x 2700..2760). */
public class LevelPlayTest {
	static Player player() {
		return level().world;
	}

	static Transform3D at() {
		return player().position;
	}

	float last, top;
	int still;

	/** x unchanged over 10 frames. */
	boolean stopped() {
		// Any move of 0.01 px or more resets the count, so 10 frames in a row must be still. The
		// check keeps state and counts only the frames it is asked on.
		still = Math.abs(at().x - last) < 0.01f ? still + 1 : 0;
		last = at().x;
		return still >= 10;
	}

	@Test
	public void runJumpLandStopAtAWallAndTheCameraFollows() throws Throwable {
		enter(1).when("play", () -> true, game -> {
			assertEquals(150, at().x, 1);
			game.keyDown(Keys.LEFT);
		}).when("stopped by the left wall", this::stopped, game -> {
			assertEquals(-82.5f, at().x, 1); // its 35 px wide body against the wall face at x -100
			assertEquals(-50.5f, at().y, 1); // standing on the floor (top y 0), 101 tall
			// the camera node Cam.1a holds the view inside its bounds (left -200): it does not centre on the player here
			assertEquals(-200, level().cameraPos.x, 0.5f);
			assertTrue(CameraManager.isInView(at().x, at().y));
			game.keyUp(Keys.LEFT);
			game.keyDown(Keys.SPACE);
			top = at().y;
		}).when("in the air", () -> (top = Math.min(top, at().y)) < -100, game -> game.keyUp(Keys.SPACE)).when("landed", () -> {
			top = Math.min(top, at().y);
			// && short-circuits, so stopped() counts only frames in which the player is already
			// idle.
			return player().getCurrentState() instanceof IdleState && stopped() && Math.abs(at().y - (-50.5f)) < 1;
		}, game -> {
			// -50.5 - (-120) = 69.5: the centre must have risen more than 69.5 px above standing.
			assertTrue("jump height " + (-50.5f - top), top < -120);
			assertEquals(-82.5f, at().x, 1);
			game.keyDown(Keys.RIGHT);
		}).when("ran right", () -> at().x > 900, game -> {
			game.keyUp(Keys.RIGHT);
			// the view has left the node's edge and follows, the player near its middle
			assertEquals(at().x, level().cameraPos.x + 640, 150);
			assertTrue(CameraManager.isInView(at().x, at().y));
		}).play(900);
	}

	@Test
	public void theHumZonePlaysWhileThePlayerIsInsideAndCheckpoint2IsSaved() throws Throwable {
		SoundZone[] hum = { null };
		enter(1).when("play", () -> true, game -> {
			hum[0] = (SoundZone) level().currentLevel.findEntity("Hum.1");
			assertFalse(hum[0].soundEmitter.playing);
			assertEquals("1", GameStorage.load("checkpoint_to_play", null)); // Checkpoint.001 holds the start
			game.keyDown(Keys.RIGHT);
		}).when("inside Hum.1", () -> at().x > 700, game -> assertTrue(hum[0].soundEmitter.playing))
				.when("past Hum.1", () -> at().x > 1150, game -> {
					assertFalse(hum[0].soundEmitter.playing);
					// Still "1" before Checkpoint.002; the default "1" is what is returned if the
					// key was never written.
					assertEquals("1", GameStorage.load("unlocked_checkpoints", "1"));
				}).when("through Checkpoint.002", () -> at().x > 1300, game -> {
					game.keyUp(Keys.RIGHT);
					assertEquals(2, level().levelIndex);
					assertEquals("2", GameStorage.load("unlocked_checkpoints", null));
					assertEquals("2", GameStorage.load("checkpoint_to_play", null));
				}).play(900);
	}

	@Test
	public void aHazardKillsAndThePlayerComesBackAtTheLastCheckpoint() throws Throwable {
		enter(2).when("play", () -> true, game -> {
			// Level 2 starts at Checkpoint.002.
			assertEquals(1300, at().x, 1);
			game.keyDown(Keys.RIGHT); // pulls Lever.001 on the way (Door.001 opens), then Checkpoint.003
		}).when("dead", () -> player().getCurrentState() instanceof DeathState, game -> {
			game.keyUp(Keys.RIGHT);
			// Checkpoint.003 at x 2300 lies before Spikes.1 at x 2700, so the death happens after
			// it was saved.
			assertEquals(3, level().levelIndex);
			assertTrue(((SwitchBase) level().currentLevel.findEntity("Lever.001")).on);
			assertTrue(level().currentLevel.findEntity("Spikes.1").overlaps(player()));
		}).when("the death screen", () -> root().activeScreen == root().deathScreen, game -> {
		}).when("back in play", () -> root().activeScreen == null, game -> {
			// at Checkpoint.003 (2300, -110), not at level 2's start
			assertEquals(2300, at().x, 1);
			assertTrue(player().getCurrentState() instanceof IdleState);
		}).when("on the floor", LevelScript.frames(30), game -> {
			assertEquals(2300, at().x, 1);
			assertEquals(-50.5f, at().y, 1);
			// the reset put the chapter back as loaded: lever off, its door shut again
			assertFalse(((SwitchBase) level().currentLevel.findEntity("Lever.001")).on);
			assertEquals(-150, level().currentLevel.findEntity("Door.001").position.y, 1);
		}).play(1200);
	}

	@Test
	public void aLevelOfAnotherChapterStartsInThatChapter() throws Throwable {
		enter(16).when("play", () -> true, game -> {
			LevelManager l = level();
			assertEquals(4, l.currentIndex);
			assertSame(l.chapters.get(4), l.currentLevel);
			assertEquals(4, l.currentLevel.index); // maps/chapter4 was read
			assertSame(l.chapters.get(3), l.previousLevel);
			assertSame(l.chapters.get(5), l.nextLevel);
			assertFalse(l.nextLevel.ready); // loaded only when the player nears the chapter's end
			assertEquals(1100, at().x, 1); // chapter 4's start of level 16
			// The camera centres on the player here: 1100 is the view's left edge plus 640.
			assertEquals(1100, l.cameraPos.x + 640, 1);
		}).play(600);
	}
}
