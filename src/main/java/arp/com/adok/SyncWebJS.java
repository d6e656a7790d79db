/*
 * JobScheduler version of the same upload check as the SyncWeb service: when online it ensures the
 * data folders exist, inspects saved state files and calls SendDataToServer once if any of them
 * holds data, or calls starter.GetServerName when the apid file has no usable value. Compared with
 * that service it also treats notiDlv15.arp as a reason to send, and it uses the application
 * context throughout. All work runs synchronously inside onStartJob, which then returns false so
 * the job counts as finished when the method returns; exceptions are swallowed and lead to the
 * same result.
 */
package arp.com.adok;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncWebJS extends JobService {

    @Override
    public boolean onStartJob(JobParameters j) {
        try {
            if (!starter.isInternetAvailable(getApplicationContext())) {
                // Offline, the job ends at once and no file is touched.
                return false;
            }
            starter.CreateFolders(getApplicationContext());

            if (Build.VERSION.SDK_INT > 8) {
                // Lets disk and network work on this thread run without StrictMode penalties;
                // StrictMode exists only above API level 8.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            starter.ServerName = "www.ads-server.example";
                    String apid = starter.readFile(starter.FolderPathMe, "apid15.arp");
                    // An empty, "none" or "-1" apid means only GetServerName runs and nothing is
                    // sent.
                    if (apid.compareTo("") == 0 || apid.compareTo("none") == 0 || apid.compareTo("-1") == 0) {
                        starter.GetServerName(getApplicationContext());
                    } else {
                        // Any single check below that finds data is enough to send once.
                        boolean SendData = false;

                        if (starter.ServerName.compareTo("") != 0) {

                            String pkgIns = "";

                            String VidAdv = starter.readFile(starter.FolderPathDt, "vidadv15.arp");

                            if (VidAdv.compareTo("") != 0 && VidAdv.compareTo("none") != 0) {
                                SendData = true;
                            }

                            String value = starter.readFile(starter.FolderPathDt, "vidadvi15.arp");

                            if (value.compareTo("") != 0 && value.compareTo("none") != 0) {
                                // Malformed JSON throws, so the install stamp and the send are
                                // both skipped for this run.
                                JSONObject json = new JSONObject(value);
                                if (json.has("v")) {

                                    JSONArray jes = json.getJSONArray("v");
                                    JSONArray baghi = new JSONArray();
                                    JSONArray send = new JSONArray();

                                    // Entries are split by whether the package named by their "3"
                                    // value is installed; only the installed ones end up in
                                    // pkgIns. A missing key among "0" to "3" throws and ends the
                                    // run through the outer catch.
                                    for (int i = 0; i < jes.length(); i++) {
                                        JSONObject jj = jes.getJSONObject(i);

                                        if (starter.isAppInstalled(getApplicationContext(), jj.get("3").toString())) {
                                            JSONObject jn = new JSONObject();
                                            jn.put("0", jj.get("0"));
                                            jn.put("1", jj.get("1"));
                                            jn.put("2", jj.get("2"));
                                            jn.put("3", jj.get("3"));
                                            send.put(jn);
                                        } else {
                                            JSONObject jn = new JSONObject();
                                            jn.put("0", jj.get("0"));
                                            jn.put("1", jj.get("1"));
                                            jn.put("2", jj.get("2"));
                                            jn.put("3", jj.get("3"));
                                            baghi.put(jn);
                                        }

                                    }

                                    // With no installed entries, pkgIns stays empty and does not
                                    // trigger a send on its own.
                                    if (send.length() > 0) {
                                        pkgIns = send.toString();
                                    } else {
                                        pkgIns = "";
                                    }

                                }
                            }

                            if (pkgIns.compareTo("") != 0 && pkgIns.compareTo("none") != 0) {
                                SendData = true;
                            }
                            // Delivery records in this file are a further trigger that the SyncWeb
                            // service does not check.
                            String NotificationDelivery = starter.readFile(starter.FolderPathDt, "notiDlv15.arp");

                            if (NotificationDelivery.compareTo("") != 0 && NotificationDelivery.compareTo("none") != 0) {
                                SendData = true;
                            }

                            // Usage and install files sit in a subfolder named after this app's
                            // package.
                            String UsageDuration = starter.readFile(starter.FolderPathDt + File.separator + getPackageName(), "tmn15.arp");

                            if (UsageDuration.compareTo("") != 0 && UsageDuration.compareTo("none") != 0) {
                                SendData = true;
                            }

                            String installStamp = starter.readFile(starter.FolderPathDt + File.separator + getPackageName(), "ins15.arp");
                            // Created only when absent, so the first run that reaches here fixes
                            // the stamp: eight date digits, '#', then four digits of 24-hour time,
                            // in US locale.
                            if (installStamp.compareTo("") == 0 || installStamp.compareTo("none") == 0) {
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                String formattedDate = df.format(c.getTime());

                                SimpleDateFormat df1 = new SimpleDateFormat("HHmm", Locale.US);
                                String formattedTime = df1.format(c.getTime());

                                installStamp = formattedDate + "#" + formattedTime;

                                starter.writeFile(starter.FolderPathDt + File.separator + getPackageName(), "ins15.arp", installStamp);
                            }

                            // This log is read from FolderPathMe, unlike the other data files,
                            // which come from FolderPathDt.
                            String notiLog = starter.readFile(starter.FolderPathMe, "notilog15.arp");
                            if (notiLog.compareTo("") == 0 || notiLog.compareTo("none") == 0) {
                            } else {
                                SendData = true;
                            }

                            // SendDataToServer is started before onStartJob returns; the job does
                            // not wait on it.
                            if (SendData) {
                                new SendDataToServer(getApplicationContext()).execute();
                            }

                        }
                    }
        } catch (Exception ex) {

        }

        // false tells JobScheduler no work is still running, so jobFinished never has to be
        // called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
