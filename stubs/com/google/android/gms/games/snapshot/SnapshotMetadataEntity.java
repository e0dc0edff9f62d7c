// Stand-in for Google Play Games com.google.android.gms.games.snapshot.SnapshotMetadataEntity: the parcelable
// metadata of a saved game (as the snapshot picker returns it).
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public final class SnapshotMetadataEntity implements SnapshotMetadata {
	private final String uniqueName, description;

	public SnapshotMetadataEntity(String uniqueName, String description) {
		this.uniqueName = uniqueName;
		this.description = description;
	}

	public String getUniqueName() { return uniqueName; }
	public int describeContents() { return 0; }

	/**
	 * Parcels just the name and description; Play Games' entity also carries game, owner, title
	 * and times.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uniqueName);
		out.writeString(description);
	}

	public static final Parcelable.Creator<SnapshotMetadataEntity> CREATOR = new Parcelable.Creator<SnapshotMetadataEntity>() {
		public SnapshotMetadataEntity createFromParcel(Parcel in) {
			return new SnapshotMetadataEntity(in.readString(), in.readString());
		}

		public SnapshotMetadataEntity[] newArray(int size) {
			return new SnapshotMetadataEntity[size];
		}
	};
}
