package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.controls.TargetLock;
import com.taltavik.gamemanager.RenderEntity;
import com.taltavik.gamemanager.WrappedText;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sprite2;

/**
 * Title screen (RootScreen.menuScreen). A tap, Enter or Space fades to black, builds the level
 * manager and level select (RootScreen.ensureInitialized), loads the saved level to play (level 1 on
 * a first run) with its controls, and opens the level select with that level behind it.
 */
public class StartScreen extends BaseScreen {

	RootScreen root;
	private final RenderEntity playButton;
	/**
	 * starting: the fade is running; pressed: a touch began while this screen was shown.
	 */
	private boolean starting, pressed;

	public StartScreen(int id, RootScreen root) {
		super(id, root);
		this.root = root;
		playButton = RenderEntity.create(1, 640, 520, new WrappedText(root.font, 600, 100, "TAP TO START", 1).setHAlign(1).setVAlign(1));
	}

	@Override
	protected void onUpdate() {
		if (!starting)
			return;
		// State 0 is the fade running. The setup runs at state 1, behind the black screen.
		if (root.transition.getState() == 0) {
			root.transition.update();
		} else if (root.transition.getState() == 1) {
			// Cleared first, so the setup runs only once even if the transition stays at 1.
			starting = false;
			root.ensureInitialized();
			// A stored value that is not a number throws NumberFormatException.
			root.setupControls(Integer.parseInt(GameStorage.load("checkpoint_to_play", "1")));
			RootScreen.gameplay.preloadSimulation();
			root.setScreen(root.levelSelect);
		}
	}

	@Override
	public void onEnter() {
		// Both flags are reset on every entry, so an old press or fade does not carry over.
		starting = pressed = false;
		TargetLock.reset();
		TargetLock.enable();
		TargetLock.addTarget(playButton);
		TargetLock.focusTarget(playButton);
	}

	@Override
	protected void onExit() {
		TargetLock.reset();
	}

	@Override
	protected void drawBackground(PolygonSpriteBatch batch) {
		Sprite2.fillRect(batch, 0, 0, 1280, 720, 20, 30, 45, 255);
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {
		playButton.draw(batch);
		if (starting)
			root.transition.render(batch);
	}

	private void begin() {
		// Taps during the fade are ignored.
		if (starting)
			return;
		starting = true;
		root.transition.showText = true;
		root.transition.setState(0);
	}

	@Override
	public void onTouchDown(int pointerId, int pixelX, int pixelY) {
		pressed = true;
	}

	@Override
	public void onTouchUp(int pointerId, int pixelX, int pixelY) {
		// Only a press that began on this screen starts the game, not the release of the press
		// that chose the language.
		if (pressed)
			begin();
	}

	@Override
	public void onTouchDragged(int pointerId, int pixelX, int pixelY) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onBack() {
	}
}
