/*
 * Handles the broadcast sent when a shown notification, or one of its buttons, is tapped.
 * onReceive first appends a record to notilog15.arp: event code 2 with the button id for type
 * "Btn", and code 1 otherwise. It then picks what to open from NotiType: this app,
 * ShowAlertActivity, an activity of this package, a URL, the dialer, SMS, e-mail, Instagram, or by
 * default a view of url. The extras type and NotiType must be present, because compareTo is called
 * on them.
 */
package arp.com.adok;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStarter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		starter.CreateFolders(context);

		// NotiId, NotiType, type and url are read for every broadcast; the other extras are read
		// only in the branches that use them.
		String id = intent.getExtras().getString("NotiId");
		String NotiType = intent.getExtras().getString("NotiType");
		String type = intent.getExtras().getString("type");
		String url = intent.getExtras().getString("url");


		Calendar c = Calendar.getInstance();
		// These are the same yyyyMMdd and HHmm strings that the arrival and delivery records use.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String date = df.format(c.getTime());

		df = new SimpleDateFormat("HHmm", Locale.US);
		String time = df.format(c.getTime());

		// Field 1 holds the button id for a button tap and "-1" for a tap on the notification
		// itself.
		if(type.compareTo("Btn")==0)
		{
			String Btnid = intent.getExtras().getString("Btnid");

			try {
				JSONArray jes;
				jes= starter.readJson(starter.FolderPathMe, "notilog15.arp");
				JSONObject j = new JSONObject();
				j.put("0", id);
				j.put("1", Btnid);
				j.put("2", date);
				j.put("3", time);
				j.put("4", "2");
				jes.put(j);
				starter.writeJson(starter.FolderPathMe, "notilog15.arp", jes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{

			try {
				JSONArray jes;
				jes= starter.readJson(starter.FolderPathMe, "notilog15.arp");
				JSONObject j = new JSONObject();
				j.put("0", id);
				j.put("1", "-1");
				j.put("2", date);
				j.put("3", time);
				j.put("4", "1");
				jes.put(j);
				starter.writeJson(starter.FolderPathMe, "notilog15.arp", jes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (NotiType.compareTo("1") == 0) {
			// Brings up this app through its own launch intent.
			Intent notiIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notiIntent);
		} else if (NotiType.compareTo("3") == 0) {
			// Passes every dialog field on and sets type to "notiBase".
			Intent notiIntent = new Intent(context, ShowAlertActivity.class);
			String dialogTitle = intent.getExtras().getString("dialogTitle");
			String btnYesText = intent.getExtras().getString("btnYesText");
			String btnNoText = intent.getExtras().getString("btnNoText");
			String dialogMessage = intent.getExtras().getString("dialogMessage");
			String dialogActionType = intent.getExtras().getString("dialogActionType");
			String dialogActionUrl = intent.getExtras().getString("dialogActionUrl");

			notiIntent.putExtra("NotiId", id);
			notiIntent.putExtra("NotiType", NotiType);
			notiIntent.putExtra("type", "notiBase");
			notiIntent.putExtra("url", url);

			notiIntent.putExtra("dialogTitle", dialogTitle);
			notiIntent.putExtra("btnYesText", btnYesText);
			notiIntent.putExtra("btnNoText", btnNoText);
			notiIntent.putExtra("dialogMessage", dialogMessage);
			notiIntent.putExtra("dialogActionType", dialogActionType);
			notiIntent.putExtra("dialogActionUrl", dialogActionUrl);
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notiIntent);
		}
		else if(NotiType.compareTo("4")==0)
		{
			Intent  notiIntent = new Intent();
			// url is a class name relative to the package: url "ui.Main" in package p gives the
			// component "p.ui.Main".
			notiIntent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName()+"."+url));
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notiIntent);
		}
		else if(NotiType.compareTo("5")==0)
		{
			Uri uri = Uri.parse(url);
			Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notiIntent);
		}
		else if(NotiType.compareTo("9")==0)
		{
			// Opens the dialer with url as the number, without placing the call.
			Intent notiIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", url, null));
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notiIntent);
		}
		else if(NotiType.compareTo("10")==0)
		{
			Intent notiIntent = new Intent(Intent.ACTION_VIEW);
			notiIntent.setType("vnd.android-dir/mms-sms");
			// url holds the address and the body joined by "_dot_", so "555_dot_hi" gives
			// ["555","hi"]. Limit -1 keeps a trailing empty body, and copyOf pads to two entries,
			// so "555" gives ["555", null].
			String[] s=Arrays.copyOf(url.split("_dot_", -1), 2);
			notiIntent.putExtra("address",s[0]);
			notiIntent.putExtra("sms_body",s[1]);
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notiIntent);
		}
		else if(NotiType.compareTo("11")==0)
		{
			// Splits url into recipient, subject and text. copyOf pads missing parts with null and
			// drops anything after the third, so "a_dot_b" gives ["a","b",null].
			String[] s=Arrays.copyOf(url.split("_dot_", -1), 3);
			Intent notiIntent = new Intent(Intent.ACTION_SENDTO);
			notiIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notiIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{s[0]});
			notiIntent.putExtra(Intent.EXTRA_SUBJECT, s[1]);
			notiIntent.putExtra(Intent.EXTRA_TEXT, s[2]);

			// Starts the intent only when some app can handle it, so a device without a mail app
			// skips the action instead of throwing.
			if (notiIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(notiIntent);
			}

		}

		else if(NotiType.compareTo("7")==0)
		{
			// Tries the Instagram app first with a profile path built from url;
			// ActivityNotFoundException falls back to the web profile address.
			Uri uri = Uri.parse("http://instagram.com/_u/" + url);
			Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
			instagramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			instagramIntent.setPackage("com.instagram.android");

			try {
				context.startActivity(instagramIntent);
			} catch (ActivityNotFoundException e) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://instagram.com/" + url));

				webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(webIntent);
			}
		}
		else {
			// Any NotiType not matched above, for example "6", opens url with ACTION_VIEW.
			Intent notiIntent = new Intent(Intent.ACTION_VIEW);
			notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notiIntent.setData(Uri.parse(url));


			context.startActivity(notiIntent);
		}
	}


}
