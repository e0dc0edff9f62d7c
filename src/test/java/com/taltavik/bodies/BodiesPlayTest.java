package com.taltavik.bodies;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.level;
import static com.taltavik.controls.LevelScript.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.controls.AssetLoader;
import com.taltavik.controls.LevelScript;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.player.IdleState;
import com.taltavik.switches.ActionInfo;
import org.json.JSONObject;
import org.junit.Test;

/** Laser switch (maps chapter3), electric beams and lasers (chapter4) and one-way ledge (chapter7: Ledge.027 over Lift.027, top y -220) played. */
public class BodiesPlayTest {
	static GameObject find(String name) {
		return level().currentLevel.findEntity(name);
	}

	static Transform3D at() {
		return level().world.position;
	}

	float closedY, highest;

	@Test
	public void blockingTheLaserSwitchOpensItsDoor() throws Throwable {
		// One-element arrays let the stage lambdas set these; a lambda can capture only
		// effectively final locals.
		Laser[] laser = { null };
		GameObject[] door = { null };
		enter(13).when("play", () -> true, game -> {
			laser[0] = (Laser) find("LaserSwitch.013");
			door[0] = find("Door.013");
			// Taken before the player moves, so the later check measures the door's rise from
			// where it was loaded.
			closedY = door[0].position.y;
			game.keyDown(Keys.RIGHT);
		}).when("the beam blocked", () -> laser[0].activated, game -> {
			game.keyUp(Keys.RIGHT);
			assertEquals(2300, at().x, 50); // the player stands in the beam (x 2250..2350)
		}).when("the door open", () -> door[0].position.y <= closedY - 299, game -> {
		}).play(900);
	}

	@Test
	public void theLiftCarriesThePlayerUpThroughTheOneWayLedgeWhichHoldsThem() throws Throwable {
		GameObject[] lift = { null };
		enter(27).when("play", () -> true, game -> {
			lift[0] = find("Lift.027");
			// A field, so it is reset here for each run; it holds the smallest y seen, and smaller
			// y is higher on screen.
			highest = 0;
			game.keyDown(Keys.RIGHT); // onto the lift, into Lever.027
		}).when("on the lift", () -> at().x > 770, game -> game.keyUp(Keys.RIGHT)).when("the lift back down", () -> {
			highest = Math.min(highest, at().y);
			// Waits for the whole ride: the player's centre must have gone above -300 and the lift
			// must be back below y 9.
			return lift[0].position.y > 9 && highest < -300;
		}, game -> {
			// 50.5 is half the player's 101 px height, so this is the feet's highest point.
			assertTrue("feet rose to " + (highest + 50.5f), highest + 50.5f < -290); // through the ledge, on the lift's top (y -300)
			assertEquals(-220 - 50.5f, at().y, 2); // standing on the ledge
			assertTrue(level().world.getCurrentState() instanceof IdleState);
		}).play(1500);
	}

	/** Level 15: walked into Beam.015 (x 700) while it is on, the player dies once and stays alive back at Checkpoint.015, the beam on or not. */
	@Test
	public void theBeamKillsOnceAndThePlayerRespawnsAtTheCheckpoint() throws Throwable {
		ElectricBeam[] beam = { null };
		boolean[] hurt = { false };
		// Created once. Its count starts only when "alive for 2 s" becomes the awaited stage,
		// since only that stage's check is asked: 120 frames, about 2 s at 60 fps.
		LevelScript.Check twoSeconds = LevelScript.frames(120);
		enter(15).when("play", () -> true, game -> {
			beam[0] = (ElectricBeam) find("Beam.015");
			game.keyDown(Keys.RIGHT);
		}).when("before the beam", () -> at().x > 560, game -> game.keyUp(Keys.RIGHT)).when("the beam off", () -> !beam[0].isOn, game -> {
		}).when("on again", () -> beam[0].isOn, game -> game.keyDown(Keys.RIGHT)).when("shocked", () -> state() == 15,
				game -> game.keyUp(Keys.RIGHT)).when("the death screen", () -> root().activeScreen == root().deathScreen, game -> {
					beam[0].isOn = true; // on as the level resets (1.5 s in every 3.5 s), the body still lying in it
				}).when("back in play", () -> root().activeScreen == null, game -> assertEquals(150, at().x, 1)).when("alive for 2 s", () -> {
					// Sticky: one frame in state 15 or 10 fails the stage, even if the player
					// recovers afterwards.
					hurt[0] |= state() == 15 || state() == 10;
					// Stops at the first hurt frame so the action's assertion reports it, instead
					// of waiting out the 120 frames.
					return hurt[0] || twoSeconds.holds();
				}, game -> assertTrue(!hurt[0])).play(1500);
	}

	/** Level 15: beams built as the map builds them, Beam.015 turned as a PathMover turns it. */
	@Test
	public void beamsReachTheirEndsTurnTheirRaysWithThemAndKeepTheirTimers() throws Throwable {
		enter(15).when("play", () -> true, game -> {
			AssetLoader l = level().currentLevel;
			GlyphMap<String, String> timed = new GlyphMap<String, String>();
			timed.put("onTime", "160");
			timed.put("offTime", "160");
			Laser laser = new Laser("Laser.a", new Transform3D(400, -420), new Transform3D(0, 0), new Transform3D(0, 400), timed, l);
			laser.update();
			assertEquals(400, laser.endPoint.y, 1); // 400 px long, nothing in its way
			// The event repeats offTime 160, so the 40 ticks after it must still give the same off
			// count as the properties alone.
			laser.onActorEvent(new ActionInfo(0, laser, null, new JSONObject("{\"offTime\":160}")));
			int off = 0;
			for (int i = 0; i < 40; i++) {
				laser.tick();
				off += laser.isOn ? 0 : 1;
			}
			assertEquals(18, off); // off 9 ticks in every 20, after the event as before

			ElectricBeam beam = (ElectricBeam) find("Beam.015");
			// 45 degrees by rotate, then a further 45 through applyRotation and an update;
			// applyRotation(0) must then leave 90, not undo the turn.
			beam.rotate(45);
			assertRaysAlongTheBeam(beam);
			beam.applyRotation(45);
			beam.update();
			beam.applyRotation(0);
			assertEquals(90, beam.rotation, 0.01f);
			assertRaysAlongTheBeam(beam);
			timed.put("onTime", "170"); // 10 updates of 17 ms
			timed.put("offTime", "170");
			beam = new ElectricBeam("Beam.a", new Transform3D(400, -420), new Transform3D(0, 0), new Transform3D(0, 400), timed, l);
			// 10 updates of 17 ms are 170 ms, the whole on time: off after them, on again after 10
			// more.
			for (int i = 0; i < 10; i++)
				beam.update();
			assertTrue(!beam.isOn);
			for (int i = 0; i < 10; i++)
				beam.update();
			assertTrue(beam.isOn);
		}).play(300);
	}

	/** The shock polygon's end edge is where the end electrode is drawn: endOffset along (sin, cos) of the rotation. */
	static void assertRaysAlongTheBeam(ElectricBeam beam) {
		float[] v = beam.beamPolygon.getTransformedVertices();
		// The midpoint of the first two vertices is the centre of the end edge; the beam's own
		// position is subtracted to get its offset, within 1 px.
		assertEquals(beam.endOffset * MathUtil.sin(beam.rotation), (v[0] + v[2]) / 2 - beam.transform.x, 1);
		assertEquals(beam.endOffset * MathUtil.cos(beam.rotation), (v[1] + v[3]) / 2 - beam.transform.y, 1);
	}

	static int state() {
		return level().world.getCurrentState().stateIndex;
	}
}
