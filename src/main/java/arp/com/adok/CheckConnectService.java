/*
 * Keeps a TCP connection to a server whose address is read from a file, and writes what the server
 * replies into starter's static state. onStartCommand resets state, reads the player id and server
 * address, and schedules mainTask on a static Timer. On each tick mainTask either sends an "Alive"
 * JSON line on the current socket or calls Reconnect. Reconnect opens a new socket, sends an "Add"
 * JSON line and reads reply lines until the stream ends. The tick and the read loop share the
 * IsAliveSend and IsAlive flags: a send sets one and a reply sets the other. Most failures store
 * "4" in starter.ConcurentUser.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckConnectService extends Service {
    /**
     * Static, so it outlives this instance; onStartCommand and onDestroy cancel whatever Timer it
     * holds before anything else uses it.
     */
    private static Timer timer;
    /**
     * Read from pid15.arp on each start command and sent in both "Add" and "Alive" messages.
     */
    String playerId = "";
    /**
     * Set by Reconnect and not cleared when that connection ends, so after a connection closes it
     * still refers to the closed socket rather than null.
     */
    Socket socket;
    /**
     * Set true after an "Alive" send and again in Reconnect's finally block; the next tick then
     * finds it true with no reply and reconnects.
     */
    boolean IsAliveSend = true;
    /**
     * Set true by Reconnect's read loop when a "Meskind" line arrives, and cleared by any tick
     * that inspects it.
     */
    boolean IsAlive = false;
    /**
     * Ticks 1 to 31 after a reset raise it to 31, so the 32nd tick sees it above 30, resets it and
     * forces Reconnect regardless of the flags.
     */
    int counter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Called before the reads from starter.FolderPathDt below.
            starter.CreateFolders(this.getApplicationContext());
            // Allowing everything in the thread policy lets network and disk calls run on this
            // thread without StrictMode violations; it applies only on API levels above 8.
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new
                        StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Each start command replaces the previous Timer with a new one.
            if (timer != null) timer.cancel();
            timer = new Timer();
            // Closes a socket left from an earlier start, so a read loop still running on it ends
            // with an exception.
            if (socket != null) {
                socket.close();
                socket = null;
            }
            // With both flags cleared and the socket null, the first tick goes straight to
            // Reconnect.
            IsAliveSend = false;
            IsAlive = false;

            // readFile results are compared with "" below, so an empty file counts as missing.
            playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
            starter.ServerIP = starter.readFile(starter.FolderPathDt, "sip15.arp");

            // Without a server address no task is scheduled and the only effect is the "4" marker.
            if (starter.ServerIP.compareTo("") != 0) {
                // The first tick runs immediately (delay 0), then 60000 ms, which is one minute,
                // after the previous one ended.
                timer.schedule(new mainTask(), 0, 60000);
            } else {
                starter.ConcurentUser = "4";
            }
        } catch (Exception ex) {
            // Any exception here, including one from closing the old socket, leaves the same "4"
            // marker.
            starter.ConcurentUser = "4";
        }

        // The system does not restart this service after killing it; only a new start command
        // creates a new Timer.
        return START_NOT_STICKY;
    }

    // Runs every minute: sends a keep-alive message or reconnects when no reply arrived.
    private class mainTask extends TimerTask {
        /**
         * Checks run in order: first the forced reconnect when counter is above 30; then a reply
         * since the last check, which clears both flags; then a sent keep-alive with no reply, or
         * no socket yet, either of which reconnects; otherwise an "Alive" message is sent.
         * Reconnect runs on the Timer's single thread and blocks until its connection ends, so no
         * tick runs meanwhile.
         */
        public void run() {
            try {
                // The thread policy belongs to each thread, so it is set again here on the Timer's
                // background thread.
                if (Build.VERSION.SDK_INT > 8) {
                    StrictMode.ThreadPolicy policy = new
                            StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                if (counter > 30) {
                    counter = 0;
                    IsAliveSend = false;
                    IsAlive = false;
                    Reconnect();
                } else {
                    counter++;
                    // A reply has arrived since the last tick; both flags go back to false.
                    if (IsAlive) {
                        IsAliveSend = false;
                        IsAlive = false;
                    } else if (IsAliveSend) {
                        if (!IsAlive) {
                            IsAliveSend = false;
                            Reconnect();
                        } else {
                            IsAliveSend = false;
                            IsAlive = false;
                        }
                    } else if (socket == null) {
                        IsAliveSend = false;
                        IsAlive = false;
                        Reconnect();
                    } else {
                        // Marked as sent before writing, so a failed write below still makes the
                        // next tick reconnect.
                        IsAliveSend = true;
                        IsAlive = false;
                        JSONObject j = new JSONObject();
                        try {
                            // GetData returning "none" is treated as no stored device id; a random
                            // UUID is then created and stored locally, so later messages reuse it.
                            String dui = starter.GetData("uniqieId");
                            if ("none".equals(dui)){
                                dui =  UUID.randomUUID().toString();
                                starter.SetData("uniqieId", dui, starter.SyncType.Local);
                            }

                            j.put("dui", dui);

                            j.put("playerId", playerId);
                            // The API key file is named after this app's package and is read again
                            // on every send.
                            starter.apiKey = starter.readFile(starter.FolderPathDt,  getPackageName() + ".arp");
                            j.put("apiKey", starter.apiKey);
                            j.put("kind", "Alive");
                            OutputStream out = socket.getOutputStream();

                            // The writer is not closed, because closing it would close the
                            // socket's stream.
                            PrintWriter output = new PrintWriter(out);

                            // One JSON object per line, ended by println's line separator.
                            output.println(j.toString());
                            output.flush();
                        } catch (JSONException | IOException e) {
                            // The flags keep the values set above (IsAliveSend true, IsAlive
                            // false), so the next tick reconnects.
                            starter.ConcurentUser = "4";
                       }
                    }
                }
            } catch (Exception e) {
                starter.ConcurentUser = "4";
            }
        }
    }

    /**
     * Reader over the input of the socket opened by the latest Reconnect; each call replaces it.
     */
    BufferedReader bufferedReader;
    /**
     * After the "Add" line is sent, this blocks reading replies until end of stream or an error.
     * Whatever happens, the finally block closes this call's socket and leaves IsAliveSend true
     * and IsAlive false, which makes the next tick reconnect.
     */
    public void Reconnect() {
        // Local reference, so the finally block closes exactly the socket this call opened even if
        // the field is replaced meanwhile.
        Socket mySocket = null;
        try {
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new
                        StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Resolves a host name or a literal address; a failed lookup goes to the catch block.
            InetAddress serverInetAddress = InetAddress.getByName(starter.ServerIP);
            // Stored in both the field and the local before any write, so a tick or onDestroy can
            // reach the live socket.
            socket = mySocket = new Socket(serverInetAddress, 3020);

            JSONObject j = new JSONObject();

            String dui = starter.GetData("uniqieId");
            if ("none".equals(dui)){
                dui =  UUID.randomUUID().toString();
                starter.SetData("uniqieId", dui, starter.SyncType.Local);
            }

            starter.apiKey = starter.readFile(starter.FolderPathDt,  getPackageName() + ".arp");
            j.put("playerId", playerId);
            j.put("apiKey", starter.apiKey);
            j.put("kind", "Add");
            j.put("dui", dui);

            OutputStream out = socket.getOutputStream();

            PrintWriter output = new PrintWriter(out);

            output.println(j.toString());
            output.flush();

            // Reads UTF-less platform-default text lines from the server.
            bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // isConnected stays true once the socket has connected, even after close, so the loop
            // in practice ends on end of stream or an exception.
            while (socket.isConnected()) {
                String str = bufferedReader.readLine();
                if (str == null) {
                    // end of stream: the server closed the connection
                    break;
                }
                // Blank lines are skipped.
                if ("".equals(str)) {

                } else {
                    // Only lines containing "Meskind" are parsed as JSON; any other non-empty line
                    // sets the "4" marker and reading continues.
                    if (str.contains("Meskind")) {
                        JSONObject json = new JSONObject(str);
                        String mes = json.getString("Meskind");

                        // An "Add" reply carries "result", stored trimmed; for example,
                        // {"Meskind":"Add","result":" 2 "} stores "2". Any other Meskind only
                        // marks the connection alive.
                        if (mes.trim().contains("Add")) {
                            IsAlive = true;
                            String r = json.getString("result");

                            starter.ConcurentUser = r.trim();
                        } else {
                            IsAlive = true;
                        }
                    } else {
                        starter.ConcurentUser = "4";
                    }
                }
            }
        } catch (Exception e) {
            // Covers lookup, connect, write, read and JSON errors, such as an "Add" reply without
            // "result".
            starter.ConcurentUser = "4";
        } finally {
            try {
                // Null when the lookup or connect failed before a socket existed.
                if (mySocket != null) {
                    mySocket.close();
                }
                IsAliveSend = true;
                IsAlive = false;
            } catch (IOException e) {
                starter.ConcurentUser = "4";
                IsAliveSend = true;
                IsAlive = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling does not stop a task already running; closing the socket below ends a blocked
        // read in Reconnect.
        if (timer != null) timer.cancel();

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            starter.ConcurentUser = "4";
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
