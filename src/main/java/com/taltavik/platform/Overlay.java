/*
 * Keeps one modal box at a time, either a button dialog or a progress box, plus a separate timed
 * message. show and showProgress set the mode, then layout wraps the text and sizes the box
 * centred on the screen. Pointer positions arrive through onPointerMoved and are read on release,
 * and keys move the selection. choose closes the box, clears RootScreen.showingDialog and passes
 * the button index to GameApplication.instance.onDialogResult.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.ScreenHolder;
import com.taltavik.gamemanager.SpriteFont;

import java.util.ArrayList;

/**
 * The in-game dialog layer, drawn over the GUI on the 1280x720 screen: a dialog box with buttons
 * (touch, or arrow keys and Enter), a progress box, and short messages. The chosen button goes back
 * through {@link GameApplication#onDialogResult(int)}.
 */
public class Overlay {
	/**
	 * A message lasts 190 update calls.
	 */
	private static final int BOX_X = 240, BOX_W = 800, BUTTON_H = 70, MESSAGE_STEPS = 190;
	private String heading;
	private ArrayList<String> lines = new ArrayList<String>();
	private String[] buttons;
	private boolean open;
	private boolean progress;
	private boolean cancellable;
	private int selected;
	private int boxY, boxH;
	/**
	 * Pointer ids of 20 or more are ignored.
	 */
	private final int[] pointerX = new int[20], pointerY = new int[20];
	private final boolean[] pressed = new boolean[20];
	private String message;
	private boolean messageTop;
	private int messageSteps;

	/** Shows a dialog; no buttons means a single OK. Call on the main thread. */
	public void show(String heading, String text, String[] buttons) {
		this.heading = heading;
		// With no buttons given, a single OK is used.
		this.buttons = buttons == null || buttons.length == 0 ? new String[] { "OK" } : buttons;
		progress = false;
		selected = 0;
		// layout runs after heading and buttons are set, because it sizes the box from both.
		layout(text);
		open = true;
		// Only a button dialog sets showingDialog; showProgress does not.
		RootScreen.showingDialog = true;
	}

	public void showProgress(String text, boolean cancellable) {
		heading = null;
		// With no buttons, the box has no button row, and choose cannot be reached.
		buttons = new String[0];
		progress = true;
		this.cancellable = cancellable;
		layout(text);
		open = true;
	}

	public void hideProgress() {
		// A button dialog stays open; only a progress box closes.
		if (progress)
			open = false;
	}

	/** A short message that goes away by itself. */
	public void showMessage(String text, boolean topCentre) {
		message = text;
		messageTop = topCentre;
		messageSteps = MESSAGE_STEPS;
	}

	public boolean isOpen() {
		return open;
	}

	private float scale() {
		SpriteFont font = Sprite2.font;
		// Maps the font's line height to 32 px, so a 64 px font draws at 0.5; Math.max guards a
		// zero height.
		return 32f / Math.max(1, font.getLineHeight());
	}

