package com.taltavik.controls;

import static com.taltavik.Steps.tap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.GameMain;
import java.util.ArrayList;
import org.junit.Test;

public class ProbeTest {
	static Object music(String name) throws Exception {
		GameObject z = RootScreen.gameplay.currentLevel.findEntity(name);
		if (z == null) return "none";
		java.lang.reflect.Field f = z.getClass().getDeclaredField("musicPlayer");
		f.setAccessible(true);
		return ((com.taltavik.platform.MusicTrack) f.get(z)).isPlaying();
	}
	static void log(String s) {
		LevelManager g = RootScreen.gameplay;
		String m;
		try { m = "" + music(s.startsWith("m") ? "Music.6" : "x"); } catch (Exception e) { m = e.toString(); }
		System.out.println("PROBE " + s + " scr=" + GameMain.mapScreen.activeScreen + " lvl=" + g.levelIndex + " ch=" + g.currentIndex + " cur=" + g.currentLevel.index + " next=" + (g.nextLevel == null ? null : g.nextLevel.ready) + " x=" + g.world.position.x + " y=" + g.world.position.y
				+ " cam=" + g.cameraPos.x + "," + g.cameraPos.y + " st=" + g.world.getCurrentState().getClass().getSimpleName() + " music=" + m + " tr=" + GameMain.mapScreen.transition.getState() + " audio=" + Gdx.audio.getClass().getSimpleName());
	}

	static void walk(int level, int key, int frames, String tag) throws Throwable {
		ArrayList<Object> s = new ArrayList<Object>();
		s.add(10); s.add(tap(640, 520)); s.add(140); s.add((GameRun.Action) g -> log(tag + " sel")); s.add(tap(80, 80));
		s.add(3); s.add((GameRun.Action) g -> { log(tag + " start"); g.keyDown(key); });
		for (int i = 0; i < frames / 5; i++) { s.add(5); s.add((GameRun.Action) g -> log(tag)); }
		GameRun.play(Steps.prefs("locale", "ENGLISH", "checkpoint_to_play", "" + level, "unlocked_checkpoints", "" + level), s.toArray());
	}

	@Test
	public void probe() throws Throwable {
		walk(26, Keys.LEFT, 150, "m26");
		walk(5, Keys.RIGHT, 300, "c5");
		walk(22, Keys.RIGHT, 400, "f22");
	}
}
