/*
 * Keeps one line-based TCP session with a server whose address is read from sip15.arp. run()
 * blocks its calling thread: it connects, sends an "add" message carrying this app's package name,
 * the saved player id, phone number and installed package list, then reads server lines until the
 * stream ends or stopClient clears mRun. Each line goes to the listener, and each message whose
 * Meskind is not "Alive" is answered with a "Deliver" record carrying its id. sendMessage and
 * stopClient use the writer that run creates, so messages sent before run connects are dropped.
 */
package arp.com.adok;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpClient {
    /**
     * Port used with the host read from sip15.arp.
     */
    public static final int SERVER_PORT = 3010;
    public Context context;
    private BufferedReader mBufferIn;
    private PrintWriter mBufferOut;
    private OnMessageReceived mMessageListener = null;
    private boolean mRun = false;
    private String mServerMessage;

    public interface OnMessageReceived {
        void messageReceived(String str);
    }

    public TcpClient(OnMessageReceived listener, Context _context) {
        this.mMessageListener = listener;
        this.context = _context;
    }

    public void sendMessage(String message) {
        // checkError also flushes; with no writer yet, or after a write error, the message is
        // dropped without notice.
        if (this.mBufferOut != null && !this.mBufferOut.checkError()) {
            this.mBufferOut.println(message);
            this.mBufferOut.flush();
        }
    }

    public void stopClient() {
        this.mRun = false;
        // Closing the writer closes the socket's output stream and with it the socket, so a
        // readLine blocked in run throws and leaves through the inner catch; clearing mRun alone
        // would stop the loop only after the next line arrives.
        if (this.mBufferOut != null) {
            this.mBufferOut.flush();
            this.mBufferOut.close();
        }
        this.mMessageListener = null;
        this.mBufferIn = null;
        this.mBufferOut = null;
        this.mServerMessage = null;
    }

    public void run() {
        this.mRun = true;
        starter.ServerIP = starter.readFile(starter.FolderPathDt, "sip15.arp");
        // An empty address means no connection is attempted and run returns straight away.
        if (starter.ServerIP.compareTo("") != 0) {
            try {
                Socket socket = new Socket(starter.ServerIP, SERVER_PORT);
                try {
                    this.mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                    this.mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String[] pkgs = starter.GetInstalledApps(this.context);
                    // Installed package names become a JSON array of strings inside the first
                    // message.
                    JSONArray mJSONArrayPkgs = new JSONArray(Arrays.asList(pkgs));
                    JSONObject j = new JSONObject();
                    String pkg = this.context.getPackageName();
                    String playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
                    String playerPhoneNo = starter.readFile(starter.FolderPathDt, "ph15.arp");
                    starter.ServerIP = starter.readFile(starter.FolderPathDt, "sip15.arp");
                    try {
                        j.put("pkgName", pkg);
                        j.put("playerId", playerId);
                        j.put("phoneNo", playerPhoneNo);
                        j.put("pkgs", mJSONArrayPkgs);
                        j.put("kind", "add");
                        sendMessage(j.toString());
                    } catch (JSONException e) {
                    }
                    while (this.mRun) {
                        // readLine blocks until a full line arrives; null means the server closed
                        // the connection.
                        this.mServerMessage = this.mBufferIn.readLine();
                        if (this.mServerMessage == null) break;
                        // Once stopClient has cleared the listener, incoming lines are neither
                        // reported nor acknowledged.
                        if (this.mServerMessage != null && this.mMessageListener != null) {
                            this.mMessageListener.messageReceived(this.mServerMessage);
                            // Each line must be a JSON object with a Meskind key; anything else
                            // throws, ending the session through the inner catch, which closes the
                            // socket.
                            JSONObject json = new JSONObject(this.mServerMessage);
                            // Acknowledge every message except keep-alives
                            if (json.getString("Meskind").compareTo("Alive") != 0) {
                                // A non-Alive message must also carry id and pkgNameAndroid; the
                                // reply names that package rather than this app's.
                                String id = json.getString("id");
                                String pkgNameAndroid = json.getString("pkgNameAndroid");
                                JSONObject j2 = new JSONObject();
                                j2.put("pkgName", pkgNameAndroid);
                                j2.put("playerId", playerId);
                                j2.put("phoneNo", playerPhoneNo);
                                j2.put("kind", "Deliver");
                                j2.put("nid", id);
                                sendMessage(j2.toString());
                            }
                        }
                    }
                } catch (Exception e2) {
                    return;
                } finally {
                    // Runs on both the normal exit and the early return, so the socket is closed
                    // either way.
                    socket.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
