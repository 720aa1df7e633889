/*
 * Stand-in for Google Play Games' Snapshots API (Play Games is not here): saved games are bytes
 * per name in memory, with getters for tests. One store never conflicts, so results are
 * STATUS_OK or STATUS_SNAPSHOT_NOT_FOUND.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public final class Snapshots {

	public interface OpenSnapshotResult {
		Status getStatus();
		Snapshot getSnapshot();
		Snapshot getConflictingSnapshot();
		String getConflictId();
	}

	private static final class OpenResult implements OpenSnapshotResult {
		private final Status mStatus;
		private final Snapshot mSnapshot;

		OpenResult(int statusCode, Snapshot snapshot) {
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return null;
		}

		public String getConflictId() {
			return null;
		}
	}

	private final Map<String, byte[]> mData = new HashMap<String, byte[]>();
	private final Map<String, Long> mModified = new HashMap<String, Long>();

	/**
	 * A snapshot missing and created here is empty with timestamp 0, and is stored only when
	 * committed.
	 */
	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
		checkConnected(client);
		byte[] data = mData.get(name);
		if (data == null && !createIfMissing) {
			return new PendingResult<OpenSnapshotResult>(new OpenResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
		}
		Snapshot snapshot = data == null ? new Snapshot(name, new byte[0], 0) : new Snapshot(name, data, mModified.get(name));
		return new PendingResult<OpenSnapshotResult>(new OpenResult(GamesStatusCodes.STATUS_OK, snapshot));
	}

	public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		checkConnected(client);
		// The metadata change is dropped and only the bytes and commit time are kept, whereas Play
		// Games stores the description with the snapshot.
		setData(snapshot.mName, snapshot.getSnapshotContents().bytes());
	}

	/**
	 * Nothing is held open here, so closing without a commit only leaves the stored bytes as they are.
	 */
	public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		checkConnected(client);
	}

	/**
	 * Commits the chosen snapshot and opens it again.
	 */
	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		commitAndClose(client, snapshot, null);
		return open(client, snapshot.mName, true);
	}

	/**
	 * Test hook: the committed bytes of name, or null.
	 */
	public synchronized byte[] getData(String name) {
		byte[] data = mData.get(name);
		return data == null ? null : data.clone();
	}

	/**
	 * Test hook: stores data under name as if committed now.
	 */
	public synchronized void setData(String name, byte[] data) {
		mData.put(name, data.clone());
		mModified.put(name, System.currentTimeMillis());
	}

	/**
	 * Test hook: forgets every snapshot.
	 */
	public synchronized void reset() {
		mData.clear();
		mModified.clear();
	}

	private static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
