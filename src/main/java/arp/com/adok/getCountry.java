package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server where the device is and stores it as country:region:city in cst15.arp, each part
 * "none" where unknown. A failed request stores nothing, so the next start asks again.
 */
public class getCountry extends AsyncTask<String, Void, String> {

    Context AppContext;

    public getCountry(Context curContext) {
        super();
        AppContext = curContext;
    }

    @Override
    protected String doInBackground(String... strings) {
        starter.CreateFolders(AppContext);
        return starter.getResponseText("http://" + SendDataPost.Server() + "/GamesData/ADok/v1.5/getCountry.php?Identifier=" + AppContext.getPackageName());
    }

    @Override
    protected void onPostExecute(String res) {
        try {
            JSONObject json = new JSONObject(res);
            starter.writeFile(starter.FolderPath, "cst15.arp", json.optString("country", "none") + ":" + json.optString("region", "none") + ":" + json.optString("city", "none"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
