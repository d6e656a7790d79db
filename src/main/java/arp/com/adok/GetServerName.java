/*
 * Runs the server lookup off the main thread and applies its answer on the main thread.
 * doInBackground builds the query from the stored api key, or from the key built into starter when
 * none is stored. onPostExecute copies each non-empty field into starter's static field and into
 * its stored file, so code that reads either one sees the same server.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks getServer.php which server this app uses, and stores its name (lstserv15.arp), the address of
 * its push and presence channels (sip15.arp) and the app's id (apid15.arp). Empty answers change nothing.
 */
public class GetServerName extends AsyncTask<String, Void, String> {

    Context AppContext;

    public GetServerName(Context curContext) {
        super();
        AppContext = curContext;
    }

    @Override
    protected String doInBackground(String... strings) {
        starter.CreateFolders(AppContext);
        String apiKey = starter.readFile(starter.FolderPathDt, AppContext.getPackageName() + ".arp");
        // An empty stored key falls back to starter.apiKey.
        if (apiKey.compareTo("") == 0) {
            apiKey = starter.apiKey;
        }
        return starter.getResponseText("http://www.games-server.example/GamesData/ADok/getServer.php?apiKey=" + apiKey + "&Identifier=" + AppContext.getPackageName());
    }

    @Override
    protected void onPostExecute(String res) {
        try {
            // An answer that is not a JSON object ends in the catch below and leaves every static
            // field and stored value as it was.
            JSONObject json = new JSONObject(res);
            String server = json.optString("Server");
            String ip = json.optString("ServerIP");
            String id = json.optString("appId");
            if (server.length() > 0) {
                starter.ServerName = server;
                starter.writeFile(starter.FolderPathDt, "lstserv15.arp", server);
            }
            if (ip.length() > 0) {
                starter.ServerIP = ip;
                starter.writeFile(starter.FolderPathDt, "sip15.arp", ip);
            }
            if (id.length() > 0) {
                starter.appId = id;
                // Unlike the server name and address, the app id goes to FolderPathMe, which is
                // where SendDataPost and SendDataToServer read apid15.arp.
                starter.writeFile(starter.FolderPathMe, "apid15.arp", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
