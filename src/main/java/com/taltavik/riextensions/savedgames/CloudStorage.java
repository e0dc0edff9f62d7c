package com.taltavik.riextensions.savedgames;

import java.util.Map;

/**
 * A cloud store of the game's key/value data. CloudSyncManager calls fetch and commit load and save.
 */
public interface CloudStorage {
	boolean initialize();

	boolean fetchData2();

	boolean commitData2();

	Map<String, String> getData();

	default boolean load() {
		return fetchData2();
	}

	default boolean save() {
		return commitData2();
	}
}
