/*
 * Creates the desktop platform bridge, titles the window with the bridge's app name and starts the
 * game application with that bridge in a 1280x720 LWJGL3 window.
 */
package com.taltavik.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.platform.GameApplication;

/**
 * Starts the game on the desktop in a 1280x720 window.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		DesktopPlatformBridge platform = new DesktopPlatformBridge();
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(platform.getAppName());
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new GameApplication(platform), config);
	}
}
