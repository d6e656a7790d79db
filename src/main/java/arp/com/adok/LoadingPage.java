/*
 * Shows a dimmed splash with a logo and a non-cancelable progress dialog, then after a delay picks
 * a video campaign and opens MainWin for it. onCreate builds the views, loads the logo from a
 * cached file or downloads it, and schedules a timer whose first tick does all the work on the UI
 * thread. That tick asks the server for a campaign, either a specific one named in lv15.arp or one
 * the server chooses, and caches the reply under that campaign's folder. GetFromStorage is the
 * fallback and rotates through previously cached campaign folders. Campaign details are passed
 * along through static fields on starter.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingPage extends Activity {

	RelativeLayout activityUI;
	ImageView imgLogo;
	/**
	 * Kept as a field so the timer's work can dismiss it just before launching MainWin.
	 */
	ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Permitting everything on this thread matters here because the timer's work, including
		// its HTTP requests, is posted back to the UI thread with runOnUiThread.
		if (Build.VERSION.SDK_INT > 8) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		// Screen size in dp; for example, 1080x1920 pixels at density 3 gives 360 by 640.
		Float dpHeight = metrics.heightPixels / metrics.density;
		Float dpWidth = metrics.widthPixels / metrics.density;

		activityUI =  new RelativeLayout (this);
		RelativeLayout.LayoutParams fullScreen = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		activityUI.setGravity(Gravity.CENTER);
		activityUI.setLayoutParams(fullScreen);

		TextView dimView =  new TextView (this);
		RelativeLayout.LayoutParams dimParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		dimView.setLayoutParams(dimParams);
		// Black at alpha 180 of 255, so the content beneath shows through dimmed.
		dimView.setBackgroundColor(Color.argb(180, 0,0,0));
		activityUI.addView(dimView);

		imgLogo =  new ImageView (this);
		// With dpWidth 360: width is 288 and h is 288/3.1411, about 91. Left is 72 + 144 = 216,
		// and top with dpHeight 640 is 192. All four are truncated to int below.
		Double h = (0.8 *dpWidth) /3.1411;
		Double width = 0.8 *dpWidth;
		Double left = 0.2*dpWidth + width/2;
		Double top = 0.3*dpHeight;

		RelativeLayout.LayoutParams  logoParams = new RelativeLayout.LayoutParams (width.intValue(), h.intValue());
		logoParams.leftMargin=left.intValue();
		logoParams.topMargin=top.intValue();
		imgLogo.setLayoutParams(logoParams);
		imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		activityUI.addView(imgLogo);
		addContentView(activityUI, fullScreen);

		Timer t = new Timer();
		if (progress != null)
			progress.dismiss();
		progress = new ProgressDialog(this);
		progress.setTitle("بارگذاری");
		progress.setMessage("در حال بار گذاری اطلاعات");
		progress.setCancelable(false);
		progress.show();

		Bitmap AdokLogo;
		// The logo is cached as fls/adokLogo under the app folder. A missing file, or one that
		// cannot be opened, falls back to DownloadImage with the same folder and name; a null
		// result leaves the image view empty.
		File fladokLogo = new File(starter.FolderPath + File.separator +"fls", "adokLogo");
		if (fladokLogo.exists())
		{
			try {
				AdokLogo = BitmapFactory.decodeStream(new FileInputStream(fladokLogo));
			} catch (FileNotFoundException e) {
				AdokLogo = starter.DownloadImage(getApplicationContext(), "http://media-host.example/GamesData/ADok/Files/adokLogo.png", starter.FolderPath + File.separator +"fls", "adokLogo");
			}
		}
		else
		{
			AdokLogo = starter.DownloadImage(getApplicationContext(), "http://media-host.example/GamesData/ADok/Files/adokLogo.png", starter.FolderPath + File.separator +"fls", "adokLogo");
		}
		if (AdokLogo != null)
		{
			imgLogo.setImageBitmap(AdokLogo);
		}
		// A one-element array lets the anonymous runnable change the counter. It makes the body
		// run only on the first tick, even if a later tick was posted before t.cancel() took
		// effect.
		final int[] plcnt = {0};

		// The first tick comes after 3000 ms, then one every 2000 ms until cancelled.
		t.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() 
					{
						if (plcnt[0] == 0)
						{
							plcnt[0] = plcnt[0] + 1;
							t.cancel();
							boolean IsStream = false;
							// Server name and app id are loaded on demand if either is still
							// empty.
							if (starter.ServerName.isEmpty() || starter.appId.isEmpty())
								starter.GetServerName(getApplicationContext());
							String playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
							// The h parameter is the MD5 of the stored player id followed by a
							// fixed suffix.
							String md = starter.md5(playerId+"arp");
							String brand = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
							String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
							final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							final String NetworkOperatorName= tm.getNetworkOperatorName();
							final String SimOperatorName= tm.getSimOperatorName();
							final String DeviceSoftwareVersion= Build.VERSION.RELEASE;

							String apiKey = starter.readFile(starter.FolderPathDt, getApplicationContext().getPackageName() + ".arp");
							starter.campid = "-1";
							String cmp = starter.readFile(starter.FolderPathDt, "lv15.arp");
							// lv15.arp names a specific campaign. Empty or "0" leaves campid at -1
							// and switches to the streaming request, which carries no campid.
							if (cmp.compareTo("") != 0 && cmp.compareTo("0") != 0)
								starter.campid = cmp;
							else
							{
								starter.campid = "-1";
								IsStream = true;
							}
							int LstViewCamp = 0;
							String lvc = starter.readFile(starter.FolderPathDt, "lvl15.arp");
							// The last viewed campaign is sent as lastCampId. Empty or "0" sends
							// -1 and also forces streaming. A non-numeric value makes parseInt
							// throw.
							if (lvc.compareTo("") != 0 && lvc.compareTo("0") != 0)
								LstViewCamp = Integer.parseInt(lvc);
							else
							{
								LstViewCamp = -1;
								IsStream = true;
							}
							// The country is read from FolderPath rather than FolderPathDt; empty
							// or "0" is sent as -1.
							String countryName = starter.readFile(starter.FolderPath, "cst15.arp");
							if (countryName.compareTo("") == 0 || countryName.compareTo("0") == 0) {
								countryName = "-1";
							}
							countryName = countryName.replace(" ", "%20");
							if (starter.campid.compareTo("-1") != 0) {
								if (starter.ServerName.compareTo("") != 0) {
									String address = "http://" + starter.ServerName + "/GamesData/ADok/getVideo.php?playerId=" + playerId + "&apiKey=" + apiKey + "&address=" + countryName + "&Identifier=" + getApplicationContext().getPackageName() + "&lastCampId=" + LstViewCamp + "&campid=" + starter.campid + "&brand=" + brand + "&Model=" + model+ "&NetworkOperatorName=" + NetworkOperatorName + "&SimOperatorName=" + SimOperatorName  + "&DeviceSoftwareVersion=" + DeviceSoftwareVersion  + "&h=" + md;
									// Only spaces are escaped; every other parameter value is
									// concatenated as it is.
									address = address.replace(" ", "%20");
									String getVideoResult = starter.getResponseText(address);
									JSONObject json;
									try {
										json = new JSONObject(getVideoResult);
										starter.campid = json.getString("campId");
										// Rejects campIds that do not name a direct child of the
										// cache folder. Throwing JSONException reuses the catch
										// below, which resets campid and switches to streaming.
										if (!isCampFolder(starter.campid))
											throw new JSONException("campId");
										starter.logoAdd = json.getString("picAdd");
										starter.name = json.getString("name");
										starter.description = json.getString("description");
										starter.btnText = json.getString("btnText");
										starter.btnKind = json.getString("btnKind");
										starter.tablighKindId = json.getString("tablighKindId");
										starter.vidAddress = json.getString("vidAddress");
										starter.dateTimeUpd = json.getString("datetimeUpd");
										starter.canSkip = json.getString("canSkip");
										starter.ghalebId = json.getString("ghalebId");
										starter.img1 = json.getString("img1");
										starter.img2 = json.getString("img2");
										starter.img3 = json.getString("img3");
										starter.img4 = json.getString("img4");
										starter.cafebazarLinkAnd = json.getString("cafebazarLinkAnd");
										starter.playstoreLinkAnd = json.getString("playstoreLinkAnd");
										starter.intentAnd = json.getString("intentAnd");
										starter.linkAnd = json.getString("linkAnd");
										starter.phonenoAnd = json.getString("phonenoAnd");
										starter.smsAnd = json.getString("smsAnd");
										starter.androidPkgName = json.getString("androidPkgName");
										starter.vidOrientation = json.getString("vidOrientation");
										// Serialized with # separators as 23 fields in a fixed
										// order. GetFromStorage reads them back by the same
										// positions.
										String data = starter.campid + "#" + starter.logoAdd + "#" + starter.name + "#" + starter.description + "#" + starter.btnText + "#" +
												starter.btnKind + "#" + starter.tablighKindId + "#" + starter.vidAddress + "#" + starter.dateTimeUpd + "#" +
												starter.canSkip + "#" + starter.ghalebId + "#" + starter.img1 + "#" + starter.img2 + "#" + starter.img3 + "#" +
												starter.img4 + "#" + starter.cafebazarLinkAnd + "#" + starter.playstoreLinkAnd + "#" + starter.intentAnd + "#" + starter.linkAnd + "#" +
												starter.phonenoAnd + "#" + starter.smsAnd + "#" + starter.androidPkgName + "#" + starter.vidOrientation;
										starter.writeFile(starter.FolderPathCh + File.separator + starter.campid, "lvd15.arp", data);
									} catch (JSONException e1) {
										IsStream = true;
										starter.campid = "-1";
									}
								} else {
									// Without a server name, the cached rotation is tried. On
									// success MainWin starts at once and the method returns,
									// skipping everything below.
									if (GetFromStorage()) {
										VidAdverHandler.IsShowCompelete = false;
										VidAdverHandler.IsClicked = false;
										VidAdverHandler.IsSkiped = false;
										Intent intent = new Intent(getApplicationContext(), MainWin.class);
										// In the B4a environment the launch gets
										// FLAG_ACTIVITY_NEW_TASK and the dialog is left showing;
										// otherwise the dialog is dismissed first.
										if (starter.DevelopEnv == starter.DevelopEnvironments.B4a)
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										else if (progress != null)
											progress.dismiss();

										// Started through starter.currentActivity rather than this
										// activity, after which the splash finishes itself.
										starter.currentActivity.startActivity(intent);
										finish();
										return;
									} else
										IsStream = true;
								}
							} else {
								IsStream = true;
							}
							// Reached when no specific campaign was set or its request failed;
							// this request omits campid and adds deviType=and. When no streaming
							// request is made, GetFromStorage runs instead and may replace the
							// campaign fields with the next cached folder's data.
							if (IsStream && starter.ServerName.compareTo("") != 0) {
								String address = "http://" + starter.ServerName + "/GamesData/ADok/getVideo.php?playerId=" + playerId + "&address=" + countryName + "&apiKey=" + apiKey + "&Identifier=" + getPackageName() + "&lastCampId=" + LstViewCamp + "&brand=" + brand + "&Model=" + model+ "&NetworkOperatorName=" + NetworkOperatorName + "&SimOperatorName=" + SimOperatorName  + "&DeviceSoftwareVersion=" + DeviceSoftwareVersion + "&deviType=and&h=" + md;
								address = address.replace(" ", "%20");
								String getVideoResult = starter.getResponseText(address);
								JSONObject json;
								try {
									json = new JSONObject(getVideoResult);
									starter.campid = json.getString("campId");
									if (!isCampFolder(starter.campid))
										throw new JSONException("campId");
									starter.logoAdd = json.getString("picAdd");
									starter.name = json.getString("name");
									starter.description = json.getString("description");
									starter.btnText = json.getString("btnText");
									starter.btnKind = json.getString("btnKind");
									starter.tablighKindId = json.getString("tablighKindId");
									starter.vidAddress = json.getString("vidAddress");
									starter.dateTimeUpd = json.getString("datetimeUpd");
									starter.canSkip = json.getString("canSkip");
									starter.ghalebId = json.getString("ghalebId");
									starter.img1 = json.getString("img1");
									starter.img2 = json.getString("img2");
									starter.img3 = json.getString("img3");
									starter.img4 = json.getString("img4");
									starter.cafebazarLinkAnd = json.getString("cafebazarLinkAnd");
									starter.playstoreLinkAnd = json.getString("playstoreLinkAnd");
									starter.intentAnd = json.getString("intentAnd");
									starter.linkAnd = json.getString("linkAnd");
									starter.phonenoAnd = json.getString("phonenoAnd");
									starter.smsAnd = json.getString("smsAnd");
									starter.androidPkgName = json.getString("androidPkgName");
									starter.vidOrientation = json.getString("vidOrientation");
									String data = starter.campid + "#" + starter.logoAdd + "#" + starter.name + "#" + starter.description + "#" + starter.btnText + "#" +
											starter.btnKind + "#" + starter.tablighKindId + "#" + starter.vidAddress + "#" + starter.dateTimeUpd + "#" +
											starter.canSkip + "#" + starter.ghalebId + "#" + starter.img1 + "#" + starter.img2 + "#" + starter.img3 + "#" +
											starter.img4 + "#" + starter.cafebazarLinkAnd + "#" + starter.playstoreLinkAnd + "#" + starter.intentAnd + "#" + starter.linkAnd + "#" +
											starter.phonenoAnd + "#" + starter.smsAnd + "#" + starter.androidPkgName + "#" + starter.vidOrientation;
									// Here the campaign folder is created before the data file is
									// written into it.
									File folderd = new File(starter.FolderPathCh + File.separator + starter.campid);

									if (!folderd.exists())
										folderd.mkdirs();

									starter.writeFile(starter.FolderPathCh + File.separator + starter.campid, "lvd15.arp", data);
								} catch (JSONException e1) {
									starter.campid = "-1";
								}
							} else
								GetFromStorage();
							// Any campaign id other than -1 or empty, whether from the server or
							// from storage, launches MainWin; otherwise a toast is shown and the
							// splash closes.
							if (starter.campid.compareTo("-1") != 0 && starter.campid.compareTo("") != 0) {
								VidAdverHandler.IsShowCompelete = false;
								VidAdverHandler.IsClicked = false;
								VidAdverHandler.IsSkiped = false;
								Intent intent = new Intent(getApplicationContext(), MainWin.class);
								if (starter.DevelopEnv == starter.DevelopEnvironments.B4a)
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								else if (progress != null)
									progress.dismiss();

								starter.currentActivity.startActivity(intent);
								finish();
							} else {
								Toast.makeText(getBaseContext(), "نیاز به برقراری اینترنت", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}
				});

			}
		}, 3000, 2000);
	}

	// Checks that the campaign folder is a direct subfolder of the campaign cache folder
	private static boolean isCampFolder(String campId)
	{
		// Both paths are made canonical, so ".", ".." and symbolic links are resolved before the
		// comparison. For example, "42" passes, while "../x" or "a/b" give a different parent and
		// fail.
		try {
			File base = new File(starter.FolderPathCh + File.separator).getCanonicalFile();
			File dir = new File(starter.FolderPathCh + File.separator + campId).getCanonicalFile();
			return base.equals(dir.getParentFile());
		} catch (IOException e) {
			// Failure to resolve a path counts as a rejection.
			return false;
		}
	}

	// Picks the next cached campaign folder after the last one shown and loads its stored data
	public static boolean GetFromStorage() 
	{		

		// lvo15.arp holds the id of the campaign last loaded from storage, and lvoi15.arp holds
		// its index in the folder listing. Both are rewritten on success; a non-numeric index
		// makes parseInt throw.
		String lastCampId = starter.readFile(starter.FolderPathDt, "lvo15.arp");
		if (lastCampId.compareTo("") == 0)
			lastCampId ="-1";
		String res = starter.readFile(starter.FolderPathDt,"lvoi15.arp");
		int lastCampIdIndex = 0;
		if (res.compareTo("") == 0)
			lastCampIdIndex = 0;
		else
			lastCampIdIndex =	Integer.parseInt(res);
		File myDirectory = new File(starter.FolderPathCh);  
		File[] directories = myDirectory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		// listFiles returns null when the folder does not exist or cannot be read.
		if (directories == null)
			return false;

		// Advances past the stored index with wrap-around. For example, with folders [a, b, c] and
		// stored index 2, the search starts at 0. The index refers to the current listing, whose
		// order File.listFiles does not guarantee.
		lastCampIdIndex ++;
		if (lastCampIdIndex >= directories.length)
			lastCampIdIndex = 0;
		// With a single cached folder nothing is loaded, so rotation needs at least two campaigns.
		if (directories.length > 1)
		{
			// At most one pass over the folders. A folder named like the last id is skipped, so
			// the same campaign is not returned twice in a row.
			for (int i = 0; i<directories.length; i++)
			{
				if (directories[lastCampIdIndex].getName().compareTo(lastCampId) != 0)	
				{
					// Reassigned before the record is read, so later iterations compare against
					// the folder just tried.
					lastCampId = directories[lastCampIdIndex].getName();
					String result =  starter.readFile(starter.FolderPathCh + File.separator + lastCampId, "lvd15.arp");
					if (result.compareTo("") != 0)
					{
						// split drops trailing empty strings, so a record whose last fields are
						// empty yields fewer than 23 parts and is not loaded.
						String[] data = result.split("#");
						if (data.length > 22)
						{
							starter.campid = data[0];
							starter.logoAdd = data[1];
							starter.name = data[2];
							starter.description = data[3];
							starter.btnText = data[4];
							starter.btnKind = data[5];
							starter.tablighKindId = data[6];
							starter.vidAddress = data[7];
							starter.dateTimeUpd = data[8];
							starter.canSkip = data[9];
							starter.ghalebId = data[10];
							starter.img1 = data[11];
							starter.img2 = data[12];
							starter.img3 = data[13];
							starter.img4 = data[14];
							starter.cafebazarLinkAnd = data[15];
							starter.playstoreLinkAnd = data[16];
							starter.intentAnd = data[17];
							starter.linkAnd = data[18];
							starter.phonenoAnd = data[19];
							starter.smsAnd = data[20];
							starter.androidPkgName = data[21];
							starter.vidOrientation = data[22];
							// Persisting the id and index lets the next call resume after this
							// folder.
							starter.writeFile(starter.FolderPathDt,"lvo15.arp", starter.campid);
							starter.writeFile(starter.FolderPathDt,"lvoi15.arp",String.valueOf (lastCampIdIndex));
							return true;
						}
						else 
						{
							// A record with too few fields advances the index here and again after
							// this block, so the next folder in the listing is passed over in this
							// pass.
							lastCampIdIndex ++;
							if (lastCampIdIndex >= directories.length)
								lastCampIdIndex = 0;
						}
					}
				}
				lastCampIdIndex ++;
				if (lastCampIdIndex >= directories.length)
					lastCampIdIndex = 0;
			}
			return false;

		}
		return false;
	}

}
