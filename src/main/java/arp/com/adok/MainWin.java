/*
 * Builds its layout in code: a full-screen VideoView, the action button at the bottom centre and
 * the skip button at the top right. There are six ways out: completion, action click, skip, back,
 * a player error, or having nothing to play. Each of them sets VidAdverHandler's flags and only
 * then calls End, so the flags are in place when End reports them. End does its work only once for
 * each showing, however many listeners fire.
 */
package arp.com.adok;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Plays the campaign that LoadingPage chose: the cached video if there is one, else the stream. It
 * logs the view, the completion and the click, sets VidAdverHandler's flags and reports the outcome
 * through VidAdverHandler.AdvsResult() when it closes; closing also fetches the next campaign ahead.
 */
public class MainWin extends Activity {

	VideoView video;
	Button btnAction;
	Button btnSkip;
	String date;
	String time;
	boolean ended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar c = Calendar.getInstance();
		// Date and time are fixed once, when the page opens, as yyyyMMdd and HHmm, and go with
		// every log of this showing, so its view, completion and click share one stamp.
		date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
		time = new SimpleDateFormat("HHmm", Locale.US).format(c.getTime());
		if (starter.appId.compareTo("") == 0) {
			starter.appId = starter.readFile(starter.FolderPathMe, "apid15.arp");
		}

		RelativeLayout activityUI = new RelativeLayout(this);
		activityUI.setBackgroundColor(Color.BLACK);
		video = new VideoView(this);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		activityUI.addView(video, videoParams);

		btnAction = new Button(this);
		btnAction.setText(starter.btnText);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		actionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		activityUI.addView(btnAction, actionParams);

		btnSkip = new Button(this);
		btnSkip.setText("رد کردن");
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		activityUI.addView(btnSkip, skipParams);
		// The app must allow skipping, and so must the campaign.
		btnSkip.setVisibility(starter.canSkipAdvs && starter.canSkip.compareTo("1") == 0 ? View.VISIBLE : View.GONE);
		setContentView(activityUI);

		btnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VidAdverHandler.IsShowCompelete = true;
				VidAdverHandler.IsClicked = true;
				// Log codes are "0" when playback starts, "1" on completion and "2" on each click.
				// "3" is logged as well whenever the campaign names an app package, even when a
				// link is what gets opened.
				starter.AddVideoAdvLog("2", date, time);
				if (starter.androidPkgName.compareTo("") != 0) {
					starter.AddVideoAdvLog("3", date, time);
				}
				OpenLink();
				End();
			}
		});
		btnSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VidAdverHandler.IsSkiped = true;
				End();
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				VidAdverHandler.IsShowCompelete = true;
				starter.AddVideoAdvLog("1", date, time);
				End();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Returning true marks the error as handled, so the player does not go on to call the
			// completion listener and log a completion that never happened.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				VidAdverHandler.hasError = true;
				End();
				return true;
			}
		});

		// The cache entry is named after the campaign's update stamp, so a campaign updated after
		// its download misses the cache and is streamed from vidAddress instead.
		File cached = new File(starter.FolderPathCh + File.separator + starter.campid, "vid_" + starter.dateTimeUpd);
		if (cached.exists()) {
			video.setVideoPath(cached.getPath());
		} else if (starter.vidAddress.compareTo("") != 0 && starter.vidAddress.compareTo("-1") != 0) {
			video.setVideoURI(Uri.parse(starter.vidAddress));
		} else {
			// With neither a cached file nor a usable address, the page closes at once with the
			// error flag set and no view log.
			VidAdverHandler.hasError = true;
			End();
			return;
		}
		starter.AddVideoAdvLog("0", date, time);
		video.start();
	}

	// The campaign's first link: a store page or web page, else its phone number, else its app.
	private void OpenLink() {
		Intent intent = null;
		for (String link : new String[]{starter.cafebazarLinkAnd, starter.playstoreLinkAnd, starter.linkAnd}) {
			// Links are tried in the order cafebazarLinkAnd, playstoreLinkAnd, linkAnd. The null
			// check keeps the first usable one, and "-1" counts as no link.
			if (intent == null && link.compareTo("") != 0 && link.compareTo("-1") != 0) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			}
		}
		if (intent == null && starter.phonenoAnd.compareTo("") != 0 && starter.phonenoAnd.compareTo("-1") != 0) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", starter.phonenoAnd, null));
		}
		if (intent == null && starter.androidPkgName.compareTo("") != 0) {
			// This is null when the package is not installed, and then nothing is opened.
			intent = getPackageManager().getLaunchIntentForPackage(starter.androidPkgName);
		}
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// Back ends the ad: a skip where the skip button shows, else an ad not seen to its end.
	@Override
	public void onBackPressed() {
		VidAdverHandler.IsSkiped = btnSkip.getVisibility() == View.VISIBLE;
		End();
	}

	private void End() {
		// Several listeners can fire for one showing, such as an error followed by a back press;
		// the flag keeps the writes, the prefetch and the report from running twice.
		if (ended) {
			return;
		}
		ended = true;
		video.stopPlayback();
		// lvl15.arp gets the id of the campaign just shown, and lv15.arp is reset to "0", before
		// the next campaign is fetched.
		starter.writeFile(starter.FolderPathDt, "lvl15.arp", starter.campid);
		starter.writeFile(starter.FolderPathDt, "lv15.arp", "0");
		new GetVideoAsync(getApplicationContext()).execute();
		VidAdverHandler.AdvsResult();
		finish();
	}
}
