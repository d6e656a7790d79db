/*
 * Started as a service to prepare the SDK's storage folders and hand crash reporting to
 * SendCrashReport, then stops itself. The storage root is external storage when starter reports
 * file access permission, and otherwise the app's internal files directory. The resulting folder
 * paths are stored in starter's static fields, which other code reads, for example FolderPathDt in
 * CheckConnectService and FolderPathMe in CrashReportRec.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

public class CrashReport extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Allowing everything in the thread policy lets disk and network calls run on this
            // thread without StrictMode violations.
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            Log.i(starter.TAG, "onStartService: CarshReport");
            starter.ServerName = "www.sdkhost.example";
            if (starter.ServerName.compareTo("") != 0) {
                File folderd = new File(starter.FolderPath);
                if (!folderd.exists()) {
                    folderd.mkdirs();
                }

                String RootPath;
                // External storage needs the permission starter checks; without it the app-private
                // directory is used, so paths can differ between runs if the permission changes.
                if (starter.CheckFileAccessPermission(this.getApplicationContext())) {
                    RootPath = Environment.getExternalStorageDirectory().getPath();
                } else {
                    RootPath = this.getApplicationContext().getFilesDir().getPath();
                }

                // Folder layout under the root: ADoK/ch, ADoK/dt, ADoK/dt/<package> and
                // ADoK/log/<package>; mkdirs also creates any missing parents.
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

                // Given the application context rather than the service, so it does not hold a
                // reference to this service.
                SendCrashReport s = new SendCrashReport(starter.ServerName, this.getApplicationContext());
                s.execute();
            }
        } catch (Exception ex) {
            // Failures are logged only in debug mode; the service still stops below.
            if (starter.IsDebug) {
                Log.i(starter.TAG, "CrashReport Service Exception: " + ex.getMessage());
            }
        }

        // Stops right after starting the report; the system does not restart it.
        stopSelf();
        return START_NOT_STICKY;
    }
}
