/*
 * Stand-in for Google Play Games' SnapshotMetadata (Play Games is not here): when a snapshot was
 * last committed.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
	private final long mLastModified;

	SnapshotMetadata(long lastModified) {
		mLastModified = lastModified;
	}

	public long getLastModifiedTimestamp() {
		return mLastModified;
	}
}
