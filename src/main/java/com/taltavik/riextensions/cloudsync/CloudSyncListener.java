package com.taltavik.riextensions.cloudsync;

/**
 * Results of the cloud sync steps.
 */
public interface CloudSyncListener {
	/**
	 * Each result reports false when that step failed.
	 */
	void onCloudSyncInitialized(boolean success);

	void onCloudDataLoaded(boolean success);

	void onCloudDataSaved(boolean success);
}
