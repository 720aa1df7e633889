/*
 * Stand-in for Google Play Games' Snapshot (Play Games is not here): an opened saved game.
 */
package com.google.android.gms.games.snapshot;

public final class Snapshot {
	final String mName;
	private final SnapshotContents mContents;
	private final SnapshotMetadata mMetadata;

	Snapshot(String name, byte[] data, long lastModified) {
		mName = name;
		mContents = new SnapshotContents(data);
		mMetadata = new SnapshotMetadata(lastModified);
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}

	public SnapshotMetadata getMetadata() {
		return mMetadata;
	}

	@Override
	public String toString() {
		return "Snapshot(" + mName + ")";
	}
}
