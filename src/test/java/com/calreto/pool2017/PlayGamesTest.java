/*
 * Exercises Play Games sign-in, achievements, leaderboards and the per-version account store
 * through AMG calls. Sign-in succeeds when a Google account is on the shadow AccountManager before
 * AMG.StartService. Without one, the test sees an IntentSender request and cancels it. The Games
 * classes are queried directly to see what the calls recorded.
 */
package com.calreto.pool2017;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	static void signIn(MainActivity activity) throws Exception {
		shadowOf(AccountManager.get(activity)).addAccount(new Account("x@gmail.com", "com.google"));
		UnityHost.call("AMG.StartService");
	}

	@Test
	public void signInSucceedsWithAGoogleAccountAndSignsOut() throws Exception {
		signIn(UnityHost.launch(null));
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyGPGSignResult success\n"));
		UnityHost.call("AMG.GPGSignOut");
		// call returns an Object, so false is compared with the boxed Boolean that GPGIsSigned
		// returned.
		assertEquals(false, UnityHost.call("AMG.GPGIsSigned"));
	}

	@Test
	public void cancelledAccountChoiceFailsSignIn() throws Exception {
		ShadowActivity activity = shadowOf(UnityHost.launch(null));
		UnityHost.call("AMG.StartService");
		// With no account, StartService leaves an IntentSender request with code 9001. Answering
		// it with RESULT_CANCELED and no data must give the fail message.
		assertEquals(9001, activity.getLastIntentSenderRequest().requestCode);
		activity.callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyGPGSignResult fail\n"));
	}

	@Test
	public void achievementsAndLeaderboardsReachGamesOnlyWhenSignedIn() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		String[] calls = { "AMG.GPGUnlockAchievement a1", "AMG.GPGAddAchievementScore a2 3", "AMG.GPGSubmitLeaderBoardScore lb 500",
				"AMG.GPGOpenAchievements", "AMG.GPGOpenLeaderBoards" };
		// Before sign-in, these five calls must leave no trace: a1 stays locked, lb has no best
		// score (-1) and no screen opens for a result.
		for (String call : calls) UnityHost.call(call);
		assertFalse(Games.Achievements.isUnlocked("a1"));
		assertEquals(-1, Games.Leaderboards.getBestScore("lb"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		signIn(activity);
		// After sign-in, the same calls unlock a1, add 3 steps to a2, post 500 to lb and open both
		// screens.
		for (String call : calls) UnityHost.call(call);
		assertTrue(Games.Achievements.isUnlocked("a1"));
		assertEquals(3, Games.Achievements.getSteps("a2"));
		assertEquals(500, Games.Leaderboards.getBestScore("lb"));
		assertEquals(Games.LeaderboardsApi.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertEquals(Games.AchievementsApi.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void accountIsStoredEncryptedPerVersionWithItsSyncMode() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		UnityHost.call("AMG.SetVersionType 0");
		signIn(activity);
		UnityHost.call("AMG.saveAccount bob pw");
		assertEquals("bob&pw", UnityHost.call("AMG.loadAccount"));
		// Under version type 0, the test reads the soultaker_global_Live preferences, where the
		// plain name must not appear.
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("soultaker_global_Live", 0).getAll().toString();
		assertFalse(stored, stored.contains("bob"));
		// Traced sync value: 1 after sign-in, 2 after one toggle, back to 1 after setGPGSyncMode
		// true.
		assertEquals(1, UnityHost.call("AMG.getGPGAccountSync"));
		UnityHost.call("AMG.ToggleGPGAccountSync");
		assertEquals(2, UnityHost.call("AMG.getGPGAccountSync"));
		UnityHost.call("AMG.setGPGSyncMode true");
		assertEquals(1, UnityHost.call("AMG.getGPGAccountSync"));
		// Version type 1 sees its own empty store (account "" and sync 0), and switching back to 0
		// finds bob&pw again.
		UnityHost.call("AMG.SetVersionType 1");
		assertEquals("", UnityHost.call("AMG.loadAccount"));
		assertEquals(0, UnityHost.call("AMG.getGPGAccountSync"));
		UnityHost.call("AMG.SetVersionType 0");
		assertEquals("bob&pw", UnityHost.call("AMG.loadAccount"));
	}
}
