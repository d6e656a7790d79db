/*
 * Records uncaught exceptions in a JSON crash log and then relaunches the app. When an exception
 * escapes, the handler renders the stack trace and picks external storage or the app's files
 * directory, depending on a permission check. It creates the folder tree under "ADoK" and prunes
 * the log folder down to the summary file. It then merges the crash into that summary, where
 * repeats of the same message and trace share one id and a counter. It appends a date/time record
 * to that id's file, schedules the app's launch intent 100 ms ahead through AlarmManager and kills
 * the process.
 */
package arp.com.adok;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context appContext;

    private String FolderPath;
    private String FolderPathCh;
    private String FolderPathDt;
    private String FolderPathMe;
    private String FolderPathLog;
    private String pkg="";


    /**
     * pkg is only used to look up the launch intent fired after the crash, while folder names
     * below use appContext.getPackageName().
     */
    public MyExceptionHandler(Context appContext, String packageName) {
        this.appContext = appContext;
        this.pkg = packageName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.i(starter.TAG, "uncaughtException: " + exception.getMessage());
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        String sStackTrace = stackTrace.toString();


        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String date = df.format(c.getTime());
        df = new SimpleDateFormat("HHmmss", Locale.US);
        String time = df.format(c.getTime());
        String RootPath;

        // With file access granted, the tree goes under external storage; otherwise it stays in
        // app-private storage, so where earlier logs were written depends on the permission at the
        // time of each crash.
        if (starter.CheckFileAccessPermission(appContext))
            RootPath = Environment.getExternalStorageDirectory().getPath();
        else
            RootPath = appContext.getFilesDir().getPath();


        FolderPath = RootPath + File.separator + "ADoK";
        File folderd = new File(FolderPath);
        if (!folderd.exists())
            folderd.mkdirs();


        FolderPathCh = RootPath + File.separator + "ADoK" + File.separator + "ch";
        folderd = new File(FolderPathCh);
        if (!folderd.exists())
            folderd.mkdirs();

        FolderPathDt = RootPath + File.separator + "ADoK" + File.separator + "dt" ;
        File folder = new File(FolderPathDt);
        if (!folder.exists())
            folder.mkdirs();

        FolderPathMe = RootPath + File.separator + "ADoK" + File.separator + "dt"+File.separator+appContext.getPackageName();
        folder = new File(FolderPathMe);
        if (!folder.exists())
            folder.mkdirs();

        FolderPathLog = RootPath + File.separator + "ADoK" + File.separator + "log"+File.separator+appContext.getPackageName();
        folder = new File(FolderPathLog);
        if (!folder.exists())
            folder.mkdirs();

        // Every file in the log folder except "Log15.arp" is deleted, so per-id date files from
        // earlier crashes do not accumulate; after this run only the summary and this crash's date
        // file remain.
        File[] fls=folder.listFiles();
        for (int i=0;i<fls.length;i++){
            if (fls[i].getName().compareTo("Log15.arp")!=0){
                fls[i].delete();
            }
        }

        // The current time in milliseconds becomes the id of a new summary entry; it is replaced
        // by the stored id when an identical crash is found below.
        long lid = System.currentTimeMillis();
        String appVersion = "0";
        int appVersionCode = 0;
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = pInfo.versionCode;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            JSONArray jes = starter.readJson(FolderPathLog, "Log15.arp");
            JSONArray jesres = new JSONArray();

            boolean canAdd=true;
            // Entries use keys "0" to "6": id, library version, app version name, version code,
            // message, trace and count. Every entry is copied into jesres in order, so the summary
            // file is rewritten whole, and a missing key throws JSONException, which skips both
            // writes.
            for (int i = 0; i < jes.length(); i++) {
                JSONObject jn = jes.getJSONObject(i);


                long lid2 = Long.parseLong(jn.get("0").toString().trim());
                jn.get("1").toString().trim();
                jn.get("2").toString().trim();
                jn.get("3").toString().trim();

                String mes = jn.get("4").toString().trim();
                String trs = jn.get("5").toString().trim();
                int cnt = Integer.parseInt(jn.get("6").toString().trim());

                // A match needs the same message (String.valueOf turns a null message into "null")
                // and the same trimmed trace. For example, a second identical crash raises "6"
                // from "1" to "2" and reuses the first id, so no new entry is appended.
                if (mes.compareTo(String.valueOf(exception.getMessage()))==0 && trs.compareTo(sStackTrace.trim())==0){
                    cnt++;
                    jn.put("6",String.valueOf(cnt));
                    canAdd=false;
                    lid = lid2;
                }
                jesres.put(jn);
            }

            if (canAdd) {
                JSONObject jn = new JSONObject();
                jn.put("0", lid);
                jn.put("1", starter.adokVersion);
                jn.put("2", appVersion);
                jn.put("3", appVersionCode);
                jn.put("4", String.valueOf(exception.getMessage()));
                jn.put("5", sStackTrace);
                jn.put("6", "1");
                jesres.put(jn);
            }

            // The date file for this id receives one more {id, date, time} record, so repeated
            // crashes under one id keep a list of their occurrences.
            JSONArray jdt = starter.readJson(FolderPathLog, lid+".arp");
            JSONObject jnd = new JSONObject();
            jnd.put("0", lid);
            jnd.put("1", date);
            jnd.put("2", time);
            jdt.put(jnd);

            starter.writeJson(FolderPathLog,lid+".arp",jdt);
            starter.writeJson(FolderPathLog,"Log15.arp",jesres);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "crash" extra lets the relaunched activity tell that it follows a crash. The
        // clear-task flags start it in a fresh task, and FLAG_ONE_SHOT lets the PendingIntent fire
        // once.
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(pkg);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm is set 100 ms ahead of now and the process is killed right after, so the
        // launch happens in a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
