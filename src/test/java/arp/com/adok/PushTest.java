/*
 * Runs the SDK's push and device-count paths under Robolectric against a test server reached over
 * local sockets. The first test starts NotiTimer and follows it to the NotificationService it
 * starts. It waits for that service to join the push channel, then pushes a notification. It then
 * checks the posted notification, its button and body taps, the follow-up dialog, a repeated and
 * an id-less message, reconnection, the end of client and timer threads, and the tap log. The
 * second test starts CheckConnectService and checks the device count it reports before and after a
 * second device joins on port 3020.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextWrapper;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AdokTest {

	/**
	 * Builds a push message for the given id. The notification is expected to be posted under that
	 * id parsed as an int, so the id must fit an int. It carries one button (id 7, actionType 5,
	 * the gift URL), accent colour #336699, and a dialog whose positive action opens the take URL.
	 */
	static String notification(String id) {
		return "{\"Meskind\":\"noti\",\"id\":\"" + id + "\",\"pkgNameAndroid\":\"arp.com.adok\",\"devEnvId\":\"1\",\"appId\":\"1\",\"gId\":\"0\",\"showTime\":\"0\","
				+ "\"title\":\"Hello\",\"message\":\"A gift is waiting\",\"url\":\"\",\"sound\":\"\",\"smalIcon\":\"\",\"iconId\":\"\",\"largeIcon\":\"\",\"bigPicture\":\"\",\"kind\":\"0\","
				+ "\"bigText\":\"\",\"summary\":\"\",\"ledColor\":\"\",\"accentColor\":\"#336699\",\"priority\":\"high\",\"isVibrate\":\"0\",\"AdditionalData\":[],"
				+ "\"btns\":[{\"id\":\"7\",\"nId\":\"" + id + "\",\"btnText\":\"Open\",\"url\":\"http://www.game-data.example/gift\",\"icon\":\"\",\"actionType\":\"5\",\"dialogTitle\":\"\",\"btnYesText\":\"\",\"btnNoText\":\"\",\"dialogMessage\":\"\",\"dialogActionType\":\"\",\"dialogActionUrl\":\"\"}],"
				+ "\"actionType\":\"3\",\"tagName\":\"def\",\"hiddenNoti\":\"0\",\"chanelId\":\"adok\",\"chanelName\":\"ADok\",\"chanelDes\":\"ADok notifications\","
				+ "\"dialogTitle\":\"Gift\",\"btnYesText\":\"Take it\",\"btnNoText\":\"Later\",\"dialogMessage\":\"Open the gift page?\",\"dialogActionType\":\"5\",\"dialogActionUrl\":\"http://www.game-data.example/take\"}";
	}

	/** The next activity started, leaving out the permission requests that start() makes. */
	static Intent nextStarted(ShadowContextWrapper from) {
		Intent i = from.getNextStartedActivity();
		// The recursion skips every queued intent whose action ends in REQUEST_PERMISSIONS and
		// stops at null or at the first other intent.
		return i != null && i.getAction() != null && i.getAction().endsWith("REQUEST_PERMISSIONS") ? nextStarted(from) : i;
	}

	@Test
	public void pushedNotificationIsPostedAndItsTapsAreLoggedAndActedOn() throws Exception {
		startSdk();
		Robolectric.buildService(NotiTimer.class).create().startCommand(0, 1);
		Intent listener = shadowOf(host.getApplication()).getNextStartedService();
		// Started services are drained until the NotificationService intent appears, and that
		// intent is then used to build the service. The loop relies on NotiTimer having queued it.
		while (!listener.getComponent().getClassName().equals(NotificationService.class.getName())) {
			listener = shadowOf(host.getApplication()).getNextStartedService();
		}
		// The timer-thread count taken before the service starts is the level the test waits to
		// return to after the service is destroyed.
		long timers = timerThreads();
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, listener).create().startCommand(0, 1);
		// The service counts as connected once the server's push client count rises above its
		// value from before the start command.
		int before = server.pushClientCount();
		await(() -> server.pushClientCount() > before);
		starter.GetDate();
		assertTrue(poll(starter::GetDateResult).matches("\\d{4}-\\d\\d-\\d\\d"));

		// Taking the clock modulo 10^9 keeps the id within int range. For example, 1712345678901
		// gives 345678901.
		String id = String.valueOf(System.currentTimeMillis() % 1000000000);
		server.push(notification(id));
		// Only after the id shows up in server.acks is the show activity expected to be queued.
		await(() -> server.acks.contains(id));
		Intent show = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(adokshownotification.class.getName(), show.getComponent().getClassName());
		Robolectric.buildActivity(adokshownotification.class, show).create();

		NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(Integer.parseInt(id));
		assertEquals("Hello", shadowOf(posted).getContentTitle());
		assertEquals("A gift is waiting", shadowOf(posted).getContentText());
		assertEquals("Open", posted.actions[0].title);
		// accentColor #336699 is expected as the notification colour with full alpha, 0xFF336699.
		assertEquals(0xFF336699, posted.color);

		// Pushing the same id again is expected to be acknowledged again, while narp.com.adok.arp
		// stays empty.
		server.push(notification(id));
		int acks = server.acks.size();
		await(() -> server.acks.size() > acks);
		assertEquals("", starter.readFile(starter.FolderPathDt, "narp.com.adok.arp"));

		// The main looper is idled after each send, so the pending intent's work runs before the
		// next started activity is read. The button opens its URL, and the body opens
		// ShowAlertActivity, whose positive button opens dialogActionUrl.
		posted.actions[0].actionIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://www.game-data.example/gift", nextStarted(shadowOf(host.getApplication())).getDataString());
		posted.contentIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent alert = nextStarted(shadowOf(host.getApplication()));
		assertEquals(ShowAlertActivity.class.getName(), alert.getComponent().getClassName());
		ShowAlertActivity dialogHost = Robolectric.buildActivity(ShowAlertActivity.class, alert).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open the gift page?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://www.game-data.example/take", nextStarted(shadowOf(dialogHost)).getDataString());

		// A message without an id is expected to drop the connection and leave only the one posted
		// notification. A second start command is expected to reconnect. Closing the push clients
		// must then end every TcpClient thread, and destroying the service must bring timer
		// threads back to the starting level.
		int connected = server.pushClientCount();
		server.push("{\"Meskind\":\"noti\",\"title\":\"no id\"}");
		await(() -> server.pushClientCount() < connected);
		assertEquals(1, shadowOf(nm).size());
		service.startCommand(0, 2);
		await(() -> server.pushClientCount() == connected);
		server.closePushClients();
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().equals(TcpClient.class.getName()))));
		service.destroy();
		await(() -> timerThreads() <= timers);

		// Three log entries are expected from the three taps above, holding button id 7 under "1"
		// and the values 2 and 1 under "4".
		String log = starter.readFile(starter.FolderPathMe, "notilog15.arp");
		JSONObject entries = new JSONObject(log);
		assertEquals(3, entries.getJSONArray("v").length());
		assertTrue(log, log.contains("\"1\":\"7\"") && log.contains("\"4\":\"2\"") && log.contains("\"4\":\"1\""));

		// These intents go straight to NotificationStarter, reusing one Intent so that NotiType
		// and url are overwritten. NotiType 10 is expected to start an activity whose address
		// extra is the phone number. NotiType 11 has no assertion, so that call only has to return
		// without throwing.
		Intent sms = new Intent().putExtra("NotiId", id).putExtra("type", "Btn").putExtra("Btnid", "8");
		new NotificationStarter().onReceive(host.getApplication(), sms.putExtra("NotiType", "10").putExtra("url", "09120000000"));
		assertEquals("09120000000", nextStarted(shadowOf(host.getApplication())).getStringExtra("address"));
		new NotificationStarter().onReceive(host.getApplication(), sms.putExtra("NotiType", "11").putExtra("url", "help@game-data.example_dot_Hello_dot_"));
	}

	@Test
	public void multiDeviceCheckCountsThePlayersConnectedDevices() throws Exception {
		startSdk();
		// With ConcurentUser emptied, CheckMultiUser is expected to queue the CheckConnectService
		// intent used to build the service. Its first count is expected to be "1".
		starter.ConcurentUser = "";
		starter.CheckMultiUser();
		Intent check = shadowOf(host).getNextStartedService();
		long timers = timerThreads();
		ServiceController<CheckConnectService> service = Robolectric.buildService(CheckConnectService.class, check).create().startCommand(0, 1);
		await(() -> starter.CheckMultiUserData().equals("1"));
		// A second socket joins as another device of the same player, and the server is expected
		// to answer count 2 at once. After a new start command, the SDK is expected to report "2".
		// The socket is closed before the service is destroyed.
		try (Socket other = new Socket("127.0.0.1", 3020)) {
			PrintWriter out = new PrintWriter(other.getOutputStream(), true);
			out.println("{\"playerId\":\"" + starter.GetPLayerId() + "\",\"apiKey\":\"k\",\"kind\":\"Add\",\"dui\":\"other-device\"}");
			assertEquals("{\"Meskind\":\"Add\",\"result\":\"2\"}", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
			starter.CheckMultiUser();
			service.startCommand(0, 2);
			await(() -> starter.CheckMultiUserData().equals("2"));
		}
		service.destroy();
		await(() -> timerThreads() <= timers);
	}
}
