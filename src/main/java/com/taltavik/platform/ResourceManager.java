package com.taltavik.platform;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Tracks the textures, sounds and sheets the game loads, so they can be released together.
 */
public class ResourceManager {
	private static final ArrayList<Disposable> resources = new ArrayList<Disposable>();

	static synchronized void add(Disposable resource) {
		resources.add(resource);
	}

	/**
	 * One resource failing to dispose is logged and the rest are still released; the list is
	 * emptied afterwards.
	 */
	public static synchronized void disposeAll() {
		for (Disposable resource : resources) {
			try {
				resource.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		resources.clear();
	}
}
