/*
 * Bridges libGDX callbacks to the game. create builds the batches, runs GameInitializer.initAll
 * and starts a GameManager. Each render advances game logic in fixed 16 ms steps and then draws
 * the world, 3D and GUI passes. Key, touch, controller and dialog callbacks are turned into
 * GameManager calls. A non-null Overlay sees keys first and gets every pointer event, while the
 * game gets pointer events only when the overlay is not open. The static instance and
 * GameManager.screenHolder are shared with other code, so the constructor and create must run
 * before anything else here.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.GameInitializer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenHolder;

import java.util.Random;

/**
 * This class passes events from LibGDX to GameManager, which runs the game logic.
 */
public class GameApplication extends ApplicationAdapter implements InputProcessor, ControllerListener {
	/**
	 * Set by the constructor so other code can reach the running application; a second
	 * construction would replace it.
	 */
	public static GameApplication instance;
	/**
	 * Id of the thread that ran create, which is the thread libGDX uses for its callbacks.
	 */
	public static long threadId;
	/**
	 * Reset to 0 at the start of every renderFrame; nothing in this class adds to it.
	 */
	public static double renderTime = 0;
	/**
	 * Counts render calls (frames), not logic steps, which can be zero or several per frame.
	 */
	public static int updateCount = 0;
	static float[] tempValues = new float[3];

	public GameManager gameManager;
	public SkeletonRenderer skeletonRenderer;
	public PolygonSpriteBatch spriteBatch;
	public ModelBatch modelBatch;
	public Overlay overlay;
	/**
	 * Holds the game camera's own combined Matrix4, taken once in create. libGDX updates that
	 * object in place, so camera moves reach rendering without reading it again.
	 */
	private Matrix4 sceneMatrix;
	private Matrix4 uiMatrix;
	/**
	 * Read from the batch right after each pass ends, because libGDX resets the batch's counter on
	 * begin.
	 */
	private int sceneRenderCalls;
	private int uiRenderCalls;
	public PlatformBridge platform;
	private boolean isMTheory;
	public Random random = new Random();
	public boolean skipUpdates = false;
	int screenWidth;
	int screenHeight;
	boolean paused = false;
	// 1 = world, 3 = 3D, 2 = GUI
	int[] renderPasses = { 1, 3, 2 };
	int drawCount;
	long lastFrameMillis;
	/**
	 * Length of one logic step: render runs updateGame once for every 16 ms of elapsed time.
	 */
	final int fixedStepMillis = 16;
	/**
	 * Elapsed time not yet spent on logic steps, carried from one frame to the next.
	 */
	long accumulatedMillis;
	/**
	 * Per-button actions for the dialog opened by showDialogWithActions; cleared when that
	 * dialog's first result arrives.
	 */
	private Runnable[] pendingActions = null;
	boolean awaitingDialog = false;
	int dialogResult = -1;
	StringList<Integer> pendingKeys = new StringList<Integer>();
	/**
	 * Id of the latest dialog, passed back to GameManager together with the chosen button.
	 */
	int dialogId;
	private final int initialSize = 8;
	private final int queueCapacity = 10;
	/**
	 * Only stores references. Graphics and game objects wait for create, which libGDX calls once
	 * the context exists. isMTheory is set when the device name contains m-theory in any letter
	 * case.
	 */
	public GameApplication(PlatformBridge platform) {
		instance = this;
		this.platform = platform;
		isMTheory = Dialogs.getDeviceName().toLowerCase().contains("m-theory");

	}

	public static void init() {
		
	}

	@Override
	public void create() {
		// Recorded first, so other code can compare its own thread against the callback thread.
		threadId = Thread.currentThread().getId();
		Gdx.input.setInputProcessor(this);
		Controllers.addListener(this);
		spriteBatch = new PolygonSpriteBatch();
		skeletonRenderer = new SkeletonRenderer();
		// Skeletons are drawn as if their textures do not use premultiplied alpha.
		skeletonRenderer.setPremultipliedAlpha(false);
		// Runs before the GameManager is built. The matrices are read only after that, because
		// GameManager.screenHolder and its cameras must exist by then.
		GameInitializer.initAll();
		gameManager = new GameManager();

		sceneMatrix = GameManager.screenHolder.gameCamera.combined;
		uiMatrix = GameManager.screenHolder.guiCamera.combined;
		 
		// startGame comes last, so the first render finds the batches, matrices and game state
		// ready. modelBatch is not created here, so pass 3 is skipped unless other code assigns
		// it.
		gameManager.startGame();
		
	}

