/*
 * Stand-in for Google Play Games' SnapshotContents (Play Games is not here): the bytes of an opened
 * snapshot, stored only when the snapshot is committed.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
	private byte[] mData;

	SnapshotContents(byte[] data) {
		mData = data.clone();
	}

	public byte[] readFully() throws IOException {
		return bytes();
	}

	synchronized byte[] bytes() {
		return mData.clone();
	}

	public synchronized boolean writeBytes(byte[] content) {
		mData = content.clone();
		return true;
	}
}
