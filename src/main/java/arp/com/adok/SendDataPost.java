/*
 * Each instance makes one POST. The constructor fixes the arguments, filling some requests from
 * stored values. doInBackground sends them with the stored player and app identity and returns the
 * first line of the answer, or "-1". onPostExecute, on the main thread, reduces that line to a
 * result code and switches on the php name to write that request's result fields and done flags.
 * Post, FirstLine and Server are shared with SendDataToServer, and saveUser and dropPlayer keep
 * the stored player files in step across login, registration and logout.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one request of the SDK to GamesData/ADok/v1.5/<php> and, when it is done, stores the answer in
 * the fields and files that the request's poller and the rest of the SDK read. Result codes that a
 * poller compares with == are stored as interned literals. It calls no poller: the host polls.
 */
public class SendDataPost extends AsyncTask<String, Void, String> {

    Context AppContext;
    String php;
    String[] args;
    /**
     * Stays -1 when the request never got an HTTP code, as when there is no network or an
     * exception comes first; the register-code and force-update pollers receive it as it is.
     */
    int responseCode = -1;

    public SendDataPost(Context curContext, String php, String... args) {
        super();
        AppContext = curContext;
        this.php = php;
        this.args = args;
        // Requests whose values the caller keeps in files rather than passing them.
        if (php.equals("getCodeTaied.php")) {
            // These requests replace the caller's arguments with values stored earlier;
            // getCodeTaied.php sends tmpph15.arp as p1.
            this.args = new String[]{starter.readFile(starter.FolderPathMe, "tmpph15.arp")};
        } else if (php.equals("checkPhoneRegisterCode.php") && args.length == 0) {
            // Called without arguments, checkPhoneRegisterCode.php is a resend. It gets the stored
            // code and phone plus a third value "resend", and onPostExecute tells this case apart
            // by args.length > 2.
            this.args = new String[]{starter.readFile(starter.FolderPathMe, "tmpcodereg15.arp"), starter.readFile(starter.FolderPathMe, "tmpphreg15.arp"), "resend"};
        } else if (php.equals("CheckRegisterCode.php")) {
            this.args = new String[]{starter.readFile(starter.FolderPathMe, "rgcPh15.arp"), starter.readFile(starter.FolderPathMe, "rgcCo15.arp")};
        } else if (php.equals("SetPass.php")) {
            // SetPass.php keeps the caller's first argument and adds the stored spunf value as p2.
            this.args = new String[]{args[0], starter.GetData("spunf")};
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Without a connection nothing is sent and the answer is "-1", the same as any failure
            // below, so onPostExecute still sets the request's done flag.
            if (!starter.isInternetAvailable(AppContext)) {
                return "-1";
            }
            String playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
            JSONObject postDataParams = new JSONObject();
            postDataParams.put("playerId", playerId);
            postDataParams.put("appId", starter.readFile(starter.FolderPathMe, "apid15.arp"));
            postDataParams.put("apiKey", starter.readFile(starter.FolderPathDt, AppContext.getPackageName() + ".arp"));
            postDataParams.put("Identifier", AppContext.getPackageName());
            postDataParams.put("imei", starter.GetDeviceId(AppContext));
            // Arguments become p1, p2 and so on, in order; two arguments "a" and "b" are posted as
            // p1=a and p2=b.
            for (int i = 0; i < args.length; i++) {
                String value = args[i];
                if (php.equals("UploadAvatar.php")) {
                    // For UploadAvatar.php each argument is a file path, and the file's whole
                    // content is posted in its place, in Base64 without line breaks.
                    value = Base64.encodeToString(Files.readAllBytes(new File(value).toPath()), Base64.NO_WRAP);
                }
                postDataParams.put("p" + (i + 1), value);
            }
            // The check value is the MD5 of "dtSend" + playerId + "**", so a playerId of 42 is
            // signed as md5("dtSend42**").
            postDataParams.put("md", starter.md5("dtSend" + playerId + "**"));

            HttpURLConnection conn = Post(php, postDataParams);
            // Reading the response code completes the request; only an HTTP 200 has its body read.
            responseCode = conn.getResponseCode();
            return responseCode == HttpURLConnection.HTTP_OK ? FirstLine(conn) : "-1";
        } catch (Exception e) {
            if (starter.IsDebug) {
                Log.i(starter.TAG, "SendDataPost " + php + ": " + e.getMessage());
            }
            return "-1";
        }
    }

