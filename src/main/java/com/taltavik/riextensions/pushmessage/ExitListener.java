package com.taltavik.riextensions.pushmessage;

/**
 * Told when a message's "exit" action asks the app to close.
 */
public interface ExitListener {
	/**
	 * This is called for each "exit" action a message carries.
	 */
	void onExit();
}
