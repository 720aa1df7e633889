/*
 * Stand-in for Google Play Games' SnapshotMetadataChange (Play Games is not here): metadata given
 * when a snapshot is committed.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	private final String mDescription;

	private SnapshotMetadataChange(String description) {
		mDescription = description;
	}

	public static final class Builder {
		private String mDescription = null;

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
