package com.taltavik.switches;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.game.player.Recorder;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GameApplication;
import org.junit.Test;

/** Switches played: the player walks into them from a level's start (maps chapter2, chapter5). */
public class SwitchPlayTest {
	static GameObject find(String name) {
		return level().currentLevel.findEntity(name);
	}

	static Transform3D at() {
		return level().world.position;
	}

	float closedY, x0, minX, maxX;
	int u0;

	@Test
	public void aBoxPushedOntoTheWeightPlateOpensItsDoorAndPushedOffClosesIt() throws Throwable {
		// One-element arrays, because the lambdas can only capture effectively final locals; they
		// are filled in the first step.
		WeightSwitch[] plate = { null };
		GameObject[] door = { null }, box = { null };
		enter(6).when("play", () -> true, game -> {
			plate[0] = (WeightSwitch) find("Weight.006");
			door[0] = find("Door.006");
			box[0] = find("Box.006");
			closedY = door[0].position.y;
			game.keyDown(Keys.RIGHT); // into Box.006 and on towards the plate
		}).when("the box on the plate", () -> plate[0].on, game -> {
			game.keyUp(Keys.RIGHT);
			// Body positions are scaled by 100 to compare with the plate at x 1100; the 121
			// tolerance allows for a tilted box.
			assertEquals(1100, box[0].body.getPosition().x * 100, 121); // its (maybe tilted) box reaches the plate
		}).when("the door open", () -> door[0].position.y <= closedY - 299, game -> {
			assertTrue(plate[0].on);
			game.keyDown(Keys.RIGHT); // the box on past the plate
		}).when("the plate released", () -> !plate[0].on, game -> assertTrue(box[0].body.getPosition().x * 100 > 1100))
				.when("the box well off the plate", () -> box[0].body.getPosition().x * 100 > 1230, game -> game.keyUp(Keys.RIGHT))
				.when("the door shut", () -> door[0].position.y >= closedY - 0.5f, game -> game.keyDown(Keys.LEFT)) // back onto the plate alone
				.when("on the plate", () -> at().x < 1100, game -> {
					game.keyUp(Keys.LEFT);
					// The next step waits 30 updates from this count.
					u0 = GameApplication.updateCount;
				}).when("30 updates later", () -> GameApplication.updateCount >= u0 + 30, game -> {
					// the player alone (mass under the 0.5 threshold) stands on the plate: it stays off, the door shut
					assertEquals("player on the plate", 1100, at().x, 60);
					assertFalse(plate[0].on);
					assertEquals(closedY, door[0].position.y, 0.5f);
				}).play(1500);
	}

	@Test
	public void anInteractableSwitchTogglesItsDoorAndItsColour() throws Throwable {
		InteractableSwitch[] sw = { null };
		GameObject[] door = { null };
		enter(7).when("play", () -> true, game -> {
			sw[0] = (InteractableSwitch) find("Switch.007");
			door[0] = find("Door.007");
			closedY = door[0].position.y;
			assertFalse(sw[0].on);
			game.keyDown(Keys.RIGHT);
		}).when("switched on", () -> sw[0].on, game -> {
			assertSame(InteractableSwitch.greenImage, sw[0].onImage); // variant 1 lights green
		}).when("the door open", () -> door[0].position.y <= closedY - 299, game -> {
			game.keyUp(Keys.RIGHT);
			assertTrue(at().x > 2050);
			game.keyDown(Keys.LEFT); // back through the switch
		}).when("switched off", () -> !sw[0].on, game -> game.keyUp(Keys.LEFT)).when("the door shut",
				() -> door[0].position.y >= closedY - 0.5f, game -> assertFalse(sw[0].on)).play(1200);
	}

	@Test
	public void theRecordingSwitchRecordsTheWalkAndPlaysItBack() throws Throwable {
		RecordingSwitch[] sw = { null };
		Recorder[] rec = { null };
		enter(21).when("play", () -> true, game -> {
			sw[0] = (RecordingSwitch) find("RecordSwitch.021");
			rec[0] = (Recorder) find("Recorder.021");
			game.keyDown(Keys.LEFT); // over the switch at x 3200
		}).when("recording", () -> rec[0].state == 1, game -> {
			assertSame(sw[0].recordImage, sw[0].currentImage);
			assertEquals(3200, at().x, 60);
		}).when("walked on", () -> at().x < 3000, game -> {
			game.keyUp(Keys.LEFT);
			game.keyDown(Keys.RIGHT); // back onto the switch
		}).when("playing back", () -> rec[0].state == 2, game -> {
			game.keyUp(Keys.RIGHT);
			assertSame(sw[0].playImage, sw[0].currentImage);
			// The range starts at the recorder's place when playback begins.
			minX = maxX = rec[0].position.x;
			u0 = GameApplication.updateCount;
		}).when("the player's slide over", () -> {
			// spans runs before the count check, so every polled update widens the range.
			spans(rec[0]);
			return GameApplication.updateCount >= u0 + 30; // idle stops it after 0.2 s
		}, game -> x0 = at().x).when("the recorder over the whole walk", () -> spans(rec[0]),
				game -> assertEquals(x0, at().x, 15)).play(1500);
	}

	/** Played back the recorder goes left to where the walk turned (x < 3000) and back over the switch, while the player stands. */
	boolean spans(Recorder rec) {
		// 3010 allows slack over the turn below x 3000, and 3150 is near the switch at 3200.
		minX = Math.min(minX, rec.position.x);
		maxX = Math.max(maxX, rec.position.x);
		return minX < 3010 && maxX > 3150;
	}
}
