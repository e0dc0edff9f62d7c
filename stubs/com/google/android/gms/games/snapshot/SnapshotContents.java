// Stand-in for Google Play Games com.google.android.gms.games.snapshot.SnapshotContents: the bytes of an open
// snapshot.
package com.google.android.gms.games.snapshot;

public final class SnapshotContents {
	private byte[] bytes;

	public SnapshotContents(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] readFully() {
		return bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}
}
