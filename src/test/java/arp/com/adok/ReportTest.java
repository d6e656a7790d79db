/*
 * Checks the SDK's reports against a test server that records each request in server.received.
 * Usage time and video ad logs are expected to be sent to SendData.php and cleared locally only
 * once the server accepts them. Crashes caught by MyExceptionHandler are expected to be logged
 * once per distinct exception, counted, and sent to CrashReport.php. sent() counts the recorded
 * requests of one kind from the current player, and the awaits wait for an exact count.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AdokTest {

	@Before
	public void player() {
		startSdk();
	}

	long sent(String what) {
		// A request matches when it starts with the given name and holds playerId equal to the
		// current id, preceded by '{' or a space and followed by ',' or '}'. So id 12 does not
		// match playerId=123.
		return server.received.stream().filter(r -> r.startsWith(what) && r.matches("(?s).*[{ ]playerId=" + starter.GetPLayerId() + "[,}].*")).count();
	}

	@Test
	public void usageAndAdStatisticsAreSentOnceAndClearedOnlyWhenAccepted() throws Exception {
		// A foreground process entry for this package is installed before RunDuration runs. The
		// first run is awaited until lsrop15.arp holds something other than empty or "0". A second
		// run is then expected to have written a usage figure of at least 3 into tmn15.arp.
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(host.getPackageName(), 1, null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) host.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
		Robolectric.buildService(RunDuration.class).create().startCommand(0, 1);
		await(() -> starter.readFile(starter.FolderPathMe, "lsrop15.arp").length() > 0 && !starter.readFile(starter.FolderPathMe, "lsrop15.arp").equals("0"));
		Robolectric.buildService(RunDuration.class).create().startCommand(0, 1);
		String usage = starter.readJson(starter.FolderPathMe, "tmn15.arp").getJSONObject(0).getString("0");
		assertTrue(usage, Integer.parseInt(usage) >= 3);
		starter.campid = "101";
		starter.AddVideoAdvLog("0", "20261217", "1200");

		SyncWebJS job = Robolectric.buildService(SyncWebJS.class).create().get();
		// With acceptStatistics off, the request is expected to be sent once while vidadv15.arp
		// keeps its one entry. The finally block turns acceptance back on even if the wait fails.
		server.acceptStatistics = false;
		try {
			job.onStartJob(null);
			await(() -> sent("SendData.php") == 1);
		} finally {
			server.acceptStatistics = true;
		}
		assertEquals(1, starter.readJson(starter.FolderPathDt, "vidadv15.arp").length());

		// Once the server accepts, both vidadv15.arp and tmn15.arp are expected to be emptied. The
		// last report is expected to carry campaign 101 and the usage figure read above.
		job.onStartJob(null);
		await(() -> starter.readJson(starter.FolderPathDt, "vidadv15.arp").length() == 0);
		assertEquals(0, starter.readJson(starter.FolderPathMe, "tmn15.arp").length());
		String report = server.received.get(server.received.size() - 1);
		assertTrue(report, report.contains("\"0\":\"101\"") && report.contains("usage=[{\"0\":\"" + usage + "\""));
		// Campaign 101 is expected in exactly the two earlier requests, because later sends run
		// after the log was cleared.
		job.onStartJob(null);
		new SendDataToServer(host.getApplicationContext()).execute();
		await(() -> sent("SendData.php") == 3);
		assertEquals(2, server.received.stream().filter(r -> r.contains("\"0\":\"101\"")).count());
	}

	@Test
	public void crashesAreLoggedCountedAndReported() throws Exception {
		// The default handler is expected to be MyExceptionHandler. Calling it directly stands in
		// for a crash, after which the process is expected to be marked killed.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof MyExceptionHandler);
		Exception first = new IllegalStateException("first");
		handler.uncaughtException(Thread.currentThread(), first);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Three calls with two distinct exceptions are expected to give two log entries. The
		// repeated first one reads "2" under "6" and has its own file, named after its "0" value,
		// holding one entry.
		handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("second"));
		handler.uncaughtException(Thread.currentThread(), first);
		JSONArray log = starter.readJson(starter.FolderPathLog, "Log15.arp");
		assertEquals(2, log.length());
		assertNotEquals(log.getJSONObject(0).get("0").toString(), log.getJSONObject(1).get("0").toString());
		assertEquals("2", log.getJSONObject(0).getString("6"));
		String firstId = log.getJSONObject(0).get("0").toString();
		assertEquals(1, starter.readJson(starter.FolderPathLog, firstId + ".arp").length());

		// CrashReport is expected to send the first crash once and then empty that crash's file.
		Robolectric.buildService(CrashReport.class).create().startCommand(0, 1);
		await(() -> sent("CrashReport.php") == 1);
		String report = server.received.get(server.received.size() - 1);
		assertTrue(report, report.contains("first") && report.contains("IllegalStateException") && report.contains("\"6\":{\"s\":[{\"0\":"));
		await(() -> starter.readJson(starter.FolderPathLog, firstId + ".arp").length() == 0);

		// starter.Crash() is expected to throw NullPointerException, which is handed to the
		// handler. A report run while offline must not count, so the next online run is the second
		// send.
		try {
			starter.Crash();
		} catch (NullPointerException e) {
			handler.uncaughtException(Thread.currentThread(), e);
		}
		offline(() -> Robolectric.buildService(CrashReport.class).create().startCommand(0, 1));
		Robolectric.buildService(CrashReport.class).create().startCommand(0, 1);
		await(() -> sent("CrashReport.php") == 2);
		assertTrue(server.received.get(server.received.size() - 1).contains("NullPointerException"));
		// A later crash is still expected to be sent, as the third report.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("after a crash without a message"));
		Robolectric.buildService(CrashReport.class).create().startCommand(0, 1);
		await(() -> sent("CrashReport.php") == 3);
		assertTrue(server.received.get(server.received.size() - 1).contains("after a crash without a message"));
	}
}
