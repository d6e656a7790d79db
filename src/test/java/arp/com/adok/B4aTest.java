/*
 * Tests the B4A wrapper. In the sample app, designer layout, an ad and a crash report are checked.
 * The wrapper also starts the multi-device check service. Events pass through a BA bound to the
 * Program object, and the test counts each event sub's calls to show every event is delivered
 * exactly once.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.nortavan.ADokUtilsPlug.ADokUtils;
import com.nortavan.adokbfa.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import anywheresoftware.b4a.BA;

/**
 * The fixed 1000x2000dp screen sets the sizes the designer script computes, which the expected
 * margins depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class B4aTest extends AdokTest {

	/** A B4A program's event subs, recording each event it receives. */
	public static class Program {
		/**
		 * The list is synchronized so that events can be added from other threads.
		 */
		public final List<String> events = Collections.synchronizedList(new ArrayList<>());

		public void _e_onregisterchange(String s) { events.add("register " + s); }
		public void _e_onloginchange(String s) { events.add("login " + s); }
		public void _e_onleaderboardget(String s) { events.add("leaderboard " + s); }
		public void _e_ongetleague(String s, String json) { events.add("league " + s + " " + json.contains("Winter league")); }
		public void _e_onjoinleagues(String s, String json) { events.add("join " + s); }
		public void _e_ongetleaguedatas(String s, String json) { events.add("leaguedata " + s + " " + json.contains("\"points\":\"30\"")); }
		public void _e_onsetdataleague(String s) { events.add("syncleague " + s); }
		public void _e_onsyncend(String s) { events.add("sync " + s); }
		public void _e_onchangepassword(String s) { events.add("password " + s); }

		long count(String event) {
			// Counts over a copy, so events added during the stream do not disturb it.
			return new ArrayList<>(events).stream().filter(event::equals).count();
		}
	}

	static void assertLaidOut(android.view.View button, int size, int left, int top) {
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		// Width, height and the left and top margins are compared as one list, so a failure shows
		// all four.
		assertEquals(List.of(size, size, left, top), List.of(p.width, p.height, p.leftMargin, p.topMargin));
	}

	@Test
	public void sampleAppLaysOutItsButtonsShowsAnAdAndReportsACrash() {
		starter.CanUse = true;
		main app = SampleApp.play("test-key");
		assertLaidOut(app.showadvbtn, 200, 400, 300);
		assertLaidOut(app.btncrash, 200, 400, 900);
		assertEquals(List.of("adv_onvideoviewend ShowComplete"), app.events);
		// Exactly one CrashReport.php request carries the button's message.
		assertEquals(1, server.received.stream().filter(r -> r.startsWith("CrashReport.php") && r.contains("Crash button pressed")).count());
	}

	@Test
	public void wrapperStartsTheMultiDeviceCheck() {
		startSdk();
		starter.ConcurentUser = "";
		// The concurrent-user value and the services started so far are cleared, so the next
		// started service is the one CheckMultiUser starts.
		shadowOf(host).clearStartedServices();
		new ADokUtils().CheckMultiUser();
		Intent check = shadowOf(host).getNextStartedService();
		assertEquals(CheckConnectService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(CheckConnectService.class, check).create().startCommand(0, 1);
		await(() -> starter.CheckMultiUserData().equals("1"));
	}

	@Test
	public void wrapperEventsReachTheProgramOnce() throws Exception {
		startSdk();
		Program program = new Program();
		BA ba = new BA(host, program);
		ADokUtils adok = new ADokUtils();
		// 1000000 plus a remainder below 9000000 always gives seven digits. For example, a
		// remainder of 0 gives "09171000000".
		String phone = "0917" + (1000000 + System.nanoTime() % 9000000);

		adok.RegisterUser(ba, "e", phone);
		poll(register::RegisterResult);
		assertEquals(1, program.count("register success"));

		// The two new passwords differ, which yields the NotEqual event.
		adok.ChangePassword(ba, "e", "old", "new1", "new2");
		assertEquals(1, program.count("password NotEqual"));

		String user = "b4a" + phone;
		starter.getSecurityQuestion();
		adok.RegisterUser(ba, "e", user, "secret", "rose");
		poll(register::RegisterResult);
		assertEquals(2, program.count("register success"));
		logOut();
		adok.LoginUser(ba, "e", user, "secret");
		poll(login::LoginResult);
		assertEquals(1, program.count("login success"));

		starter.SetData("level" + phone, "7", starter.SyncType.Sync);
		adok.SyncNow(ba, "e");
		poll(starter::SyncResult);
		assertEquals(1, program.count("sync success"));

		// Deleting pid15.arp and restarting the SDK makes a new anonymous player each time. The 11
		// players plus the registered one give 12 scores for this key, and the second page then
		// holds 2, which fits pages of 10.
		for (int i = 0; i < 11; i++) {
			new java.io.File(starter.FolderPathDt, "pid15.arp").delete();
			startSdk();
			starter.SetData("level" + phone, String.valueOf(i), starter.SyncType.Sync);
			starter.SyncNow();
			poll(starter::SyncResult);
		}
		ADokUtils.GetLeaderBoard(ba, "e", "0", new String[]{"level" + phone});
		poll(ADokUtils::LeaderResult);
		ADokUtils.GetLeaderBoardNextPage(ba);
		poll(ADokUtils::LeaderResult);
		assertEquals(2, new org.json.JSONObject(starter.GetLeaderResult()).getJSONArray("result").length());
		ADokUtils.GetLeaderBoardPrePage(ba);
		poll(ADokUtils::LeaderResult);
		// One success event each for the first, next and previous page.
		assertEquals(3, program.count("leaderboard success"));

		adok.GetLeague(ba, "e", "1");
		poll(starter::GetLeaguesDataResult);
		assertEquals(1, program.count("league success true"));
		adok.JoinLeagues(ba, "e", "1");
		poll(starter::GetJoinLeaguesDataResult);
		assertEquals(1, program.count("join success"));
		// Saves points 30, which _e_ongetleaguedatas looks for in the league data.
		adok.SetDataLeague(ba, "e", "points", "30", "1");
		poll(starter::SyncLeagueResult);
		assertEquals(1, program.count("syncleague success"));
		adok.GetLeagueDatas(ba, "e", "1", "10");
		poll(starter::GetLeagueSavedDataResult);
		assertEquals(1, program.count("leaguedata success true"));
	}
}
