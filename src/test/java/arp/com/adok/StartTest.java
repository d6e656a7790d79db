/*
 * Checks starter.start and the state the SDK sets up at start. A bad API key gives "-1", leaves
 * CanUse false and shows a toast. A good start writes the server address, server name and tag
 * files, creates a numeric player id, fills in the location, and schedules the sync and usage
 * work. The mcl15.arp flag clears local data at the next start only.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AdokTest {

	@Test
	public void wrongKeyIsRefused() {
		starter.CanUse = false;
		assertEquals("-1", starter.start("demo•ap0123456789abcdef0123456789abcdef", "0", true, host, "def", starter.DevelopEnvironments.AndroidStudio));
		assertFalse(starter.CanUse);
		assertEquals("apikey صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startInitialisesBehindTheKeyCheck() {
		startSdk();
		assertEquals("1", starter.appId);
		assertEquals("127.0.0.1", starter.readFile(starter.FolderPathDt, "sip15.arp"));
		assertEquals("www.game-data.example", starter.readFile(starter.FolderPathDt, "lstserv15.arp"));
		assertEquals("def", starter.readFile(starter.FolderPathMe, "mtg15.arp"));
		// With MyTag emptied, recreating starter is expected to leave the saved tag as "def", so
		// onCreate must not replace it with an empty tag.
		starter.MyTag = "";
		new starter().onCreate();
		assertEquals("def", starter.readFile(starter.FolderPathMe, "mtg15.arp"));
		String pid = starter.GetPLayerId();
		assertTrue(pid.matches("\\d+"));
		assertEquals("player_" + pid, starter.GetUserName());
		assertFalse(starter.IsLogined());
		// The location file is filled in the background, so its content is awaited before it is
		// compared.
		await(() -> starter.readFile(starter.FolderPath, "cst15.arp").length() > 0);
		assertEquals("Iran:Tehran:Tehran", starter.readFile(starter.FolderPath, "cst15.arp"));
		JobScheduler jobs = (JobScheduler) host.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertEquals(SyncWebJS.class.getName(), jobs.getPendingJob(3).getService().getClassName());
		assertEquals(RunDuration.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
		assertTrue(starter.CreateJob(SyncWebJS.class.getName(), 4, host, 900).isPeriodic());
	}

	@Test
	public void theClearDataFlagClearsTheDataAtTheNextStart() {
		startSdk();
		starter.SetData("coins", "5", starter.SyncType.Local);
		starter.writeFile(starter.FolderPathMe, "mcl15.arp", "1");
		// The flag written before this start clears "coins". A value set after it survives the
		// following start, so the flag is expected to act only once.
		startSdk();
		assertEquals("none", starter.GetData("coins"));
		starter.SetData("coins", "6", starter.SyncType.Local);
		startSdk();
		assertEquals("6", starter.GetData("coins"));
	}
}
