package com.taltavik.riextensions.savedgames;

import java.util.Map;

/**
 * A cloud store of the game's key/value data. CloudSyncManager calls fetch and commit load and save.
 */
public interface CloudStorage {
	boolean initialize();

	boolean fetchData();

	boolean commitData();

	Map<String, String> getData();

	/**
	 * load and save are other names for fetchData and commitData, so implementors override those
	 * two.
	 */
	default boolean load() {
		return fetchData();
	}

	default boolean save() {
		return commitData();
	}
}
