/*
 * Builds one batch from the stored logs, posts it to SendData.php through SendDataPost.Post, and
 * on a "1" answer empties the logs it sent. Install records whose app is not installed yet are
 * kept for a later batch. Sending needs a stored player id and app id; without the app id it
 * starts GetServerName, which stores one, and sends nothing this time. The result is "-1" when an
 * id is missing or on any exception, "notOk" on a non-200 answer, and otherwise the answer's first
 * line.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the statistics that the SDK collects (ad views, installs after an ad, notification deliveries
 * and taps, usage time, the install stamp) and clears them once the server accepted them ("1").
 */
public class SendDataToServer extends AsyncTask<String, Void, String> {

    Context AppContext;

    public SendDataToServer(Context curContext) {
        super();
        AppContext = curContext;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            starter.CreateFolders(AppContext);
            String playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
            // Both an empty id and "-1" count as no player yet.
            if (playerId.compareTo("") == 0 || playerId.compareTo("-1") == 0) {
                return "-1";
            }
            starter.appId = starter.readFile(starter.FolderPathMe, "apid15.arp");
            if (starter.appId.compareTo("") == 0) {
                starter.GetServerName(AppContext);
                return "-1";
            }

            // Install records are sent once the advertised app is installed; the others wait.
            JSONArray installed = new JSONArray();
            JSONArray waiting = new JSONArray();
            JSONArray jes = starter.readJson(starter.FolderPathDt, "vidadvi15.arp");
            for (int i = 0; i < jes.length(); i++) {
                JSONObject jj = jes.getJSONObject(i);
                // Key "3" of each record holds the package to check. A record without that key
                // throws, and the whole run ends as "-1".
                if (starter.isAppInstalled(AppContext, jj.get("3").toString())) {
                    installed.put(jj);
                } else {
                    waiting.put(jj);
                }
            }
            JSONObject postDataParams = new JSONObject();
            postDataParams.put("appId", starter.appId);
            postDataParams.put("playerId", playerId);
            postDataParams.put("Identifier", AppContext.getPackageName());
            postDataParams.put("brand", Build.MANUFACTURER.toLowerCase(Locale.ENGLISH));
            postDataParams.put("model", Build.MODEL.toLowerCase(Locale.ENGLISH));
            // The operator names come from TelephonyManager and can be empty when there is no SIM
            // or no network.
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
            postDataParams.put("NetworkOperatorName", telephonyManager.getNetworkOperatorName());
            postDataParams.put("SimOperatorName", telephonyManager.getSimOperatorName());
            postDataParams.put("DeviceSoftwareVersion", Build.VERSION.RELEASE);
            postDataParams.put("vidAdv", starter.readJson(starter.FolderPathDt, "vidadv15.arp"));
            postDataParams.put("pkgIns", installed);
            postDataParams.put("notiDlv", starter.readJson(starter.FolderPathDt, "notiDlv15.arp"));
            postDataParams.put("notiLog", starter.readJson(starter.FolderPathMe, "notilog15.arp"));
            postDataParams.put("usage", starter.readJson(starter.FolderPathMe, "tmn15.arp"));
            // ins15.arp is sent with every batch and is not cleared after a success.
            postDataParams.put("ins", starter.readFile(starter.FolderPathMe, "ins15.arp"));
            postDataParams.put("md", starter.md5("dtSend" + playerId + "**"));

            HttpURLConnection conn = SendDataPost.Post("SendData.php", postDataParams);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "notOk";
            }
            String line = SendDataPost.FirstLine(conn);
            // Logs are cleared only on the exact answer "1"; any other line leaves them to be sent
            // again on the next run.
            if (line.compareTo("1") == 0) {
                starter.writeFile(starter.FolderPathDt, "vidadv15.arp", "");
                // Sent install records are dropped and waiting ones kept; of three records with
                // one app installed, two remain.
                starter.writeJson(starter.FolderPathDt, "vidadvi15.arp", waiting);
                starter.writeFile(starter.FolderPathDt, "notiDlv15.arp", "");
                starter.writeFile(starter.FolderPathMe, "notilog15.arp", "");
                starter.writeFile(starter.FolderPathMe, "tmn15.arp", "");
            }
            return line;
        } catch (Exception e) {
            if (starter.IsDebug) {
                Log.i(starter.TAG, "SendDataToServer: " + e.getMessage());
            }
            return "-1";
        }
    }
}
