/*
 * Runs one pass of the notification pipeline each time the service is started, then stops itself.
 * If isAppRunning reports a value other than 100 and the internet is available, it first sends
 * data to the server. It then reads a server address from starter.FolderPathDt, and when that is
 * set it throttles to one election pass per five minutes. In that pass, packages sharing the
 * folder decide through "nas15.arp" and "lsttm15.arp" which one starts NotificationService.
 * Finally it drains this package's pending-notification file, and SendNotif parses each record
 * into a posted notification or into locally stored key/value data.
 */
package arp.com.adok;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiTimer extends Service {
    /**
     * Returning null means the service cannot be bound; it only works through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (starter.isAppRunning(getApplicationContext(), getApplicationContext().getPackageName()) != 100 && starter.isInternetAvailable(getApplicationContext())) {
            new SendDataToServer(getApplicationContext()).execute();
        }

        // CreateFolders has to run before the reads below, since they use starter.FolderPathDt.
        // The permit-all thread policy lets SendNotif fetch images over the network on this
        // thread.
        starter.CreateFolders(getApplicationContext());
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        starter.ServerIP = starter.readFile(starter.FolderPathDt, "sip15.arp");


        // With no stored server address nothing else happens and the service just stops.
        if (starter.ServerIP.compareTo("") != 0) {
            boolean canGo = false;
            String lstRec = starter.readFile(starter.FolderPathDt, "nrc15.arp");

            // An empty or "none" stamp runs at once and records the time. Otherwise, with a stamp
            // of 1,000,000 ms and a current time of 1,301,000 ms the gap is 301 s, which is over
            // 300, so the pass runs and the stamp is refreshed; a gap of exactly 300 s does not
            // run.
            if (lstRec.compareTo("") == 0 || lstRec.compareTo("none") == 0) {
                canGo = true;
                starter.writeFile(starter.FolderPathDt, "nrc15.arp", String.valueOf(System.currentTimeMillis()));
            } else {
                long c = Long.parseLong(lstRec);
                long ctm = System.currentTimeMillis();
                if (((ctm - c) / 1000) > 5 * 60) {
                    canGo = true;
                    starter.writeFile(starter.FolderPathDt, "nrc15.arp", String.valueOf(ctm));
                }
            }

            if (canGo) {
                // "nas15.arp" names the package that currently owns the foreground service. This
                // package takes over when the file is empty, already names it, or names a package
                // that is no longer installed.
                boolean apkIsMe = false;
                String apk = starter.readFile(starter.FolderPathDt, "nas15.arp");
                if (apk.compareTo("") == 0) {
                    apkIsMe = true;
                }
                if (apk.compareTo(getApplicationContext().getPackageName()) == 0) {
                    apkIsMe = true;
                }

                if (!starter.isAppInstalled(getApplicationContext(), apk)) {
                    apkIsMe = true;
                }

                if (apkIsMe) {
                    starter.writeFile(starter.FolderPathDt, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));
                    starter.writeFile(starter.FolderPathDt, "nas15.arp", getApplicationContext().getPackageName());
                    startForeGround();
                } else {
                    // When another installed package owns the service, this one takes over only if
                    // the owner's "lsttm15.arp" stamp is more than 1000 s old. An empty stamp
                    // leaves c at 0, so the takeover happens at once. While the owner keeps
                    // running its own passes it refreshes the stamp, so it keeps ownership.
                    String val = starter.readFile(starter.FolderPathDt, "lsttm15.arp");
                    long c = 0;
                    if (val.compareTo("") != 0) {
                        c = Long.parseLong(val);
                    }
                    long ctm = System.currentTimeMillis();
                    if (((ctm - c) / 1000) > (5 * 200)) {
                        starter.writeFile(starter.FolderPathDt, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));
                        starter.writeFile(starter.FolderPathDt, "nas15.arp", getApplicationContext().getPackageName());
                        startForeGround();
                    }
                }
            }

            // The file is cleared right after reading, so each queued record is handled at most
            // once even if SendNotif fails on it. Records are separated by "_htg_".
            String allNoties = starter.readFile(starter.FolderPathDt, "n" + getApplicationContext().getPackageName() + ".arp");
            starter.writeFile(starter.FolderPathDt, "n" + getApplicationContext().getPackageName() + ".arp", "");

            // ctm is in seconds and advances by 5 per record to give each record its own block of
            // PendingIntent request codes. For example, starting at 1000, the first record uses
            // 1005 for its content intent and 1006 onward for its buttons, and the next record
            // starts at 1010. Up to four buttons therefore stay clear of the next record's codes.
            long ctm = System.currentTimeMillis() / 1000;

            String[] eachNoti = allNoties.split("_htg_");
            for (int i = 0; i < eachNoti.length; i++) {
                if (eachNoti[i].compareTo("") != 0) {
                    ctm += 5;
                    SendNotif(eachNoti[i], getApplicationContext(), Integer.parseInt(String.valueOf(ctm)));
                }
            }

        }

        // The service stops after every pass, and START_NOT_STICKY keeps the system from
        // restarting it if it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }


    /**
     * NotificationService is started only when the internet is available and the API level is
     * above N. "lstsnr15.arp" is stamped either way.
     */
    public void startForeGround() {
        if (starter.isInternetAvailable(getApplicationContext()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        }
        starter.writeFile(starter.FolderPathDt, "lstsnr15.arp", String.valueOf(System.currentTimeMillis()));
    }


    /**
     * Every key read below is fetched with getString or getJSONArray, which throw if the key is
     * absent. Any exception, including missing packages, a bad color or a non-numeric id, ends up
     * in the empty catch, so that record is dropped silently. ctm is the first request code;
     * increments inside stay local to this call.
     */
    public void SendNotif(String data, Context context, int ctm) {

        try {
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            JSONObject json = new JSONObject(data);


            String id = json.getString("id");
            json.getString("appId");
            String title = json.getString("title");
            String message = json.getString("message");
            String url = json.getString("url");
            String sound = json.getString("sound");
            String smalIcon = json.getString("smalIcon");
            String largeIcon = json.getString("largeIcon");
            String bigPicture = json.getString("bigPicture");
            String ledColor = json.getString("ledColor");
            String accentColor = json.getString("accentColor");
            json.getString("gId");
            String priority = json.getString("priority");
            String kind = json.getString("kind");
            String bigText = json.getString("bigText");
            String summary = json.getString("summary");
            String pkgNameAndroid = json.getString("pkgNameAndroid");
            JSONArray AdditionalData = json.getJSONArray("AdditionalData");
            JSONArray btns = json.getJSONArray("btns");
            String actionType = json.getString("actionType");
            String tagName = json.getString("tagName");

            String hiddenNoti = json.getString("hiddenNoti");
            json.getString("showTime");
            String chanelId = json.getString("chanelId");
            String chanelName = json.getString("chanelName");
            String chanelDes = json.getString("chanelDes");

            String dialogTitle = json.getString("dialogTitle");
            String btnYesText = json.getString("btnYesText");
            String btnNoText = json.getString("btnNoText");
            String dialogMessage = json.getString("dialogMessage");
            String dialogActionType = json.getString("dialogActionType");
            String dialogActionUrl = json.getString("dialogActionUrl");
            String isVibrate = json.getString("isVibrate");
            String iconIdNoti = json.getString("iconId");

            boolean canNotify = false;

            // "def" targets everyone, a tag equal to starter.MyTag targets this install, and an
            // empty local tag accepts any tag.
            if (tagName.compareTo("def") == 0)
                canNotify = true;
            else if (tagName.compareTo(starter.MyTag) == 0)
                canNotify = true;
            else if (starter.MyTag.compareTo("") == 0)
                canNotify = true;


            if (canNotify) {
                // A tagged-in record with hiddenNoti other than "0" posts nothing and also stores
                // no AdditionalData.
                if (hiddenNoti.compareTo("0") == 0) {


                    // Icons, sounds and pictures are resolved in the resources of the package
                    // named by the record, not necessarily this one; the app icon bitmap is the
                    // fallback for large icons.
                    Resources resources = context.getPackageManager().getResourcesForApplication(pkgNameAndroid);
                    int appIconResId = context.getPackageManager().getApplicationInfo(pkgNameAndroid, 0).icon;
                    Bitmap appIconBitmap = BitmapFactory.decodeResource(resources, appIconResId);
                    resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);

                    Notification.Builder n;

                    // On API 26 and above a builder needs a channel id, so the channel is created
                    // or updated first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel(chanelName, chanelDes, chanelId, ledColor);
                        n = new Notification.Builder(context, chanelId);
                    } else {
                        n = new Notification.Builder(context);
                    }
                    n.setContentTitle(title);
                    n.setContentText(message);
                    n.setAutoCancel(true);


                    // A tap sends a broadcast to NotificationStarter with the record's action and
                    // dialog fields. A distinct request code keeps FLAG_UPDATE_CURRENT from
                    // overwriting the extras of another pending intent.
                    Intent NotiBaseIntent = new Intent(context, NotificationStarter.class);
                    NotiBaseIntent.setAction(Intent.ACTION_VIEW);
                    NotiBaseIntent.putExtra("NotiId", id);
                    NotiBaseIntent.putExtra("NotiType",actionType);
                    NotiBaseIntent.putExtra("type", "notiBase");
                    NotiBaseIntent.putExtra("url", url);
                    NotiBaseIntent.putExtra("dialogTitle", dialogTitle);
                    NotiBaseIntent.putExtra("btnYesText", btnYesText);
                    NotiBaseIntent.putExtra("btnNoText", btnNoText);
                    NotiBaseIntent.putExtra("dialogMessage", dialogMessage);
                    NotiBaseIntent.putExtra("dialogActionType", dialogActionType);
                    NotiBaseIntent.putExtra("dialogActionUrl", dialogActionUrl);

                    PendingIntent pIntent = PendingIntent.getBroadcast(context, ctm, NotiBaseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    ctm++;
                    n.setContentIntent(pIntent);

                    // A sound name found as a raw or drawable resource is played from the raw URI
                    // of that package. Unknown or empty names fall back to the default
                    // notification sound.
                    if (!sound.equals("")) {
                        Uri path = Uri.parse("android.resource://" + pkgNameAndroid + "/raw/" + sound);
                        if (resources.getIdentifier(sound, "raw", pkgNameAndroid) > 0) {
                            n.setSound(path);
                        } else if (resources.getIdentifier(sound, "drawable", pkgNameAndroid) > 0) {
                            n.setSound(path);
                        } else {
                            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            n.setSound(uri);
                        }
                    } else {
                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        n.setSound(uri);
                    }

                    // A numeric iconId above 17300000 is passed straight to setSmallIcon, and a
                    // smaller number falls back to the app icon. A non-numeric value falls through
                    // to the smalIcon name lookup.
                    if (iconIdNoti.matches("\\d+(?:\\.\\d+)?")) {
                        if (Integer.parseInt(iconIdNoti) > 17300000) {
                            int smlIcon = Integer.parseInt(iconIdNoti);
                            n.setSmallIcon(smlIcon);
                        } else if (appIconResId > 0) {
                            n.setSmallIcon(appIconResId);
                        }
                    } else {
                        // A named small icon is looked up as raw, then drawable, then replaced by
                        // the app icon. With no name, a raw "app_icon" is tried before the app
                        // icon.
                        if (smalIcon.compareTo("") != 0) {
                            int resId = resources.getIdentifier(smalIcon, "raw", pkgNameAndroid);
                            if (resId > 0)
                                n.setSmallIcon(resId);
                            else {
                                resId = resources.getIdentifier(smalIcon, "drawable", pkgNameAndroid);
                                if (resId > 0) {
                                    n.setSmallIcon(resId);
                                } else if (appIconResId > 0) {
                                    n.setSmallIcon(appIconResId);
                                }
                            }
                        } else {
                            int resId = resources.getIdentifier("app_icon", "raw", pkgNameAndroid);
                            if (resId > 0) {
                                n.setSmallIcon(resId);
                            } else if (appIconResId > 0) {
                                n.setSmallIcon(appIconResId);
                            }
                        }
                    }

                    Bitmap largeIconBitmap = null;
                    if (largeIcon.compareTo("") != 0) {
                        if (largeIcon.contains("http://") || largeIcon.contains("https://")) {
                            InputStream is = (InputStream) new URL(largeIcon).getContent();
                            largeIconBitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            n.setLargeIcon(largeIconBitmap);
                        } else {
                            int resId = resources.getIdentifier(largeIcon, "raw", pkgNameAndroid);
                            if (resId > 0) {
                                largeIconBitmap = BitmapFactory.decodeResource(resources, resId);
                                n.setLargeIcon(largeIconBitmap);
                            } else {
                                resId = resources.getIdentifier(largeIcon, "drawable", pkgNameAndroid);
                                if (resId > 0) {
                                    largeIconBitmap = BitmapFactory.decodeResource(resources, resId);
                                    n.setLargeIcon(largeIconBitmap);
                                } else if (appIconResId > 0) {
                                    n.setLargeIcon(appIconBitmap);
                                }
                            }
                        }

                    } else {
                        int resId = resources.getIdentifier("app_icon", "raw", pkgNameAndroid);
                        if (resId > 0) {
                            largeIconBitmap = BitmapFactory.decodeResource(resources, resId);
                            n.setLargeIcon(largeIconBitmap);
                        } else if (appIconResId > 0) {
                            n.setLargeIcon(appIconBitmap);
                        }
                    }

                    // setLights and the channel both take the color through Color.parseColor,
                    // which throws on an unparsable string.
                    if (ledColor.compareTo("") != 0) {
                        n.setLights(Color.parseColor(ledColor), 3000, 3000);
                    }

                    // Any value except "0" gives a pattern of five 1000 ms steps, while {0} sets
                    // no vibration.
                    if (isVibrate.compareTo("0") != 0) {
                        n.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                    } else {
                        n.setVibrate(new long[]{0});
                    }
                    // Only "high" and "low" change the priority; any other value leaves the
                    // default.
                    if (priority.compareTo("high") == 0) {
                        n.setPriority(Notification.PRIORITY_MAX);
                    } else if (priority.compareTo("low") == 0) {
                        n.setPriority(Notification.PRIORITY_LOW);
                    } else n.setPriority(Notification.PRIORITY_DEFAULT);

                    // Each button gets its own broadcast of type "Btn" with its id and its own
                    // request code. An empty icon uses "notibtn" as drawable, then raw. A number
                    // above 17300000 is used as is, a smaller one leaves -1, and a name is tried
                    // as raw, then as "notibtn" drawable.
                    for (int i = 0; i < btns.length(); i++) {
                        JSONObject p = (JSONObject) btns.get(i);

                        String bid = p.getString("id");
                        p.getString("nId");
                        String btnText = p.getString("btnText");
                        String burl = p.getString("url");
                        String iconBtn = p.getString("icon");

                        String btnactionType = p.getString("actionType");
                        String bdialogTitle=  p.getString("dialogTitle");
                        String bbtnYesText=   p.getString("btnYesText");
                        String bbtnNoText=    p.getString("btnNoText");
                        String bdialogMessage=p.getString("dialogMessage");
                        String bdialogActionType= p.getString("dialogActionType");
                        String bdialogActionUrl=  p.getString("dialogActionUrl");


                        int iconId = -1;
                        if (iconBtn.compareTo("") == 0 || iconBtn.matches("\\d+(?:\\.\\d+)?")) {

                            if (iconBtn.matches("\\d+(?:\\.\\d+)?")) {
                                if (Integer.parseInt(iconBtn) > 17300000) {
                                    iconId = Integer.parseInt(iconBtn);
                                }
                            } else {
                                iconId = resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                                if (iconId <= 0) {
                                    iconId = resources.getIdentifier("notibtn", "raw", pkgNameAndroid);
                                }
                            }
                        } else {
                            int resId = resources.getIdentifier(iconBtn, "raw", pkgNameAndroid);
                            if (resId > 0) {
                                iconId = resId;
                            } else {
                                iconId = resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                            }
                        }
                        Intent btnNoti = new Intent(context, NotificationStarter.class);
                        btnNoti.setAction(Intent.ACTION_VIEW);
                        btnNoti.putExtra("NotiId", id);
                        btnNoti.putExtra("NotiType",btnactionType);
                        btnNoti.putExtra("type", "Btn");
                        btnNoti.putExtra("Btnid", bid);
                        btnNoti.putExtra("url", burl);
                        btnNoti.putExtra("dialogTitle", bdialogTitle);
                        btnNoti.putExtra("btnYesText",  bbtnYesText);
                        btnNoti.putExtra("btnNoText",  bbtnNoText);
                        btnNoti.putExtra("dialogMessage", bdialogMessage);
                        btnNoti.putExtra("dialogActionType", bdialogActionType);
                        btnNoti.putExtra("dialogActionUrl", bdialogActionUrl);


                        PendingIntent pin = PendingIntent.getBroadcast(context, ctm, btnNoti, PendingIntent.FLAG_UPDATE_CURRENT);
                        ctm++;

                        n.addAction(iconId, btnText, pin);
                    }


                    // Extra key/value pairs are saved locally before the notification is built, so
                    // they are stored even if posting fails afterwards.
                    for (int i = 0; i < AdditionalData.length(); i++) {
                        JSONObject p = (JSONObject) AdditionalData.get(i);

                        String dtKey = p.getString("dtKey");
                        String dtValue = p.getString("dtValue");
                        starter.SetData(dtKey, dtValue, starter.SyncType.Local);
                    }

                    // Kind "1" shows a big picture: an empty value becomes the resource name "big"
                    // (raw, then drawable), and any other value is fetched as a URL. The large
                    // icon is added to the expanded view only when both bitmaps exist. Kind "2"
                    // shows big text, and other kinds keep the plain layout.
                    if (kind.trim().compareTo("1") == 0) {
                        if (bigPicture.trim().compareTo("") == 0) {
                            bigPicture = "big";
                        }
                        if (bigPicture.compareTo("") != 0) {

                            Bitmap bp = null;
                            if (bigPicture.compareTo("big") == 0) {
                                int resId = resources.getIdentifier(bigPicture, "raw", pkgNameAndroid);
                                if (resId > 0) {
                                    bp = BitmapFactory.decodeResource(resources, resId);
                                } else {
                                    int drawableResId = resources.getIdentifier(bigPicture, "drawable", pkgNameAndroid);
                                    if (drawableResId > 0) {
                                        bp = BitmapFactory.decodeResource(resources, drawableResId);
                                    }
                                }
                            } else {
                                InputStream is = (InputStream) new URL(bigPicture).getContent();
                                bp = BitmapFactory.decodeStream(is);
                                is.close();
                            }

                            if (bp != null && largeIconBitmap != null) {
                                n.setStyle(new Notification.BigPictureStyle().bigPicture(bp).bigLargeIcon(largeIconBitmap).setBigContentTitle(title).setSummaryText(summary));
                            } else if (bp != null) {
                                n.setStyle(new Notification.BigPictureStyle().bigPicture(bp).setBigContentTitle(title).setSummaryText(summary));
                            }
                        }
                    } else if (kind.trim().compareTo("2") == 0) {
                        n.setStyle(new Notification.BigTextStyle().bigText(bigText).setBigContentTitle(title).setSummaryText(summary));
                    }

                    // setColor exists only from API 21, so the accent color is skipped below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (accentColor.compareTo("") != 0)
                            n.setColor(Color.parseColor(accentColor));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    }

                    // The record id must parse as an int; it is the notification id, so a later
                    // record with the same id replaces the shown notification.
                    int dd = Integer.parseInt(id);
                    Notification noti = n.build();

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(dd, noti);
                }

            } else {
                // A record not meant for this tag still delivers its AdditionalData, but no
                // notification is shown.
                for (int i = 0; i < AdditionalData.length(); i++) {
                    JSONObject p = (JSONObject) AdditionalData.get(i);

                    String dtKey = p.getString("dtKey");
                    String dtValue = p.getString("dtValue");
                    starter.SetData(dtKey, dtValue, starter.SyncType.Local);
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Channels are created with default importance, and lights are enabled only when a color is
     * given. Creating an id that already exists only updates its name and description.
     */
    private void createNotificationChannel(String ChanelName, String ChanelDes, String ChanelId, String LedColor) {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ChanelName;
            String description = ChanelDes;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(ChanelId, name, importance);
            if (LedColor.compareTo("") != 0) {
                channel.enableLights(true);
                channel.setLightColor(Color.parseColor(LedColor));
            }
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


}
