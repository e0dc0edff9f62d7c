package com.taltavik.newgameproject.core;

/**
 * Run-wide state that a death or a new start clears.
 */
public class GameState {
	public static boolean initialized;

	public static void reset() {
		// Marks the run's setup as not done.
		initialized = false;
	}
}
