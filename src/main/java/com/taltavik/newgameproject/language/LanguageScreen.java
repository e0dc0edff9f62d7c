package com.taltavik.newgameproject.language;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.controls.TargetLock;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.Sprite2;

/**
 * The credits roll that GameMain.setScreen(3) opens (from the extras menu's CREDITS and the map's
 * showCredits action). The lines scroll up from the bottom of the screen; when the last one has
 * left the top, or on a tap or the back key, the game returns to the map screen.
 */
public class LanguageScreen extends GameScreen {

	/**
	 * Entries starting with "#" are headings and are drawn without it; an empty entry leaves a
	 * gap.
	 */
	static final String[] LINES = { "#CREDITS", "", "#MADE WITH", "libGDX", "Box2D", "Spine Runtimes", "", "",
			"#THANK YOU FOR PLAYING" };
	static final int LINE_HEIGHT = 70;

	float scroll;
	/**
	 * -999 means no press has started on this screen.
	 */
	int touchId = -999;

	public LanguageScreen() {
		TargetLock.reset();
		// 720 is the bottom edge, so the first line comes in from below.
		scroll = 720;
	}

	@Override
	public void update() {
		scroll -= 1.5f;
		// Ends once the last line is past: 9 lines x 70 = 630, so after (720 + 630) / 1.5 = 900
		// updates.
		if (scroll + LINES.length * LINE_HEIGHT < 0)
			onBackKey();
	}

	@Override
	public void paint(PolygonSpriteBatch g, float dt) {
		Sprite2.flush();
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		Sprite2.fillRect(g, 0, 0, 1280, 720, 10, 10, 20, 255);
		for (int i = 0; i < LINES.length; i++) {
			float y = scroll + i * LINE_HEIGHT;
			boolean heading = LINES[i].startsWith("#");
			String text = heading ? LINES[i].substring(1) : LINES[i];
			// Only lines within one line height of the screen are drawn.
			if (y > -LINE_HEIGHT && y < 720 + LINE_HEIGHT && text.length() > 0)
				Sprite2.drawText(g, text, 640, y, 255, heading ? 200 : 255, heading ? 80 : 255, 255, heading ? 0.9f : 0.7f, true);
		}
	}

	@Override
	public void paint3D(ModelBatch g) {
	}

	@Override
	public boolean onKeyPressed(int key) {
		return false;
	}

	@Override
	public void onKeyReleased(int key) {
	}

	@Override
	public void onPointerPressed(int pointerId, int x, int y) {
		// Only the release of this same pointer closes the screen.
		touchId = pointerId;
	}

	@Override
	public void onPointerReleased(int pointerId, int x, int y) {
		if (touchId == pointerId)
			onBackKey();
	}

	@Override
	public void onPointerDragged(int pointerId, int x, int y) {
	}

	@Override
	public void handleSwipe(int swipeDir, int duration) {
	}

	@Override
	public void onUserSelection(int code, int returnCode) {
	}

	@Override
	public void onBackKey() {
		GameMain.setScreen(1);
		// The screen underneath is entered again so its focus targets come back.
		if (GameMain.mapScreen.activeScreen != null)
			GameMain.mapScreen.activeScreen.show();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
