package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import adokstub.AdokServer;

import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Test helper: the server stand-in (one per JVM, reached through http.proxyHost) and a host app. */
public abstract class AdokTest {
	static AdokServer server;
	Activity host;

	@Before
	public void startHost() throws Exception {
		synchronized (AdokTest.class) {
			if (server == null) {
				server = new AdokServer("127.0.0.1", Paths.get("stubs/seed.properties"));
				server.start(Integer.getInteger("stub.port"), 3010, 3020);
			}
		}
		starter.ServerName = "";
		starter.appId = "";
		host = Robolectric.setupActivity(Activity.class);
	}

	/** Waits for the AsyncTasks handed to the serial executor so far: none runs on into the next test's folders. */
	@After
	public void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	/** Runs the action with the server out of reach, and waits for the tasks it started to end there. */
	void offline(Runnable action) throws InterruptedException {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			action.run();
			finishTasks();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Starts the SDK behind its key check, as a host app whose key was accepted, and waits for its player. */
	void startSdk() {
		starter.CanUse = true;
		starter.start("test-key", "0", true, host, "def", starter.DevelopEnvironments.AndroidStudio);
		await(() -> starter.readFile(starter.FolderPathDt, "pid15.arp").length() > 0 && starter.appId.length() > 0);
	}

	/** Logs the player out; the device goes on as a new anonymous player, who is not logged in. */
	static void logOut() {
		register.LogOut();
		assertEquals("1", poll(register::LogOutResult));
		assertFalse(starter.IsLogined());
		starter.GetUserName();
		assertFalse(starter.IsLogined());
		await(() -> starter.readFile(starter.FolderPathDt, "pid15.arp").length() > 0);
		assertFalse(starter.IsLogined());
	}

	static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Runs the main looper until the condition holds: AsyncTasks end on it. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Polls a result the way a host does, until it is no longer loading. */
	static String poll(java.util.function.Supplier<String> poller) {
		String[] r = new String[1];
		await(() -> !"2".equals(r[0] = poller.get()));
		return r[0];
	}
}
