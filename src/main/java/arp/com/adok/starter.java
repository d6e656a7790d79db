/*
 * Serves as the Application subclass and the static entry point of an in-app game-services SDK.
 * start checks the api key against an MD5 of the package name, builds a folder tree under external
 * storage or the app's files directory, schedules periodic background work and launches the first
 * server requests. Almost all state is held in static fields, so currentActivity must be set by
 * start before most methods are called. Remote features follow a begin-then-poll pattern: a
 * starter method sets its feature's flags and runs a SendDataPost task, and a matching Result
 * method turns the shared flags and result strings into a string code, an enum value and an
 * optional listener callback. Values persist through readFile/writeFile, which AES-encrypt whole
 * files with SecretKey, and through SetData/GetData, which encrypt both key and value in the
 * current activity's private preferences.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.scottyab.aescrypt.AESCrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every piece of SDK state in static fields and every public operation in static methods.
 * The Application instance itself only adds onCreate, which records process ids and creates the
 * folders so the path fields are set before start runs.
 */
public class starter extends Application {
	public static final String TAG = "adokPlugLog";
	/**
	 * Process and thread ids of the running process, recorded in onCreate and again in start.
	 */
	static int PID;
	static int TID;
	/**
	 * Activity passed to start, used as the context for permission checks, preferences, intents
	 * and tasks. Methods that use it throw NullPointerException if they are called before start
	 * has assigned it.
	 */
	static Activity currentActivity;
	/**
	 * When true, most log calls in this class are emitted. It is set through DebugMode and
	 * defaults to off.
	 */
	static boolean IsDebug=false;
	public static String adokVersion="1.5.4";
	static String cpAvatarType="";
	static String ServerName="";
	static String ServerIP="";
	static String playerId="";
	static String codeMoaref="";
	static String playerName="";
	static String playerUserName="";
	static String playerEmail="";
	static String playerPhoneNo="";
	static String Identifier="";
	static String oriantation="";
	static String apiKey="";
	static String vidAddress="";
	static String vidOrientation="";
	static String campid="";
	static String logoAdd="";
	static String name="";
	static String cafebazarLinkAnd="";
	static String playstoreLinkAnd="";
	static String intentAnd="";
	static String linkAnd="";
	static String phonenoAnd="";
	static String smsAnd="";
	static String androidPkgName="";
	static String description="";
	static String btnText="";
	static String btnKind="";
	static String tablighKindId="";
	static String canSkip="";
	static String ghalebId="";
	static String img1="";
	static String img2="";
	static String img3="";
	static String img4="";
	static boolean canSkipAdvs=false;
	static String dateTimeUpd="";
	/**
	 * Root "ADoK" folder. FolderPathCh, FolderPathDt, FolderPathMe and FolderPathLog below are its
	 * ch, dt, dt/<package> and log/<package> subfolders. CreateFolders and Crash(Exception,
	 * Context) reassign all of them, so they move to another root whenever the storage permission
	 * state changes between calls.
	 */
	static String FolderPath="";
	static String FolderPathCh="";
	static String FolderPathDt="";
	static String FolderPathMe="";
	static String FolderPathLog="";
	static boolean CanSkipReg=false;
	/**
	 * Set by writeIdFile when a stored player id exists but ac15.arp or md15.arp is empty or "-1".
	 */
	static boolean JustCodeTaied=false;
	/**
	 * Key for every AESCrypt call in this class. Changing it makes every existing file read back
	 * as "" through readFile and makes GetData miss existing preference entries, because the
	 * encrypted preference keys change as well.
	 */
	static String SecretKey="YOUR_SECRET_KEY";
	static String appId="";
	/**
	 * Time of the last start call, in whole seconds since the epoch.
	 */
	static long startTime=0;
	static String ShareCode="";
	/**
	 * Set true only in start, when the key check passes, and never set back to false in this
	 * class. While it is false, every Result method returns "-1" and reports NotInitialized.
	 */
	static boolean CanUse=false;
	/**
	 * Reference time in seconds for the 60-second resend window used by ResendCodeTaied and
	 * getDelayNeeded; it is -1 until assigned.
	 */
	public static long startTimeCodeTaied=-1;
	public static String MyTag="";
	public static int runId=-1;
	/**
	 * With B4a, FLAG_ACTIVITY_NEW_TASK is added when the crop activity is launched. The
	 * five-argument start always sets Unity here.
	 */
	public static DevelopEnvironments DevelopEnv= DevelopEnvironments.AndroidStudio;
	public enum DevelopEnvironments{
		AndroidStudio,
		B4a,
		Unity,
		Eclipse};
		public enum SyncType{Local,Sync};
		/**
		 * Value returned by GetLeaderPageCount; this class only reads it.
		 */
		public static int LeaderPageCount=0;
		/**
		 * Seconds elapsed since startTimeCodeTaied, recomputed by ResendCodeTaied and
		 * getDelayNeeded.
		 */
		public static int delayNeeded;
		/**
		 * Expected verification code, reloaded from act15.arp by each call to
		 * RegisterCheckCodeTaied or LoginCheckCodeTaied.
		 */
		public static String CodeTaied;
		/**
		 * IsSyncedBeg marks a SyncNow run as started, IsSyncedWeb marks it as finished, and
		 * IsSynced marks it as successful. SyncResult checks IsSyncedWeb first and IsSynced
		 * second.
		 */
		public static boolean IsSynced=false;
		public static boolean IsSyncedWeb=false;
		public static boolean IsSyncedBeg=false;
		static SyncResults syncResult=SyncResults.none;
		private static OnSyncChangeListener OnSyncChangeListener=null;
		public static boolean IsLeaderCatchedDataRecieved=false;
		public static boolean IsLeaderCatched=false;
		public static String LeaderData="none";
		static LeaderResults leaderResults=LeaderResults.none;
		private static OnLeaderChangeListener onLeaderChange;
		public static boolean IsMyLeaderCatchedDataRecieved=false;
		public static boolean IsMyLeaderCatched=false;
		public static String MyLeaderData="none";
		static LeaderResults MyleaderResults=LeaderResults.none;
		private static OnMyLeaderChangeListener onMyLeaderChange;
		/**
		 * The running leaderboard task and its start time in milliseconds. LeaderResult cancels
		 * the task once more than five whole seconds have passed; the pair below does the same for
		 * MyLeaderResult.
		 */
		static SendDataPost asyncGetLeaderBoard=null;
		static long GetLeaderBoardStartTime=0;
		static SendDataPost asyncGetMyLeaderBoard=null;
		static long GetMyLeaderBoardStartTime=0;
		public static boolean IsGetLastData=false;
		public static boolean IsGetLastDataBeg=false;
		/**
		 * Read by GetLastDataResult. "1" means success and "-1" means failure; any other value
		 * ends the poll with "-1" and no callback.
		 */
		public static String GetLastData="-1";
		static SyncResults SyncGetResult=SyncResults.none;
		private static OnSyncGetListener onSyncGetChange;
		public static boolean IsGetCodeTaied=false;
		public static boolean IsGetCodeTaiedBeg=false;
		/**
		 * Code string that RegisterCheckCodeTaiedResult maps: "1", "-2", "-3" or "-4".
		 */
		public static String CodeTaieResult="-1";
		static CodeTaiedResults codeTaiedResult=CodeTaiedResults.none;
		private static OnCodeTaiedListener onCodeTaiedChange;
		public static boolean IsCheckCodeTaiedLogin=false;
		public static boolean IsCheckCodeTaiedBegLogin=false;
		public static String CheckCodeTaiedResultLogin="-1";
		public static boolean IsGetCodeTaiedResend=false;
		public static boolean IsGetCodeTaiedResendBeg=false;
		public static String CodeTaiedResendResult="-1";
		/**
		 * Must be true for ResendCodeTaied to send anything. Otherwise the resend result becomes
		 * "-3".
		 */
		public static boolean CanSendCodeTaied=false;
		static CodeTaiedResults codeTaiedResendResult=CodeTaiedResults.none;
		private static OnCodeTaiedResendListener onCodeTaiedResendChange;
		/**
		 * Holds "2" while a GetDate request runs and the server's date string afterwards. It is
		 * "-1" before any request.
		 */
		public static String curDate="-1";
		public static boolean IsGetDateBeg=false;
		public static boolean IsGetDate=false;
		static GetDateResults GetDateResult=GetDateResults.none;
		private static OnGetDateListener onGetDateChange;
		public static String curTime="-1";
		public static boolean IsGetTimeBeg=false;
		public static boolean IsGetTime=false;
		static GetTimeResults GetTimeResult=GetTimeResults.none;
		private static OnGetTimeListener onGetTimeChange;
		/**
		 * Returned unchanged by CheckMultiUserData; "-1" until assigned.
		 */
		public static String ConcurentUser="-1";
		public static boolean IsChangePass=false;
		public static boolean IsChangePassBeg=false;
		public static String ChangePassResult="-1";
		static ChangePassResults changePassResult=ChangePassResults.none;
		private static OnChangePassListener onChangePassChange;
		public static boolean IsGetLeagueData=false;
		public static boolean IsGetLeagueDataBeg=false;
		public static String GetLeagueDataResult="-1";
		static GetLeagueResults GetLeagueResult=GetLeagueResults.none;
		private static OnGetLeagueListener onGetLeagueChange;
		public static boolean IsGetJoinLeagueData=false;
		public static boolean IsGetJoinLeagueDataBeg=false;
		public static String GetJoinLeagueDataResult="-1";
		static GetJoinLeagueResults getJoinLeagueResult=GetJoinLeagueResults.none;
		private static OnGetJoinLeagueListener onGetJoinLeagueChange;
		public static boolean IsGetLeagueSavedData=false;
		public static boolean IsGetLeagueSavedDataBeg=false;
		public static String LeagueSavedDataResult="-1";
		static GetLeagueSavedDataResults GetLeagueSavedDataResult=GetLeagueSavedDataResults.none;
		private static OnGetLeagueSavedDataListener onGetLeagueSavedDataChange;
		public static boolean IsSyncedLeague=false;
		public static boolean IsSyncedWebLeague=false;
		public static boolean IsSyncedLeagueBeg=false;
		/**
		 * Code read by SyncLeagueResult when a league sync did not succeed. Callbacks are tied to
		 * "-1", "0" and "-2".
		 */
		public static String SyncWebResult="";
		static SyncLeagueResults SyncLeagueResult=SyncLeagueResults.none;
		private static OnSyncLeagueListener onSyncLeagueChange;
		public static boolean IsLeaderLeagueCatchedDataRecieved=false;
		public static boolean IsLeaderLeagueCatched=false;
		public static boolean IsLeaderLeagueCatchedBeg=false;
		/**
		 * Set to "2" by GetLeaderLeagueBoard while its request runs; "none" before any request.
		 */
		public static String LeagueLeaderJsonText="none";
		static LeaderResults LeaderLeagueResult=LeaderResults.none;
		private static OnLeaderLeagueListener onLeaderLeagueChange;
		public static boolean IsRewardCatchedDataRecieved=false;
		public static boolean IsRewardCatched=false;
		public static String RewardJsonText="none";
		static RewardResults RewardResult=RewardResults.none;
		private static OnRewardListener onRewardChange;
		public static boolean IsSetRewardCatchedDataRecieved=false;
		/**
		 * Set to "2" by SetReward. SetRewardResult maps "-1", "0", "1", "-2" and "2" to listener
		 * results.
		 */
		public static String SetRewardRes="-1";
		static SetRewardResults SetRewardResult=SetRewardResults.none;
		private static OnSetRewardListener onSetRewardChange;

