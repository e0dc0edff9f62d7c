package com.taltavik.controls;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.level;
import static com.taltavik.controls.LevelScript.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.bodies.ScreenFade;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.DeathState;
import com.taltavik.player.Player;
import org.junit.Test;

/** Leaving a chapter: the drop shaft at chapter 1's right end (exit 4000,400) and the white ScreenFade of chapter 5 (Fade.5, x 4200..4400). */
public class ChapterChangeTest {
	static Player player() {
		return level().world;
	}

	static Transform3D at() {
		return player().position;
	}

	LevelManager manager;
	AssetLoader first;
	ScreenFade fade;

	@Test
	public void walkingPastTheChapterEndCarriesOnIntoTheNextChapter() throws Throwable {
		enter(5).when("chapter 2 loaded ahead", () -> level().nextLevel.ready, game -> {
			// Kept in fields so the later stages can check the same objects by identity.
			manager = level();
			first = manager.currentLevel;
			assertEquals(1, manager.currentIndex);
			assertSame(manager.chapters.get(2), manager.nextLevel);
			// chapter 2 sits at chapter 1's exit
			assertEquals(4000, manager.nextLevel.origin.x, 0);
			assertEquals(400, manager.nextLevel.origin.y, 0);
			game.keyDown(Keys.RIGHT);
		}).when("in chapter 2", () -> level().currentIndex == 2, game -> {
			// the same play goes on: no new level manager, no screen, no fade
			assertSame(manager, level());
			assertNull(root().activeScreen);
			// 3 is compared as it stands.
			assertEquals(3, root().transition.getState());
			assertSame(manager.chapters.get(2), manager.currentLevel);
			assertSame(manager.chapters.get(3), manager.nextLevel);
			assertTrue(manager.currentLevel.entityLayers.get(manager.currentLevel.playerLayer).contains(player()));
			// chapter 1 is dropped
			assertSame(first, manager.previousLevel);
			assertFalse(first.ready);
			// The dropped chapter's entities are emptied as well as marked not ready.
			assertEquals(0, first.entities.size());
		}).when("on chapter 2's floor (top y 400)", () -> Math.abs(at().y - 349.5f) < 1 && at().x > 4300, game -> {
			game.keyUp(Keys.RIGHT);
			// cameraPos is the view's top-left corner; the player must lie inside the 1280 by 720
			// view.
			assertTrue(at().x < level().cameraPos.x + 1280); // the camera came along
			assertTrue(at().y < level().cameraPos.y + 720 && at().y > level().cameraPos.y);
		}).play(1200);
	}

	@Test
	public void aScreenFadeMovesThePlayerOnAndPlayGoesOnInTheNewChapter() throws Throwable {
		enter(22).when("play", () -> true, game -> {
			assertEquals(5, level().currentIndex);
			fade = (ScreenFade) level().currentLevel.findEntity("Fade.5");
			first = level().currentLevel;
			game.keyDown(Keys.RIGHT);
		}).when("the fade starts", () -> first.overlays.contains(fade), game -> {
			assertNull(root().activeScreen);
			assertTrue(fade.alpha < 255);
		}).when("in chapter 6", () -> level().currentIndex == 6, game -> {
			assertEquals(255, fade.alpha, 8); // swapped at full white (a slow frame runs up to five 16 ms steps, each 2 less)
			Transform3D spawn = level().currentLevel.findEntity("PlayerSpawnPoint").position;
			assertEquals(spawn.x, at().x, 1);
			assertEquals(5200 + 150, spawn.x, 0); // chapter 6 at chapter 5's exit (5200, 0)
			assertFalse(first.ready);
			assertTrue(level().currentLevel.overlays.contains(fade)); // fades out over chapter 6
		}).when("the fade is gone", () -> !level().currentLevel.overlays.contains(fade), game -> {
			assertNull(root().activeScreen);
			// still holding right: on into chapter 6's pit (PitSpikes.6)
		}).when("dead in chapter 6's pit", () -> player().getCurrentState() instanceof DeathState, game -> game.keyUp(Keys.RIGHT))
				.when("the death screen", () -> root().activeScreen == root().deathScreen, game -> {
				}).when("back in play", () -> root().activeScreen == null, game -> {
					// the reset ran on chapter 6: the player is back at its Checkpoint.023
					assertEquals(6, level().currentIndex);
					// 150 from chapter 6's origin at x 5200, the same x as its spawn point.
					assertEquals(5200 + 150, at().x, 1);
				}).play(1500);
	}
}
