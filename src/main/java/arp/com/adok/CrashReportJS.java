/*
 * JobScheduler version of CrashReport: it performs the same storage-folder setup, with paths in
 * starter's static fields, and starts SendCrashReport. The job then reports itself finished at
 * once without rescheduling, and exceptions during setup are dropped silently.
 */
package arp.com.adok;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

public class CrashReportJS extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            // The permissive thread policy allows disk and network calls on the thread that runs
            // onStartJob.
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            Log.i(starter.TAG, "onStartJob: CarshReport");
            starter.ServerName = "www.sdkhost.example";
            if (starter.ServerName.compareTo("") != 0) {
                File folderd = new File(starter.FolderPath);
                if (!folderd.exists()) {
                    folderd.mkdirs();
                }

                String RootPath;
                // External storage is used only when starter grants file access; otherwise the
                // app's own files directory.
                if (starter.CheckFileAccessPermission(this.getApplicationContext())) {
                    RootPath = Environment.getExternalStorageDirectory().getPath();
                } else {
                    RootPath = this.getApplicationContext().getFilesDir().getPath();
                }

                // The same ADoK/ch, ADoK/dt, ADoK/dt/<package> and ADoK/log/<package> layout as in
                // CrashReport, created when missing.
                starter.FolderPathCh = RootPath + File.separator + "ADoK" + File.separator + "ch";
                File folderCh = new File(starter.FolderPathCh);
                if (!folderCh.exists()) {
                    folderCh.mkdirs();
                }

                starter.FolderPathDt = RootPath + File.separator + "ADoK" + File.separator + "dt";
                File folder = new File(starter.FolderPathDt);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                starter.FolderPathMe = RootPath + File.separator + "ADoK" + File.separator + "dt" + File.separator + this.getApplicationContext().getPackageName();
                File folderMe = new File(starter.FolderPathMe);
                if (!folderMe.exists()) {
                    folderMe.mkdirs();
                }

                starter.FolderPathLog = RootPath + File.separator + "ADoK" + File.separator + "log" + File.separator + this.getApplicationContext().getPackageName();
                File folderLog = new File(starter.FolderPathLog);
                if (!folderLog.exists()) {
                    folderLog.mkdirs();
                }

                // Uses the application context, so the job service itself is not held.
                SendCrashReport s = new SendCrashReport(starter.ServerName, this.getApplicationContext());
                s.execute();
            }
        } catch (Exception ex) {
        }

        // needsReschedule is false, so a failure here is not retried by the scheduler.
        jobFinished(jobParameters, false);
        // false tells the system no work is still running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // false means the job is not rescheduled if the system stops it.
        return false;
    }
}
