/*
 * On API level 24 and below, starts CrashReport for any broadcast, at most once per minute. The
 * time of the last start is kept in the file crbr15.arp.
 */
package arp.com.adok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CrashReportRec extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // On newer versions the receiver does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            starter.CreateFolders(context);
            String val = starter.readFile(starter.FolderPathMe, "crbr15.arp");
            long c = 0;
            // An empty file leaves c at 0, so the first broadcast always starts the service.
            if (val.compareTo("") != 0) {
                c = Long.parseLong(val);
            }
            long ctm = System.currentTimeMillis();

            // For example, a stored 1000000 ms and a current time of 1061000 ms give 61 s, which
            // is above 60, so the time is recorded and the service starts.
            if ((ctm - c) / 1000 > 60) {
                starter.writeFile(starter.FolderPathMe, "crbr15.arp", String.valueOf(ctm));
                context.startService(new Intent(context, CrashReport.class));
            }
        }
    }
}
