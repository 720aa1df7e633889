/*
 * Stand-in for Google Play Games' Games entry points (Play Games is not here): achievements,
 * leaderboards and snapshots are kept in memory, with getters for tests. Like the real service,
 * every call on a client that is not connected throws IllegalStateException.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps achievements and best scores in static singletons, so every client and test shares one
 * state that reset() clears.
 */
public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final Snapshots Snapshots = new Snapshots();

	private Games() {
	}

	/**
	 * Only checks the connection; Play Games also signs the player out.
	 */
	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
	}

	/**
	 * Test hook: forgets every achievement, score and snapshot.
	 */
	public static void reset() {
		Achievements.reset();
		Leaderboards.reset();
		Snapshots.reset();
	}

	static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static final class AchievementsApi {
		public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

		private final Set<String> mUnlocked = new HashSet<String>();
		private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

		private AchievementsApi() {
		}

		public synchronized void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			mUnlocked.add(id);
		}

		public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			// Steps sum without cap and never unlock it, unlike Play Games.
			mSteps.put(id, getSteps(id) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}

		public synchronized boolean isUnlocked(String id) {
			return mUnlocked.contains(id);
		}

		/**
		 * Sum of all increments for id, 0 if none.
		 */
		public synchronized int getSteps(String id) {
			Integer steps = mSteps.get(id);
			return steps == null ? 0 : steps;
		}

		private synchronized void reset() {
			mUnlocked.clear();
			mSteps.clear();
		}
	}

	public static final class LeaderboardsApi {
		public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

		private final Map<String, Long> mBest = new HashMap<String, Long>();

		private LeaderboardsApi() {
		}

		public synchronized void submitScore(GoogleApiClient client, String id, long score) {
			checkConnected(client);
			Long best = mBest.get(id);
			// Higher always wins, whatever order Play Games sets for the board.
			if (best == null || score > best) {
				mBest.put(id, score);
			}
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent(ACTION_SHOW_LEADERBOARDS);
		}

		/**
		 * Highest score submitted for id, -1 if none.
		 */
		public synchronized long getBestScore(String id) {
			Long best = mBest.get(id);
			return best == null ? -1 : best;
		}

		private synchronized void reset() {
			mBest.clear();
		}
	}
}