	@Override
	public void resize(int width, int height) {

		// Before create there is no screen holder to resize, so only the size is stored. Touch
		// handlers divide by screenWidth and screenHeight. The final true re-centres each
		// viewport's camera.
		if (gameManager != null) {
			GameManager.screenHolder.gameViewport.update(width, height, true);
			GameManager.screenHolder.guiViewport.update(width, height, true);
		}
		screenWidth = width;
		screenHeight = height;

	}

	@Override
	public void render() {
		platform.update();
		updateCount = updateCount + 1;
		long currentMillis = System.currentTimeMillis();
		// On the first frame lastFrameMillis is 0, so the delta is the whole clock value, and the
		// check below cuts it to one step.
		long frameDelta = currentMillis - lastFrameMillis;
		lastFrameMillis = currentMillis;
		// long frames count as a single step
		if (frameDelta > 80) {
			// Example: a 200 ms stall adds only 16 ms and runs one step instead of twelve.
			frameDelta = fixedStepMillis;
		}

		accumulatedMillis += frameDelta;
		// Example: with 10 ms carried over and a 40 ms frame, the 50 ms total runs three steps (48
		// ms) and leaves 2 ms for the next frame.
		while (accumulatedMillis >= fixedStepMillis) {
			updateGame();
			accumulatedMillis -= fixedStepMillis;
		}
		// Drawn once per render however many logic steps ran, including none when under 16 ms has
		// built up.
		renderFrame();
	}

	void updateGame() {

		// skipUpdates freezes only game logic; the overlay keeps updating.
		if (!skipUpdates)
			gameManager.update();
		if (overlay != null)
			overlay.update();
	}

	void renderFrame() {
		renderTime = 0;
		drawCount = 0;
		// The order of passes sets the layering: world sprites first, then 3D models over them,
		// then the GUI and overlay on top.
		for (int pass : renderPasses) {
			switch (pass) {
			case 1:
				spriteBatch.begin();
				spriteBatch.setProjectionMatrix(sceneMatrix);
				// The second argument to paint is 0.0f on every frame.
				gameManager.paint(spriteBatch, 0.0f);
				spriteBatch.end();
				sceneRenderCalls = spriteBatch.renderCalls;
				break;
			case 2:
				spriteBatch.begin();
				spriteBatch.setProjectionMatrix(uiMatrix);
				gameManager.paintGUI(spriteBatch);
				// Drawn after the game GUI in the same batch pass, so the overlay sits above it.
				if (overlay != null)
					overlay.draw(spriteBatch);
				spriteBatch.end();
				uiRenderCalls = spriteBatch.renderCalls;
				break;
			case 3:
				if (modelBatch != null) {
					modelBatch.begin(GameManager.screenHolder.gameCamera);
					// clear depth buffer
					Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
					gameManager.paint3D(modelBatch);
					modelBatch.end();
				}
			}
		}
	}

	@Override
	public void pause() {
		// The flag is set even before a GameManager exists; the game is told only once it does.
		paused = true;
		if (gameManager != null)
			gameManager.pause();
	}

	@Override
	public void resume() {
		paused = false;
		if (gameManager != null)
			gameManager.resume();
	}

	/**
	 * Help for exiting game gracefully
	 */
	public void exit() {

		// The current screen is cleared and Dialogs.sleep(250) runs before libGDX is asked to
		// exit. Gdx.app.exit ends the app after the current frame.
		GameManager.currentScreen = null;
		
		Dialogs.sleep(250);
		Gdx.app.exit();
	}

	public String getAppName() {
		return platform.getAppName();
	}

	public String getBundleId() {
		return platform.getBundleId();
	}

	public void showDialog(int id, String heading, String text, String[] buttons) {
		// Stored before the native dialog opens, so the later result in onDialogResult can be
		// tagged with it.
		dialogId = id;
		platform.showDialog(heading, text, buttons);
	}

	public void showMessage(String heading, boolean topCentre, GameScreen screen) {
		platform.showMessage(heading, topCentre, screen);
	}

