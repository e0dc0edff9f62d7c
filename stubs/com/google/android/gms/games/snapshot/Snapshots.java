// Stand-in for Google Play Games com.google.android.gms.games.snapshot.Snapshots: the saved-games API and its results.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Snapshots {

	PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload);

	Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots);

	PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound);

	PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot);

	PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change);

	interface LoadSnapshotsResult extends Result {
		/**
		 * An Iterable here; in Play Games it is a SnapshotMetadataBuffer that must be released.
		 */
		Iterable<SnapshotMetadata> getSnapshots();
	}

	interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();

		Snapshot getConflictingSnapshot();

		String getConflictId();
	}

	interface CommitSnapshotResult extends Result {
	}
}
