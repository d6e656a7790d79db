/*
 * Folds the seconds counted during the previous run into a persisted JSON log, then starts
 * counting the current run. Each start reads the previous run's date, time, counted seconds and
 * run id from small files. It adds those seconds to the tmn15.arp entry whose key "6" matches that
 * id, or appends a new entry. It then overwrites those files with the current run id, date, time
 * and a zero count, and a fixed-rate timer keeps the count growing for the next start to collect.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class RunDuration extends Service {

    /**
     * Seconds counted for the current run. After onStartCommand resets it, only the timer thread
     * changes it, and each change is written to lsrop15.arp.
     */
    int SpentTime=0;
    Timer myTimer;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        starter.CreateFolders(getApplicationContext());
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String curDate = df.format(c.getTime());

        SimpleDateFormat df1 = new SimpleDateFormat("HHmm", Locale.US);
        String curTime = df1.format(c.getTime());

        // An empty read means no earlier run was recorded, so the previous run's date and time
        // fall back to now.
        String Date=starter.readFile(starter.FolderPathMe,"ldtrop15.arp");
        if(Date.compareTo("")==0){
            Date=curDate;
        }
        String Time=starter.readFile(starter.FolderPathMe,"ltmrop15.arp");
        if(Time.compareTo("")==0){
            Time=curTime;
        }

        String appVersion="0";
        int appVersionCode=0;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int val=0;
        String res=starter.readFile(starter.FolderPathMe,"lsrop15.arp");
        if(res.compareTo("")!=0){
            val=Integer.parseInt(res);
        }

        String ri=starter.readFile(starter.FolderPathMe,"rnid15.arp");

        try {
            JSONArray jes=starter.readJson(starter.FolderPathMe,"tmn15.arp");
            boolean canAdd=true;
            if (jes.length() > 0) {
                // Every entry whose key "6" equals the previous run id gets val added to its key
                // "0", and any match suppresses a new entry; e.g. an entry holding "30" with val
                // 12 becomes "42".
                for(int i=0;i<jes.length();i++){
                    JSONObject jn=jes.getJSONObject(i);
                    String rip=jn.get("6").toString().trim();
                    if(rip.compareTo(ri)==0){
                        canAdd=false;
                        int spent=Integer.parseInt(jn.get("0").toString().trim())+val;
                        jn.put("0",String.valueOf(spent));
                    }
                    jes.put(i,jn);
                }
            }

            // Both branches rewrite the whole array to tmn15.arp; only the no-match case appends a
            // fresh entry.
            if(canAdd){
                JSONObject j=new JSONObject();
                j.put("0",String.valueOf(val));
                j.put("1",Date);
                j.put("2",Time);
                j.put("3",starter.adokVersion);
                j.put("4",appVersion);
                j.put("5",String.valueOf(appVersionCode));
                j.put("6",ri);

                jes.put(j);
                starter.writeJson(starter.FolderPathMe,"tmn15.arp",jes);
            }else{
                starter.writeJson(starter.FolderPathMe,"tmn15.arp",jes);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //update variabel
        starter.runId=starter.PID;
        starter.writeFile(starter.FolderPathMe,"rnid15.arp",String.valueOf(starter.runId));
        starter.writeFile(starter.FolderPathMe,"ldtrop15.arp",curDate);
        starter.writeFile(starter.FolderPathMe,"ltmrop15.arp",curTime);

        // Persisting zero right away keeps the seconds just merged from being merged again if the
        // process ends before the first tick.
        SpentTime=0;
        starter.writeFile(starter.FolderPathMe,"lsrop15.arp",String.valueOf(SpentTime));

        // Cancelling any earlier timer stops repeated starts from stacking counters that would
        // each add 3 per tick.
        if (myTimer != null) myTimer.cancel();
        myTimer = new Timer();
        // Runs on the Timer's thread, first at once and then every 3000 ms; ten ticks where the
        // state is positive and not 300 add 30.
        myTimer.scheduleAtFixedRate(new TimerTask(){
            public void run(){
                int s=starter.isAppRunning(RunDuration.this.getApplicationContext(), getApplicationContext().getPackageName());
                if(s>0 && s!=300) {
                    SpentTime += 3;
                    starter.writeFile(starter.FolderPathMe,"lsrop15.arp",String.valueOf(SpentTime));
                }
            }
        }, 0, 3 * 1000l);

        // The count already written to lsrop15.arp is picked up by whichever start comes next.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (myTimer != null) myTimer.cancel();
        super.onDestroy();
    }

}
