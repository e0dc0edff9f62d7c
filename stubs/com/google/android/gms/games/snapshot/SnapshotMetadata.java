// Stand-in for Google Play Games com.google.android.gms.games.snapshot.SnapshotMetadata: a saved game's name and
// description.
package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

public interface SnapshotMetadata extends Parcelable {
	String getUniqueName();

}
