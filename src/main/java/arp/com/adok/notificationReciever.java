/*
 * Whenever it receives a broadcast, sets up the recurring notification work: a persisted periodic
 * job on Android 6.0 and later, or a started service on older versions.
 */
package arp.com.adok;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class notificationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // schedule the notification job every 15 minutes
            ComponentName serviceComponent = new ComponentName(context, NotiTimerJS.class);
            // Job id 0 is fixed, so each new broadcast replaces the previously scheduled job
            // instead of adding another one.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            builder.setPersisted(true);
            builder.setPeriodic(15 * 60 * 1000);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        }
        else
        {
            // Below API 23, the NotiTimer service is started directly each time.
            context.startService(new Intent(context, NotiTimer.class));
        }

    }
}
