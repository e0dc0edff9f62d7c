package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The game (world) and GUI cameras: a virtual 1280x720 screen, y pointing down, stretched over the
 * window (touch positions are scaled by the same factors).
 */
public class ScreenHolder {
	public static final int WIDTH = 1280, HEIGHT = 720;
	public OrthographicCamera gameCamera = new OrthographicCamera();
	public OrthographicCamera guiCamera = new OrthographicCamera();
	/**
	 * A stretch viewport ignores the window's aspect ratio, so a non-16:9 window distorts the
	 * picture.
	 */
	public Viewport gameViewport = new StretchViewport(WIDTH, HEIGHT, gameCamera);
	public Viewport guiViewport = new StretchViewport(WIDTH, HEIGHT, guiCamera);

	public ScreenHolder() {
		// true puts the origin at the top left with y pointing down.
		gameCamera.setToOrtho(true, WIDTH, HEIGHT);
		guiCamera.setToOrtho(true, WIDTH, HEIGHT);
	}
}
