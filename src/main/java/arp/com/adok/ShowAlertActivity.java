/*
 * Turns the extras of the starting intent into an AlertDialog and closes itself on every answer. A
 * button is shown only when its text extra is non-empty, so with neither text the dialog can only
 * be cancelled. Yes passes the action type and URL to RunAction, which picks an intent by type and
 * starts it.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

/**
 * The dialog of a notification whose action type is "3": Yes runs the dialog's own action as
 * NotificationStarter runs a notification's, No or cancel closes it.
 */
public class ShowAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(extras.getString("dialogTitle"))
				.setMessage(extras.getString("dialogMessage"))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		String yes = extras.getString("btnYesText", "");
		String no = extras.getString("btnNoText", "");
		if (yes.length() > 0) {
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String url = extras.getString("dialogActionUrl", "");
					// dialogActionUrl is used when it is non-empty; otherwise the notification's
					// own url is used.
					RunAction(extras.getString("dialogActionType", ""), url.length() > 0 ? url : extras.getString("url", ""));
					finish();
				}
			});
		}
		if (no.length() > 0) {
			builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		builder.show();
	}

	private void RunAction(String type, String url) {
		// Types not listed below, the empty type among them, open the URL with ACTION_VIEW.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The -1 limit keeps empty parts and copyOf pads to three entries with null, so "a_dot_b"
		// gives ["a", "b", null] and shorter values do not throw.
		String[] s = Arrays.copyOf(url.split("_dot_", -1), 3);
		switch (type) {
			case "1":
				intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				break;
			case "3":
				return;
			case "4":
				// The URL names an activity of this app relative to its package: url "Game" starts
				// <package>.Game.
				intent = new Intent().setComponent(new ComponentName(getPackageName(), getPackageName() + "." + url));
				break;
			case "7":
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + url)).setPackage("com.instagram.android");
				break;
			case "9":
				intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", url, null));
				break;
			case "10":
				intent = new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms").putExtra("address", s[0]).putExtra("sms_body", s[1]);
				break;
			case "11":
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, new String[]{s[0]}).putExtra(Intent.EXTRA_SUBJECT, s[1]).putExtra(Intent.EXTRA_TEXT, s[2]);
				break;
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Only type "7" has a fallback, the profile's web page; a missing handler for any
			// other type is ignored.
			if (type.equals("7")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + url)));
			}
		}
	}
}
