/*
 * Hosts the same TCP notification handling as a sticky Android Service. onStartCommand prepares
 * folders, lifts StrictMode limits, restarts a single minute timer, loads the server address and
 * the seen ids, and starts ConnectTask when an address exists. ConnectTask runs a TcpClient that
 * hands each message to setNotif, which stores it, launches the target package's activity, and
 * appends to the notilog15.arp and notiDlv15.arp logs. After 16 minutes the timer schedules
 * further work and stops the service, and onDestroy cancels the timer.
 */
package arp.com.adok;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	public static TcpClient tcpClient = null;
	/**
	 * Static and replaced on every start command.
	 */
	private static Timer timer;


	String ValNsc = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			final long ctm = System.currentTimeMillis();
			starter.CreateFolders(getApplicationContext());

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();

				StrictMode.setThreadPolicy(policy);

			}

			// Cancelling first keeps repeated start commands from stacking timers.
			if (timer != null) timer.cancel();
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					long c = System.currentTimeMillis();
					long tick = (c - ctm) / 1000 / 60;
					// From minute 17 on (1,020,000 ms gives 17), it schedules through starter and
					// stops the service; onDestroy then cancels the timer.
					if (tick > 16) {
						starter.CreateSchedulesNoStart(getApplicationContext());
						stopSelf();
					}

				}
			}, 0, 60000);

			starter.ServerIP = starter.readFile(starter.FolderPathDt, "sip15.arp");


			ValNsc = starter.readFile(starter.FolderPathDt, "nsc15.arp");


			if(starter.ServerIP.compareTo("")!=0)
			{
				// A new client starts on every start command that finds an address, and the static
				// tcpClient then points to the latest one.
				new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}

		} catch (Exception ex) {

		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * An Alive message only updates lsttm15.arp. Other messages need Meskind, id, pkgNameAndroid
	 * and devEnvId, or the outer catch drops them.
	 */
	public void setNotif(String message) {
		try {
			JSONObject json = new JSONObject(message);
			String Meskind = json.getString("Meskind");
			if (Meskind.compareTo("Alive") == 0) {

				String tt = String.valueOf(System.currentTimeMillis());
				starter.writeFile(starter.FolderPathDt, "lsttm15.arp", tt);

			}
			else {

				String tt = String.valueOf(System.currentTimeMillis());
				starter.writeFile(starter.FolderPathDt, "lsttm15.arp", tt);

				String id = json.getString("id");
				String pkgNameAndroid = json.getString("pkgNameAndroid");
				json.getString("devEnvId");
				String Myval = ":" + id + ":";
				boolean canNotify = false;
				if (id.compareTo("") != 0) {
					// A new id goes into nsc15.arp before any notification is shown, so the same
					// id is never shown twice.
					if (!ValNsc.contains(Myval)) {
						ValNsc += Myval;
						starter.writeFile(starter.FolderPathDt, "nsc15.arp", ValNsc);
						canNotify = true;
					}
				}


				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
				String date = df.format(c.getTime());

				df = new SimpleDateFormat("HHmm", Locale.US);
				String time = df.format(c.getTime());


				if (canNotify && isPackageName(pkgNameAndroid)) {

					String allNoties = starter.readFile(starter.FolderPathDt, "n" + pkgNameAndroid + ".arp");
					if (!allNoties.contains(message)) {
						allNoties = allNoties + message + "_htg_";
						starter.writeFile(starter.FolderPathDt, "n" + pkgNameAndroid + ".arp", allNoties);

						Intent intent = new Intent();
						intent.setComponent(new ComponentName(pkgNameAndroid, "arp.com.adok.adokshownotification"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_ACTIVITY_NEW_TASK is required when a Service, not an Activity,
						// starts the activity.
						startActivity(intent);


						try {
							JSONArray jes;
							jes = starter.readJson(starter.FolderPathMe, "notilog15.arp");
							JSONObject j = new JSONObject();
							j.put("0", id);
							j.put("1", "-1");
							j.put("2", date);
							j.put("3", time);
							// Event code 0 marks arrival of the notification.
							j.put("4", "0");
							jes.put(j);
							starter.writeJson(starter.FolderPathMe, "notilog15.arp", jes);
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				}


				// Recorded once per non-empty id, whether or not a notification was shown.
				if (id.compareTo("") != 0) {
					JSONArray jes;
					jes = starter.readJson(starter.FolderPathDt, "notiDlv15.arp");
					boolean canAdd = true;
					if (jes.length() > 0) {
						for (int i = 0; i < jes.length(); i++) {
							JSONObject jn = jes.getJSONObject(i);
							String idp = jn.get("0").toString().trim();
							if (idp.compareTo(id) == 0) {
								canAdd = false;
							}
						}
					}
					if (canAdd) {
						JSONObject j = new JSONObject();
						j.put("0", id);
						j.put("1", date);
						j.put("2", time);
						jes.put(j);
						starter.writeJson(starter.FolderPathDt, "notiDlv15.arp", jes);
					}
				}

			}

		} catch (Exception ee) {

		}
	}

	private static boolean isPackageName(String name) {
		return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}


	@Override
	public void onDestroy() {
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	public class ConnectTask extends AsyncTask<String, String, TcpClient> {

		@Override
		protected TcpClient doInBackground(String... message) {


			// Callbacks reach setNotif of this service instance and share its ValNsc.
			tcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
				@Override
				public void messageReceived(String message) {

					setNotif(message);
				}
			}, getApplicationContext());
			tcpClient.run();

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);


		}
	}

}