    @Override
    protected void onPostExecute(String r) {
        if (starter.IsDebug) {
            Log.i(starter.TAG, "SendDataPost " + php + ": " + r);
        }
        // A plain answer such as "-2" is not a JSON object, so json() gives an empty object and
        // every opt call below falls back to its default.
        JSONObject j = json(r);
        // A JSON answer carries its code in "result"; a plain answer is the code itself.
        String code = j.optString("result", r).trim().intern();
        // For {"result":"1","code":"X"} the code is "1" and ok is true. For the plain answer " -2
        // " the code is "-2", and a failed request gives "-1".
        boolean ok = code.equals("1");
        switch (php) {
            case "AddUser.php":
                // An AddUser.php answer that carries a pid is stored whatever its result; no done
                // flag is set for this request.
                if (j.has("pid")) {
                    saveUser(j);
                }
                break;
            case "UploadAvatar.php":
                if (ok) {
                    starter.writeFile(starter.FolderPathDt, "ais", "1");
                }
                break;
            case "CheckPhone.php":
                if (ok) {
                    starter.writeFile(starter.FolderPathDt, "act15.arp", j.optString("code"));
                }
                // CheckPhone.php serves two screens: with two or more arguments the result goes to
                // login, with fewer to register.
                if (args.length > 1) {
                    login.LoginResult = code;
                    login.IsLogin = true;
                } else {
                    register.RsgisterResult = code;
                    register.IsRegister = true;
                }
                break;
            case "RegisterUser.php":
                if (ok) {
                    saveUser(j);
                }
                // Here two or more arguments mean a registration, and fewer mean the phone-code
                // step, whose result is reported through starter.
                if (args.length > 1) {
                    register.RsgisterResult = code;
                    register.IsRegister = true;
                } else {
                    starter.CodeTaieResult = code;
                    starter.IsGetCodeTaied = true;
                }
                break;
            case "LoginUser.php":
                if (ok) {
                    saveUser(j);
                }
                // A first argument of "1" is a plain login; any other value reports to the
                // phone-code login poller.
                if (args[0].equals("1")) {
                    login.LoginResult = code;
                    login.IsLogin = true;
                } else {
                    starter.CheckCodeTaiedResultLogin = code;
                    starter.IsCheckCodeTaiedLogin = true;
                }
                break;
            case "getCodeTaied.php":
                if (ok) {
                    starter.writeFile(starter.FolderPathDt, "act15.arp", j.optString("code"));
                    starter.startTimeCodeTaied = Calendar.getInstance().getTimeInMillis() / 1000;
                }
                starter.CodeTaiedResendResult = code;
                starter.IsGetCodeTaiedResend = true;
                break;
            case "LogOut.php":
                if (ok) {
                    // The player's files are removed only when the server confirmed the logout; a
                    // failed logout keeps them and only reports the code.
                    for (String f : new String[]{"pid15.arp", "nm15.arp", "un15.arp", "em15.arp", "ph15.arp", "ac15.arp", "md15.arp"}) {
                        new File(starter.FolderPathDt, f).delete();
                    }
                    // dropPlayer and the new AddUser request come only after the player files are
                    // deleted, so that request is built without this player's pid15.arp.
                    dropPlayer();
                    // The device goes on as an anonymous player, as on a first start.
                    new SendDataPost(AppContext, "AddUser.php").execute();
                }
                register.LogOutResultv = code;
                register.IsLogOut = true;
                break;
            case "SyncWebData.php":
                starter.IsSynced = ok;
                starter.IsSyncedWeb = true;
                break;
            case "GetWebData.php":
                // Each key of the data object is written through SetData with the Sync type. An
                // answer without data leaves the stored values alone and reports "-1".
                if (j.has("data")) {
                    JSONObject data = j.optJSONObject("data");
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        starter.SetData(key, data.optString(key), starter.SyncType.Sync);
                    }
                    starter.GetLastData = "1";
                } else {
                    starter.GetLastData = "-1";
                }
                starter.IsGetLastData = true;
                break;
            case "GetWebDataLeader.php":
                // The whole raw answer is handed over, not only its result field; the page count
                // defaults to 0 when "pages" is missing.
                starter.LeaderData = j.has("result") ? r : "none";
                starter.LeaderPageCount = j.optInt("pages", 0);
                starter.IsLeaderCatched = j.has("result");
                starter.IsLeaderCatchedDataRecieved = true;
                break;
            case "GetWebMyDataLeader.php":
                starter.MyLeaderData = j.has("result") ? r : "none";
                starter.IsMyLeaderCatched = j.has("result");
                starter.IsMyLeaderCatchedDataRecieved = true;
                break;
            case "GetDate.php":
                // A failed request, which reads "-1", is reported as "-2"; any other answer is
                // passed on unchanged.
                starter.curDate = r.equals("-1") ? "-2" : r;
                starter.IsGetDate = true;
                break;
            case "GetTime.php":
                starter.curTime = r.equals("-1") ? "-2" : r;
                starter.IsGetTime = true;
                break;
            case "ChangePass.php":
                // Any code but "1" becomes "-4", so server codes such as "-2" are not passed on
                // for this request.
                starter.ChangePassResult = ok ? code : "-4";
                starter.IsChangePass = true;
                break;
            case "GetLeagueData.php":
                starter.GetLeagueDataResult = r.equals("-1") ? "error-1inres FailedToLoad" : r;
                starter.IsGetLeagueData = true;
                break;
            case "GetJoinLeagueData.php":
                starter.GetJoinLeagueDataResult = r.equals("-1") ? "fail" : r;
                starter.IsGetJoinLeagueData = true;
                starter.IsGetJoinLeagueDataBeg = false;
                break;
            case "GetLeagueSavedData.php":
                starter.LeagueSavedDataResult = r.equals("-1") ? "fail" : r;
                starter.IsGetLeagueSavedData = true;
                break;
            case "SyncWebDataLeague.php":
                starter.IsSyncedLeague = ok;
                starter.SyncWebResult = code;
                starter.IsSyncedWebLeague = true;
                break;
            case "GetWebDataLeaderLeague.php":
                starter.LeagueLeaderJsonText = j.has("result") ? r : "none";
                starter.IsLeaderLeagueCatched = j.has("result");
                starter.IsLeaderLeagueCatchedDataRecieved = true;
                break;
            case "GetWebDataReward.php":
                starter.RewardJsonText = j.has("result") ? r : "none";
                starter.IsRewardCatched = j.has("result");
                starter.IsRewardCatchedDataRecieved = true;
                break;
            case "SetWebDataReward.php":
                // Only "-1" is mapped, to "0"; every other code passes through.
                starter.SetRewardRes = code.equals("-1") ? "0" : code;
                starter.IsSetRewardCatchedDataRecieved = true;
                break;
            case "ChangeNickName.php":
                edituserInfo.ChangeNickNameResult = ok ? code : "-4";
                edituserInfo.IsChangeNickName = true;
                break;
            case "ChangeUsername.php":
                edituserInfo.ChangeUsernameResult = ok ? code : "-4";
                edituserInfo.IsChangeUsername = true;
                break;
            case "SetPhoneNo.php":
                if (ok) {
                    starter.writeFile(starter.FolderPathDt, "act15.arp", j.optString("code"));
                    starter.writeFile(starter.FolderPathDt, "ppnt15.arp", args[0]);
                }
                // "1" and "-2" pass through, and any other code, failures included, becomes "-3".
                // On success, the code from the answer and the new number are stored first.
                edituserInfo.SetPhoneNoResult = ok || code.equals("-2") ? code : "-3";
                edituserInfo.IsSetPhoneNo = true;
                break;
            case "SetPhoneNoUser.php":
                if (ok) {
                    starter.writeFile(starter.FolderPathDt, "ph15.arp", args[0]);
                }
                edituserInfo.GetCodeTaiedSetPhoneNoResult = ok || code.equals("-2") ? code : "-3";
                edituserInfo.IsGetCodeTaiedSetPhoneNo = true;
                break;
            case "CodeMoarefUser.php":
                CodeMoaref.CodeMoarefResult = code.equals("-1") ? "0" : code;
                CodeMoaref.IsCodeMoaref = true;
                break;
            case "getMorefiCount.php":
                CodeMoaref.moarefiCountResult = code;
                // toInt turns a failure ("-1") into -1 and a non-numeric answer into 0, while the
                // string field keeps the raw code.
                CodeMoaref.MorefiCount = toInt(code);
                CodeMoaref.IsMoarefiCount = true;
                break;
            case "getMorefiCountAll.php":
                CodeMoaref.moarefiCountAllResult = code;
                CodeMoaref.MorefiCountAll = toInt(code);
                CodeMoaref.IsMoarefiCountAll = true;
                break;
            case "MorefiSetReward.php":
                CodeMoaref.moarefiSetRewardResult = code;
                CodeMoaref.MorefiSetReward = toInt(code);
                CodeMoaref.IsMoarefiSetReward = true;
                break;
            case "ForgetPassAuth.php":
                ForgetPass.forgetPassAuthResult = ok ? code : "-3";
                ForgetPass.IsForgetPassAuth = true;
                break;
            case "SetPass.php":
                ForgetPass.setPassResult = ok ? code : "-3";
                ForgetPass.IsSetPass = true;
                break;
            case "GetPassWithPhone.php":
                ForgetPass.getPassWithPhoneResult = ok ? code : "-3";
                ForgetPass.IsGetPassWithPhone = true;
                break;
            case "checkPhoneRegisterCode.php":
                if (ok) {
                    starter.writeFile(starter.FolderPathDt, "actreg15.arp", j.optString("code"));
                    RegisterCode.CanSendCodeTaied = true;
                    RegisterCode.startTimeCodeTaied = Calendar.getInstance().getTimeInMillis() / 1000;
                }
                RegisterCode.webRes = code;
                RegisterCode.errCode = j.optString("errCode", "");
                RegisterCode.err = j.optString("err", "");
                // The resend case, marked by the constructor's third argument, sets only its own
                // flag. The first send also hands over the HTTP code and the raw answer.
                if (args.length > 2) {
                    RegisterCode.IsGetCodeTaiedResend = true;
                } else {
                    RegisterCode.RegisterCodeResponseCode = responseCode;
                    RegisterCode.RegisterCodeResultData = r;
                    RegisterCode.IsRegisterCode = true;
                }
                break;
            case "addRegisterCode.php":
                RegisterCode.webRes = code;
                RegisterCode.errCode = j.optString("errCode", "");
                // Only "1" is kept; every other answer, error codes included, is reported as "-1",
                // with the server's code left in webRes.
                RegisterCode.CheckCodeTaiedResult = ok ? "1" : "-1";
                RegisterCode.IsCheckCodeTaied = true;
                break;
            case "CheckRegisterCode.php":
                CheckRegisterCode.webRes = code;
                CheckRegisterCode.errCode = j.optString("errCode", "");
                CheckRegisterCode.err = j.optString("err", "");
                CheckRegisterCode.checkRegisterCodeResponseCode = responseCode;
                CheckRegisterCode.checkRegisterCodeResultData = r;
                CheckRegisterCode.IsCheckRegisterCode = true;
                break;
            case "forceUpdate.php":
                // A missing version or link is stored as null, not as an empty string.
                ForceUpdate.ForceUpdateVersion = j.optString("version", null);
                ForceUpdate.ForceUpdateLink = j.optString("link", null);
                ForceUpdate.ForceUpdateResponseCode = responseCode;
                // The result is "1" on success and "-2" otherwise, with the HTTP code passed
                // alongside it.
                ForceUpdate.ForceUpdateResultData = ok ? "1" : "-2";
                ForceUpdate.IsForceUpdate = true;
                break;
        }
    }

    // The server this app talks to: the one GetServerName found, else the last one stored.
    static String Server() {
        // starter.ServerName is filled by GetServerName; until that has run in this process, the
        // name stored by an earlier run is used.
        return starter.ServerName.compareTo("") != 0 ? starter.ServerName : starter.readFile(starter.FolderPathDt, "lstserv15.arp");
    }

    // Posts the form to the server's v1.5 folder, as SendCrashReport does, and hands back the connection.
    static HttpURLConnection Post(String php, JSONObject params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + Server() + "/GamesData/ADok/v1.5/" + php).openConnection();
        // Both limits are 15000 milliseconds, one for connecting and one for reading.
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Getting the output stream opens the connection; the caller's getResponseCode then waits
        // for the answer.
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(SendCrashReport.getPostDataString(params));
        writer.flush();
        writer.close();
        os.close();
        return conn;
    }

    // Only the answer's first line is read, as in SendCrashReport.
    static String FirstLine(HttpURLConnection conn) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line = in.readLine();
        in.close();
        // An empty body reads as "-1", the same as a failure.
        return line == null ? "-1" : line.trim();
    }

    // Stores the player that a login, a registration or AddUser answered with.
    static void saveUser(JSONObject j) {
        String stored = starter.readFile(starter.FolderPathDt, "pid15.arp");
        // When a different player was stored, that player's leftovers are dropped before the new
        // one is written; logging in again as the same pid keeps them.
        if (!stored.equals("") && !stored.equals(j.optString("pid"))) {
            dropPlayer();
        }
        starter.playerId = j.optString("pid");
        starter.playerName = j.optString("plname");
        starter.playerEmail = j.optString("plemail");
        starter.playerPhoneNo = j.optString("plphone");
        starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
        starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
        // The username falls back to the display name when the answer has none.
        starter.writeFile(starter.FolderPathDt, "un15.arp", j.optString("username", starter.playerName));
        starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
        starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
        starter.writeFile(starter.FolderPathDt, "ac15.arp", "1");
        // md15.arp holds the four values joined with no separator: pid 7, name A, phone 9 and
        // email e give "7A9e".
        starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail);
    }

    // Drops what belongs to the player who leaves the device: his referral code, his avatar and his data.
    static void dropPlayer() {
        for (String f : new String[]{"codem15.arp", "avtr", "ais"}) {
            new File(starter.FolderPathDt, f).delete();
        }
        starter.ClearData();
    }

    /**
     * Gives an empty object for any answer that is not a JSON object, so callers can use the opt
     * methods without checks.
     */
    static JSONObject json(String r) {
        try {
            return new JSONObject(r);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * A non-numeric answer counts as 0.
     */
    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