	public void showDialogWithActions(int id, String heading, String text, String[] buttons, Runnable[] actions) {

		// Set before the dialog opens, so the actions are in place when the result arrives.
		pendingActions = actions;

		showDialog(id, heading, text, buttons);
	}

	/***
	 * Handles the result of a native dialog.
	 */
	public void onDialogResult(int response) {
		// Three cases, checked in this order. For an awaited platform confirmation, only response
		// 0 confirms. For a pending action list, the response picks an action. Otherwise the
		// response goes to GameManager under dialogId.
		if (awaitingDialog) {
			awaitingDialog = false;
			if (response == 0)
				platform.onDialogConfirmed();
		} else if (pendingActions != null) {
			// Example: with two actions, response 1 posts actions[1] to run on the render thread.
			// Response 2 or a null entry runs nothing, and the list is cleared in every case.
			if (pendingActions.length > response && pendingActions[response] != null)
				Gdx.app.postRunnable(pendingActions[response]);
			pendingActions = null;
		} else

			gameManager.userSelectionReceived(dialogId, response);
	}

	void showInfoDialog(int id, String heading, String text) {
		// Registers dialog id 2 with an empty button array; its result returns through
		// onDialogResult like any other dialog.
		showDialog(2, heading, text, new String[] {});
	}

	void notifyPlatformEvent() {
		platform.notifyEvent();
	}

