// Stand-in for Google Play Games com.google.android.gms.games.snapshot.Snapshot: an open saved game; once committed
// and closed it has no contents.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
	private final SnapshotMetadata metadata;
	private SnapshotContents contents;

	public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
		this.metadata = metadata;
		this.contents = contents;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	/** Closes the snapshot; a closed snapshot has no contents. */
	public void close() {
		contents = null;
	}
}
