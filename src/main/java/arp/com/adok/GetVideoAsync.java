/*
 * Asks the ad server for the next video campaign and caches it on disk. doInBackground posts
 * device and app details, parses the JSON reply into the instance fields, records the campaign id,
 * writes a '#'-joined campaign record and downloads the video into a per-campaign folder. A marker
 * file gets the start time before any of this and is emptied in onPostExecute. LoadImage and
 * LoadImageBanner read campid, dateTimeUpd and logoAdd as doInBackground left them, so they belong
 * after it has run. Storage paths come from starter's folder fields.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoAsync extends AsyncTask<String, Void, String> {
    Context AppContext;
    String ServerName="";
    String Identifier= "";
    /**
     * These fields are filled from the server's JSON reply. campid and dateTimeUpd also become a
     * folder name and a file-name suffix, which is why they pass through isSinglePathName.
     */
    String campid = "",logoAdd = "" , name = "" , description = "" ,
            btnText = "" ,  btnKind = "" ,  tablighKindId = "",  vidAddress = "",  dateTimeUpd = "",
            canSkip = "",  ghalebId = "",  img1 = "",  img2 = "", img3 = "" , img4 = "";

String  cafebazarLinkAnd = "";
String  playstoreLinkAnd = "";
String  intentAnd = "";
String  linkAnd = "";
String  phonenoAnd = "";
String  smsAnd = "";
String  androidPkgName = "";
String vidOrientation="";


    public GetVideoAsync (Context curContext) {
        this.AppContext = curContext;
    }

    @Override
    protected String doInBackground(String... strings) {

String Result="";

        try {
starter.CreateFolders(AppContext);
    // marks that a download is in progress; cleared in onPostExecute
    starter.writeFile(starter.FolderPathCh,"dling15.arp",String.valueOf(System.currentTimeMillis()));

                // The package name doubles as a file name: apiKey is read from the file named
                // after the package, plus ".arp", in FolderPathDt.
                Identifier = AppContext.getApplicationContext().getPackageName();

                if (Build.VERSION.SDK_INT > 8) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                String playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
                String apiKey = starter.readFile(starter.FolderPathDt, Identifier + ".arp");

                ServerName = "www.videoads.example";

                boolean CanDownload = false;
                // lv15.arp holds the last campaign id written further down. A request is made only
                // while that file is empty or "0", so after one successful parse later runs return
                // "-1" until something else resets it.
                String valuelv = starter.readFile(starter.FolderPathDt, "lv15.arp");

                if (valuelv.compareTo("") == 0) {
                    CanDownload = true;
                } else if (valuelv.compareTo("0") == 0) {
                    CanDownload = true;
                }

                if (CanDownload && ServerName.compareTo("") != 0) {

                    TelephonyManager telephonyManager = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);

                    starter.GetDeviceId(AppContext);

                    String Brand = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                    String Model = Build.MODEL.toLowerCase(Locale.ENGLISH);
                    String NetworkOperatorName = telephonyManager.getNetworkOperatorName();
                    String SimOperatorName = telephonyManager.getSimOperatorName();
                    String DeviceSoftwareVersion = Build.VERSION.RELEASE;
                    // Missing values are sent as defaults instead of empty strings: "-1" for the
                    // last campaign and "none:none:none" for the address.
                    String LstViewCamp = starter.readFile(starter.FolderPathDt, "lvl15.arp");
                    if (LstViewCamp.compareTo("") == 0) {
                        LstViewCamp = "-1";
                    }

                    String ccd = starter.readFile(starter.FolderPath, "cst15.arp");
                    if (ccd.compareTo("") == 0) {
                        ccd = "none:none:none";
                    }
                    // getPostDataString later encodes '%' again, so a stored "a b" reaches the
                    // server as "a%2520b".
                    ccd = ccd.replace(" ", "%20");

                    // h is the MD5 of the player id followed by "arp", as computed by starter.md5.
                    String h = starter.md5(playerId + "arp");


                    URL url = new URL("http://" + ServerName + "/GamesData/ADok/getVideo.php");

                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("playerId", playerId);
                    postDataParams.put("address", ccd);
                    postDataParams.put("apiKey", apiKey);
                    postDataParams.put("Identifier", Identifier);
                    postDataParams.put("lastCampId", LstViewCamp);
                    postDataParams.put("brand", Brand);
                    postDataParams.put("Model", Model);
                    postDataParams.put("NetworkOperatorName", NetworkOperatorName);
                    postDataParams.put("SimOperatorName", SimOperatorName);
                    postDataParams.put("DeviceSoftwareVersion", DeviceSoftwareVersion);
                    postDataParams.put("h", h);


                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The connect and read steps each time out after 15 seconds; a timeout throws
                    // and the outer catch returns "-1".
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(postDataParams));

                    writer.flush();
                    writer.close();
                    os.close();
                    int responseCode = conn.getResponseCode();


                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                        conn.getInputStream()));

                        StringBuffer sb = new StringBuffer("");
                        String line = "";

                        // only the first line of the response is used
                        while ((line = in.readLine()) != null) {

                            sb.append(line);
                            break;
                        }

                        in.close();

                        Result = sb.toString();

                        // A reply of "-1", or of only whitespace, means there is no campaign.
                        // Nothing is parsed, and that reply is returned unchanged.
                        if (Result.compareTo("-1") != 0  && Result.trim().compareTo("")!=0) {


                            try {
                                Log.i(starter.TAG, "doInBackground: " + Result);
                                // getString throws JSONException for any missing key, so all 23
                                // keys must be present. A missing key stops parsing with the
                                // earlier fields already set, and the catch clears campid.
                                JSONObject json = new JSONObject(Result);

                                campid = json.getString("campId");
                                logoAdd = json.getString("picAdd");
                                name = json.getString("name");
                                description = json.getString("description");
                                btnText = json.getString("btnText");
                                btnKind = json.getString("btnKind");
                                tablighKindId = json.getString("tablighKindId");
                                vidAddress = json.getString("vidAddress");
                                dateTimeUpd = json.getString("datetimeUpd");
                                canSkip = json.getString("canSkip");
                                ghalebId = json.getString("ghalebId");
                                img1 = json.getString("img1");
                                img2 = json.getString("img2");
                                img3 = json.getString("img3");
                                img4 = json.getString("img4");

                                cafebazarLinkAnd = json.getString("cafebazarLinkAnd");
                                playstoreLinkAnd = json.getString("playstoreLinkAnd");
                                intentAnd = json.getString("intentAnd");
                                linkAnd = json.getString("linkAnd");
                                phonenoAnd = json.getString("phonenoAnd");
                                smsAnd = json.getString("smsAnd");
                                androidPkgName = json.getString("androidPkgName");
                                vidOrientation=json.getString("vidOrientation");

                                // Rejecting these values keeps each one a single name directly
                                // under FolderPathCh; on rejection nothing is written to disk. An
                                // empty campid still passes.
                                if (!isSinglePathName(campid) || !isSinglePathName(dateTimeUpd)) {
                                    campid = "";
                                    dateTimeUpd = "";
                                    throw new JSONException("invalid campaign data");
                                }


                                // Recording the id here is what blocks the next request through
                                // the lv15.arp check above.
                                starter.writeFile(starter.FolderPathDt, "lv15.arp", campid);

                                // The record is the 23 fields in this fixed order joined by '#'.
                                // It is written once in the campaign folder and once as
                                // lvdlast15.arp for the latest campaign.
                                String Data = campid + "#" + logoAdd + "#" + name + "#" + description + "#" + btnText + "#" + btnKind + "#" + tablighKindId + "#" + vidAddress + "#" + dateTimeUpd + "#" +
                                        canSkip + "#" + ghalebId + "#" + img1 + "#" + img2 + "#" + img3 + "#" + img4 + "#" + cafebazarLinkAnd + "#" + playstoreLinkAnd + "#" + intentAnd + "#" + linkAnd + "#" +
                                        phonenoAnd + "#" + smsAnd + "#" + androidPkgName + "#" + vidOrientation;
                                starter.writeFile(starter.FolderPathCh + File.separator + campid, "lvd15.arp", Data);
                                starter.writeFile(starter.FolderPathCh, "lvdlast15.arp", Data);



                            } catch (JSONException e) {
                                e.printStackTrace();
                                campid = "";
                            }



                                // An empty campid, from the JSON catch or an empty "campId" value,
                                // arrives here and skips the download.
                                if (!campid.equals("") && !vidAddress.equals("") && vidAddress.compareTo("-1") != 0) {
                                    File folderc = new File(starter.FolderPathCh + File.separator + campid);

                                    if (!folderc.exists()) {
                                        folderc.mkdirs();
                                    }
                                    // The name carries dateTimeUpd, so a value of "7" gives
                                    // "vid_7". A new update stamp from the server causes a fresh
                                    // download, while an existing file is reused.
                                    File fl = new File(starter.FolderPathCh + File.separator + campid, "vid_" + dateTimeUpd);


                                    if (!fl.exists()) {


                                        try {
                                            URL url1 = new URL(vidAddress);
                                            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                                            urlConnection.setRequestMethod("GET");
                                            urlConnection.setDoOutput(true);

                                            urlConnection.connect();

                                            // getContentLength is -1 when the server sends no
                                            // length, which turns off the size check after the
                                            // copy.
                                            int file_size = urlConnection.getContentLength();

                                            FileOutputStream fileOutput = new FileOutputStream(fl);

                                            InputStream inputStream = urlConnection.getInputStream();

                                            byte[] buffer = new byte[1024];
                                            int bufferLength = 0;


                                            // The copy runs in 1024-byte chunks until read returns
                                            // -1 at the end of the stream.
                                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                                fileOutput.write(buffer, 0, bufferLength);

                                            }
                                            fileOutput.close();
                                            inputStream.close();

                                            // drop an incomplete download
                                            if (file_size >= 0 && fl.length() != file_size) {
                                                fl.delete();
                                            }

                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // An I/O error mid-copy removes the partial file, so
                                            // the exists check above lets the next run try again.
                                            fl.delete();
                                        }


                                    }
                                }

                            }

                        // The raw first line is returned even when parsing failed or the video was
                        // not saved.
                        Result = sb.toString();
                    } else {
                        Result = "-1";
                    }
                } else {
                    // This branch is reached when lv15.arp holds a campaign id other than "0".
                    Result = "-1";
                }
        }
       catch (Exception e)
       {e.printStackTrace();
           Result = "-1";}



        return Result;
     }
    @Override
    protected void onPostExecute(String Result) {


        // Runs on the main thread after every outcome, including "-1"; the marker is emptied
        // rather than deleted.
        starter.writeFile(starter.FolderPathCh,"dling15.arp","");

    }

    /**
     * Downloads logoAdd into the campaign folder as imageNameInd followed by dateTimeUpd, so
     * "logo" and "7" give "logo7", unless that file already exists. A folder that had to be
     * created cannot hold the file, so the download starts straight away. Before doInBackground
     * sets campid, FolderPath resolves to FolderPathCh itself.
     */
    public void LoadImage(String imageNameInd)
    {
        String FolderPath=starter.FolderPathCh+ File.separator+campid;
        File folder = new File(FolderPath);
        if(!folder.exists()) {
            folder.mkdirs();
            starter.DownloadImage(AppContext,logoAdd,FolderPath,imageNameInd+dateTimeUpd);
        }
        else
        {
            File flLogo =new File(FolderPath, imageNameInd+dateTimeUpd);
            if (!flLogo.exists()) {
                starter.DownloadImage(AppContext,logoAdd,FolderPath,imageNameInd+dateTimeUpd);
            }
        }
    }

    /**
     * Works like LoadImage but with a caller-given URL and a third name part, so "ban", "7" and
     * "a.jpg" give "ban7a.jpg". Each banner image therefore gets its own cached file.
     */
    public void LoadImageBanner(String imageNameInd,String Address,String ImgName)
    {
        String FolderPath=starter.FolderPathCh+ File.separator+campid;
        File folder = new File(FolderPath);
        if(!folder.exists()) {
            folder.mkdirs();
            starter.DownloadImage(AppContext,Address,FolderPath,imageNameInd+dateTimeUpd+ImgName);
        }
        else
        {
            File flLogo =new File(FolderPath, imageNameInd+dateTimeUpd+ImgName);
            if (!flLogo.exists()) {
                starter.DownloadImage(AppContext,Address,FolderPath,imageNameInd+dateTimeUpd+ImgName);
            }
        }
    }


    /**
     * Null, any '/' or '\\', a NUL character, "." and ".." all fail; an empty string passes.
     */
    private static boolean isSinglePathName(String value) {
        return value != null
                && value.indexOf('/') < 0
                && value.indexOf('\\') < 0
                && value.indexOf('\0') < 0
                && !value.equals(".")
                && !value.equals("..");
    }

    /**
     * Builds a form-encoded body of key=value pairs joined by '&', in the order JSONObject.keys()
     * returns them, with each side UTF-8 encoded by URLEncoder. For example, a with "x y" and b
     * with "1" give "a=x+y&b=1", or the reverse order. An empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
