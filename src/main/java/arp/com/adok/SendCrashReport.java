/*
 * Collects recorded crash occurrences from the app's log folder and posts them in one request,
 * clearing the occurrence files once the server answers "1". doInBackground reads the index
 * Log15.arp and pairs each indexed error with the date and time list in its own <id>.arp file.
 * Only errors with at least one occurrence are kept. It adds player, app and device details plus a
 * hash, encodes everything with getPostDataString and sends it. The result is "-1" when nothing is
 * sent, the server's first reply line on HTTP 200, "notOk" on another status, or "Exception: "
 * plus the message; onPostExecute only logs it when starter.IsDebug is set.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendCrashReport extends AsyncTask<String, Void, String> {

    /**
     * Host placed into the report URL; set once by the constructor.
     */
    String ServerName="";
    /**
     * Used for the connectivity check, storage paths, package name and the telephony service.
     */
    Context AppContext;
    public SendCrashReport(String Server,Context curContext) {
        super();
        AppContext=curContext;
        ServerName=Server;
    }
    @Override
    protected String doInBackground(String... strings) {
        String s;
        try {
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Without a network nothing is read or sent.
            if (starter.isInternetAvailable(AppContext)==false) {
                return "-1";
            }

            // The folder sits under external storage when starter.CheckFileAccessPermission allows
            // it, otherwise under the app's internal files directory, giving
            // <root>/ADoK/log/<package name>.
            String RootPath="";
            if(starter.CheckFileAccessPermission(AppContext)){
                RootPath=Environment.getExternalStorageDirectory().getPath();
            }else{
                RootPath=AppContext.getFilesDir().getPath();
            }
            String FolderPathLog = RootPath + File.separator + "ADoK" + File.separator+ "log" + File.separator+ AppContext.getPackageName();
            File folderLog = new File(FolderPathLog);
            // A folder that did not exist yet holds no logs, so it is created for later runs and
            // the task ends with "-1".
            if (!folderLog.exists()) {
                folderLog.mkdirs();
                return "-1";
            } else {
                // Each index entry describes one error: key "0" is its numeric id, "1" to "3" the
                // library and app versions, "4" the message, "5" the stack trace.
                JSONArray jes=starter.readJson(FolderPathLog,"Log15.arp");
                if (jes.length() > 0) {
                    JSONArray jnLast=new JSONArray();

                    for (int i = 0; i < jes.length(); i++) {
                        JSONArray jesRes=new JSONArray();
                        JSONObject jesResErr=new JSONObject();
                        JSONObject jn=jes.getJSONObject(i);
                        // The id is parsed as a number, so the file name uses its canonical form:
                        // an id stored as "0042" is read from 42.arp, and a non-numeric id throws
                        // and ends the task in the catch below.
                        Long lid=Long.parseLong(jn.get("0").toString().trim());
                        String ver=jn.get("1").toString().trim();
                        String appVer=jn.get("2").toString().trim();
                        String appVersionCode=jn.get("3").toString().trim();
                        String Message=jn.get("4").toString().trim();
                        String StackTrace=jn.get("5").toString().trim();

                        // Errors whose occurrence file is empty are left out; for the rest, each
                        // occurrence's keys "1" and "2" are copied as "0" and "1".
                        JSONArray jesDt = starter.readJson(FolderPathLog, lid + ".arp");
                        if (jesDt.length() > 0) {
                            for (int j = 0; j < jesDt.length(); j++) {
                                JSONObject jnscr=jesDt.getJSONObject(j);
                                String date=jnscr.get("1").toString().trim();
                                String time=jnscr.get("2").toString().trim();
                                JSONObject jns=new JSONObject();
                                jns.put("0",date);
                                jns.put("1",time);
                                jesRes.put(jns);
                            }
                            // The report entry repeats index keys "0" to "5" and nests the
                            // occurrence list under "6" as {"s": [...]}.
                            JSONObject jnare=new JSONObject();
                            jnare.put("s",jesRes);
                            jesResErr.put("0",lid);jesResErr.put("1",ver);
                            jesResErr.put("2",appVer);jesResErr.put("3",appVersionCode);
                            jesResErr.put("4",Message);jesResErr.put("5",StackTrace);
                            jesResErr.put("6",jnare);
                            jnLast.put(jesResErr);
                        }
                    }

                    if(jnLast.length()>0){
                        JSONObject postDataParams = new JSONObject();
                        String playerId=starter.readFile(starter.FolderPathDt,"pid15.arp");
                        // Besides supplying values, these reads refresh the shared starter.MyTag
                        // and starter.appId fields.
                        starter.MyTag=starter.readFile(starter.FolderPathMe,"mtg15.arp");
                        starter.GetDeviceId(AppContext);
                        starter.appId=starter.readFile(starter.FolderPathMe,"apid15.arp");
                        String brand = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                        String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
                        TelephonyManager telephonyManager = (TelephonyManager)AppContext.getSystemService(Context.TELEPHONY_SERVICE);
                        String NetworkOperatorName = telephonyManager.getNetworkOperatorName();
                        String SimOperatorName = telephonyManager.getSimOperatorName();
                        String DeviceSoftwareVersion=Build.VERSION.RELEASE;
                        String codeName=Build.VERSION.CODENAME;
                        String sdkver=String.valueOf(Build.VERSION.SDK_INT);

                        JSONObject jresDt = new JSONObject();
                        jresDt.put("v",jnLast);
                        if (starter.IsDebug) {
                            Log.i(starter.TAG,"jesRes: "+jnLast.toString());
                        }

                        postDataParams.put("appId", starter.appId);
                        postDataParams.put("playerId", playerId);
                        postDataParams.put("brand", brand);
                        postDataParams.put("model", model);
                        postDataParams.put("NetworkOperatorName", NetworkOperatorName);
                        postDataParams.put("SimOperatorName", SimOperatorName);
                        postDataParams.put("DeviceSoftwareVersion", DeviceSoftwareVersion);
                        postDataParams.put("sdkver", sdkver);
                        postDataParams.put("codeName", codeName);
                        postDataParams.put("err", jresDt);
                        // The md field is starter.md5 of the player id wrapped in fixed text, so
                        // it varies with the player id.
                        postDataParams.put("md", starter.md5("dtSend" + playerId + "**"));
                        if (starter.IsDebug) {
                            Log.i(starter.TAG, "doInBackground: jresDt: " + jresDt.toString());
                        }

                        // Connect and read each give up after 15 seconds, which lands in the catch
                        // below.
                        URL url = new URL("http://"+ServerName+"/GamesData/ADok/v1.3/CrashReport.php");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        // Nested objects such as err travel as their JSON text inside one form
                        // value.
                        writer.write(getPostDataString(postDataParams));
                        writer.flush();
                        writer.close();
                        os.close();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String line;
                            BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuffer sb = new StringBuffer("");
                            // The break means only the first reply line is kept.
                            while ((line = in.readLine()) != null) { sb.append(line); break; }
                            in.close();
                            if (starter.IsDebug) {
                                Log.i(starter.TAG, "Send Crash Report Result "+sb.toString().trim());
                            }
                            if(sb.toString().trim().compareTo("1")==0){
                                // This walks every index entry, including errors skipped above for
                                // having no occurrences, and overwrites each occurrence file with
                                // an empty string; Log15.arp itself is not rewritten.
                                for (int i = 0; i < jes.length(); i++) {
                                    JSONObject jn=jes.getJSONObject(i);
                                    Long lid=Long.parseLong(jn.get("0").toString().trim());
                                    starter.writeFile(FolderPathLog,lid+".arp","");
                                }
                            }
                            s=sb.toString();
                        } else {
                            // A non-200 status leaves all files as they were.
                            s = "notOk";
                        }
                    }else{
                        return "-1";
                    }
                }else{
                    return "-1";
                }
            }
        } catch (Exception e) {
            if (starter.IsDebug) {
                Log.i(starter.TAG, "doInBackground: "+e.getMessage());
            }
            // Any failure, whether JSON, number parsing or network, becomes a result string
            // instead of escaping the task.
            s="Exception: " + e.getMessage();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        if (starter.IsDebug) {
            Log.i(starter.TAG, "onPostExecute Crash: "+result);
        }
    }

    /**
     * Joins each key and value as UTF-8 URL-encoded key=value pairs separated by &, in the order
     * JSONObject.keys() yields them, with values turned into text through toString. For example
     * {"a":"x y","b":1} gives a=x+y&b=1 or the same pairs the other way round. An empty object
     * gives an empty string.
     */
    public static String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
}
