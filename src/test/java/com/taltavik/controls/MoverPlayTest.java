package com.taltavik.controls;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.bodies.Laser;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.player.DeathState;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.LeverSwitch;
import org.json.JSONObject;
import org.junit.Test;

/** Doors moved and turned (maps chapter3); levers driving PathMovers: Lever.027 and its hydraulic lift (maps chapter7), Lever.032 and Laser.032 (chapter8: dy -500, dr 90). */
public class MoverPlayTest {
	static GameObject find(String name) {
		return level().currentLevel.findEntity(name);
	}

	@Test
	public void aLeverSendsTheLiftUpAndBackWithItsSounds() throws Throwable {
		LeverSwitch[] lever = { null };
		DoorPlatform[] lift = { null };
		enter(27).play(600); // an earlier start in the same process, whose sounds are let go as it ends
		enter(27).when("play", () -> true, game -> {
			lever[0] = (LeverSwitch) find("Lever.027");
			lift[0] = (DoorPlatform) find("Lift.027");
			assertFalse(lift[0].soundPlayer.playing);
			game.keyDown(Keys.RIGHT);
		}).when("at the lever", () -> level().world.position.x > 770, game -> game.keyUp(Keys.RIGHT)).when("the lift sets off", () -> lift[0].position.y < 9,
				game -> {
					assertTrue(lever[0].on);
					SwitchableSoundEmitter s = lift[0].soundPlayer;
					assertTrue(s.playing); // the start sound, then its loop
					assertSame(s.startSound, s.sound);
				}).when("the lift stopped at the top", () -> lift[0].position.y <= 10 - 299 && !lift[0].isMoving, game -> {
					// Top at 10 - 300 = -290; the stage check allows 1 px early.
					assertEquals(10 - 300, lift[0].position.y, 1);
					assertSame(lift[0].soundPlayer.endSound, lift[0].soundPlayer.sound); // the end sound
					// Above -300, which is above the lift's top, since smaller y is higher.
					assertTrue(level().world.position.y < -300); // the rider went up with it
				}).when("the lift stopped at the bottom", () -> lift[0].position.y >= 9 && !lift[0].isMoving, game -> {
					assertEquals(10, lift[0].position.y, 1);
					assertTrue(lift[0].soundPlayer.playing);
					assertSame(lift[0].soundPlayer.endSound, lift[0].soundPlayer.sound);
				}).play(1500);
	}

	/** Level 11 (chapter3): Door.012 turned 30 degrees keeps the turn through a timed move; Door.013 under way keeps its course through a move without frames. */
	@Test
	public void aTurnedDoorKeepsItsTurnThroughAMoveAndAMoveWithoutFramesLeavesADoorsCourse() throws Throwable {
		DoorPlatform[] door = { null, null };
		float[] y0 = { 0 };
		enter(11).when("play", () -> true, game -> {
			door[0] = (DoorPlatform) find("Door.012");
			door[1] = (DoorPlatform) find("Door.013");
			y0[0] = door[1].position.y;
			door[0].rotate(30);
			door[1].setVelocity(0, -1); // up, as its PathMover sets it off
			// A dx move with no frames, made while Door.013 is moving up; the door must still rise
			// by more than 1 px.
			door[1].handleAction(new ActionInfo(0, door[1], null, new JSONObject("{\"dx\":100}")));
		}).when("turned", LevelScript.frames(2), game -> {
			assertEquals(30, door[0].getRotation(), 0.1f);
			// A timed move with dx 0 over 2 frames, which must not reset the 30 degree turn.
			door[0].handleAction(new ActionInfo(0, door[0], null, new JSONObject("{\"dx\":0,\"frames\":2}")));
		}).when("moved", LevelScript.frames(5), game -> {
			assertEquals(30, door[0].getRotation(), 0.1f);
			assertTrue("door at " + door[1].position.y, door[1].position.y < y0[0] - 1);
		}).play(300);
	}

	@Test
	public void aPathMoverMovesAndTurnsItsLaser() throws Throwable {
		Laser[] laser = { null };
		float[] y0 = { 0 };
		enter(31).when("play", () -> true, game -> {
			laser[0] = (Laser) find("Laser.032");
			y0[0] = laser[0].position.y;
			game.keyDown(Keys.RIGHT); // into Lever.032
		}).when("turning on its way up", () -> laser[0].position.y < y0[0] - 250, game -> {
			// Halfway up (250 of the 500 px) the turn of 90 should be near 45, within 10 degrees.
			assertEquals(45, laser[0].getRotation(), 10);
		}).when("at the end", () -> laser[0].position.y <= y0[0] - 499, game -> {
			assertEquals(y0[0] - 500, laser[0].position.y, 1);
			assertEquals(90, laser[0].getRotation(), 2);
			game.keyDown(Keys.RIGHT);
		}).when("under the laser and past it", () -> level().world.position.x > 1600, game -> {
			game.keyUp(Keys.RIGHT);
			assertFalse(level().world.getCurrentState() instanceof DeathState);
		}).play(1500);
	}
}