	@Override
	public boolean keyDown(int keycode) {
		// If the overlay consumes the key, the game never sees it.
		if (overlay != null && overlay.keyDown(keycode))
			return true;
		boolean handled = false;
		// Any key except keycode 4 clears GameManager.isStarted, and touchDown sets it back to
		// true.
		if (keycode != 4)
			GameManager.isStarted = false;

		if (gameManager != null) {
			// toggles between fullscreen and a 1280x720 window
			if (keycode == 254 && Gdx.graphics.supportsDisplayModeChange()) {
				if (!Gdx.graphics.isFullscreen())
					Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
				else
					Gdx.graphics.setWindowedMode(1280, 720);
			}
			// libGDX keycodes are turned into the game's own key codes through three separate if
			// chains. No keycode appears in two chains, so each key sends at most one keyPressed.
			if (keycode == 29)
				gameManager.keyPressed(150);
			else if (keycode == 45)
				gameManager.keyPressed(170);
			else if (keycode == 54)
				gameManager.keyPressed(171);
			else if (keycode == 47)
				gameManager.keyPressed(151);
			else if (keycode == 51)
				gameManager.keyPressed(153);
			else if (keycode == 52)
				gameManager.keyPressed(158);

			if (keycode == 21)
				gameManager.keyPressed(116);
			else if (keycode == 22)
				gameManager.keyPressed(117);
			else if (keycode == 19)
				gameManager.keyPressed(114);
			else if (keycode == 20)
				gameManager.keyPressed(115);
			
				if (keycode == 32)
					gameManager.keyPressed(152);
				else if (keycode == 38)
					gameManager.keyPressed(154);
				else if (keycode == 39)
					gameManager.keyPressed(155);
				else if (keycode == 41)
					gameManager.keyPressed(156);
				else if (keycode == 42)
					gameManager.keyPressed(157);
				else if (keycode == 44)
					gameManager.keyPressed(159);
				else if (keycode == 7)
					gameManager.keyPressed(113);
				else if (keycode == 8)
					gameManager.keyPressed(104);
				else if (keycode == 9)
					gameManager.keyPressed(105);
				else if (keycode == 10)
					gameManager.keyPressed(106);
				else if (keycode == 11)
					gameManager.keyPressed(107);
				else if (keycode == 12)
					gameManager.keyPressed(108);
				else if (keycode == 13)
					gameManager.keyPressed(109);
				else if (keycode == 14)
					gameManager.keyPressed(110);
				else if (keycode == 15)
					gameManager.keyPressed(111);
				else if (keycode == 16)
					gameManager.keyPressed(112);
				else if (keycode == 35)
					gameManager.keyPressed(160);
				else if (keycode == 31)
					gameManager.keyPressed(161);
				else if (keycode == 40)
					gameManager.keyPressed(162);
				else if (keycode == 30)
					gameManager.keyPressed(163);
				else if (keycode == 36)
					gameManager.keyPressed(164);
				else if (keycode == 48)
					gameManager.keyPressed(165);
				else if (keycode == 53)
					gameManager.keyPressed(166);
				else if (keycode == 49)
					gameManager.keyPressed(167);
				else if (keycode == 37)
					gameManager.keyPressed(168);
				else if (keycode == 46)
					gameManager.keyPressed(169);
				else if (keycode == 129)
					gameManager.startGame();
				else if (keycode == 130) {
					// Key 130 also raises GameManager.debugFlag, and keyUp lowers it when the key
					// is released.
					GameManager.debugFlag = true;
					gameManager.keyPressed(172);
				} else if (keycode == 62)
					gameManager.keyPressed(173);
				else if (keycode == 55)
					gameManager.keyPressed(174);
				else if (keycode == 56)
					gameManager.keyPressed(175);
				else if (keycode == 66 || keycode == 23)
					gameManager.keyPressed(118);
				else if (keycode == 67)
					gameManager.keyPressed(123);
				else if (keycode == 111) // Keys.ESCAPE (131 in older libGDX)
					gameManager.keyPressed(179);
				else if (keycode == 93)
					gameManager.keyPressed(91);
			
			// Reported as handled for every key once a GameManager exists, whether or not it is
			// mapped.
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean handled = false;
		// Mirrors keyDown with keyReleased. The overlay is not consulted, isStarted is untouched
		// and 254 has no release action. Keycode 129 sends keyReleased(172), the same code that
		// 130 sends.
		if (gameManager != null) {

			if (keycode == 21)
				gameManager.keyReleased(116);
			else if (keycode == 22)
				gameManager.keyReleased(117);
			else if (keycode == 19)
				gameManager.keyReleased(114);
			else if (keycode == 20)
				gameManager.keyReleased(115);
			else if (keycode == 130) {
				GameManager.debugFlag = false;
				gameManager.keyReleased(172);
			}

			if (keycode == 29)
				gameManager.keyReleased(150);
			else if (keycode == 45)
				gameManager.keyReleased(170);
			else if (keycode == 52)
				gameManager.keyReleased(158);
			else if (keycode == 47)
				gameManager.keyReleased(151);
			else if (keycode == 54)
				gameManager.keyReleased(171);
			else if (keycode == 51)
				gameManager.keyReleased(153);
			else if (keycode == 32)
				gameManager.keyReleased(152);
			else if (keycode == 38)
				gameManager.keyReleased(154);
			else if (keycode == 39)
				gameManager.keyReleased(155);
			else if (keycode == 41)
				gameManager.keyReleased(156);
			else if (keycode == 42)
				gameManager.keyReleased(157);
			else if (keycode == 44)
				gameManager.keyReleased(159);
			else if (keycode == 7)
				gameManager.keyReleased(113);
			else if (keycode == 8)
				gameManager.keyReleased(104);
			else if (keycode == 9)
				gameManager.keyReleased(105);
			else if (keycode == 10)
				gameManager.keyReleased(106);
			else if (keycode == 11)
				gameManager.keyReleased(107);
			else if (keycode == 12)
				gameManager.keyReleased(108);
			else if (keycode == 13)
				gameManager.keyReleased(109);
			else if (keycode == 14)
				gameManager.keyReleased(110);
			else if (keycode == 15)
				gameManager.keyReleased(111);
			else if (keycode == 16)
				gameManager.keyReleased(112);
			else if (keycode == 35)
				gameManager.keyReleased(160);
			else if (keycode == 31)
				gameManager.keyReleased(161);
			else if (keycode == 40)
				gameManager.keyReleased(162);
			else if (keycode == 30)
				gameManager.keyReleased(163);
			else if (keycode == 36)
				gameManager.keyReleased(164);
			else if (keycode == 48)
				gameManager.keyReleased(165);
			else if (keycode == 53)
				gameManager.keyReleased(166);
			else if (keycode == 49)
				gameManager.keyReleased(167);
			else if (keycode == 37)
				gameManager.keyReleased(168);
			else if (keycode == 46)
				gameManager.keyReleased(169);
			else if (keycode == 129)
				gameManager.keyReleased(172);
			else if (keycode == 62)
				gameManager.keyReleased(173);
			else if (keycode == 55)
				gameManager.keyReleased(174);
			else if (keycode == 56)
				gameManager.keyReleased(175);
			else if (keycode == 66 || keycode == 23)
				gameManager.keyReleased(118);
			else if (keycode == 67)
				gameManager.keyReleased(123);
			else if (keycode == 111) // Keys.ESCAPE (131 in older libGDX)
				gameManager.keyReleased(179);
			else if (keycode == 93)
				gameManager.keyReleased(91);

			handled = true;
		}
		return handled;
	}

	@Override
	public boolean keyTyped(char character) {
		
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Scales window pixels to the virtual ScreenHolder size. Example: with a 1280-wide virtual
		// screen and a 640-pixel window, x 100 becomes 200. This relies on resize having stored
		// the window size.
		screenX = (int) ((float) (screenX * ScreenHolder.WIDTH) / screenWidth);
		screenY = (int) ((float) (screenY * ScreenHolder.HEIGHT) / screenHeight);
		GameManager.isStarted = true;
		// While the overlay is open, it alone receives pointer input.
		if (overlay == null || !overlay.isOpen())
			gameManager.pointerPressed(pointer, screenX, screenY);
		if (overlay != null) {
			// Sent as down and then moved, so the overlay has the press position. touchUp sends
			// moved before up, so the release position is current.
			overlay.onPointerDown(pointer);
			overlay.onPointerMoved(pointer, screenX, screenY);
		}
		// Touch events are always reported as handled.
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		screenX = (int) ((float) (screenX * ScreenHolder.WIDTH) / screenWidth);
		screenY = (int) ((float) (screenY * ScreenHolder.HEIGHT) / screenHeight);
		if (overlay == null || !overlay.isOpen())
			gameManager.pointerReleased(pointer, screenX, screenY);
		if (overlay != null) {
			overlay.onPointerMoved(pointer, screenX, screenY);
			overlay.onPointerUp(pointer);
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		screenX = (int) ((float) (screenX * ScreenHolder.WIDTH) / screenWidth);
		screenY = (int) ((float) (screenY * ScreenHolder.HEIGHT) / screenHeight);
		if (overlay == null || !overlay.isOpen())
			gameManager.pointerDragged(pointer, screenX, screenY);
		if (overlay != null)
			overlay.onPointerMoved(pointer, screenX, screenY);
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {

		return false;
	}

	@Override
	public void connected(Controller controller) {

	}

	@Override
	public void disconnected(Controller controller) {

	}

	@Override
	public boolean buttonDown(Controller controller, int buttonCode) {
		// Only eight controller button codes are mapped onto game key codes. Any other button
		// returns false, which leaves it unhandled.
		boolean handled = true;

		if (buttonCode == 21)
			gameManager.keyPressed(150);
		else if (buttonCode == 22)
			gameManager.keyPressed(152);
		else if (buttonCode == 19)
			gameManager.keyPressed(153);
		else if (buttonCode == 20)
			gameManager.keyPressed(151);
		else if (buttonCode == 100)
			gameManager.keyPressed(155);
		else if (buttonCode == 97)
			gameManager.keyPressed(156);
		else if (buttonCode == 99)
			gameManager.keyPressed(154);
		else if (buttonCode == 96)
			gameManager.keyPressed(157);
		else
			handled = false;

		return handled;
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonCode) {
		// Releases use the same eight-button table as buttonDown, so each press is matched by a
		// release of the same game code.
		boolean handled = true;

		if (buttonCode == 21)
			gameManager.keyReleased(150);
		else if (buttonCode == 22)
			gameManager.keyReleased(152);
		else if (buttonCode == 19)
			gameManager.keyReleased(153);
		else if (buttonCode == 20)
			gameManager.keyReleased(151);
		else if (buttonCode == 100)
			gameManager.keyReleased(155);
		else if (buttonCode == 97)
			gameManager.keyReleased(156);
		else if (buttonCode == 99)
			gameManager.keyReleased(154);
		else if (buttonCode == 96)
			gameManager.keyReleased(157);
		else
			handled = false;

		return handled;
	}

	@Override
	public boolean axisMoved(Controller controller, int axisCode, float value) {
		return false;
	}

	@Override
	public void dispose() {
		// ApplicationAdapter.dispose does nothing. After it, the gameplay reference is dropped and
		// ResourceManager releases its resources.
		super.dispose();
		RootScreen.gameplay = null;
		ResourceManager.disposeAll();
	}
}