		/**
		 * Values reported by SetRewardResult: "-1" maps to NotInitialized, "1" to success, "0" to
		 * Fail, "-2" to GetBefore and "2" to Loading.
		 */
		public enum SetRewardResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			GetBefore
		}
		public interface OnSetRewardListener{
			void OnSetRewardChange(SetRewardResults result);
		}

		/**
		 * Values reported by RewardResult, which uses only NotInitialized, success, Fail and
		 * Loading.
		 */
		public enum RewardResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading
		}
		public interface OnRewardListener{
			void OnRewardChange(RewardResults result);
		}

		/**
		 * Shared by the three leaderboard flows: global, the player's own, and league.
		 */
		public enum LeaderResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading
		}
		public interface OnLeaderChangeListener{
			void OnLeaderChange(LeaderResults result);
		}

		public interface OnLeaderLeagueListener{
			void OnLeaderLeagueChange(LeaderResults result);
		}

		public interface OnMyLeaderChangeListener{
			void OnMyLeaderChange(LeaderResults result);
		}

		/**
		 * Values reported by SyncLeagueResult; LeagueExpired corresponds to a SyncWebResult of
		 * "-2".
		 */
		public enum SyncLeagueResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			LeagueExpired	
		}
		public interface OnSyncLeagueListener{
			void OnSyncLeagueChange(SyncLeagueResults result);
		}

		/**
		 * Values reported by GetLeagueSavedDataResult. noLeagueFound is the value used when the
		 * response contains "appNotFound".
		 */
		public enum GetLeagueSavedDataResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			noLeagueFound,
			NoData
		}
		public interface OnGetLeagueSavedDataListener{
			void OnGetLeagueSavedDataChange(GetLeagueSavedDataResults result);
		}

		/**
		 * Values reported by the join-league result methods, chosen by substrings of a response
		 * that contains "fail" ("Expired", "Already", "Found") or by "ok".
		 */
		public enum GetJoinLeagueResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			noLeagueFound,
			AlreadyJoined,
			LeagueExpired
		}
		public interface OnGetJoinLeagueListener{
			void OnGetJoinLeagueChange(GetJoinLeagueResults result);
		}

		/**
		 * Values reported by the league-list result methods, chosen by substrings of
		 * GetLeagueDataResult.
		 */
		public enum GetLeagueResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			noLeagueFound,
			noAppFound,
			FailedToLoad
		}
		public interface OnGetLeagueListener{
			void OnGetLeagueChange(GetLeagueResults result);
		}

		/**
		 * Values reported by ChangePasswordResult for result codes "1", "-1" and "-4", plus
		 * Loading while the request runs.
		 */
		public enum ChangePassResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			NotEqual,
			passIncorrect
		}
		public interface OnChangePassListener{
			void OnChangePassChange(ChangePassResults result);
		}

		public enum GetTimeResults{
			none,
			Error,
			success,
			NotInitialized,
			Loading
		}
		public interface OnGetTimeListener{
			void OnGetTimeChange(GetTimeResults result);
		}

		public enum GetDateResults{
			none,
			Error,
			success,
			NotInitialized,
			Loading
		}
		public interface OnGetDateListener{
			void OnGetDateChange(GetDateResults result);
		}

		public interface OnCodeTaiedResendListener{
			void OnCodeTaiedResendChange(CodeTaiedResults result);
		}

		/**
		 * Shared by the register, login and resend code flows. MustWait is reported only by
		 * ResendCodeTaiedResult for "-4".
		 */
		public enum CodeTaiedResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			Incorrect,
			MustWait
		}
		public interface OnCodeTaiedListener{
			void OnCodeTaiedChange(CodeTaiedResults result);
		}

		public interface OnSyncGetListener{
			void OnSyncGetChange(SyncResults result);
		}

		/**
		 * Values reported by SyncResult and GetLastDataResult. NotRegistered is used when SyncNow
		 * finds no stored player id.
		 */
		public enum SyncResults{
			NotInitialized,
			success,
			Fail,
			none,
			Loading,
			NotRegistered}
	public interface OnSyncChangeListener{
		void OnSyncChange(SyncResults result);
	}

	@Override
	public void onCreate(){
		super.onCreate();
		PID = android.os.Process.myPid();
		TID = android.os.Process.myTid();
		CreateFolders(getBaseContext());
	}

	/**
	 * Switches verbose logging for the whole SDK; the call itself is always logged.
	 */
	public static void DebugMode(boolean isOn){
		Log.i(TAG, "DebugMode: "+isOn);
		IsDebug=isOn;
	}

	/**
	 * Initialises the SDK and returns "1", or "-1" after showing a toast when the key is rejected.
	 * The key must contain "•ap" followed by the lowercase hex MD5 of the lowercased package name;
	 * the comparison lowercases that suffix first. For example, a key "abc•ap" + md5("com.x.game")
	 * is accepted only when the app's package is com.x.game. Storage permission requests are not
	 * awaited, so on a first run the folders usually land in the internal files directory.
	 */
	public static String start(final String key, String Oriant,boolean canSkipAdv,final Activity curActivity,String myTag,DevelopEnvironments devEnv){
		// Forces the process default locale to US, so SimpleDateFormat calls without an explicit
		// locale, such as those in the schedulers, format with ASCII digits.
		Locale.setDefault(Locale.US);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The device id computed here is not stored; the call only evaluates it.
		GetDeviceId(curActivity.getApplicationContext());
		// Splits on the "•ap" separator; a key without it yields one element and leaves CanUse
		// false.
		String[] data=key.split("•ap");
		MyTag=myTag;
		DevelopEnv=devEnv;
		if(data.length>1){
			if(data[1].toLowerCase().compareTo(md5(curActivity.getPackageName().toLowerCase()))==0){
				CanUse=true;
			}
		}
		// CanUse is never reset, so once any call has passed the check, later calls continue even
		// with another key.
		if(!CanUse){
			Toast.makeText(curActivity, "apikey صحیح نمی باشد", Toast.LENGTH_LONG).show();
			return "-1";
		}
		currentActivity=curActivity;
		
		// Requests are fire-and-forget: start keeps going while the permission dialogs are
		// pending.
		if(!isWriteStoragePermissionGranted()){
			RequestWriteStoragePermission();
		}
		
		if(!isReadStoragePermissionGranted()){
			RequestReadStoragePermission();
		}

		// Whole seconds since the epoch; the milliseconds are truncated by the integer division.
		startTime=Calendar.getInstance().getTimeInMillis()/1000;
		Identifier=curActivity.getPackageName();
		oriantation=Oriant;
		currentActivity=curActivity;
		CanSkipReg=false;
		canSkipAdvs=canSkipAdv;
		apiKey=key;
		PID = android.os.Process.myPid();
		TID = android.os.Process.myTid();
		// Recomputes the folder paths now that permissions may have changed since onCreate, and
		// deletes the per-session marker files.
		CreateFolders(curActivity.getApplicationContext());

		// A "1" in mcl15.arp is a one-shot request to wipe the synced data. The flag is rewritten
		// to "0" first, which readFile later returns as "", so the wipe runs only once.
		if("1".equals(readFile(FolderPathMe, "mcl15.arp"))){
			writeFile(FolderPathMe, "mcl15.arp", "0");
			ClearData();
		}

		// An empty tag is stored as "def", so mtg15.arp always holds a non-empty value.
		if(MyTag.compareTo("")==0){
			MyTag="def";
		}
		writeFile(FolderPathMe, "mtg15.arp", MyTag);
		Intent service = new Intent(curActivity.getApplicationContext(),RunDuration.class);
		currentActivity.startService(service);
		// Replaces the process-wide uncaught exception handler, so every later crash, including
		// one from Crash(), goes through MyExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(curActivity.getApplicationContext(),curActivity.getPackageName()));
		GetServerName(currentActivity.getApplicationContext());
		writeIdFile();

		// The country lookup runs only when cst15.arp is missing, unreadable or contains "none".
		String val=readFile(FolderPath, "cst15.arp");
		if(val.compareTo("")==0 || val.contains("none")){
			getCountry gcnt = new getCountry(currentActivity.getApplicationContext());
			gcnt.execute();
		}
		CreateSchedules(currentActivity.getApplicationContext());

		// Pending data is sent only for a real stored player id, that is, not "", "-1" or "none".
		String pid=readFile(FolderPathDt, "pid15.arp");
		if(IsDebug)Log.i(TAG, "start pid: "+pid);
		if(pid.compareTo("")!=0 && pid.compareTo("-1")!=0 && pid.compareTo("none")!=0){
			SendDataToServer SendToServer=new SendDataToServer(currentActivity.getApplicationContext());
			SendToServer.execute();
		}

		// GetAvatarImage also starts an upload when a local avatar exists but is not marked as
		// uploaded. A server download starts only when no local avatar file exists.
		String AvatarVal=GetAvatarImage();
		if(AvatarVal=="-1"){
			getAvatarFromServer gavtr = new getAvatarFromServer(currentActivity.getApplicationContext());
			gavtr.execute();
		}

		// Resets the security-question index to "-1", so the next getSecurityQuestion call
		// computes -1 + 1 = 0 and returns the first question.
		SetData("sqqi", "-1",SyncType.Local);
		SetData("ccpn", "0",SyncType.Local);
		SetData("ccp", "0",SyncType.Local);

		// Normalises the stored id through parseInt, for example "0042" becomes "42". A missing
		// file reads as "", and "" or any non-number throws, which sets "-1" and registers a new
		// user through AddUser.php.
		playerId=readFile(FolderPathDt, "pid15.arp");
		try{
			int m=Integer.parseInt(playerId);
			playerId=String.valueOf(m);		
		}
		catch(Exception ex){
			playerId="-1";
			SendDataPost AddUser=new SendDataPost(currentActivity.getApplicationContext(),"AddUser.php");
			AddUser.execute();
		}

		return "1";
	}

	/**
	 * Same sequence as the six-argument start, except that DevelopEnv is always
	 * DevelopEnvironments.Unity and the mcl15.arp one-shot data wipe is skipped.
	 */
	public static String start(String key, String Oriant,boolean canSkipAdv,Activity curActivity,String myTag){
		Locale.setDefault(Locale.US);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		GetDeviceId(curActivity.getApplicationContext());
		String[] data=key.split("•ap");
		MyTag=myTag;
		DevelopEnv=DevelopEnvironments.Unity;
		if(data.length>1){
			if(data[1].toLowerCase().compareTo(md5(curActivity.getPackageName().toLowerCase()))==0){
				CanUse=true;
			}
		}
		if(!CanUse){
			Toast.makeText(curActivity, "apikey صحیح نمی باشد", Toast.LENGTH_LONG).show();
			return "-1";
		}
		currentActivity=curActivity;
		if(!isWriteStoragePermissionGranted()){
			RequestWriteStoragePermission();
		}
		if(!isReadStoragePermissionGranted()){
			RequestReadStoragePermission();
		}

		startTime=Calendar.getInstance().getTimeInMillis()/1000;
		Identifier=curActivity.getPackageName();
		oriantation=Oriant;
		currentActivity=curActivity;
		CanSkipReg=false;
		canSkipAdvs=canSkipAdv;
		apiKey=key;
		PID = android.os.Process.myPid();
		TID = android.os.Process.myTid();
		CreateFolders(curActivity.getApplicationContext());
		
		if(MyTag.compareTo("")==0){
			MyTag="def";
		}
		writeFile(FolderPathMe, "mtg15.arp", MyTag);
		Intent service = new Intent(curActivity.getApplicationContext(),RunDuration.class);
		currentActivity.startService(service);
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(curActivity.getApplicationContext(),curActivity.getPackageName()));
		GetServerName(currentActivity.getApplicationContext());
		writeIdFile();
		
		String val=readFile(FolderPath, "cst15.arp");
		if(val.compareTo("")==0 || val.contains("none")){
			getCountry gcnt = new getCountry(currentActivity.getApplicationContext());
			gcnt.execute();
		}
		CreateSchedules(currentActivity.getApplicationContext());

		String pid=readFile(FolderPathDt, "pid15.arp");	
		if(IsDebug)Log.i(TAG, "start pid: "+pid);
		if(pid.compareTo("")!=0 && pid.compareTo("-1")!=0 && pid.compareTo("none")!=0){
			SendDataToServer SendToServer=new SendDataToServer(currentActivity.getApplicationContext());
			SendToServer.execute();
		}

		String AvatarVal=GetAvatarImage();
		if(AvatarVal=="-1"){
			getAvatarFromServer gavtr = new getAvatarFromServer(currentActivity.getApplicationContext());
			gavtr.execute();
		}

		SetData("sqqi", "-1",SyncType.Local);
		SetData("ccpn", "0",SyncType.Local);
		SetData("ccp", "0",SyncType.Local);

		playerId=readFile(FolderPathDt, "pid15.arp");
		try{
			int m=Integer.parseInt(playerId);
			playerId=String.valueOf(m);		
		}
		catch(Exception ex){
			playerId="-1";
			SendDataPost AddUser=new SendDataPost(currentActivity.getApplicationContext(),"AddUser.php");
			AddUser.execute();
		}
		
		return "1";
	}

	/**
	 * Below Android M permissions are granted at install time, so it returns true. Otherwise it
	 * checks READ_EXTERNAL_STORAGE on currentActivity, which must already be set.
	 */
	public static boolean isReadStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			if (currentActivity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Uses request code 1; the host activity receives the answer in onRequestPermissionsResult.
	 */
	public static void RequestReadStoragePermission(){
		currentActivity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
	}

	/**
	 * Same check as the read variant, for WRITE_EXTERNAL_STORAGE.
	 */
	public static boolean isWriteStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			if (currentActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Uses request code 2, which CaptureImage also uses for the camera request.
	 */
	public static void RequestWriteStoragePermission(){
		currentActivity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	}

	public static boolean isCameraPermissionGranted() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			if(currentActivity.checkSelfPermission(android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Uses request code 3, which RequestLocationPermission also uses.
	 */
	public static void RequestCameraPermission(){
		currentActivity.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 3);
	}
	
	/**
	 * Returns true when either fine or coarse location is granted, or below Android M. The
	 * permission state is logged even when IsDebug is off.
	 */
	public static boolean isLocationPermissionGranted() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i(TAG,"isLocationPermissionGranted: 0 "+currentActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)+" "+currentActivity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION));
			if(currentActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED || currentActivity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Asks for fine location first. Coarse location is asked for only when fine is already granted
	 * and coarse is not, so at most one dialog is shown per call.
	 */
	public static void RequestLocationPermission(){
		if(currentActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
			currentActivity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 3);
		}else if(currentActivity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
			currentActivity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
		}
	}

	public static boolean isPhoneStatePermissionGranted() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			if(currentActivity.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Uses request code 5.
	 */
	public static void RequestPhoneStatePermission(){
		currentActivity.requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 5);
	}
	
	/**
	 * Opens the crop activity in capture mode. On Android M and later without the camera
	 * permission, it only requests the permission and returns, so the caller must call it again
	 * after the permission is granted. Only the pre-M branch puts the "typ" extra; both branches
	 * set cpAvatarType to "capture".
	 */
	public static void CaptureImage(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (currentActivity.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				currentActivity.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 2);
			} else {
				Intent intent = new Intent(currentActivity.getApplicationContext(), cropmain.class);
				if (DevelopEnv == DevelopEnvironments.B4a) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				cpAvatarType = "capture";
				currentActivity.startActivity(intent);
			}
		}
		else{
			Intent intent = new Intent(currentActivity.getApplicationContext(), cropmain.class);
			if (DevelopEnv == DevelopEnvironments.B4a) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			cpAvatarType = "capture";
			intent.putExtra("typ","capture");
			currentActivity.startActivity(intent);
		}
	}
	
	/**
	 * Opens the crop activity in choose mode, setting both the "typ" extra and cpAvatarType to
	 * "choose".
	 */
	public static void ChooseImage(){
		Intent intent = new Intent(currentActivity.getApplicationContext(), cropmain.class);
		if(DevelopEnv==DevelopEnvironments.B4a){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		cpAvatarType="choose";
		intent.putExtra("typ","choose");
		currentActivity.startActivity(intent);
	}
	
	/**
	 * Returns the local avatar path dt/avtr, or "-1" when there is none. While the "ais" flag is
	 * not "1", every call with an existing file starts another upload task. When the file is
	 * missing, "ais" is set to "-1" so that a later avatar is uploaded.
	 */
	public static String GetAvatarImage(){
		String res;
		File fl=new File(FolderPathDt+ "/avtr");
		if(fl.exists()){
			res=FolderPathDt+"/avtr";
			String RegState=readFile(FolderPathDt, "ais");
			if(!"1".equals(RegState)){
				SendDataPost SendAvatar=new SendDataPost(currentActivity.getApplicationContext(),"UploadAvatar.php",FolderPathDt+"/avtr");
				SendAvatar.execute();
			}
		}
		else{
			writeFile(FolderPathDt, "ais", "-1");
			res="-1";
		}
		return res;
	}
	
	public static void ShowAdv(){
		VidAdverHandler.ShowAdv();
	}

	public static String AdvsResult(){
		return VidAdverHandler.AdvsResult();
	}

	/**
	 * Only one sync listener is kept; a new call replaces the previous one, and null removes it.
	 */
	public static void setOnSyncChangeListener(OnSyncChangeListener listener){
		OnSyncChangeListener=listener;
	}

	/**
	 * Starts a data sync for a registered player and ignores the call while a sync is already in
	 * progress. dtN1515.arp lists the synced names, each with a trailing "h" that is cut off here.
	 * For example, ":scoreh:levelh" splits into "", "scoreh" and "levelh"; the names score and
	 * level are looked up with GetData and sent as "score_dot_120_htg_level_dot_3_htg_". An empty
	 * payload marks the sync as finished and successful at once.
	 */
	public static void SyncNow() {
		String plid=GetPLayerId();
		if(plid.compareTo("none")!=0 && plid.compareTo("")!=0){
			if(IsSyncedBeg==false){
				IsSyncedBeg=true;
				IsSyncedWeb=false;
				IsSynced=false;
				syncResult=SyncResults.none;
				String DataToSend="";
				boolean SendData=false;
				String Dts=readFile(FolderPathMe,"dtN1515.arp");
				String[] DataFields= Dts.split(":");
				for(int i=0;i<DataFields.length ;i++){
					if(DataFields[i].trim()!="" && DataFields[i].trim().length()>0){
						// Drops the last character of the trimmed entry, which is the "h" that
						// SetData appends.
						DataFields[i]=DataFields[i].trim().substring(0, DataFields[i].trim().length()-1);
						String Data= GetData(DataFields[i].trim());
						if(Data.trim()!="none" && Data.trim()!=""){
							DataToSend+=DataFields[i].trim()+"_dot_"+Data.trim()+"_htg_";
						}
					}
				}
				if(DataToSend.compareTo("")!=0){
					SendData=true;
				}
				if(SendData){
					SendDataPost SyncDatas=new SendDataPost(currentActivity.getApplicationContext(),"SyncWebData.php",DataToSend);
					SyncDatas.execute();
				}
				else{
					IsSynced=true;
					IsSyncedWeb=true;
				}
			}
		}
		else{
			// Without a player id, no request is sent. SyncResult then reports "3" and
			// NotRegistered on its next poll.
			IsSyncedBeg=true;
			IsSynced=true;
			IsSyncedWeb=true;
			syncResult=SyncResults.NotRegistered;
		}
	}

	/**
	 * Poll for SyncNow. It returns "-1" when not initialised, "2" while running (including before
	 * any SyncNow call), "1" on success, "3" when not registered and "0" on failure. Finishing
	 * clears IsSyncedBeg so that a new SyncNow can start, and the listener is notified on every
	 * poll.
	 */
	public static String SyncResult(){
		String res="";
		if(!CanUse){
			if(OnSyncChangeListener!= null){
				syncResult=SyncResults.NotInitialized;
				OnSyncChangeListener.OnSyncChange(syncResult);
			}
			res="-1";
		}
		else{
			if(IsSyncedWeb){
				if(IsSynced){
					res="1";
					if(syncResult!=SyncResults.NotRegistered) {
						syncResult = SyncResults.success;
					}else{
						res="3";
					}
					if(OnSyncChangeListener!= null){
						OnSyncChangeListener.OnSyncChange(syncResult);
					}
				}
				else{
					res="0";
					if(OnSyncChangeListener!= null){
						syncResult=SyncResults.Fail;
						OnSyncChangeListener.OnSyncChange(syncResult);
					}
				}
				IsSyncedBeg=false;
			}
			else{
				res="2";
				if(OnSyncChangeListener!= null){
					syncResult=SyncResults.Loading;
					OnSyncChangeListener.OnSyncChange(syncResult);
				}
			}
		}
		return res;
	}

	/**
	 * Returns one of five fixed questions, rotating through indexes 0 to 4 stored under "sqqi".
	 * For example, a stored "4" gives 5, which wraps to 0, and a missing value ("none") stores and
	 * uses 0. A stored value that is not a number makes parseInt throw NumberFormatException.
	 */
	public static String getSecurityQuestion(){
		int random=0;
		String Q="";
		String lstr=GetData("sqqi");
		if(lstr=="none"){
			SetData("sqqi", "0",SyncType.Local);
		}
		else{
			random=Integer.parseInt(lstr)+1;
			if(random>4){
				random=0;
			}
			SetData("sqqi", String.valueOf(random),SyncType.Local);
		}
		switch (random){
			case 0:Q="نام گل مورد علاقه شما چیست";
				break;
			case 1:Q="نام مدرسه ابتدایی شما چیست";
				break;
			case 2:Q="بهترین دوست زمانی کودکی شما کیست";
				break;
			case 3:Q="قهرمان ورزشی شما کیست";
				break;
			case 4:Q="نام مستعار دوران کودکی شما چه بود";
				break;
		}
		return Q;
	}
	
	/**
	 * Starts a fixed activity class inside the given package in a new task. Starting it throws
	 * ActivityNotFoundException when that package has no such activity.
	 */
	public static void OpenActivity(String pkgNameAndroid){
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkgNameAndroid, "com.nortavan.adokba.adokshownotification"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		currentActivity.startActivity(intent);
	}

	/**
	 * Rebuilds the folders, stores the api key in <package>.arp and loads the player's id, name,
	 * email and phone, with "" turned into "-1". MustAdd is true when no id is stored.
	 * JustCodeTaied is set when an id exists but ac15.arp or md15.arp is empty or "-1". ServerName
	 * is set to a fixed host name every time.
	 */
	public static void writeIdFile(){
		CreateFolders(currentActivity.getApplicationContext());
		
		boolean MustAdd=false;
		ServerName="www.game-data.example";
		writeFile(FolderPathDt, Identifier + ".arp", apiKey);

		playerId=readFile(FolderPathDt, "pid15.arp");
		if(playerId.compareTo("")==0 || playerId.compareTo("-1")==0){
			playerId="-1";
			MustAdd=true;
		}

		playerName=readFile(FolderPathDt, "nm15.arp");
		if(playerName.compareTo("")==0 || playerName.compareTo("-1")==0){
			playerName="-1";
		}

		playerEmail=readFile(FolderPathDt, "em15.arp");
		if(playerEmail.compareTo("")==0 || playerEmail.compareTo("-1")==0){
			playerEmail="-1";
		}

		playerPhoneNo=readFile(FolderPathDt, "ph15.arp");
		if(playerPhoneNo.compareTo("")==0 || playerPhoneNo.compareTo("-1")==0){
			playerPhoneNo="-1";
		}

		String val1=readFile(FolderPathDt, "ac15.arp");		
		if((val1.compareTo("")==0 || val1.compareTo("-1")==0) && MustAdd==false){
			JustCodeTaied=true;
		}

		String val2=readFile(FolderPathDt, "md15.arp");		
		if((val2.compareTo("")==0 || val2.compareTo("-1")==0) && MustAdd==false){
			JustCodeTaied=true;
		}
	}

	public static void GetClassName(){
		currentActivity.startActivity(new Intent(currentActivity,adokshownotification.class));
	}

	/**
	 * Sends a synchronous POST with no body and returns the response lines joined without
	 * newlines. A non-200 status returns "", while an IOException returns the string "null".
	 * Network access on the calling thread is allowed through StrictMode, so a main-thread caller
	 * can block for up to 60 s to connect plus 60 s per read.
	 */
	public static String getResponseText(String stringUrl) {
		String response = "null";
		try {
			// Only spaces are encoded; other characters are passed to URL as they are.
			String newstringUrl=stringUrl.replace(" ","%20");
			if(Build.VERSION.SDK_INT>8){
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			StringBuilder reponseSB = new StringBuilder();
			String line;

			URL url = new URL(newstringUrl);
			HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();

			httpconn.setReadTimeout(60000);
			httpconn.setConnectTimeout(60000);
			httpconn.setChunkedStreamingMode(0);
			httpconn.setRequestMethod("POST");
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setRequestProperty("Connection", "Keep-Alive");
			httpconn.setRequestProperty("Cache-Control", "no-cache");
			httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if(IsDebug)Log.i(TAG, "getResponseText: "+httpconn.getResponseCode());
			if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
				BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()), 8192);  									

				while ((line = input.readLine()) != null){

					reponseSB.append(line);
				}
				input.close(); 
			}

			response = reponseSB.toString(); 

		} catch (IOException e) {

			if(IsDebug)Log.i(TAG, "getResponseText exc: "+e.getMessage());
			response="null";
		}
		return response;
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters. Each
	 * byte is masked to 0–255 and left-padded, so 0x0A becomes "0a". It returns "" when MD5 is
	 * unavailable.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Only after a valid start, schedules notificationReciever every 15 minutes, first 3 minutes
	 * from now, on elapsed-realtime wakeups. The install stamp in ins15.arp, in "yyyyMMdd#HHmm"
	 * form, is written once and reused, so every call produces the same request code and replaces
	 * the earlier alarm.
	 */
	public static void scheduleAlarmNoti(Context context)
	{
		if(CanUse) {
			String value = readFile(FolderPathDt+ File.separator +context.getPackageName(), "ins15.arp");
			if (value.compareTo("") == 0) {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				String date = df.format(c.getTime());

				SimpleDateFormat df1 = new SimpleDateFormat("HHmm");
				String time = df1.format(c.getTime());

				value = date + "#" + time;
				writeFile(FolderPathDt+ File.separator +context.getPackageName(), "ins15.arp", value);
			}

			// The request code comes from removing "#", dropping the four year digits and
			// appending "2". This leaves eight digits (month, day, hour, minute) plus one, at most
			// 123123592, which fits in an int.
			Double RecCode = Double.valueOf((value + "2").replace("#", "").substring(4));

			Intent intent = new Intent(context, notificationReciever.class);

			PendingIntent pIntent = PendingIntent.getBroadcast(context,
					RecCode.intValue(),
					intent,
					0);

			// Schedule notification
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 180000,
					15 * 60 * 1000,
					pIntent);

		}
	}

	/**
	 * Only after a valid start, sets up periodic background work. On Android M and later it uses
	 * persisted JobScheduler jobs every 15 minutes: id 1 runs NotiTimerJS on API 23–24 only, id 2
	 * runs CrashReportJS and id 3 runs SyncWebJS. Below M it uses repeating AlarmManager services
	 * instead. Rescheduling the same job id replaces the earlier job.
	 */
	public static void scheduleAlarmAll(Context context)
	{
		if(CanUse) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
					JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
					JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), NotiTimerJS.class.getName()));
					builder.setPersisted(true);
					builder.setPeriodic(15 * 60 * 1000);
					jobScheduler.schedule(builder.build());
				}

				JobScheduler jobSchedulerc = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				JobInfo.Builder builderc = new JobInfo.Builder(2, new ComponentName(context.getPackageName(), CrashReportJS.class.getName()));
				builderc.setPersisted(true);
				builderc.setPeriodic(15 * 60 * 1000);
			    jobSchedulerc.schedule(builderc.build());

                JobScheduler jobSchedulerm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo.Builder builderm = new JobInfo.Builder(3, new ComponentName(context.getPackageName(), SyncWebJS.class.getName()));
                builderm.setPersisted(true);
                builderm.setPeriodic(15 * 60 * 1000);
                jobSchedulerm.schedule(builderm.build());
            }
			else {
				// Pre-M path: reuses or creates the install stamp, which makes the request codes
				// below the same on every call.
				String value = readFile(FolderPathDt+ File.separator +context.getPackageName(), "ins15.arp");
				if (value.compareTo("") == 0) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
					String date = df.format(c.getTime());

					SimpleDateFormat df1 = new SimpleDateFormat("HHmm");
					String time = df1.format(c.getTime());

					value = date + "#" + time;
					writeFile(FolderPathDt+ File.separator +context.getPackageName(), "ins15.arp", value);
				}

				value = value.replace("#", "");
				value = value.substring(4);
				// Appending "19" and then "20" to the eight-digit month-day-hour-minute value
				// gives ten digits, at most 1231235920. This stays below the int limit of
				// 2147483647, so intValue keeps the exact value.
				Double RecCode = Double.valueOf(value + "19");

				Intent intent = new Intent(context, NotiTimer.class);

				PendingIntent pIntent = PendingIntent.getService(context,
						RecCode.intValue(),
						intent,
						0);

				// Schedule notification
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 180000,
						15 * 60 * 1000,
						pIntent);

				RecCode = Double.valueOf(value + "20");

				Intent intentc = new Intent(context, CrashReport.class);

				PendingIntent pIntentc = PendingIntent.getService(context,
						RecCode.intValue(),
						intentc,
						0);

				// Schedule crash report
				AlarmManager alarmc = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The crash-report service repeats every 30 minutes, while the notification
				// service repeats every 15.
				alarmc.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 180000,
						30 * 60 * 1000,
						pIntentc);
			}
		}
	}

	/**
	 * Returns true only when both storage permissions are granted, or below Android M. When one is
	 * missing, it first runs writeIdFile, which rebuilds the folders on the internal root.
	 */
	public static boolean CheckFileAccessPermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (currentActivity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				writeIdFile();
				return false;
			} else {
				if (currentActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					writeIdFile();
					return false;
				} else {
					return true;
				}
			}
		}
		else{
			return true;
		}
	}
	
	/**
	 * Variant without side effects, used by the folder builders to choose between external storage
	 * and the files directory.
	 */
	public static boolean CheckFileAccessPermission(Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			} else {
				if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					return false;
				} else {
					return true;
				}
			}
		}
		else{
			return true;
		}
	}
	
	/**
	 * Issues up to two separate requests, both with code 1, without waiting between them.
	 */
	public static void ShowFileAccessPermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (currentActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				currentActivity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
			if (currentActivity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				currentActivity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			}
		}
	}
	
	/**
	 * Always throws NullPointerException, which reaches the default handler that start installs.
	 */
	public static void Crash(){
		throw new NullPointerException();
	}

	/**
	 * Counts a network that is still connecting as available. It returns false when there is no
	 * active network.
	 */
	public static boolean isInternetAvailable(Context context){
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}

	/**
	 * Returns the cached bitmap from FolderPath/FileName, or null. When the file is missing, or
	 * cannot be opened and the device is online, it starts DownloadImageTask and still returns
	 * null at once, so callers must call it again later to get the image.
	 */
	public static Bitmap DownloadImage(Context appContext,String ImageUrl,String FolderPath,String FileName) {
		Bitmap bitmp = null;
		File fl=new File(FolderPath, FileName);
		if(fl.exists()){
			try {
				FileInputStream fls= new FileInputStream(fl);
				bitmp = BitmapFactory.decodeStream(fls);
			} catch (FileNotFoundException e) {
				if(isInternetAvailable(appContext)){
					new DownloadImageTask(bitmp,FolderPath,FileName,appContext).execute(ImageUrl);
				}
			}
		}
		else{
			if(isInternetAvailable(appContext)) {
				new DownloadImageTask(bitmp,FolderPath,FileName,appContext).execute(ImageUrl);
			}
		}
		return bitmp;
	}

	/**
	 * Any package the PackageManager can resolve counts as installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Lists the subfolders of ADoK/dt, each named after a package because CreateFolders creates
	 * dt/<package>. It returns the names whose packages are installed and tries to delete the
	 * others. For example, folders a, b and c with b not installed give pkgs [a, null, c] and
	 * count 2, and the second loop compacts this to [a, c].
	 */
	public static String[] GetInstalledApps(Context context){
		String RootPath;
		if(CheckFileAccessPermission(context)) {
			RootPath = Environment.getExternalStorageDirectory().getPath();
		}
		else {
			RootPath = context.getFilesDir().getPath();
		}

		String FolderPathDt = RootPath + File.separator + "ADoK" + File.separator + "dt";
		File myDirectory= new File(FolderPathDt);
		//return all directories
		File[] directories = myDirectory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});

		int count=0;
		String[] pkgs; pkgs=new String[directories.length];
		for (int i=0; i<directories.length; i++) {
			String pkgName=directories[i].getName();
			if(isAppInstalled(context,pkgName)) {
				pkgs[i]=pkgName;
				count++;
			}
			else{
				directories[i].delete();
			}
		}

		String[] res;
		res=new String[count];
		int j=0;
		for (int i=0; i<pkgs.length; i++) {
			if(pkgs[i]!=null) {
				res[j] = pkgs[i];
				j++;
			}
		}
		return res;
	}

	/**
	 * Returns the importance of the process whose name equals packageName, or -1 when none matches
	 * or when any exception occurs.
	 */
	public static int isAppRunning(final Context appContext, final String packageName) {
		int i=-1;
		try {
			final ActivityManager activityManager  = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			if (procInfos != null)
			{
				for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
					if (processInfo.processName.equals(packageName)) {
						i=processInfo.importance;
						return i;
					}
				}
			}
		} catch (Exception e) {}
		return i;
	}

	/**
	 * Returns true when the top activity of the most recent task belongs to a package other than
	 * appContext's own, and false when the task list is empty.
	 */
	public static boolean isAppInBgorFg(final Context appContext,final String packageName) {
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(appContext.getPackageName())) {
				return true;
			}
		}
		return false;
	}

 	/**
 	 * Creates the folder chain if needed and returns the decrypted file content. It returns ""
 	 * when the file is missing, unreadable or fails to decrypt, and also when the decrypted value
 	 * is "0", so writing "0" acts as clearing a value. Lines are joined with '\n' and trimmed
 	 * before decrypting.
 	 */
 	public static String readFile(String FolderPath, String FileName) {
 		CheckDirectoryExist(FolderPath);
		File fl=new File(FolderPath, FileName);
		if(!fl.exists()) {
			return "";
		}
		try {
			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(fl));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();
			}
			catch (IOException e) {
				if(IsDebug)Log.i(TAG, "readFile IOException: "+e.getMessage());
				return "";
			}

			String value= text.toString().trim();
			String val=AESCrypt.decrypt(SecretKey,value);
			if(val.compareTo("0")!=0) {
				return val;
			}
			else{
				return "";
			}
		} catch (GeneralSecurityException e) {
			if(IsDebug)Log.i(TAG, "readFile GeneralSecurityException: "+e.getMessage());
			return "";
		}
		catch (Exception e) {
			if(IsDebug)Log.i(TAG, "readFile Exception: "+e.getMessage());
			return "";
		}
	}

 	/**
 	 * Creates the folder chain and overwrites the whole file with the AES ciphertext of Content.
 	 * Errors are only logged and printed, so callers cannot tell that a write failed.
 	 */
 	public static void writeFile(String FolderPath,  String FileName, String Content) {
		try {
			CheckDirectoryExist(FolderPath);
			File file = new File(FolderPath, FileName);
			FileOutputStream stream = new FileOutputStream(file);
			String encryptedMsg = AESCrypt.encrypt(SecretKey, Content);
			stream.write(encryptedMsg.getBytes());
			stream.close();
		}
		catch (IOException e) {
			if(IsDebug)Log.i(TAG, "writeFile IOException: "+e.getMessage());
			e.printStackTrace();
		}
		catch (GeneralSecurityException e) {
		if(IsDebug)Log.i(TAG, "writeFile GeneralSecurityException: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Creates each missing prefix of a "/"-separated path, one level at a time. For "/storage/x"
	 * the parts are "", "storage" and "x"; the empty first part adds only "/", then "/storage" and
	 * "/storage/x" are created in turn when absent.
	 */
	public static void CheckDirectoryExist(String FolderPath){
		String[] s=FolderPath.split("/");
		String p="";
		for(int i=0;i<s.length;i++) {
			if(s[i].compareTo("")!= 0) {
				p+=s[i];
				File fl=new File(p);
				if(!fl.exists()){
					fl.mkdir();
				}
			}
			p+="/";
		}
	}

	/**
	 * Writes plain text and, unlike writeFile, creates no folders, so the folder must already
	 * exist.
	 */
	public static void writeFileNoCode(String FolderPath,  String FileName, String Content) {
		try {
			File file = new File(FolderPath, FileName);
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(Content.getBytes());
			stream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Plain-text counterpart of readFile. It trims the content, maps "0" to "", and returns "" for
	 * a missing file or a read error.
	 */
	public static String readFileNoCode(String FolderPath, String FileName) {
		File fl=new File(FolderPath, FileName);
		if(!fl.exists()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		String res = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(fl));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
			String value= text.toString().trim();
			res=value;
			if(res.compareTo("0")!=0) {
				return res;
			}
			else{
				return "";
			}
		}
		catch (IOException e) {
			return res;
		}
		catch (Exception e) {
			return res;
		}
	}

	/**
	 * Chooses external storage when both storage permissions are granted and the app's files
	 * directory otherwise. It then creates ADoK, ch, dt, dt/<package> and log/<package>, and
	 * deletes a fixed set of marker files, so those files last only until the next call. Any
	 * exception is swallowed, which can leave the path fields partly updated.
	 */
	public static void CreateFolders(Context AppContext){
		try {
			String RootPath;
			if(CheckFileAccessPermission(AppContext)) {
				RootPath = Environment.getExternalStorageDirectory().getPath();
			}
			else {
				RootPath = AppContext.getFilesDir().getPath();
			}
			
			FolderPath=RootPath+ File.separator +"ADoK";
			File folderd = new File(FolderPath);
			if(!folderd.exists()){
				folderd.mkdirs();
			}

			FolderPathCh=RootPath+ File.separator +"ADoK"+ File.separator +"ch";
			File folderCh = new File(FolderPathCh);
			if(!folderCh.exists()){
				folderCh.mkdirs();
			}

			FolderPathDt=RootPath+ File.separator +"ADoK"+ File.separator +"dt";
			File folder = new File(FolderPathDt);
			if(!folder.exists()){
				folder.mkdirs();
			}

			FolderPathMe=RootPath+ File.separator +"ADoK"+ File.separator +"dt"+ File.separator +AppContext.getPackageName();
			File folderMe = new File(FolderPathMe);
			if(!folderMe.exists()){
				folderMe.mkdirs();
			}

			FolderPathLog=RootPath+ File.separator +"ADoK"+ File.separator +"log"+ File.separator +AppContext.getPackageName();
			File folderLog = new File(FolderPathLog);
			if(!folderLog.exists()){
				folderLog.mkdirs();
			}

			File flDln=new File(FolderPathDt, "dln.arp");
			if(flDln.exists()){
				flDln.delete();
			}

			File flDln1=new File(FolderPathMe, "tm.arp");
			if(flDln1.exists()){
				flDln1.delete();
			}

			File flDln2=new File(FolderPathMe, "stv15.arp");
			if(flDln2.exists()){
				flDln2.delete();
			}

			File flDln3=new File(FolderPathMe, "cmpv15.arp");
			if(flDln3.exists()){
				flDln3.delete();
			}

			File flDln4=new File(FolderPathMe, "pkgins15.arp");
			if(flDln4.exists()){
				flDln4.delete();
			}

			File flDln5=new File(FolderPathMe, "clk15.arp");
			if(flDln5.exists()){
				flDln5.delete();
			}

			File flDln6=new File(FolderPathMe, "nct.arp");
			if(flDln6.exists()){
				flDln6.delete();
			}

			File flDln7=new File(FolderPathMe, "bnct.arp");
			if(flDln7.exists()){
				flDln7.delete();
			}

			File flDln8=new File(FolderPathMe, "dncty.arp");
			if(flDln8.exists()){
				flDln8.delete();
			}

			File flDln9=new File(FolderPathMe, "dnctn.arp");
			if(flDln9.exists()){
				flDln9.delete();
			}
		}
		catch (Exception ee){

		}
	}

	/**
	 * Appends the elements of data's "v" array to the stored array and writes it back. For
	 * example, stored {"v":[A]} plus data {"v":[B,C]} becomes {"v":[A,B,C]}. Blank data or data
	 * without "v" changes nothing, and malformed JSON or a non-object element aborts before
	 * anything is written.
	 */
	public static void addJsonArrayToJsonArray(String FolderName, String FileName,String data) {
 		try {
			if(data.trim().compareTo("")!=0){
				JSONObject njsondt = new JSONObject(data);
				if(njsondt.has("v")) {
					JSONArray jes = readJson(FolderName, FileName);
					JSONArray jesdt=njsondt.getJSONArray("v");
					for(int i=0;i<jesdt.length();i++){
						jes.put(jesdt.getJSONObject(i));
					}
					writeJson(FolderName,FileName,jes);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the {"v":[...]} wrapper that writeJson produces and returns its array. It returns an
	 * empty array when the file is missing, holds "none", is malformed or has no "v".
	 */
	public static JSONArray readJson(String FolderName, String FileName){
		JSONObject njson;
		JSONArray jes;
		String value = readFile(FolderName, FileName);
		if (!value.equals("") && !value.equals("none")) {
			try {
				njson= new JSONObject(value);
			}
			catch (JSONException e) {
				njson = new JSONObject();
			}
		}
		else{
			njson = new JSONObject();
		}

		if(njson.has("v")) {
			try {
				jes = njson.getJSONArray("v");
			} catch (JSONException e) {
				jes = new JSONArray();
				e.printStackTrace();
			}
		}
		else{
			jes = new JSONArray();
		}

		return jes;
	}
		
	/**
	 * Wraps the array as {"v":[...]} and stores it encrypted. A true result only means that the
	 * wrapper was built, because writeFile does not report its own failures.
	 */
	public static boolean writeJson(String FolderName, String FileName, JSONArray jes){
		boolean res=false;
		try {
			JSONObject jres = new JSONObject();
			jres.put("v", jes);
			writeFile(FolderName,FileName,jres.toString());
			res=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
		
	/**
	 * Removes the whole ADoK tree with a shell "rm -rf" and waits for it to finish, including
	 * every package subfolder under dt and log. Only FolderPath is reassigned; the other path
	 * fields keep their previous values.
	 */
	public static void DeleteFolders(Context AppContext){
		try {
			String RootPath;
			if(CheckFileAccessPermission(AppContext)) {
				RootPath = Environment.getExternalStorageDirectory().getPath();
			}
			else {
				RootPath = AppContext.getFilesDir().getPath();
			}
			
			FolderPath=RootPath+ File.separator +"ADoK";
			File file = new File(FolderPath);
			if (file.exists()) {
				String deleteCmd = "rm -rf " + file.getAbsolutePath();
				Runtime runtime = Runtime.getRuntime();
				Process pk=runtime.exec(deleteCmd);
				pk.waitFor();
			}

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void LogOut(){
		register.LogOut();
	}
	
	public static String LogOutResult(){
		return register.LogOutResult();
	}
	
	/**
	 * Stores Value encrypted under a key made by encrypting DataName plus the package name, in the
	 * preferences of currentActivity, which Activity.getPreferences keeps per activity class.
	 * GetData finds the entry by encrypting the name in the same way, so lookups depend on
	 * AESCrypt.encrypt giving the same ciphertext for the same input. With SyncType.Sync, the name
	 * is also added once to the list that SyncNow sends.
	 */
	public static void SetData(String DataName, String Value,SyncType snType){
		try {
			SharedPreferences sharedPref = currentActivity.getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			String encryptedMsgFieldName = AESCrypt.encrypt(SecretKey, DataName + currentActivity.getPackageName());
			String encryptedMsgValue= AESCrypt.encrypt(SecretKey, Value);
			if(snType==SyncType.Sync){
				String Dts=readFile(FolderPathMe,"dtN1515.arp");
				if(Dts=="none"){
					Dts="";
				}
				// Appending ":" before the search stops prefix matches. For example, ":scoreh"
				// becomes ":scoreh:", which contains ":scoreh:", so "score" is not added twice,
				// while "sc" looks for ":sch:" and is added.
				if(!(Dts+":").contains(":"+DataName+"h:")){
					Dts+=":"+DataName+"h";
					writeFile(FolderPathMe,"dtN1515.arp",Dts);
				}
			}
			
			editor.putString(encryptedMsgFieldName, encryptedMsgValue);
			editor.apply();
		}
		catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the sync list and clears every entry in the current activity's preferences,
	 * including league values stored by SetDataLeague.
	 */
	public static void ClearData(){
		writeFile(FolderPathMe,"dtN1515.arp","");
		SharedPreferences sharedPref = currentActivity.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Same as SetData, with a boolean in place of SyncType: true adds the name to the sync list.
	 */
	public static void SetDataUnity(String DataName, String Value,boolean isSyncronous){
		try {
			SyncType snType=SyncType.Local;
			if(isSyncronous){
				snType=SyncType.Sync;
			}
			SharedPreferences sharedPref = currentActivity.getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			String encryptedMsgFieldName = AESCrypt.encrypt(SecretKey, DataName + currentActivity.getPackageName());
			String encryptedMsgValue= AESCrypt.encrypt(SecretKey, Value);
			if(snType==SyncType.Sync){
				String Dts=readFile(FolderPathMe,"dtN1515.arp");
				if(Dts=="none"){
					Dts="";
				}
				if(!(Dts+":").contains(":"+DataName+"h:")){
					Dts+=":"+DataName+"h";
					writeFile(FolderPathMe,"dtN1515.arp",Dts);
				}
			}
			editor.putString(encryptedMsgFieldName, encryptedMsgValue);
			editor.apply();
		}
		catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the decrypted value, or "none" when the name was never stored or encryption fails.
	 * It reads the same per-activity preferences as SetData.
	 */
	public static String GetData(String DataName){
		String string = "";
		try {
			SharedPreferences sharedPref = currentActivity.getPreferences(MODE_PRIVATE);
			String Result="none";
			String encryptedMsgFieldName = AESCrypt.encrypt(SecretKey, DataName + currentActivity.getPackageName());
			string = sharedPref.getString(encryptedMsgFieldName, Result);
			if(string!="none") {
				string = AESCrypt.decrypt(SecretKey, string);
			}
		}
		catch (GeneralSecurityException e) {
			e.printStackTrace();
			string="none";
		}
		return string;
	}

	/**
	 * Starts the GetServerName task and returns at once.
	 */
	public static void GetServerName(Context appContext){
			GetServerName sn=new GetServerName(appContext);
			sn.execute();
	}

	/**
	 * Records a crash in log/<package> and restarts the app. It rebuilds the folder paths itself
	 * because it can run before start. It then deletes every file there except Log15.arp and
	 * merges the crash into Log15.arp, keyed by message and stack trace, where "0" to "6" hold id,
	 * SDK version, versionName, versionCode, message, trace and count. A repeat of the same crash
	 * raises its count, for example from "1" to "2", and reuses its id.
	 */
	public static void Crash(Exception ex,Context appContext) {
		if(IsDebug)Log.i(TAG, "Crash: "+ex.getMessage());
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String date = df.format(c.getTime());
		SimpleDateFormat df1 = new SimpleDateFormat("HHmmss", Locale.US);
		String time = df1.format(c.getTime());

		String RootPath;
		if(CheckFileAccessPermission(appContext)) {
			RootPath = Environment.getExternalStorageDirectory().getPath();
		}
		else {
			RootPath = appContext.getFilesDir().getPath();
		}

		FolderPath=RootPath+ File.separator +"ADoK";
		File folderd = new File(FolderPath);
		if(!folderd.exists()){
			folderd.mkdirs();
		}

		FolderPathCh=RootPath+ File.separator +"ADoK"+ File.separator +"ch";
		File folderCh = new File(FolderPathCh);
		if(!folderCh.exists()){
			folderCh.mkdirs();
		}

		FolderPathDt=RootPath+ File.separator +"ADoK"+ File.separator +"dt";
		File folder = new File(FolderPathDt);
		if(!folder.exists()){
			folder.mkdirs();
		}

		FolderPathMe=RootPath+ File.separator +"ADoK"+ File.separator +"dt"+ File.separator +appContext.getPackageName();
		File folderMe = new File(FolderPathMe);
		if(!folderMe.exists()){
			folderMe.mkdirs();
		}

		FolderPathLog=RootPath+ File.separator +"ADoK"+ File.separator +"log"+ File.separator +appContext.getPackageName();
		File folderLog = new File(FolderPathLog);
		if(!folderLog.exists()){
			folderLog.mkdirs();
		}

		// Only Log15.arp survives this loop, so the per-crash timestamp files from earlier calls
		// are removed.
		File[] fls=folderLog.listFiles();
		for (int i=0;i<fls.length;i++){
			if(fls[i].getName().compareTo("Log15.arp")!=0){
				fls[i].delete();
			}
		}

		// The millisecond timestamp becomes the id of a new crash entry and the name of its
		// timestamp file.
		long lid=System.currentTimeMillis();
		String appVersion="0";
		int appVersionCode=0;
		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			appVersion = pInfo.versionName;
			appVersionCode=pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			JSONArray jes=readJson(FolderPathLog, "Log15.arp");
			JSONArray jesres=new JSONArray();
			boolean canAdd=true;
			for(int i=0;i<jes.length();i++) {
				JSONObject jn=jes.getJSONObject(i);
				long lid2=Long.parseLong(jn.get("0").toString().trim());
				String av=jn.get("1").toString().trim();
				String avc=jn.get("2").toString().trim();
				String vid=jn.get("3").toString().trim();
				String mes=jn.get("4").toString().trim();
				String trs=jn.get("5").toString().trim();
				int cnt=Integer.parseInt(jn.get("6").toString().trim());
				// String.valueOf turns a null message into "null", so crashes without a message
				// still compare equal to each other.
				if(mes.compareTo(String.valueOf(ex.getMessage()))==0 && trs.compareTo(sStackTrace.trim())==0){
					canAdd=false;
					cnt++;
					jn.put("6", String.valueOf(cnt));
					lid=lid2;
				}
				jesres.put(jn);
			}
			if(canAdd){
				JSONObject jn=new JSONObject();
				jn.put("0", lid);
				jn.put("1", adokVersion);
				jn.put("2", appVersion);
				jn.put("3", appVersionCode);
				jn.put("4", String.valueOf(ex.getMessage()));
				jn.put("5", sStackTrace);
				jn.put("6", "1");
				jesres.put(jn);
			}

			// The deletion loop above has just removed this file, so the read normally starts from
			// an empty array and the file ends up with one date/time record.
			JSONArray jdt=readJson(FolderPathLog, lid+".arp");
			JSONObject jnd=new JSONObject();
			jnd.put("0", lid);
			jnd.put("1", date);
			jnd.put("2", time);
			jdt.put(jnd);
			writeJson(FolderPathLog, lid+".arp", jdt);

			writeJson(FolderPathLog, "Log15.arp", jesres);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Schedules the app's launch intent, with a "crash" extra and cleared task, to start about
		// 100 ms later through a one-shot RTC alarm.
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		intent.putExtra("crash", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
				0, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
	}

	/**
	 * Merges an exception into log/ad/Log15.arp, keyed by message and stack trace, with "0" to "3"
	 * holding SDK version, message, trace and count. It first deletes every other file in that
	 * folder. With a null exception, only the folder is prepared and cleaned.
	 */
	public static void InitServices(Context context,Exception ex){
		String RootPath;
		if(CheckFileAccessPermission(context)) {
			RootPath = Environment.getExternalStorageDirectory().getPath();
		}
		else {
			RootPath = context.getFilesDir().getPath();
		}

		String FolderPathAdLog=RootPath+ File.separator +"ADoK"+ File.separator +"log"+ File.separator +"ad";
		File folderLog = new File(FolderPathAdLog);
		if(!folderLog.exists()){
			folderLog.mkdirs();
		}

		File[] fls=folderLog.listFiles();
		for (int i=0;i<fls.length;i++){
			if(fls[i].getName().compareTo("Log15.arp")!=0){
				fls[i].delete();
			}
		}

		if(ex!=null){
			try {
				JSONArray jes=readJson(FolderPathAdLog, "Log15.arp");
				JSONArray jesres=new JSONArray();

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				String sStackTrace = sw.toString(); // stack trace as a string

				boolean canAdd=true;
				for(int i=0;i<jes.length();i++) {
					JSONObject jn=jes.getJSONObject(i);
					String av=jn.get("0").toString().trim();
					String mes=jn.get("1").toString().trim();
					String trs=jn.get("2").toString().trim();
					int cnt=Integer.parseInt(jn.get("3").toString().trim());
					if(mes.compareTo(String.valueOf(ex.getMessage()))==0 && trs.compareTo(sStackTrace.trim())==0){
						canAdd=false;
						cnt++;
						jn.put("3", String.valueOf(cnt));
					}
					jesres.put(jn);
				}

				if(canAdd){
					JSONObject jn=new JSONObject();
					jn.put("0", adokVersion);
					jn.put("1", String.valueOf(ex.getMessage()));
					jn.put("2", sStackTrace);
					jn.put("3", "1");
					jesres.put(jn);
				}
				writeJson(FolderPathAdLog, "Log15.arp", jesres);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Currently identical to CreateSchedulesNoStart; both call scheduleAlarmAll.
	 */
	public static void CreateSchedules(Context context)
	{
		scheduleAlarmAll(context);
	}

	public static void CreateSchedulesNoStart(Context context)
	{
		scheduleAlarmAll(context);
	}
	
	/**
	 * Builds a persisted periodic job for the named class. On Android N and later the flex window
	 * equals the interval. intSec * 1000 is computed in int, so values above 2147483 overflow
	 * before being widened to long.
	 */
	public static JobInfo CreateJob(String ClassName,int JobId, Context context, int intSec){

		ComponentName serviceName = new ComponentName(context.getPackageName(), ClassName);
		JobInfo.Builder builder = new JobInfo.Builder(JobId, serviceName);
        builder.setPersisted(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            builder.setPeriodic(intSec * 1000, intSec * 1000);
        }
        else
        {
            builder.setPeriodic(intSec * 1000);
        }

        return builder.build();
	}

	/**
	 * Moves records from a legacy per-event file, chosen by vidType "0" to "3", into the
	 * vidadvi15.arp array. Only colon-separated records with at least five fields are used, with
	 * fields 1 to 3 as the values. The legacy file is deleted once processed, whether or not it
	 * held data, and a JSONException stops the migration.
	 */
	private static void SavePreviousFileToNewV_1_3(String vidType,String date,String time){
		try {
			String tp=vidType;
			String flName="";
			if(tp=="0"){
				flName="stv15.arp";
			}
			else if(tp=="1"){
				flName="cmpv15.arp";
			}
			else if(tp=="2"){
				flName="clk15.arp";
			}
			else if(tp=="3"){
				flName="pkgins15.arp";
			}
			String value=readFile(FolderPathDt,"vidadvi15.arp");
			JSONObject json;
			if (!value.equals("") && !value.equals("none")) {
				try {
					json = new JSONObject(value);
				}
				catch (JSONException e) {
					json = new JSONObject();
				}
			}
			else{
				json = new JSONObject();
			}
			JSONArray jes;
			if(json.has("v")) {
				jes = json.getJSONArray("v");
			}
			else{
				jes = new JSONArray();
			}
			if(tp=="3"){
				File fl=new File(FolderPathDt, flName);
				if(fl.exists()){
					String vv=readFile(FolderPathDt,flName);
					if(vv.compareTo("")!=0 && vv.compareTo("none")!=0){
						String[] rows=vv.split("#");
						for(int i=0;i<rows.length;i++){
							boolean canAdd=true;
							String[] recs=vv.split(":");
							if(recs.length>4){
								for(int l=0;l<jes.length();l++) {
									JSONObject jj=jes.getJSONObject(l);
									if(jj.get("3").toString().trim().compareTo(androidPkgName)==0){
										JSONObject jn=new JSONObject();
										jn.put("0",recs[1]);
										jn.put("1", date);
										jn.put("2", time);
										jn.put("3", recs[2].trim());

										jes.put(i,jn);
										canAdd=false;
									}
								}

								if(canAdd){
									JSONObject jn=new JSONObject();
									jn.put("0", recs[1]);
									jn.put("1", date);
									jn.put("2", time);
									jn.put("3", recs[2].trim());

									jes.put(jn);
								}
							}
						}
						fl.delete();
					}
					else{
						fl.delete();
					}
				}
			}
			else{
				File fl=new File(FolderPathDt, flName);
				if(fl.exists()){
					String vv=readFile(FolderPathDt,flName);
					if(vv.compareTo("")!=0 && vv.compareTo("none")!=0){
						String[] rows=vv.split("#");
						for(int i=0;i<rows.length;i++){
							boolean canAdd=true;
							String[] recs=vv.split(":");
							if(recs.length>4){

								for(int l=0;l<jes.length();l++) {
									JSONObject jj=jes.getJSONObject(l);
									if(jj.get("0").toString().trim().compareTo(recs[1].trim())==0 && jj.get("1").toString().trim().compareTo(recs[2].trim())==0 && jj.get("2").toString().trim().compareTo(recs[3].trim())==0){
										JSONObject jn=new JSONObject();
										jn.put("0", jj.get("0"));
										jn.put("1", jj.get("1"));
										jn.put("2", jj.get("2"));
										if(tp=="0"){
											jn.put("3","1");
											jn.put("4",jj.get("4"));
											jn.put("5", jj.get("5"));
										}
										else if(tp=="1"){
											jn.put("3", "1");
											jn.put("4","1");
											jn.put("5", jj.get("5"));
										}
										else if(tp=="2"){
											jn.put("3", "1");
											jn.put("4", jj.get("4"));
											jn.put("5","1");
										}

										jes.put(i,jn);
										canAdd=false;
									}
								}

								if(canAdd){
									JSONObject jo=new JSONObject();
									jo.put("0", recs[1].trim());
									jo.put("1", recs[2].trim());
									jo.put("2", recs[3].trim());
									if(tp=="0"){
										jo.put("3","1");
										jo.put("4", "0");
										jo.put("5", "0");
									}
									else if(tp=="1"){
										jo.put("3","1");
										jo.put("4","1");
										jo.put("5", "0");
									}
									else if(tp=="2"){
										jo.put("3","1");
										jo.put("4","0");
										jo.put("5","1");
									}

									jes.put(jo);
								}
							}
						}
						fl.delete();
					}
					else{
						fl.delete();
					}
				}
			}
		}
		catch (JSONException ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Logs an ad event for campid and returns whether a record was written. Type "3" adds (campid,
	 * date, time, androidPkgName) to vidadvi15.arp only when that package is not installed and the
	 * same campid and package pair is not already recorded. Other types update or add a record in
	 * vidadv15.arp keyed by campid, date and time. Older records without field "6" get appId
	 * added.
	 */
	public static boolean AddVideoAdvLog(String vidType,String date,String time){
		boolean res=false;
		String tp=vidType;
		if(tp=="3"){
			if(!isAppInstalled(currentActivity.getApplicationContext(),androidPkgName)){
				boolean canAdd=true;
				try {
					JSONArray jes=readJson(FolderPathDt,"vidadvi15.arp");
					if(jes.length()>0) {
						for (int l = 0; l < jes.length(); l++) {
							JSONObject jj = jes.getJSONObject(l);
							String cid=jj.get("0").toString().trim();
							String pkg=jj.get("3").toString().trim();
							if (cid.compareTo(campid) == 0 && pkg.compareTo(androidPkgName) == 0) {
								canAdd=false;
							}
						}
					}
					if(canAdd){
						JSONObject j =new JSONObject();
						j.put("0",campid);
						j.put("1", date);
						j.put("2", time);
						j.put("3", androidPkgName);
						jes.put(j);
						writeJson(FolderPathDt,"vidadvi15.arp",jes);
						res=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			String StartView="0";
			String CompleteView="0";
			String Click="0";
			try {
				// Flags per type: "0" sets start; "1" sets start and complete; "2" sets start and
				// click, and "kep" keeps the stored complete value. For example, an existing
				// record with "4"="1" logged as type "2" ends with "3"="1", "4"="1" and "5"="1". A
				// new record created under type "2" stores "kep" literally in "4".
				if(tp=="0"){
					StartView="1";
				}
				else if(tp=="1"){
					StartView="1";
					CompleteView="1";
					Click="0";
				}
				else if(tp=="2"){
					StartView="1";
					CompleteView="kep";
					Click="1";
				}
				JSONArray jes=readJson(FolderPathDt,"vidadv15.arp");
				boolean canAdd=true;
				if(jes.length()>0) {
					for (int i = 0; i < jes.length(); i++) {
						JSONObject jn = jes.getJSONObject(i);
						String cid=jn.get("0").toString().trim();
						String dt=jn.get("1").toString().trim();
						String tm=jn.get("2").toString().trim();
						if(!jn.has("6")) {
							jn.put("6", appId);
						}
						if(cid.compareTo(campid)==0 && dt.compareTo(date)==0 && tm.compareTo(time)==0){
							canAdd=false;

							jn.put("3",StartView);
							if(CompleteView.compareTo("kep")!=0) {
								jn.put("4", CompleteView);
							}
							jn.put("5",Click);
							jes.put(i,jn);
						}
					}
				}
				if(canAdd){
					JSONObject j =new JSONObject();
					j.put("0",campid);
					j.put("1", date);
					j.put("2", time);
					j.put("3", StartView);
					j.put("4", CompleteView);
					j.put("5", Click);
					j.put("6", appId);

					jes.put(j);
					writeJson(FolderPathDt,"vidadv15.arp",jes);
				}
				writeJson(FolderPathDt,"vidadv15.arp",jes);
				res=true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static void setOnLeaderChangeListener(OnLeaderChangeListener listener){
		onLeaderChange=listener;
	}

	public static void setMyOnLeaderChangeListener(OnMyLeaderChangeListener listener){
		onMyLeaderChange=listener;
	}

	/**
	 * Cancels any running leaderboard request and starts a new one with the sort fields joined as
	 * "a_dot_b_dot_". With an empty DataName no task is started, so the next LeaderResult finds no
	 * task and reports "0".
	 */
	public static void GetLeaderBoard(String PeriodTime,int pageN0,String[] DataName){
		if(asyncGetLeaderBoard !=null){
			asyncGetLeaderBoard.cancel(true);
			asyncGetLeaderBoard =null;
		}
		IsLeaderCatchedDataRecieved=false;
		if(DataName.length>0){
			String SortingFields="";
			for (String arg : DataName) {
				SortingFields+=arg+"_dot_";
			}
			asyncGetLeaderBoard =new SendDataPost(currentActivity.getApplicationContext(),"GetWebDataLeader.php",SortingFields,PeriodTime,String.valueOf(pageN0));
			GetLeaderBoardStartTime=System.currentTimeMillis();
			asyncGetLeaderBoard.execute();
		}
	}

	/**
	 * Poll for GetLeaderBoard. It returns "-1" when not initialised, "1" or "0" once data has
	 * arrived, and "2" while waiting. The timeout uses whole seconds, so at 5999 ms (5 > 5 is
	 * false) it keeps waiting and at 6000 ms (6 > 5) it cancels the task and returns "2" without a
	 * callback. The next poll then finds no task, sets LeaderData to "none" and returns "0".
	 */
	public static String LeaderResult(){
		String res="";
		if(!CanUse){
			if(onLeaderChange !=null){
				leaderResults=LeaderResults.NotInitialized;
				onLeaderChange.OnLeaderChange(leaderResults);
			}
			res="-1";
		}
		else{
			if(IsLeaderCatchedDataRecieved){
				if(IsLeaderCatched){
					res="1";
					if(onLeaderChange !=null){
						leaderResults=LeaderResults.success;
						onLeaderChange.OnLeaderChange(leaderResults);
					}
				}
				else{
					res="0";
					if(onLeaderChange !=null){
						leaderResults=LeaderResults.Fail;
						onLeaderChange.OnLeaderChange(leaderResults);
					}
				}
			}
			else{
				res="2";
				if(asyncGetLeaderBoard !=null){
					long cur=System.currentTimeMillis();
					if((cur- GetLeaderBoardStartTime)/1000>5){
						asyncGetLeaderBoard.cancel(true);
						asyncGetLeaderBoard =null;
					}
					else{
						if(onLeaderChange !=null){
							leaderResults=LeaderResults.Loading;
							onLeaderChange.OnLeaderChange(leaderResults);
						}
					}
				}
				else{
					IsLeaderCatched=false;
					LeaderData="none";
					IsLeaderCatchedDataRecieved=true;
					res="0";
				}
			}
		}
		return res;
	}

	/**
	 * Like GetLeaderBoard, for the player's own ranking and without a page number. It first sets
	 * ServerName to a fixed host, so the emptiness check after it always passes.
	 */
	public static void GetMyLeaderBoard(String PeriodTime,String[] DataName){
		IsMyLeaderCatchedDataRecieved=false;
		if(asyncGetMyLeaderBoard !=null){
			asyncGetMyLeaderBoard.cancel(true);
			asyncGetMyLeaderBoard =null;
		}
		if(DataName.length>0){
			String SortingFields="";
			for (String arg : DataName) {
				SortingFields+=arg+"_dot_";
			}
			ServerName="www.game-data.example";
			if(ServerName.compareTo("")!=0){
				asyncGetMyLeaderBoard =new SendDataPost(currentActivity.getApplicationContext(),"GetWebMyDataLeader.php",SortingFields,PeriodTime);
				GetMyLeaderBoardStartTime=System.currentTimeMillis();
				asyncGetMyLeaderBoard.execute();
			}
		}
	}

	public static int GetLeaderPageCount(){
		return LeaderPageCount;
	}

	/**
	 * Poll for GetMyLeaderBoard, with the same codes and the same five-whole-seconds timeout as
	 * LeaderResult.
	 */
	public static String MyLeaderResult(){
		String res="";
		if(!CanUse){
			if(onMyLeaderChange !=null){
				MyleaderResults=LeaderResults.NotInitialized;
				onMyLeaderChange.OnMyLeaderChange(MyleaderResults);
			}
			res="-1";
		}
		else{
			if(IsMyLeaderCatchedDataRecieved){
				if(IsMyLeaderCatched){
					res="1";
					if(onMyLeaderChange !=null){
						MyleaderResults=LeaderResults.success;
						onMyLeaderChange.OnMyLeaderChange(MyleaderResults);
					}
				}
				else{
					res="0";
					if(onMyLeaderChange !=null){
						MyleaderResults=LeaderResults.Fail;
						onMyLeaderChange.OnMyLeaderChange(MyleaderResults);
					}
				}
			}
			else{
				res="2";
				if(asyncGetMyLeaderBoard !=null){
					long cur=System.currentTimeMillis();
					if((cur- GetMyLeaderBoardStartTime)/1000>5){
						asyncGetMyLeaderBoard.cancel(true);
						asyncGetMyLeaderBoard =null;
					}
					else{
						if(onMyLeaderChange !=null){
							MyleaderResults=LeaderResults.Loading;
							onMyLeaderChange.OnMyLeaderChange(MyleaderResults);
						}
					}
				}
				else{
					IsMyLeaderCatched=false;
					MyLeaderData="none";
					IsMyLeaderCatchedDataRecieved=true;
					res="0";
				}
			}
		}
		return res;
	}

	/**
	 * Returns the raw leaderboard text, "none" before any result, or "-1" when not initialised; it
	 * sends no callback.
	 */
	public static String GetMyLeaderResult(){
		String res="";
		if(!CanUse){
			res="-1";
		}
		else{
			res=MyLeaderData;
		}
		return res;
	}

	public static String GetLeaderResult(){
		String res="";
		if(!CanUse){
			res="-1";
		}
		else{
			res=LeaderData;
		}
		return res;
	}


	public static  void setSyncGetChangeListener(OnSyncGetListener listener){
		onSyncGetChange=listener;
	}

	/**
	 * Reconciles ServerName with lstserv15.arp: a non-empty name is saved when it differs, and an
	 * empty name falls back to the saved one. If both are empty, the request is reported as failed
	 * at once with GetLastData set to "-1".
	 */
	public static void UpdateDataFromServer(){
		String LastServer=readFile(FolderPathDt,"lstserv15.arp");
		if(ServerName.compareTo("")!=0){
			if(ServerName.compareTo(LastServer)!=0) {
				writeFile(FolderPathDt,"lstserv15.arp",ServerName);
			}
		}
		else{
			if(LastServer.compareTo("")!=0){
				ServerName=LastServer;
			}
		}

		if(ServerName.compareTo("")!=0){
			IsGetLastData=false;
			IsGetLastDataBeg=true;
			SendDataPost GetData=new SendDataPost(currentActivity.getApplicationContext(),"GetWebData.php");
			GetData.execute();
		}
		else{
			GetLastData="-1";
			IsGetLastData=true;
			IsGetLastDataBeg=true;
			if(onSyncGetChange!=null) {
				SyncGetResult=SyncResults.Fail;
				onSyncGetChange.OnSyncGetChange(SyncGetResult);
			}
		}
	}

	/**
	 * Poll for UpdateDataFromServer. It returns "none" when idle, "2" while running, "1" on
	 * success and "-2" on failure. A finished request whose value is neither "1" nor "-1" returns
	 * "-1" without a callback. Finishing clears IsGetLastDataBeg.
	 */
	public static String GetLastDataResult(){
		String res="none";
		if(!CanUse){
			if(onSyncGetChange!=null) {
				SyncGetResult=SyncResults.NotInitialized;
				onSyncGetChange.OnSyncGetChange(SyncGetResult);
			}
			res="-1";
		}
		else{
			res="-1";
			if(IsGetLastDataBeg){
				if(IsGetLastData){
					if(GetLastData.compareTo("1")==0){
						res="1";
						if(onSyncGetChange!=null) {
							SyncGetResult=SyncResults.success;
							onSyncGetChange.OnSyncGetChange(SyncGetResult);
						}
					}
					else if(GetLastData.compareTo("-1")==0){
						res="-2";
						if(onSyncGetChange!=null) {
							SyncGetResult=SyncResults.Fail;
							onSyncGetChange.OnSyncGetChange(SyncGetResult);
						}
					}
					IsGetLastDataBeg=false;
				}
				else{
					res="2";
					if(onSyncGetChange!=null) {
						SyncGetResult=SyncResults.Loading;
						onSyncGetChange.OnSyncGetChange(SyncGetResult);
					}
				}
			}
			else{
				res="none";
			}
		}
		return res;
	}

	/**
	 * Returns the MD5 of ANDROID_ID joined with several Build fields, so the value stays the same
	 * for a device and system build and changes when either changes.
	 */
	public static String GetDeviceId(Context context){
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String did=Build.BOARD + Build.BRAND + Build.CPU_ABI
				+ Build.HOST + Build.ID
				+ Build.MODEL + Build.PRODUCT;
		return md5(androidId + did);
	}

	/**
	 * Same computation as GetDeviceId, using currentActivity's content resolver.
	 */
	public static String GetDeviceUniqueId(){
		String androidId = Settings.Secure.getString(currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String did=Build.BOARD + Build.BRAND + Build.CPU_ABI
				+ Build.HOST + Build.ID
				+ Build.MODEL + Build.PRODUCT;
		return md5(androidId + did);
	}

	/**
	 * Returns the stored player id, or "" when it is missing or unreadable.
	 */
	public static String GetPLayerId(){
		return readFile(FolderPathDt, "pid15.arp");
	}
	
	/**
	 * Returns the cached user name from un15.arp. When none is cached, it fetches the name from
	 * the server on the calling thread through getResponseText and caches any answer other than ""
	 * or "-1".
	 */
	public static String GetUserName(){
		playerUserName = readFile(FolderPathDt, "un15.arp");
        if(playerUserName.compareTo("none")==0 || playerUserName.compareTo("")==0){
            playerId=readFile(FolderPathDt, "pid15.arp");
            if(playerId.compareTo("none")!=0){
				ServerName="www.game-data.example";
            	String res=getResponseText(("http://"+ServerName+"/GamesData/ADok/getUserName.php?playerId="+playerId).replace(" ","%20"));
                if(res.compareTo("")!=0 && res.compareTo("-1")!=0){
                    playerUserName=res;
                    writeFile(FolderPathDt, "un15.arp", playerUserName);
                }
            }
        }
    	return  playerUserName;
	}

	/**
	 * Returns the cached referral code from codem15.arp. When none is cached, it reconciles
	 * ServerName with lstserv15.arp in the same way as UpdateDataFromServer, fetches the code on
	 * the calling thread and caches the answer.
	 */
	public static String GetCodeMoaref(){
		codeMoaref = readFile(FolderPathDt, "codem15.arp");
		if(codeMoaref=="none" || codeMoaref==""){
			playerId=readFile(FolderPathDt, "pid15.arp");
			if(playerId!="none"){
				String LastServer=readFile(FolderPathDt,"lstserv15.arp");
				if(ServerName.compareTo("")!=0){
					if(ServerName.compareTo(LastServer)!=0) {
						writeFile(FolderPathDt,"lstserv15.arp",ServerName);
					}
				}
				else{
					if(LastServer.compareTo("")!=0){
						ServerName=LastServer;
					}
				}

				String res=getResponseText(("http://"+ServerName+"/GamesData/ADok/v1.5/getCodeMoaref.php?playerId="+playerId).replace(" ","%20"));
				if(res!="" && res!="-1"){
					codeMoaref=res;
					writeFile(FolderPathDt, "codem15.arp", codeMoaref);
				}
			}
		}
		return  codeMoaref;
	}

	public static String GetNickName(){
		return readFile(FolderPathDt, "nm15.arp");
	}
	
	public static String GetPhoneNo(){
		return readFile(FolderPathDt, "ph15.arp");
	}
	
	/**
	 * Registration, referral, password and login calls from here on forward to register,
	 * CodeMoaref, ForgetPass and login, whose own Result methods report the outcome.
	 */
	public static void RegisterUser(String PhoneNo){
		register.RegisterUser(PhoneNo);
	}
	
	public static void RegisterUserWithUserPass(String UserName,String Pass,String Answer){
		register.RegisterUser(UserName,Pass,Answer);
	}

	public static String RegisterResult(){
		return register.RegisterResult();
	}


	public static void SetCodeMoaref(String code){
		CodeMoaref.SetCodeMoaref(code);
	}

	public static String CodeMoarefResult(){
		return CodeMoaref.CodeMoarefResult();
	}

	public static void GetMoarefiCount(){
		CodeMoaref.GetMoarefiCount();
	}

	public static String GetMoarefiCountResult(){
		return CodeMoaref.GetMoarefiCountResult();
	}

	public static int GetMoreafiCountVal(){
		return CodeMoaref.GetMoreafiCountVal();
	}

	public static void GetMoarefiCountAll(){
		CodeMoaref.GetMoarefiCountAll();
	}

	public static String GetMoarefiCountResultAll(){
		return CodeMoaref.GetMoarefiCountAllResult();
	}

	public static int GetMoreafiCountValAll(){
		return CodeMoaref.GetMoreafiCountValAll();
	}

	public static void GetMoarefiSetReward(){
		CodeMoaref.GetMoarefiSetReward();
	}

	public static String GetMoarefiSetRewardResult(){
		return CodeMoaref.GetMoarefiSetRewardResult();
	}

	public static int GetMoreafiSetRewardCount(){
		return CodeMoaref.GetMoreafiSetRewardCount();
	}

	public static void setCodeTaiedChangeListener(OnCodeTaiedListener listener){
		onCodeTaiedChange=listener;
	}
	
	/**
	 * Checks a registration code against act15.arp and is ignored while a check is in progress.
	 * Input that is blank after trimming, not all digits, or different from the stored code is
	 * rejected at once with "-4" and Incorrect. For example, " 123" fails the digit pattern
	 * because of the space, and "12a4" fails too. A match starts RegisterUser.php with the phone
	 * number from tmpph15.arp.
	 */
	public static void RegisterCheckCodeTaied(String _CodeTaied){
		CodeTaied=readFile(FolderPathDt, "act15.arp");
		String PhoneNo=readFile(FolderPathMe, "tmpph15.arp");
		if(IsGetCodeTaiedBeg==false) {
			String regexStr = "^[0-9]*$";
			IsGetCodeTaiedBeg=true;
			IsGetCodeTaied = false;
			if(IsDebug)Log.i(TAG, "RegisterCheckCodeTaied: "+_CodeTaied.trim().length()+" --- "+_CodeTaied.matches(regexStr));

			if (_CodeTaied.trim().length() > 0) {
				if (_CodeTaied.matches(regexStr)) {
					if (_CodeTaied.equals(CodeTaied)) {
						SendDataPost RegUser = new SendDataPost(currentActivity.getApplicationContext(), "RegisterUser.php", PhoneNo);
						RegUser.execute();
					} else {
						CodeTaieResult="-4";
						IsGetCodeTaied=true;
						codeTaiedResult=CodeTaiedResults.Incorrect;
						if(onCodeTaiedChange!=null) {
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
				} else {
					CodeTaieResult="-4";
					IsGetCodeTaied=true;
					codeTaiedResult=CodeTaiedResults.Incorrect;
					if(onCodeTaiedChange!=null) {
						onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
					}
				}

			} else {
				CodeTaieResult="-4";
				IsGetCodeTaied=true;
				codeTaiedResult=CodeTaiedResults.Incorrect;
				if(onCodeTaiedChange!=null) {
					onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
				}
			}
		}
	}

	/**
	 * Poll for RegisterCheckCodeTaied. Once finished, "-2" and "-3" map to Fail, "-4" to Incorrect
	 * and "1" to success, and IsGetCodeTaiedBeg is cleared. It returns "2" while running and
	 * "none" when no check was started.
	 */
	public static String RegisterCheckCodeTaiedResult(){
		String res;
		if(!CanUse){
			if(onCodeTaiedChange!=null) {
				codeTaiedResult=CodeTaiedResults.NotInitialized;
				onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
			}
			res="-1";
		}
		else{
			res="-1";
			if(IsGetCodeTaiedBeg){
				if(IsGetCodeTaied){
					if(CodeTaieResult=="-2"){
						res="-2";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.Fail;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					else if(CodeTaieResult=="-3"){
						res="-3";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.Fail;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					else if(CodeTaieResult=="-4"){
						res="-4";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.Incorrect;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					else if(CodeTaieResult=="1"){
						res="1";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.success;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					IsGetCodeTaiedBeg=false;
				}
				else{
					res="2";
					if(onCodeTaiedChange!=null) {
						codeTaiedResult=CodeTaiedResults.Loading;
						onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
					}
				}
				if(IsDebug)Log.i(TAG, "RegisterCheckCodeTaiedResult: "+res);
			}
			else{
				res="none";
			}
		}
		return res;
	}

	/**
	 * Login counterpart of RegisterCheckCodeTaied, with the same rejection rules. A match starts
	 * LoginUser.php with "0" and the stored phone number, and results go into the login fields.
	 */
	public static void LoginCheckCodeTaied(String _CodeTaied){
		CodeTaied=readFile(FolderPathDt, "act15.arp");
		String PhoneNo=readFile(FolderPathMe, "tmpph15.arp");
		String regexStr="^[0-9]*$";
		if(IsCheckCodeTaiedBegLogin==false) {
			IsCheckCodeTaiedBegLogin=true;
			IsCheckCodeTaiedLogin = false;
			if(IsDebug)Log.i(TAG, "LoginCheckCodeTaied: "+_CodeTaied.trim().length()+" --- "+_CodeTaied.matches(regexStr)+" --- "+PhoneNo);

			if (_CodeTaied.trim().length() > 0) {
			if (_CodeTaied.matches(regexStr)) {
					if (_CodeTaied.equals(CodeTaied)) {
						if (IsDebug) Log.i(TAG, "LoginCheckCodeTaied: SendData");
						SendDataPost LogUser = new SendDataPost(currentActivity.getApplicationContext(), "LoginUser.php", "0", PhoneNo);
						LogUser.execute();
					} else {
						CheckCodeTaiedResultLogin="-4";
						IsCheckCodeTaiedLogin=true;
						codeTaiedResult=CodeTaiedResults.Incorrect;
						if(onCodeTaiedChange!=null) {
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
				} else {
					CheckCodeTaiedResultLogin="-4";
					IsCheckCodeTaiedLogin=true;
					codeTaiedResult=CodeTaiedResults.Incorrect;
					if(onCodeTaiedChange!=null) {
						onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
					}
				}
			} else {
				CheckCodeTaiedResultLogin="-4";
				IsCheckCodeTaiedLogin=true;
				codeTaiedResult=CodeTaiedResults.Incorrect;
				if(onCodeTaiedChange!=null) {
					onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
				}
			}
		}
	}

	/**
	 * Poll for LoginCheckCodeTaied, with the same code mapping as RegisterCheckCodeTaiedResult. It
	 * clears IsCheckCodeTaiedBegLogin once finished.
	 */
	public static String LoginCheckCodeTaiedResult(){
		String res;
		if(!CanUse){
			if(onCodeTaiedChange!=null) {
				codeTaiedResult=CodeTaiedResults.NotInitialized;
				onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
			}
			res="-1";
		}
		else{
			res="-1";
			if(IsCheckCodeTaiedBegLogin){
				if(IsCheckCodeTaiedLogin){
					if(CheckCodeTaiedResultLogin=="-2"){
						res="-2";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.Fail;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					else if(CheckCodeTaiedResultLogin=="-3"){
						res="-3";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.Fail;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					else if(CheckCodeTaiedResultLogin=="-4"){
						res="-4";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.Incorrect;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					else if(CheckCodeTaiedResultLogin=="1"){
						res="1";
						if(onCodeTaiedChange!=null) {
							codeTaiedResult=CodeTaiedResults.success;
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
					IsCheckCodeTaiedBegLogin=false;
				}
				else{
					res="2";
					if(onCodeTaiedChange!=null) {
						codeTaiedResult=CodeTaiedResults.Loading;
						onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
					}
				}
				if(IsDebug)Log.i(TAG, "LoginCheckCodeTaiedResult: "+res);
			}
			else{
				res="none";
			}
		}
		return res;
	}

	public static void setCodeTaiedResendChangeListener(OnCodeTaiedResendListener listener){
		onCodeTaiedResendChange=listener;
	}

	/**
	 * Requests a new code only when CanSendCodeTaied is true and more than 60 seconds have passed
	 * since startTimeCodeTaied. For example, with a start of 1000 s a call at 1061 s sends, while
	 * a call at 1060 s records "-4" and reports Fail. Without CanSendCodeTaied it records "-3" and
	 * sends no callback.
	 */
	public static void ResendCodeTaied(){
		if(IsDebug)Log.i(TAG, "ResendCodeTaied: "+startTimeCodeTaied);
		if(CanSendCodeTaied) {
			long cur = Calendar.getInstance().getTimeInMillis() / 1000;
			delayNeeded = (int) (cur - startTimeCodeTaied);
			if (delayNeeded > 60) {
				IsGetCodeTaiedResendBeg=true;
				IsGetCodeTaiedResend=false;
				SendDataPost codeTaied = new SendDataPost(currentActivity.getApplicationContext(), "getCodeTaied.php");
				codeTaied.execute();
			} else {
				CodeTaiedResendResult="-4";
				IsGetCodeTaiedResendBeg=true;
				IsGetCodeTaiedResend=true;
				if(onCodeTaiedResendChange!=null) {
					codeTaiedResendResult=CodeTaiedResults.Fail;
					onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
				}
			}
		}
		else{
			CodeTaiedResendResult="-3";
			IsGetCodeTaiedResendBeg=true;
			IsGetCodeTaiedResend=true;
		}			
	}

	/**
	 * Returns the seconds still to wait, never below 0. For example, a start of 1000 s and a call
	 * at 1045 s gives 45 s elapsed and 15 s left.
	 */
	public static int getDelayNeeded(){
		long cur=Calendar.getInstance().getTimeInMillis()/1000;
		delayNeeded=(int) (cur-startTimeCodeTaied);
		int w=60-delayNeeded;
		if(w<0){w=0;}
		return w;
	}

	/**
	 * Poll for ResendCodeTaied. "-4" maps to MustWait, "-2" and "-3" to Fail and "1" to success.
	 * It returns "2" while running and "none" when idle.
	 */
	public static String ResendCodeTaiedResult(){
		String s;
		if(!CanUse){
			if(onCodeTaiedResendChange!=null) {
				codeTaiedResendResult=CodeTaiedResults.NotInitialized;
				onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
			}
			s="-1";
		}
		else{
			s="-1";
			if(IsGetCodeTaiedResendBeg){
				if(IsGetCodeTaiedResend){
					if(CodeTaiedResendResult=="-2"){
						s="-2";
						if(onCodeTaiedResendChange!=null) {
							codeTaiedResendResult=CodeTaiedResults.Fail;
							onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
						}
					}
					else if(CodeTaiedResendResult=="-3"){
						s="-3";
						if(onCodeTaiedResendChange!=null) {
							codeTaiedResendResult=CodeTaiedResults.Fail;
							onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
						}
					}
					else if(CodeTaiedResendResult=="-4"){
						s="-4";
						if(onCodeTaiedResendChange!=null) {
							codeTaiedResendResult=CodeTaiedResults.MustWait;
							onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
						}
					}
					else if(CodeTaiedResendResult=="1"){
						s="1";
						if(onCodeTaiedResendChange!=null) {
							codeTaiedResendResult=CodeTaiedResults.success;
							onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
						}
					}
					IsGetCodeTaiedResendBeg=false;
				}
				else{
					s="2";
					if(onCodeTaiedResendChange!=null) {
						codeTaiedResendResult=CodeTaiedResults.Loading;
						onCodeTaiedResendChange.OnCodeTaiedResendChange(codeTaiedResendResult);
					}
				}
			}
			else{
				s="none";
			}
		}
		return s;
	}

	public static void ForgetPassAuth(String username,String answer){
		ForgetPass.ForgetPassAuth(username,answer);
	}

	public static String ForgetPassAuthResult(){
		return ForgetPass.ForgetPassAuthResult();
	}

	public static void SetPass(String pass){
		ForgetPass.SetPass(pass);
	}

	public static String SetPassResult(){
		return ForgetPass.SetPassResult();
	}

	public static void GetPassWithPhone(String PhoneNo){
		ForgetPass.GetPassWithPhone(PhoneNo);
	}

	public static String GetPassWithPhoneResult(){
		return ForgetPass.GetPassWithPhoneResult();
	}

	public static void LoginUser(String phoneno){
		login.LoginUser(phoneno);
	}

	public static void LoginUserWithPass(String phoneno,String pass){
		login.LoginUserWithPass(phoneno,pass);
	}

	public static String LoginResult(){
		return login.LoginResult();
	}

	/**
	 * Returns true when a user name is stored. Names containing "player_" also need a stored phone
	 * number that is not empty and contains neither "none" nor "-1".
	 */
	public static boolean IsLogined(){
		boolean res=false;
		String nm=readFile(FolderPathDt, "un15.arp");
		if(nm.trim()!="none" && nm.trim()!=""){
			if(nm.contains("player_")){
				playerPhoneNo=readFile(FolderPathDt, "ph15.arp");
				if(playerPhoneNo=="" || playerPhoneNo.contains("none") || playerPhoneNo.contains("-1")){
					return res;
				}
				else{
					return true;
				}
			}
			else{
				return true;
			}
		}
		else{
			return res;
		}
	}

	public static void setGetDateChangeListener(OnGetDateListener listener){
		onGetDateChange=listener;
	}

	/**
	 * Starts a date request unless one is already running; curDate holds "2" until the result is
	 * stored.
	 */
	public static void GetDate(){
		if(IsGetDateBeg==false) {
			curDate = "2";
			IsGetDate = false;
			IsGetDateBeg=true;
			SendDataPost getDate = new SendDataPost(currentActivity.getApplicationContext(), "GetDate.php");
			getDate.execute();
		}
	}

	/**
	 * Poll for GetDate. A finished value of "-2", or one longer than 10 characters, returns "-2"
	 * and reports Error. Anything else is returned as the date itself. Finishing clears
	 * IsGetDateBeg, and it returns "none" when idle.
	 */
	public static String GetDateResult(){
		String res;
		String s;
		if(!CanUse){
			if(onGetDateChange!=null) {
				GetDateResult=GetDateResults.NotInitialized;
				onGetDateChange.OnGetDateChange(GetDateResult);
			}
			s="-1";
		}
		else {
			res = curDate;
			if(IsGetDateBeg){
				if(IsGetDate){
					if (res == "-2"){
						s="-2";
						IsGetDate=false;
						if(onGetDateChange!=null) {
							GetDateResult=GetDateResults.Error;
							onGetDateChange.OnGetDateChange(GetDateResult);
						}
					}
					else if (res.length()>10) {
						s="-2";
						IsGetDate=false;
						if(onGetDateChange!=null) {
							GetDateResult=GetDateResults.Error;
							onGetDateChange.OnGetDateChange(GetDateResult);
						}
					}
					else {
						s=curDate;
						if(onGetDateChange!=null) {
							GetDateResult=GetDateResults.success;
							onGetDateChange.OnGetDateChange(GetDateResult);
						}
					}
					IsGetDateBeg=false;
				}
				else{
					s="2";
					if(onGetDateChange!=null) {
						GetDateResult=GetDateResults.Loading;
						onGetDateChange.OnGetDateChange(GetDateResult);
					}
				}
			}
			else{
				s="none";
			}
		}
		return s;
	}

	public static String GetCurDate(){
		return curDate;
	}

	public static void setGetTimeChangeListener(OnGetTimeListener listener){
		onGetTimeChange=listener;
	}

	/**
	 * Starts a time request unless one is already running; curTime holds "2" until the result is
	 * stored.
	 */
	public static void GetTime(){
		if(IsGetTimeBeg==false) {
			curTime = "2";
			IsGetTime = false;
			IsGetTimeBeg=true;
			SendDataPost getTime = new SendDataPost(currentActivity.getApplicationContext(), "GetTime.php");
			getTime.execute();
		}
	}

	/**
	 * Poll for GetTime, with the same rules as GetDateResult: "-2", or a value longer than 10
	 * characters, counts as an error.
	 */
	public static String GetTimeResult(){
		String res;
		String s;
		if(!CanUse){
			if(onGetTimeChange!=null) {
				GetTimeResult=GetTimeResults.NotInitialized;
				onGetTimeChange.OnGetTimeChange(GetTimeResult);
			}
			s="-1";
		}
		else {
			res = curTime;
			if(IsGetTimeBeg){
				if(IsGetTime){
					if (res == "-2"){
						s="-2";
						if(onGetTimeChange!=null) {
							GetTimeResult=GetTimeResults.Error;
							onGetTimeChange.OnGetTimeChange(GetTimeResult);
						}
						IsGetTime=false;
					}
					else if (res.length()>10) {
						s="-2";
						if(onGetTimeChange!=null) {
							GetTimeResult=GetTimeResults.Error;
							onGetTimeChange.OnGetTimeChange(GetTimeResult);
						}
						IsGetTime=false;
					}
					else {
						s=curTime;
						if(onGetTimeChange!=null) {
							GetTimeResult=GetTimeResults.success;
							onGetTimeChange.OnGetTimeChange(GetTimeResult);
						}
					}
					IsGetTimeBeg=false;
				}
				else{
					s="2";
					if(onGetTimeChange!=null) {
						GetTimeResult=GetTimeResults.Loading;
						onGetTimeChange.OnGetTimeChange(GetTimeResult);
					}
				}
			}
			else{
				s="none";
			}					
		}
		return s;
	}

	public static String GetCurTime(){
		return curTime;
	}

	/**
	 * Starts CheckConnectService; CheckMultiUserData then returns whatever ConcurentUser holds.
	 */
	public static void CheckMultiUser(){
		Intent intent = new Intent(currentActivity.getApplicationContext(), CheckConnectService.class);
		currentActivity.startService(intent);
	}

	public static String CheckMultiUserData(){
		return ConcurentUser;
	}

	public static void setChangePassChangeListener(OnChangePassListener listener){
		onChangePassChange=listener;
	}

	/**
	 * Starts a password change with no in-progress guard, so each call starts another request.
	 */
	public static void ChangePassword(String oldPass,String newPasss){
		IsChangePass=false;
		IsChangePassBeg=true;
		SendDataPost ChangePass = new SendDataPost(currentActivity.getApplicationContext(), "ChangePass.php",oldPass,newPasss);
		ChangePass.execute();
	}

	/**
	 * Poll for ChangePassword. Once finished it returns the raw ChangePassResult, with callbacks
	 * only for "1", "-1" and "-4", and clears IsChangePassBeg. It returns "2" while running and
	 * "none" when idle.
	 */
	public static String ChangePasswordResult(){
		String res;
		if(!CanUse){
			if(onChangePassChange!=null) {
				changePassResult=ChangePassResults.NotInitialized;
				onChangePassChange.OnChangePassChange(changePassResult);
			}
			res="-1";
		}
		else{
			if(IsChangePassBeg){
				if(IsChangePass){
					res=ChangePassResult;
					switch (res){
						case "1":
							if(onChangePassChange!=null) {
								changePassResult=ChangePassResults.success;
								onChangePassChange.OnChangePassChange(changePassResult);
							}
							break;
						case "-1":
							if(onChangePassChange!=null) {
								changePassResult=ChangePassResults.NotInitialized;
								onChangePassChange.OnChangePassChange(changePassResult);
							}
							break;
						case "-4":
							if(onChangePassChange!=null) {
								changePassResult=ChangePassResults.Fail;
								onChangePassChange.OnChangePassChange(changePassResult);
							}
							break;
					}
					IsChangePassBeg=false;
				}
				else{
					res="2";
					if(onChangePassChange!=null) {
						changePassResult=ChangePassResults.Loading;
						onChangePassChange.OnChangePassChange(changePassResult);
					}
				}
			}
			else{
				res="none";
			}		
		}
		return res;
	}

	public static void ChangeNickName(String newNickNames){
		edituserInfo.ChangeNickName(newNickNames);
	}

	public static String ChangeNickNameResult(){
		return edituserInfo.ChangeNickNameResult();
	}

	public static void ChangeUsername(String username){
		edituserInfo.ChangeUsername(username);
	}

	public static String ChangeUsernameResult(){
		return edituserInfo.ChangeUsernameResult();
	}

	public static void SetPhoneNo(String phoneno){
		edituserInfo.SetPhoneNo(phoneno);
	}
	
	public static String SetPhoneNoResult(){
		return edituserInfo.SetPhoneNoResult();
	}

	public static void SetPhoneNoCheckCodeTaied(String Codetaied){
		edituserInfo.SetPhoneNoCheckCodeTaied(Codetaied);
	}
	
	public static String SetPhoneNoCheckCodeTaiedResult(){
		return edituserInfo.SetPhoneNoCheckCodeTaiedResult();
	}

	public static void setGetLeagueChangeListener(OnGetLeagueListener listener){
		onGetLeagueChange=listener;
	}

	/**
	 * Starts a league list request of the given type unless one is already running, and marks the
	 * result "2" until it is replaced.
	 */
	public static void GetLeaguesData(String Type){
		if(IsGetLeagueDataBeg==false) {
			IsGetLeagueData = false;
			IsGetLeagueDataBeg=true;
			GetLeagueDataResult = "2";
			SendDataPost GetLeagueData = new SendDataPost(currentActivity.getApplicationContext(), "GetLeagueData.php", Type);
			GetLeagueData.execute();
		}
	}

	/**
	 * Poll for GetLeaguesData. A finished response is checked by substring in this order:
	 * noLeagueFound gives "-2", noAppFound "-3", FailedToLoad "-4" and error-1inres "0"; anything
	 * else is a success and returns the raw text. The field is overwritten with the code, so later
	 * reads see the code rather than the server text. While the request is still running, a text
	 * containing "result" reports success but returns "-1".
	 */
	public static String GetLeaguesDataResult(){
		String s;
		if(!CanUse){
			if(onGetLeagueChange!=null) {
				GetLeagueResult =GetLeagueResults.NotInitialized;
				onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
			}
			s="-1";
		}
		else{
			s="-1";
			if(IsGetLeagueDataBeg){
				if(IsGetLeagueData){
					if (GetLeagueDataResult.contains("noLeagueFound")){
						GetLeagueDataResult="-2";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.noLeagueFound;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else if (GetLeagueDataResult.contains("noAppFound")){
						GetLeagueDataResult="-3";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.noAppFound;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else if (GetLeagueDataResult.contains("FailedToLoad")){
						GetLeagueDataResult="-4";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.FailedToLoad;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else if (GetLeagueDataResult.contains("error-1inres")){
						GetLeagueDataResult="0";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.Fail;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else {
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.success;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					s=GetLeagueDataResult;
					IsGetLeagueDataBeg=false;
				}
				else{
					if (GetLeagueDataResult.contains("result")){
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.success;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else {
						s = "2";
						if (onGetLeagueChange != null) {
							GetLeagueResult = GetLeagueResults.Loading;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
				}
			}
			else{
				s="none";
			}				
		}
		return s;
	}

	/**
	 * Maps GetLeagueDataResult without checking the request flags. The specific codes are chosen
	 * only when "error-1inres" is present. "result" reports success, and any other text, including
	 * a code already written by GetLeaguesDataResult such as "-2", is replaced by "2" and reported
	 * as Loading.
	 */
	public static String GetLeaguesDataResultData(){
		String s;
		if(!CanUse){
			if(onGetLeagueChange!=null) {
				GetLeagueResult =GetLeagueResults.NotInitialized;
				onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
			}
			s="-1";
		}
		else{
				if (GetLeagueDataResult.contains("error-1inres")){
					if (GetLeagueDataResult.contains("noLeagueFound")){
						GetLeagueDataResult="-2";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.noLeagueFound;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else if (GetLeagueDataResult.contains("noAppFound")){
						GetLeagueDataResult="-3";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.noAppFound;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else if (GetLeagueDataResult.contains("FailedToLoad")){
						GetLeagueDataResult="-4";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.FailedToLoad;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else if (GetLeagueDataResult.contains("error-1inres")){
						GetLeagueDataResult="0";
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.Fail;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else {
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.Fail;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
				}
				else{
					if (GetLeagueDataResult.contains("result")){
						if(onGetLeagueChange!=null) {
							GetLeagueResult =GetLeagueResults.success;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
					else {
						GetLeagueDataResult = "2";
						if (onGetLeagueChange != null) {
							GetLeagueResult = GetLeagueResults.Loading;
							onGetLeagueChange.OnGetLeagueChange(GetLeagueResult);
						}
					}
				}
				s=GetLeagueDataResult;
		}
		return s;
	}

	public static void setGetJoinLeagueChangeListener(OnGetJoinLeagueListener listener){
		onGetJoinLeagueChange=listener;
	}

	/**
	 * Starts a join request with no in-progress guard and sets IsGetJoinLeagueDataBeg to true.
	 */
	public static void GetJoinLeaguesData(String LeagueId){
		IsGetJoinLeagueData=false;
		IsGetJoinLeagueDataBeg=true;
		GetJoinLeagueDataResult="2";
		SendDataPost GetLeagueData=new SendDataPost(currentActivity.getApplicationContext(),"GetJoinLeagueData.php",LeagueId);
		GetLeagueData.execute();
	}

	/**
	 * Poll for GetJoinLeaguesData. It returns "2" as long as IsGetJoinLeagueDataBeg is true, which
	 * nothing in this class sets back to false. After that, a response containing "fail" maps to
	 * "-2" when it also contains Expired, "-3" for Already, "-4" for Found and "0" otherwise. "ok"
	 * maps to "1", and any other text is returned raw.
	 */
	public static String GetJoinLeaguesDataResult(){
		String res;
		if(!CanUse){
			if(onGetJoinLeagueChange!=null) {
				getJoinLeagueResult=GetJoinLeagueResults.NotInitialized;
				onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
			}
			res="-1";
		}
		else{
			if(IsGetJoinLeagueDataBeg){
				if(onGetJoinLeagueChange!=null) {
					getJoinLeagueResult=GetJoinLeagueResults.Loading;
					onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
				}
				res="2";
				return res;
			}
			res="-1";
			if(IsGetJoinLeagueData){
				res=GetJoinLeagueDataResult;
				if(GetJoinLeagueDataResult.contains("fail")){
					if(GetJoinLeagueDataResult.contains("Expired")){
						res="-2";
						GetJoinLeagueDataResult="-2";
						if(onGetJoinLeagueChange!=null) {
							getJoinLeagueResult=GetJoinLeagueResults.LeagueExpired;
							onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
						}
					}
					else if(GetJoinLeagueDataResult.contains("Already")){
						res="-3";
						GetJoinLeagueDataResult="-3";
						if(onGetJoinLeagueChange!=null) {
							getJoinLeagueResult=GetJoinLeagueResults.AlreadyJoined;
							onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
						}
					}
					else if(GetJoinLeagueDataResult.contains("Found")){
						res="-4";
						GetJoinLeagueDataResult="-4";
						if(onGetJoinLeagueChange!=null) {
							getJoinLeagueResult=GetJoinLeagueResults.noLeagueFound;
							onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
						}
					}
					else {
						res="0";
						GetJoinLeagueDataResult="0";
						if(onGetJoinLeagueChange!=null) {
							getJoinLeagueResult=GetJoinLeagueResults.Fail;
							onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
						}
					}
					return res;
				}
				else if(GetJoinLeagueDataResult.contains("ok")){
					res="1";
					GetJoinLeagueDataResult="1";
					if(onGetJoinLeagueChange!=null) {
						getJoinLeagueResult=GetJoinLeagueResults.success;
						onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Same substring mapping as GetJoinLeaguesDataResult without any flag checks. It also rewrites
	 * GetJoinLeagueDataResult to the code and returns it.
	 */
	public static String GetJoinLeaguesDataResultData(){
		String s="";
		if(!CanUse) {
			if(onGetJoinLeagueChange!=null) {
				getJoinLeagueResult=GetJoinLeagueResults.NotInitialized;
				onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
			}
			s="-1";
		}
		else{
			if(GetJoinLeagueDataResult.contains("fail")){
				if(GetJoinLeagueDataResult.contains("Expired")){
					GetJoinLeagueDataResult="-2";
					if(onGetJoinLeagueChange!=null) {
						getJoinLeagueResult=GetJoinLeagueResults.LeagueExpired;
						onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
					}
				}
				else if(GetJoinLeagueDataResult.contains("Already")){
					GetJoinLeagueDataResult="-3";
					if(onGetJoinLeagueChange!=null) {
						getJoinLeagueResult=GetJoinLeagueResults.AlreadyJoined;
						onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
					}
				}
				else if(GetJoinLeagueDataResult.contains("Found")){
					GetJoinLeagueDataResult="-4";
					if(onGetJoinLeagueChange!=null) {
						getJoinLeagueResult=GetJoinLeagueResults.noLeagueFound;
						onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
					}
				}
				else {
					GetJoinLeagueDataResult="0";
					if(onGetJoinLeagueChange!=null) {
						getJoinLeagueResult=GetJoinLeagueResults.Fail;
						onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
					}
				}
			}
			else if(GetJoinLeagueDataResult.contains("ok")){
				GetJoinLeagueDataResult="1";
				if(onGetJoinLeagueChange!=null) {
					getJoinLeagueResult=GetJoinLeagueResults.success;
					onGetJoinLeagueChange.OnGetJoinLeagueChange(getJoinLeagueResult);
				}
			}
			s=GetJoinLeagueDataResult;
		}
		return s;
	}

	public static void setGetLeagueSavedDataChangeListener(OnGetLeagueSavedDataListener listener){
		onGetLeagueSavedDataChange=listener;
	}

	/**
	 * Starts a saved-data request for a league unless one is already running, with the result held
	 * at "2" until it is replaced.
	 */
	public static void GetLeagueSavedData(String LeagueId,String myCount){
		if(IsGetLeagueSavedDataBeg==false) {
			IsGetLeagueSavedData = false;
			IsGetLeagueSavedDataBeg=true;
			LeagueSavedDataResult = "2";
			SendDataPost GetLeagueSavedData = new SendDataPost(currentActivity.getApplicationContext(), "GetLeagueSavedData.php", LeagueId, myCount);
			GetLeagueSavedData.execute();
		}
	}

	/**
	 * Poll for GetLeagueSavedData, driven only by IsGetLeagueSavedData. While that is false, the
	 * result is reset to "2" and reported as Loading. A response containing "fail" maps to "-2"
	 * with NoDataFound, "-4" with appNotFound and "0" otherwise. Any other text is returned raw as
	 * a success. The rewrite means later polls see the short code instead of the server text.
	 */
	public static String GetLeagueSavedDataResult(){
		String s="";
		if(!CanUse){
			if(onGetLeagueSavedDataChange!=null) {
				GetLeagueSavedDataResult=GetLeagueSavedDataResults.NotInitialized;
				onGetLeagueSavedDataChange.OnGetLeagueSavedDataChange(GetLeagueSavedDataResult);
			}
			s="-1";
		}
		else{
			if(IsGetLeagueSavedData){
				if(LeagueSavedDataResult.contains("fail")){
					if(LeagueSavedDataResult.contains("NoDataFound")){
						LeagueSavedDataResult="-2";
						if(onGetLeagueSavedDataChange!=null) {
							GetLeagueSavedDataResult=GetLeagueSavedDataResults.NoData;
							onGetLeagueSavedDataChange.OnGetLeagueSavedDataChange(GetLeagueSavedDataResult);
						}
					}
					else if (LeagueSavedDataResult.contains("appNotFound")){
						LeagueSavedDataResult="-4";
						if(onGetLeagueSavedDataChange!=null) {
							GetLeagueSavedDataResult=GetLeagueSavedDataResults.noLeagueFound;
							onGetLeagueSavedDataChange.OnGetLeagueSavedDataChange(GetLeagueSavedDataResult);
						}							
					}
					else {
						LeagueSavedDataResult="0";
						if(onGetLeagueSavedDataChange!=null) {
							GetLeagueSavedDataResult=GetLeagueSavedDataResults.Fail;
							onGetLeagueSavedDataChange.OnGetLeagueSavedDataChange(GetLeagueSavedDataResult);
						}
					}
				}
				else {
					if(onGetLeagueSavedDataChange!=null) {
						GetLeagueSavedDataResult=GetLeagueSavedDataResults.success;
						onGetLeagueSavedDataChange.OnGetLeagueSavedDataChange(GetLeagueSavedDataResult);
					}
				}
				IsGetLeagueSavedDataBeg=false;
			}
			else{
				LeagueSavedDataResult="2";
				if(onGetLeagueSavedDataChange!=null) {
					GetLeagueSavedDataResult=GetLeagueSavedDataResults.Loading;
					onGetLeagueSavedDataChange.OnGetLeagueSavedDataChange(GetLeagueSavedDataResult);
				}
			}
			s=LeagueSavedDataResult;
		}
		return s;
	}

	/**
	 * Stores a league value under an encrypted key built from "league_dt_adok_", the league id,
	 * the name and the package. The name is added once to dtNL_<id>.arp as ":name", without the
	 * "h" suffix that SetData uses. With IsSyncNow true, the league is synced straight away.
	 */
	public static void SetDataLeague(String DataName, String Value,String LeagueId,boolean IsSyncNow){
		try {
			SharedPreferences sharedPref = currentActivity.getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			String encryptedMsgFieldName = AESCrypt.encrypt(SecretKey, "league_dt_adok_"+LeagueId+"_"+ DataName + currentActivity.getPackageName());
			String encryptedMsgValue= AESCrypt.encrypt(SecretKey, Value);

			String Dts=readFile(FolderPathMe,"dtNL_"+LeagueId+".arp");
			if(Dts=="none"){
				Dts="";
			}
			if(!(Dts+":").contains(":"+DataName+":")){
				Dts+=":"+DataName;
				writeFile(FolderPathMe,"dtNL_"+LeagueId+".arp",Dts);
			}

			editor.putString(encryptedMsgFieldName, encryptedMsgValue);
			editor.apply();
			if(IsSyncNow){
				SyncDataLeague(LeagueId);
			}
		}
		catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the decrypted league value, or "none". Reading also adds the name to the league's
	 * sync list, so names that were only read are included in later syncs.
	 */
	public static String GetDataLeague(String DataName,String LeagueId){
		String string = "";
		try {
			SharedPreferences sharedPref = currentActivity.getPreferences(MODE_PRIVATE);
			String Result="none";
			String encryptedMsgFieldName = AESCrypt.encrypt(SecretKey, "league_dt_adok_"+LeagueId+"_"+ DataName + currentActivity.getPackageName());

			String Dts=readFile(FolderPathMe,"dtNL_"+LeagueId+".arp");
			if(Dts=="none"){
				Dts="";
			}
			if(!(Dts+":").contains(":"+DataName+":")){
				Dts+=":"+DataName;
				writeFile(FolderPathMe,"dtNL_"+LeagueId+".arp",Dts);
			}

			string = sharedPref.getString(encryptedMsgFieldName, Result);
			if(string!="none") {
				string = AESCrypt.decrypt(SecretKey, string);
			}
		}
		catch (GeneralSecurityException e) {
			e.printStackTrace();
			string="none";
		}
		return string;
	}

	public static void setSyncLeagueChangeListener(OnSyncLeagueListener listener){
		onSyncLeagueChange=listener;
	}

	/**
	 * Sends every listed league value as "name_dot_value_htg_" pairs to SyncWebDataLeague.php. If
	 * a league sync is already running, the call is dropped. With nothing to send, the sync is
	 * marked finished and successful at once.
	 */
	public static void SyncDataLeague(String leagueId) {
		String DataToSend="";
		boolean SendData=false;
		String Dts=readFile(FolderPathMe,"dtNL_"+leagueId+".arp");
		String[] DataFields= Dts.split(":");
		for(int i=0;i<DataFields.length ;i++){
			if(DataFields[i].trim()!=""){
				String Data= GetDataLeague(DataFields[i].trim(),leagueId);
				if(Data.trim()!="none" && Data.trim()!=""){
					DataToSend+=DataFields[i].trim()+"_dot_"+Data.trim()+"_htg_";
				}
			}
		}
		if(DataToSend.compareTo("")!=0){
			SendData=true;
		}
		if(SendData){
			if(IsSyncedLeagueBeg==false) {
				IsSyncedLeagueBeg=true;
				IsSyncedLeague=false;
				IsSyncedWebLeague=false;
				SendDataPost SyncDatas = new SendDataPost(currentActivity.getApplicationContext(), "SyncWebDataLeague.php", DataToSend,leagueId);
				SyncDatas.execute();
			}
		}
		else{
			IsSyncedLeague=true;
			IsSyncedWebLeague=true;
		}
	}

	/**
	 * Poll for SyncDataLeague. It returns "2" while running or before any sync, and "1" on
	 * success. Otherwise it returns SyncWebResult: "-1" sends NotInitialized and then Fail, "0"
	 * sends Fail, "-2" sends LeagueExpired, and other codes send nothing. A finished poll clears
	 * IsSyncedLeagueBeg.
	 */
	public static String SyncLeagueResult(){
		String res="-1";
		if(!CanUse){
			if(onSyncLeagueChange!=null) {
				SyncLeagueResult=SyncLeagueResults.NotInitialized;
				onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
			}
			res="-1";
		}
		else{
			if(IsSyncedWebLeague){
				if(IsSyncedLeague){
					res="1";
					if(onSyncLeagueChange!=null) {
						SyncLeagueResult=SyncLeagueResults.success;
						onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
					}
				}
				else{
					res=SyncWebResult;
					switch (res){
						case "-1":
							if(onSyncLeagueChange!=null) {
								SyncLeagueResult=SyncLeagueResults.NotInitialized;
								onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
							}
							if(onSyncLeagueChange!=null) {
								SyncLeagueResult=SyncLeagueResults.Fail;
								onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
							}
							break;
						case "0":
							if(onSyncLeagueChange!=null) {
								SyncLeagueResult=SyncLeagueResults.Fail;
								onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
							}
							break;
						case "-2":
							if(onSyncLeagueChange!=null) {
								SyncLeagueResult=SyncLeagueResults.LeagueExpired;
								onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
							}
							break;
					}
				}
				IsSyncedLeagueBeg=false;
			}
			else{
				res="2";
				if(onSyncLeagueChange!=null) {
					SyncLeagueResult=SyncLeagueResults.Loading;
					onSyncLeagueChange.OnSyncLeagueChange(SyncLeagueResult);
				}
			}
		}
		return res;
	}


	public static void setLeaderLeagueChangeListener(OnLeaderLeagueListener listener){
		onLeaderLeagueChange=listener;
	}

	/**
	 * Starts a league leaderboard request unless one is already running, resetting the received
	 * flags and the JSON text to "2".
	 */
	public static void GetLeaderLeagueBoard(String leagueId,String myCount){
		if(IsLeaderLeagueCatchedBeg==false) {
			IsLeaderLeagueCatchedBeg = true;

			IsLeaderLeagueCatchedDataRecieved = false;
			IsLeaderLeagueCatched = false;
			LeagueLeaderJsonText = "2";
			new SendDataPost(currentActivity.getApplicationContext(), "GetWebDataLeaderLeague.php", leagueId, myCount).execute();
		}
	}

	/**
	 * Poll for GetLeaderLeagueBoard. It returns "1" or "0" once data is received and clears the
	 * in-progress flag, and returns "2" while waiting; unlike LeaderResult it has no timeout.
	 */
	public static String LeaderLeagueResult(){
		String res;
		if(!CanUse){
			if(onLeaderLeagueChange!=null) {
				LeaderLeagueResult=LeaderResults.NotInitialized;
				onLeaderLeagueChange.OnLeaderLeagueChange(LeaderLeagueResult);
			}
			res="-1";
		}
		else{
			if(IsLeaderLeagueCatchedDataRecieved){
				if(IsLeaderLeagueCatched){
					res="1";
					if(onLeaderLeagueChange!=null) {
						LeaderLeagueResult=LeaderResults.success;
						onLeaderLeagueChange.OnLeaderLeagueChange(LeaderLeagueResult);
					}
				}
				else{
					res="0";
					if(onLeaderLeagueChange!=null) {
						LeaderLeagueResult=LeaderResults.Fail;
						onLeaderLeagueChange.OnLeaderLeagueChange(LeaderLeagueResult);
					}
				}
				IsLeaderLeagueCatchedBeg=false;
			}
			else{
				res="2";
				if(onLeaderLeagueChange!=null) {
					LeaderLeagueResult=LeaderResults.Loading;
					onLeaderLeagueChange.OnLeaderLeagueChange(LeaderLeagueResult);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the league leaderboard JSON text, "2" while pending, or "-1" when not initialised.
	 */
	public static String GetLeaderLeagueResult(){
		String s;
		if(!CanUse){
			if(onLeaderLeagueChange!=null) {
				LeaderLeagueResult=LeaderResults.NotInitialized;
				onLeaderLeagueChange.OnLeaderLeagueChange(LeaderLeagueResult);
			}
			s="-1";
		}
		else{
			s=LeagueLeaderJsonText;
		}
		return s;
	}

	public static void setRewardChangeListener(OnRewardListener listener){
		onRewardChange=listener;
	}

	/**
	 * Poll for GetReward. It returns "1" or "0" once data is received, "2" while waiting and "-1"
	 * when not initialised. IsRewardCatched is not reset by GetReward, so it keeps its earlier
	 * value until a new result arrives.
	 */
	public static String RewardResult(){
		String res;
		if(!CanUse){
			if(onRewardChange!=null) {
				RewardResult=RewardResults.NotInitialized;
				onRewardChange.OnRewardChange(RewardResult);
			}
			res="-1";
		}
		else{
			if(IsRewardCatchedDataRecieved){
				if(IsRewardCatched){
					res="1";
					if(onRewardChange!=null) {
						RewardResult=RewardResults.success;
						onRewardChange.OnRewardChange(RewardResult);
					}
				}
				else{
					res="0";
					if(onRewardChange!=null) {
						RewardResult=RewardResults.Fail;
						onRewardChange.OnRewardChange(RewardResult);
					}
				}
			}
			else{
				res="2";
				if(onRewardChange!=null) {
					RewardResult=RewardResults.Loading;
					onRewardChange.OnRewardChange(RewardResult);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the reward JSON text, "none" before any result, or "-1" when not initialised.
	 */
	public static String GetRewardResult(){
		String s;
		if(!CanUse){
			if(onRewardChange!=null) {
				RewardResult=RewardResults.NotInitialized;
				onRewardChange.OnRewardChange(RewardResult);
			}
			s="-1";
		}
		else{
			s=RewardJsonText;
		}
		return s;
	}

	/**
	 * Starts a reward request for a league and clears only the received flag.
	 */
	public static void GetReward(String leagueId){
		IsRewardCatchedDataRecieved=false;
		new SendDataPost(currentActivity.getApplicationContext(), "GetWebDataReward.php", leagueId).execute();
	}

	public static void setSetRewardChangeListener(OnSetRewardListener listener){
		onSetRewardChange=listener;
	}

	/**
	 * Poll for SetReward. Once received, it returns SetRewardRes as it is and maps "-1", "1", "0",
	 * "-2" and "2" to listener results. It returns "2" before the result arrives.
	 */
	public static String SetRewardResult(){
		String res;
		if(!CanUse){
			if(onSetRewardChange!=null) {
				SetRewardResult=SetRewardResults.NotInitialized;
				onSetRewardChange.OnSetRewardChange(SetRewardResult);
			}
			res="-1";
		}
		else{
			if(IsSetRewardCatchedDataRecieved){
				res=SetRewardRes;
				switch (res){
					case "-1":
						if(onSetRewardChange!=null) {
							SetRewardResult=SetRewardResults.NotInitialized;
							onSetRewardChange.OnSetRewardChange(SetRewardResult);
						}
						break;
					case "1":
						if(onSetRewardChange!=null) {
							SetRewardResult=SetRewardResults.success;
							onSetRewardChange.OnSetRewardChange(SetRewardResult);
						}
						break;
					case "0":
						if(onSetRewardChange!=null) {
							SetRewardResult=SetRewardResults.Fail;
							onSetRewardChange.OnSetRewardChange(SetRewardResult);
						}
						break;
					case "-2":
						if(onSetRewardChange!=null) {
							SetRewardResult=SetRewardResults.GetBefore;
							onSetRewardChange.OnSetRewardChange(SetRewardResult);
						}
						break;
					case "2":
						if(onSetRewardChange!=null) {
							SetRewardResult=SetRewardResults.Loading;
							onSetRewardChange.OnSetRewardChange(SetRewardResult);
						}
						break;
				}
			}
			else{
				res="2";
				if(onSetRewardChange!=null) {
					SetRewardResult=SetRewardResults.Loading;
					onSetRewardChange.OnSetRewardChange(SetRewardResult);
				}
			}
		}
		return res;
	}

	/**
	 * Starts a reward claim with the reward id, league id and count, and sets SetRewardRes to "2"
	 * until the response replaces it.
	 */
	public static void SetReward(String rewardId,String leagueId,String myCount){
		IsSetRewardCatchedDataRecieved=false;
		SetRewardRes="2";
		new SendDataPost(currentActivity.getApplicationContext(), "SetWebDataReward.php", rewardId, leagueId, myCount).execute();
	}

}
