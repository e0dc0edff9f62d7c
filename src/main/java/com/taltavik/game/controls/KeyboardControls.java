package com.taltavik.game.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.IntArray;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Sprite2;
import com.taltavik.player.Player;

/**
 * Control scheme 1 ("swipe" on the control panel): dragging on the left half of the screen moves
 * (116/117 left/right, 114/115 up/down), an upward swipe on the right half jumps (173) and a tap there
 * acts (163). It also owns the pet HUD that both schemes share (player icon 91, rat 153, cat 151,
 * snail 158) and is the one place that turns presses into the virtual key codes the Player reads.
 */
public class KeyboardControls implements HudElement {

	/**
	 * Button side in pixels. hit() adds 10 pixels of slack, so a button reacts within 55 pixels of
	 * its centre on each axis.
	 */
	static final int SIZE = 90;

	Player player;
	private final IntArray held = new IntArray();
	private final int[][] touches = new int[20][];	// per pointer: startX, startY, startFrame, moveKeyX, moveKeyY, swiped
	private int frame;
	/**
	 * Frame id of the last draw; -1 lets the first frame draw.
	 */
	private long drawnFrame = -1;
	/**
	 * Each row is key code, centre x, centre y. The player icon 91 always shows; the others only
	 * in pet-selection mode.
	 */
	private final int[][] petButtons = { { 91, 1195, 80 }, { 153, 1075, 80 }, { 151, 955, 80 }, { 158, 835, 80 } };

	public KeyboardControls(RootScreen game, Player player) {
		this.player = player;
	}

	/** Presses a virtual key once; a key already held is not sent again. */
	public void press(int code) {
		// held keeps each code at most once. A second press of a held code is dropped, and release
		// fires only for codes actually held.
		if (code == 0 || held.contains(code))
			return;
		held.add(code);
		if (player != null)
			player.handleKeyPressed(code);
	}

	public void release(int code) {
		if (code == 0 || !held.removeValue(code))
			return;
		if (player != null)
			player.handleKeyReleased(code);
	}

	public void tap(int code) {
		press(code);
		release(code);
	}

	public void releaseAll() {
		// release removes the peeked code from held, so the loop empties it.
		while (held.size > 0)
			release(held.peek());
	}

	public void update() {
		frame++;
	}

	/** A dialog answer interrupts whatever was held down before it opened. */
	public void handleUserSelection(int buttonId, int pointerId) {
		releaseAll();
	}

	static boolean hit(int cx, int cy, int x, int y) {
		return Math.abs(x - cx) <= SIZE / 2 + 10 && Math.abs(y - cy) <= SIZE / 2 + 10;
	}

	static void drawButton(PolygonSpriteBatch g, int cx, int cy, String label, boolean lit) {
		int c = lit ? 255 : 120;
		Sprite2.fillRect(g, cx - SIZE / 2, cy - SIZE / 2, SIZE, SIZE, c, c, c, lit ? 160 : 90);
		Sprite2.drawText(g, label, cx, cy - 12, 255, 255, 255, 255, 0.5f, true);
	}

	/** Pet HUD button under (x, y), or 0; pet buttons show only in pet-selection mode. */
	int petButtonAt(int x, int y) {
		for (int[] b : petButtons)
			if ((b[0] == 91 || GameManager.petSelectionMode) && hit(b[1], b[2], x, y))
				return b[0];
		return 0;
	}

	/** Pointer ids above 19 are key codes GameManager passes as presses at the focus point. */
	static boolean isKeyPointer(int pointer) {
		return pointer >= 20;
	}

	@Override
	public void render(PolygonSpriteBatch g) {
		// RootScreen draws this object every frame and again as the active scheme: draw once a frame.
		long id = Gdx.graphics.getFrameId();
		if (id == drawnFrame)
			return;
		drawnFrame = id;
		for (int[] b : petButtons) {
			if (b[0] != 91 && !GameManager.petSelectionMode)
				continue;
			String label = b[0] == 91 ? "PETS" : b[0] == 153 ? "RAT" : b[0] == 151 ? "CAT" : "SNAIL";
			drawButton(g, b[1], b[2], label, ControlsHelper.isPressed(b[0]) || (GameManager.petSelectionMode && ControlsHelper.isHighlighted(b[0])));
		}
	}

	@Override
	public void pointerPressed(int pointer, int x, int y) {
		// Pointers index touches[20], so only ids 0..19 are tracked. Negative and key pointers are
		// ignored here.
		if (pointer < 0 || isKeyPointer(pointer))
			return;
		int pet = petButtonAt(x, y);
		if (pet != 0) {
			tap(pet);
			return;
		}
		// Records the start point and frame; slots 3..5 start clear.
		touches[pointer] = new int[] { x, y, frame, 0, 0, 0 };
	}

	@Override
	public void pointerDragged(int pointer, int x, int y) {
		if (pointer < 0 || isKeyPointer(pointer) || touches[pointer] == null)
			return;
		int[] t = touches[pointer];
		int dx = x - t[0], dy = y - t[1];
		// 640 is half the 1280-wide screen. The left half moves, and the right half swipes and
		// taps.
		if (t[0] < 640) {
			// Drag to move: the offset from where the finger went down picks the held direction.
			t[3] = setHeld(t[3], dx < -40 ? 116 : dx > 40 ? 117 : 0);
			// The vertical threshold is 60 against 40 horizontally. For example, dx = -50, dy = 30
			// holds only 116.
			t[4] = setHeld(t[4], dy < -60 ? 114 : dy > 60 ? 115 : 0);
		} else if (t[5] == 0 && dy < -60 && frame - t[2] < 30) {
			// Swipe up to jump, once per touch.
			t[5] = 1;
			// Counts only if dy passes -60 within 30 update frames of the touch going down; frame
			// advances in update().
			tap(173);
		} else if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
			// A drag beyond 20 pixels marks the touch as moved (2), so release sends no tap. max
			// keeps a swipe's 1.
			t[5] = Math.max(t[5], 2);
		}
	}

	/**
	 * Swaps a held direction only on change. A 0 on either side is a no-op in press and release.
	 */
	private int setHeld(int old, int code) {
		if (old != code) {
			release(old);
			press(code);
		}
		return code;
	}

	@Override
	public void pointerReleased(int pointer, int x, int y) {
		if (pointer < 0 || isKeyPointer(pointer) || touches[pointer] == null)
			return;
		int[] t = touches[pointer];
		// The slot is cleared first, so a repeated release for this pointer is ignored.
		touches[pointer] = null;
		release(t[3]);
		release(t[4]);
		// A tap on the right half that neither swiped nor moved is the action button.
		if (t[0] >= 640 && t[5] == 0)
			tap(163);
	}

	@Override
	public int getSchemeId() {
		return 1;
	}
}
