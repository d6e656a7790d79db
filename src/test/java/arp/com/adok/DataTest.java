/*
 * Checks the SDK's player-data calls under Robolectric against the test server. Values set with
 * Sync type are expected to come back from the server after local data is cleared, while Local
 * ones are not. Leaderboards are expected to rank synced values in pages of ten, league joins and
 * reward claims to succeed once, and server date and time to arrive in fixed formats. Each test
 * starts with startSdk() from the @Before method. Each asynchronous call is followed by poll on
 * its result getter, and the test checks the value poll returns, so a call and its poll have to
 * stay together.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends AdokTest {

	@Before
	public void player() {
		startSdk();
	}

	/**
	 * Sets one Sync value and uploads it at once. The test expects SyncResult to reach "1", so a
	 * failed upload stops the calling test here.
	 */
	void sync(String name, String value) {
		starter.SetData(name, value, starter.SyncType.Sync);
		starter.SyncNow();
		assertEquals("1", poll(starter::SyncResult));
	}

	@Test
	public void syncedDataComesBackOnAFreshInstall() {
		starter.SetData("coins", "50", starter.SyncType.Sync);
		starter.SetData("level", "3", starter.SyncType.Sync);
		starter.SetData("local", "x", starter.SyncType.Local);
		starter.SyncNow();
		assertEquals("1", poll(starter::SyncResult));

		// After ClearData the local copy reads "none", so the values checked next can only have
		// come from UpdateDataFromServer. "local" was set with Local type and is expected to stay
		// "none".
		starter.ClearData();
		assertEquals("none", starter.GetData("coins"));
		starter.UpdateDataFromServer();
		assertEquals("1", poll(starter::GetLastDataResult));
		assertEquals("none", starter.GetLastDataResult());
		assertEquals("50", starter.GetData("coins"));
		assertEquals("3", starter.GetData("level"));
		assertEquals("none", starter.GetData("local"));

		// With pid15.arp deleted and IsSyncedBeg cleared, the next SyncNow is expected to give "3"
		// instead of "1". After startSdk() a sync is expected to succeed again.
		new File(starter.FolderPathDt, "pid15.arp").delete();
		starter.IsSyncedBeg = false;
		starter.SyncNow();
		assertEquals("3", poll(starter::SyncResult));
		startSdk();
		sync("coins", "60");
	}

	@Test
	public void leaderboardIsOrderedByTheSyncedValuesInPages() throws Exception {
		// Adding nanoTime makes the field name unique, so rows from other runs stay out of this
		// leaderboard.
		String field = "score" + System.nanoTime();
		// Before every player after the first, pid15.arp is deleted and the SDK is restarted. The
		// ranking below expects twelve players with values 10 to 120. At 10 per page that gives 2
		// pages: page 0 holds 120 down to 30, and page 1 holds 20 and 10, so index 1 there is
		// "10".
		for (int i = 1; i <= 12; i++) {
			if (i > 1) {
				new File(starter.FolderPathDt, "pid15.arp").delete();
				startSdk();
			}
			sync(field, String.valueOf(i * 10));
		}
		// me is the last player created, whose value 120 is expected at rank 1 on page 0 and as
		// rank "1" from GetMyLeaderBoard.
		String me = starter.GetPLayerId();
		starter.GetLeaderBoard("0", 0, new String[]{field});
		assertEquals("1", poll(starter::LeaderResult));
		JSONArray first = new JSONObject(starter.GetLeaderResult()).getJSONArray("result");
		assertEquals(10, first.length());
		assertEquals("120", first.getJSONObject(0).getString(field));
		assertEquals(me, first.getJSONObject(0).getString("playerId"));
		assertEquals("30", first.getJSONObject(9).getString(field));
		assertEquals(2, starter.GetLeaderPageCount());
		starter.GetLeaderBoard("0", 1, new String[]{field});
		assertEquals("1", poll(starter::LeaderResult));
		assertEquals("10", new JSONObject(starter.GetLeaderResult()).getJSONArray("result").getJSONObject(1).getString(field));

		starter.GetMyLeaderBoard("0", new String[]{field});
		assertEquals("1", poll(starter::MyLeaderResult));
		assertEquals("1", new JSONObject(starter.GetMyLeaderResult()).getJSONArray("result").getJSONObject(0).getString("rank"));

		// An empty field list is expected to set LeaderResult to "0" right away, without polling.
		starter.GetLeaderBoard("0", 0, new String[0]);
		assertEquals("0", starter.LeaderResult());
	}

	@Test
	public void leaguesJoinSyncLeaderboardAndRewards() {
		starter.GetLeaguesData("0");
		String leagues = poll(starter::GetLeaguesDataResult);
		assertTrue(leagues, leagues.contains("Winter league") && leagues.contains("Old league"));

		// The same player joining league 1 twice is expected to give "1" and then "-3". Joining
		// league 2 is expected to give "-2".
		starter.GetJoinLeaguesData("1");
		assertEquals("1", poll(starter::GetJoinLeaguesDataResult));
		starter.GetJoinLeaguesData("1");
		assertEquals("-3", poll(starter::GetJoinLeaguesDataResult));
		starter.GetJoinLeaguesData("2");
		assertEquals("-2", poll(starter::GetJoinLeaguesDataResult));

		// Before anything is saved, reading league 1's data is expected to give "-2". Saving to
		// league "9", which this player never joined, gives "0". Afterwards both "points" and
		// "point" are expected in league 1's saved data.
		starter.GetLeagueSavedData("1", "10");
		assertEquals("-2", poll(starter::GetLeagueSavedDataResult));
		starter.SetDataLeague("points", "30", "1", true);
		assertEquals("1", poll(starter::SyncLeagueResult));
		assertEquals("30", starter.GetDataLeague("points", "1"));
		starter.SetDataLeague("points", "40", "9", true);
		assertEquals("0", poll(starter::SyncLeagueResult));
		starter.SetDataLeague("point", "5", "1", true);
		assertEquals("1", poll(starter::SyncLeagueResult));
		starter.GetLeagueSavedData("1", "10");
		String saved = poll(starter::GetLeagueSavedDataResult);
		assertTrue(saved, saved.contains("\"points\":\"30\"") && saved.contains("\"point\":\"5\""));

		starter.GetLeaderLeagueBoard("1", "10");
		assertEquals("1", poll(starter::LeaderLeagueResult));
		assertTrue(starter.GetLeaderLeagueResult().contains("\"playerId\":\"" + starter.GetPLayerId() + "\""));

		starter.GetReward("1");
		assertEquals("1", poll(starter::RewardResult));
		assertTrue(starter.GetRewardResult().contains("100 coins"));
		// Claiming reward 11 for league 1 is expected to succeed once and give "-2" the second
		// time.
		starter.SetReward("11", "1", "1");
		assertEquals("1", poll(starter::SetRewardResult));
		starter.SetReward("11", "1", "1");
		assertEquals("-2", poll(starter::SetRewardResult));
	}

	@Test
	public void serverDateAndTime() {
		starter.GetDate();
		// The server's date has to equal today's date on the test machine, formatted yyyy-MM-dd.
		// The time only has to have the HH:MM:SS shape.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), poll(starter::GetDateResult));
		starter.GetTime();
		assertTrue(poll(starter::GetTimeResult).matches("\\d\\d:\\d\\d:\\d\\d"));
	}
}