	private void layout(String text) {
		lines.clear();
		float max = BOX_W - 60;
		// Wraps greedily, splitting paragraphs on "\n" and adding words until the scaled width
		// passes 740 px. A word wider than that still gets its own line, and empty text yields one
		// empty line.
		for (String paragraph : (text == null ? "" : text).split("\n")) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String next = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && Sprite2.font.measureWidth(next) * scale() > max) {
					lines.add(line);
					line = word;
				} else
					line = next;
			}
			lines.add(line);
		}
		// Height is 40 padding, plus 50 for a heading, 40 per line and 100 for buttons. A heading,
		// two lines and buttons give 270, so boxY is 225.
		boxH = 40 + (heading != null ? 50 : 0) + lines.size() * 40 + (buttons.length > 0 ? BUTTON_H + 30 : 0);
		boxY = 360 - boxH / 2;
	}

	private int buttonWidth() {
		// Two buttons give min(240, 360) = 240, and four give 170.
		return Math.min(240, (BOX_W - 40) / buttons.length - 20);
	}

	private int buttonX(int i) {
		// Centres the row on x 640: two 240 px buttons total 500, at x 390 and 650.
		int w = buttonWidth(), total = buttons.length * (w + 20) - 20;
		return 640 - total / 2 + i * (w + 20);
	}

	private int buttonY() {
		return boxY + boxH - BUTTON_H - 20;
	}

	private void choose(int button) {
		// The box is closed before the callback, so a dialog shown from the callback stays open.
		open = false;
		RootScreen.showingDialog = false;
		GameApplication.instance.onDialogResult(button);
	}

	/** Each fixed step: counts down the message. */
	public void update() {
		// The countdown only runs while positive, and showMessage restarts it.
		if (messageSteps > 0 && --messageSteps == 0)
			message = null;
	}

	public void onPointerDown(int pointer) {
		// Records whether the box was open at press time, so a press begun before it opened
		// chooses nothing on release.
		if (pointer < pressed.length)
			pressed[pointer] = open;
	}

	public void onPointerMoved(int pointer, int x, int y) {
		if (pointer < pressed.length) {
			pointerX[pointer] = x;
			pointerY[pointer] = y;
		}
	}

	public void onPointerUp(int pointer) {
		if (pointer >= pressed.length || !pressed[pointer] || !open)
			return;
		pressed[pointer] = false;
		if (progress) {
			// Releasing over a cancellable progress box closes it without reporting a result.
			if (cancellable)
				open = false;
			return;
		}
		int x = pointerX[pointer], y = pointerY[pointer];
		for (int i = 0; i < buttons.length; i++)
			if (x >= buttonX(i) && x < buttonX(i) + buttonWidth() && y >= buttonY() && y < buttonY() + BUTTON_H)
				choose(i);
	}

	/** Arrow keys move between buttons, Enter / Space chooses, Escape / Back chooses the last button. */
	public boolean keyDown(int keycode) {
		if (!open)
			return false;
		if (progress)
			return true;
		// libGDX key codes: left or up steps back and right or down steps forward, clamped to the
		// buttons.
		if (keycode == 21 || keycode == 19)
			selected = Math.max(0, selected - 1);
		else if (keycode == 22 || keycode == 20)
			selected = Math.min(buttons.length - 1, selected + 1);
		else if (keycode == 66 || keycode == 23 || keycode == 62)
			choose(selected);
		else if (keycode == 111 || keycode == 4 || keycode == 67)
			choose(buttons.length - 1);
		// Any key is consumed while the box is open.
		return true;
	}

	/** Draws over the GUI (inside the GUI pass). */
	public void draw(PolygonSpriteBatch g) {
		// Nothing is drawn without a font, since scale measures with it.
		if (Sprite2.font == null)
			return;
		float s = scale();
		if (message != null) {
			float w = Sprite2.font.measureWidth(message) * s;
			int y = messageTop ? 40 : 340;
			Sprite2.fillRect(g, 640 - w / 2 - 20, y - 10, w + 40, 60, 0, 0, 0, 180);
			Sprite2.drawText(g, message, 640f, y + 8, 255, 255, 255, 255, s, true);
		}
		if (!open)
			return;
		// Dims the whole screen before drawing the box.
		Sprite2.fillRect(g, 0, 0, ScreenHolder.WIDTH, ScreenHolder.HEIGHT, 0, 0, 0, 150);
		Sprite2.fillRect(g, BOX_X, boxY, BOX_W, boxH, 40, 48, 60, 255);
		// The offsets match layout: 30 px to the first row, then 50 for the heading and 40 per
		// line.
		int y = boxY + 30;
		if (heading != null) {
			Sprite2.drawText(g, heading, 640f, y, 255, 220, 0, 255, s, true);
			y += 50;
		}
		for (String line : lines) {
			Sprite2.drawText(g, line, 640f, y, 255, 255, 255, 255, s, true);
			y += 40;
		}
		for (int i = 0; i < buttons.length; i++) {
			boolean focus = i == selected;
			// The selected button is drawn lighter.
			Sprite2.fillRect(g, buttonX(i), buttonY(), buttonWidth(), BUTTON_H, focus ? 90 : 70, focus ? 140 : 80, focus ? 220 : 100, 255);
			Sprite2.drawText(g, buttons[i], buttonX(i) + buttonWidth() / 2f, buttonY() + 20, 255, 255, 255, 255, s, true);
		}
	}
}
