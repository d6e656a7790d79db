/*
 * Registers the device with the ad server on a background thread when the service is started, then
 * keeps the returned player profile in local files. onStartCommand relaxes the thread policy and
 * hands off to CancelEvent. CancelEvent sends device identifiers, parses the JSON reply into
 * shared starter fields, writes them to the data folder and triggers SendDataToServer before
 * stopping the service.
 */
package arp.com.adok;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleUser extends Service {

	/**
	 * Returns null, so binding yields no interface to call; the work happens through start
	 * requests.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		if (Build.VERSION.SDK_INT > 8) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		// The network request runs off the main thread. START_NOT_STICKY means the system does not
		// recreate the service for this work if it is killed.
		new Thread(this::CancelEvent).start();
		return START_NOT_STICKY;
	}


	public void CancelEvent()
	{
		String imei = starter.GetDeviceId(getApplicationContext());
		String BRAND = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
		String MODEL = Build.MODEL.toLowerCase(Locale.ENGLISH);
		// The h parameter is an MD5 of the device id followed by the lowercased manufacturer and
		// model, sent alongside those same values.
		String md = starter.md5(imei+BRAND+MODEL);
		String phnNo="none";
		String email="none";
		String Name="none";
		String CodeTaied  ="";


		Log.i(starter.TAG, "CancelEvent: "+ starter.ServerName );

		String res = starter.getResponseText("http://" + starter.ServerName +"/GamesData/ADok/v1.5/AddUser.php?imei="+ imei + "&BRAND="+Uri.encode(BRAND)+ "&MODEL="+Uri.encode(MODEL)+ "&phoneno="+ phnNo + "&email="+ email + "&Name="+ Name + "&h="+ md);
		// Reset before parsing so that a malformed or missing reply leaves the "none" sentinel,
		// which the check below uses to skip every file write.
		starter.playerId ="none";
		try {
			Log.i(starter.TAG, "CancelEvent: "+ res );
			JSONObject json = new JSONObject(res);
			starter.playerId = json.getString("pid");
			starter.playerName = json.getString("plname");
			starter.playerEmail = json.getString("plemail");
			starter.playerPhoneNo = json.getString("plphone");
			CodeTaied = "123456789";
		} catch (JSONException e1) {
			e1.printStackTrace();

		}

		if (! starter.playerId.contains("none"))
		{

			// Profile files are written only after a reply with a usable pid. md15.arp holds the
			// concatenation of id, name, phone and email.
			starter.writeFile(starter.FolderPathDt,"mcimn15.arp", imei);
			starter.writeFile(starter.FolderPathDt,"pid15.arp", starter.playerId);
			starter.writeFile(starter.FolderPathDt,"nm15.arp", starter.playerName);
			starter.writeFile(starter.FolderPathDt,"un15.arp", starter.playerName);
			starter.writeFile(starter.FolderPathDt,"em15.arp", starter.playerEmail);
			starter.writeFile(starter.FolderPathDt,"ph15.arp", starter.playerPhoneNo);
			starter.writeFile(starter.FolderPathDt,"ac15.arp", CodeTaied);
			starter.writeFile(starter.FolderPathDt,"md15.arp", starter.playerId+starter.playerName+starter.playerPhoneNo+starter.playerEmail);

			new SendDataToServer(getApplicationContext()).execute();
		}
		// Reached after either outcome of the parse, so each start ends the service once the
		// registration attempt is done.
		stopSelf();
	}
}
