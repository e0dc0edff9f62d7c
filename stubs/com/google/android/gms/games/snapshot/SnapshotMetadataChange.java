// Stand-in for Google Play Games com.google.android.gms.games.snapshot.SnapshotMetadataChange: the description and
// cover image a commit gives a saved game.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {
	private final String description;
	/**
	 * Stored but never read: there is no getter for it here, unlike Play Games' getCoverImage().
	 */
	private final Bitmap coverImage;

	SnapshotMetadataChange(String description, Bitmap coverImage) {
		this.description = description;
		this.coverImage = coverImage;
	}

	public String getDescription() {
		return description;
	}

	public static final class Builder {
		private String description;
		private Bitmap coverImage;

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage) {
			this.coverImage = coverImage;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description, coverImage);
		}
	}
}
