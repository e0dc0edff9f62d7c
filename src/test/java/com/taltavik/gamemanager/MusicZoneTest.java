package com.taltavik.gamemanager;

import static com.taltavik.controls.LevelScript.enter;
import static com.taltavik.controls.LevelScript.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import org.junit.Test;

/**
 * Music.6 (chapter 6, x 2400..4200) plays while the camera centre is inside it. Needs an audio device; on a machine
 * without a sound card run with ALSOFT_DRIVERS=null (OpenAL's silent output), else no music ever plays.
 */
public class MusicZoneTest {
	MusicZone music;

	/**
	 * The camera centre, not the player's position, decides whether the zone's music should be
	 * playing.
	 */
	boolean cameraInside() {
		Transform3D c = level().camera.getCenter();
		return music.zone.contains(c.x, c.y);
	}

	@Test
	public void theZonesMusicPlaysWhileTheCameraIsInsideIt() throws Throwable {
		enter(26).when("play", () -> true, game -> {
			music = (MusicZone) level().currentLevel.findEntity("Music.6");
			assertTrue(cameraInside());
		}).when("Music.6 playing (no audio device? ALSOFT_DRIVERS=null)", () -> music.musicPlayer.isPlaying(), game -> game.keyDown(Keys.LEFT))
				.when("the camera leaves the zone", () -> {
					// Checked on every frame until the camera leaves, so the music may not stop at
					// any point while the camera is inside.
					assertTrue(!cameraInside() || music.musicPlayer.isPlaying()); // plays all the way inside
					return !cameraInside();
				}, game -> {
					assertEquals(2400, level().camera.getCenter().x, 30); // up to five 16 ms steps in a frame
				}).when("the music stops", () -> !music.musicPlayer.isPlaying(), game -> {
					// LEFT is released only once the music has stopped, by which time the camera
					// has passed the edge.
					game.keyUp(Keys.LEFT);
					assertFalse(cameraInside());
				}).play(900);
	}
}
