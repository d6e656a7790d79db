/*
 * Downloads the avatar on a background thread: it reads the player id, requests getAvatar.php,
 * streams the body into avtr.tmp, checks its size, renames it to avtr and sets ais. doInBackground
 * returns "1" on success and "-1" on every early exit or exception.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Brings the player's avatar back from the server into FolderPathDt/avtr (the image bytes as they
 * were uploaded) and marks it as in step with the server (ais = 1). Without one it changes nothing.
 */
public class getAvatarFromServer extends AsyncTask<String, Void, String> {

    Context AppContext;

    public getAvatarFromServer(Context curContext) {
        super();
        AppContext = curContext;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Folders are created before pid15.arp is read or avtr.tmp is written.
            starter.CreateFolders(AppContext);
            String pid = starter.readFile(starter.FolderPathDt, "pid15.arp");
            // With no player id yet (empty or "-1"), no request is made.
            if (pid.compareTo("") == 0 || pid.compareTo("-1") == 0) {
                return "-1";
            }
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + SendDataPost.Server() + "/GamesData/ADok/v1.5/getAvatar.php?playerId=" + pid).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            // Stops on any non-200 answer, and on a missing or zero Content-Length
            // (getContentLength gives -1 when it is absent). The current avtr then stays as it is.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() <= 0) {
                return "-1";
            }
            // The download lands in a separate file so that a broken transfer never replaces the
            // existing avatar.
            File tmp = new File(starter.FolderPathDt, "avtr.tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // A truncated body fails the size check: with Content-Length 5000 and 3000 bytes
            // written, the temp file is deleted and avtr is kept. A failed rename takes the same
            // path.
            if (tmp.length() != conn.getContentLength() || !tmp.renameTo(new File(starter.FolderPathDt, "avtr"))) {
                tmp.delete();
                return "-1";
            }
            // ais becomes 1 only after the rename succeeds.
            starter.writeFile(starter.FolderPathDt, "ais", "1");
            return "1";
        } catch (Exception e) {
            return "-1";
        }
    }
}
