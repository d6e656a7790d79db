/*
 * Drains a file of queued notification records and posts each one as a system notification, then
 * closes the activity without showing any screen. onCreate reads the queue file under
 * starter.FolderPathDt, empties it, splits it on "_htg_" and hands each non-empty record to
 * SendNotif with a base request code that grows by 5 per record. SendNotif parses the record as
 * JSON and checks its tag. It either builds and posts a notification, does nothing for a hidden
 * record, or only stores the record's AdditionalData pairs through starter.SetData.
 * createNotificationChannel registers the record's channel on Android O and later, before the
 * builder refers to that channel id.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class adokshownotification extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folders must exist before the queue file is read and rewritten on the next two
        // lines.
        starter.CreateFolders(this.getApplicationContext());
        // The queue is read first and then truncated, so a record that throws inside SendNotif is
        // not written back and is not shown again on a later run.
        String allNoties = starter.readFile(starter.FolderPathDt, "n" + this.getApplicationContext().getPackageName() + ".arp");
        starter.writeFile(starter.FolderPathDt, "n" + this.getApplicationContext().getPackageName() + ".arp", "");
        // String.split drops trailing empty pieces but keeps a leading one, and an empty file
        // yields one empty string. The check below skips those pieces.
        String[] eachNoti = allNoties.split("_htg_");
        // Seconds since the epoch. Integer.parseInt below needs this value, plus 5 per record, to
        // fit in an int.
        long ctm = System.currentTimeMillis() / 1000;
        for (int i = 0; i < eachNoti.length; i++) {
            if (eachNoti[i].compareTo("") != 0) {
                // Each record uses ctm as the request code of its content intent and ctm+1, ctm+2
                // and so on for its buttons. For example, the first record gets t+5 with buttons
                // t+6 and t+7, and the next record starts at t+10. Codes therefore stay distinct
                // only while a record has at most four buttons.
                ctm = ctm + 5;
                SendNotif(eachNoti[i], this.getApplicationContext(), Integer.parseInt(String.valueOf(ctm)));

            }
        }
        // The activity has no layout. It ends once every record has been sent, and the
        // notifications live on in the NotificationManager.
        finish();
    }




    /**
     * Any exception, such as a missing key, an unknown package, a bad colour, a non-numeric id or
     * a failed download, falls into the empty catch. The record is then dropped without a
     * notification, and later records in onCreate's loop still run. ctm changes only inside this
     * call.
     */
    public void SendNotif(String data, Context context, int ctm) {
        try {
            // Allows network access on the calling thread. The large icon and big picture are
            // downloaded synchronously on the main thread below, which the default policy would
            // reject with NetworkOnMainThreadException.
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);


            }
            // getString and getJSONArray throw on an absent key. Every key read here must
            // therefore be present in the record, including the ones whose values are discarded,
            // such as appId, gId and showTime.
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
            // A record is shown when its tag is "def", when it equals starter.MyTag, or whenever
            // starter.MyTag is empty. For example, tag "news" with MyTag "sports" is not shown.
            boolean canNotify = false;
            if (tagName.compareTo("def") == 0) {
                canNotify = true;
            } else if (tagName.compareTo(starter.MyTag) == 0) {
                canNotify = true;
            } else if (starter.MyTag.compareTo("") == 0) {
                canNotify = true;
            }
            if (canNotify) {
                // "0" means visible. Any other value skips the notification entirely, and in that
                // case AdditionalData is not stored either, unlike the tag-mismatch branch at the
                // end.
                if (hiddenNoti.compareTo("0") == 0) {


                    // Resources and icons come from the package named in the record. If that
                    // package is not installed, a NameNotFoundException ends the record through
                    // the catch.
                    Resources resources = context.getPackageManager().getResourcesForApplication(pkgNameAndroid);
                    int appIconResId = context.getPackageManager().getApplicationInfo(pkgNameAndroid, 0).icon;
                    Bitmap appIconBitmap = BitmapFactory.decodeResource(resources, appIconResId);
                    resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                    Notification.Builder n;
                    // On Android O and later a builder must be given a channel id, so the channel
                    // is created or refreshed first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel(chanelName, chanelDes, chanelId, ledColor);
                        n = new Notification.Builder(context, chanelId);
                    } else {
                        n = new Notification.Builder(context);
                    }

                    n.setContentTitle(title);
                    n.setContentText(message);
                    n.setAutoCancel(true);
                    // A tap on the notification body sends a broadcast to NotificationStarter.
                    // "type" = "notiBase" tells it apart from button taps, which send "Btn".
                    Intent NotiBaseIntent = new Intent(context, NotificationStarter.class);
                    NotiBaseIntent.setAction(Intent.ACTION_VIEW);
                    NotiBaseIntent.putExtra("NotiId", id);
                    NotiBaseIntent.putExtra("NotiType", actionType);
                    NotiBaseIntent.putExtra("type", "notiBase");
                    NotiBaseIntent.putExtra("url", url);

                    NotiBaseIntent.putExtra("dialogTitle", dialogTitle);
                    NotiBaseIntent.putExtra("btnYesText", btnYesText);
                    NotiBaseIntent.putExtra("btnNoText", btnNoText);
                    NotiBaseIntent.putExtra("dialogMessage", dialogMessage);
                    NotiBaseIntent.putExtra("dialogActionType", dialogActionType);
                    NotiBaseIntent.putExtra("dialogActionUrl", dialogActionUrl);
                    // With FLAG_UPDATE_CURRENT, a PendingIntent matching an existing one has its
                    // extras replaced. Matching ignores extras, so only the distinct request code
                    // keeps this record's extras apart from other notifications' extras.
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, ctm, NotiBaseIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Advances the request code so that each button below gets its own
                    // PendingIntent.
                    ctm = ctm + 1;
                    n.setContentIntent(pIntent);


                    // A named sound is used if a resource of that name exists under raw or
                    // drawable in the target package. Otherwise the default notification tone is
                    // used, and an empty name also gives the default tone.
                    if (sound.compareTo("") != 0) {

                        Uri path = Uri.parse("android.resource://" + pkgNameAndroid + "/raw/" + sound);


                        int iconId = resources.getIdentifier(sound, "raw", pkgNameAndroid);
                        if (iconId > 0) {
                            n.setSound(path);
                        } else {
                            iconId = resources.getIdentifier(sound, "drawable", pkgNameAndroid);
                            if (iconId > 0) {
                                n.setSound(path);
                            } else {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                                n.setSound(notification);

                            }

                        }

                    } else {

                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        n.setSound(notification);
                    }


                    // A numeric iconId is used directly as the small icon only when it is above
                    // 17300000, else the app icon is used. A non-numeric value falls through to a
                    // lookup by the smalIcon name, then to the app icon.
                    if (iconIdNoti.matches("\\d+(?:\\.\\d+)?")) {
                        if (Integer.parseInt(iconIdNoti) > 17300000) {
                            int smlIcon = Integer.parseInt(iconIdNoti);
                            n.setSmallIcon(smlIcon);
                        } else if (appIconResId > 0) {
                            n.setSmallIcon(appIconResId);
                        }
                    } else if (smalIcon.compareTo("") != 0) {
                        int iconId = resources.getIdentifier(smalIcon, "raw", pkgNameAndroid);
                        if (iconId > 0) {
                            n.setSmallIcon(iconId);
                        } else {
                            iconId = resources.getIdentifier(smalIcon, "drawable", pkgNameAndroid);
                            if (iconId > 0) {
                                n.setSmallIcon(iconId);
                            } else if (appIconResId > 0) {
                                n.setSmallIcon(appIconResId);
                            }

                        }

                    } else {

                        // With neither a numeric id nor a name, a raw resource called "app_icon"
                        // is tried before the app icon.
                        int iconId = resources.getIdentifier("app_icon", "raw", pkgNameAndroid);
                        if (iconId > 0) {
                            n.setSmallIcon(iconId);

                        } else if (appIconResId > 0) {
                            n.setSmallIcon(appIconResId);
                        }
                    }
                    // Stays null unless a bitmap is downloaded or decoded from a named resource.
                    // The big-picture style later decides by this value whether to add
                    // bigLargeIcon.
                    Bitmap largeIconBitmap = null;
                    if (largeIcon.compareTo("") != 0) {
                        if (largeIcon.contains("http://") || largeIcon.contains("https://")){
                            InputStream is = (InputStream) new URL(largeIcon).getContent();
                            largeIconBitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            n.setLargeIcon(largeIconBitmap);
                        }else {
                            int iconId = resources.getIdentifier(largeIcon, "raw", pkgNameAndroid);
                            if (iconId > 0) {
                                largeIconBitmap = BitmapFactory.decodeResource(resources, iconId);
                                n.setLargeIcon(largeIconBitmap);

                            } else {
                                iconId = resources.getIdentifier(largeIcon, "drawable", pkgNameAndroid);
                                if (iconId > 0) {
                                    largeIconBitmap = BitmapFactory.decodeResource(resources, iconId);
                                    n.setLargeIcon(largeIconBitmap);
                                } else if (appIconResId > 0) {
                                    // The app icon fallback does not set largeIconBitmap. Only a
                                    // downloaded or named bitmap is reused later as the big
                                    // picture's large icon.
                                    n.setLargeIcon(appIconBitmap);
                                }

                            }
                        }

                    } else {


                        // An empty largeIcon tries the raw "app_icon" resource, whose bitmap is
                        // also kept for the big picture, and then the package's app icon.
                        int iconId = resources.getIdentifier("app_icon", "raw", pkgNameAndroid);
                        if (iconId > 0) {
                            largeIconBitmap = BitmapFactory.decodeResource(resources, iconId);

                            n.setLargeIcon(largeIconBitmap);

                        } else if (appIconResId > 0) {
                            n.setLargeIcon(appIconBitmap);
                        }


                    }

                    if (ledColor.compareTo("") != 0) {
                        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a
                        // colour name, and throws IllegalArgumentException otherwise, which drops
                        // the record. The light blinks 3000 ms on and 3000 ms off.
                        n.setLights(Color.parseColor(ledColor), 3000, 3000);
                    }

                    // In a vibrate pattern the first entry is the initial delay and the rest
                    // alternate between on and off. Here that gives 1 s wait, then buzz, pause,
                    // buzz, pause, each 1 s, while "0" gives a pattern that never vibrates.
                    if (isVibrate.compareTo("0") != 0) {
                        n.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                    } else {
                        n.setVibrate(new long[]{0});
                    }


                    // Only the exact strings "high" and "low" change the priority. Anything else,
                    // including "High", maps to default.
                    if (priority.compareTo("high") == 0) {
                        n.setPriority(Notification.PRIORITY_MAX);
                    } else if (priority.compareTo("low") == 0) {
                        n.setPriority(Notification.PRIORITY_LOW);
                    } else {
                        n.setPriority(Notification.PRIORITY_DEFAULT);
                    }


                    // Every button must carry all the keys read below, or the whole record is
                    // dropped.
                    for (int i = 0; i < btns.length(); i++) {
                        JSONObject p = (JSONObject) btns.get(i);
                        String bid = p.getString("id");
                        p.getString("nId");
                        String btnText = p.getString("btnText");


                        String burl = p.getString("url");
                        String iconBtn = p.getString("icon");
                        int iconId = -1;
                        String btnactionType = p.getString("actionType");
                        String bdialogTitle = p.getString("dialogTitle");
                        String bbtnYesText = p.getString("btnYesText");
                        String bbtnNoText = p.getString("btnNoText");

                        String bdialogMessage = p.getString("dialogMessage");
                        String bdialogActionType = p.getString("dialogActionType");
                        String bdialogActionUrl = p.getString("dialogActionUrl");
                        // A non-empty name that is not numeric is looked up under raw and falls
                        // back to the "notibtn" drawable. A numeric value is used as the icon id
                        // only above 17300000; "5", for example, leaves iconId at -1. An empty
                        // value tries "notibtn" under drawable, then raw. A value such as "2.5"
                        // passes the regex, but parseInt throws.
                        if (iconBtn.compareTo("") != 0 && !iconBtn.matches("\\d+(?:\\.\\d+)?")) {
                            iconId = resources.getIdentifier(iconBtn, "raw", pkgNameAndroid);
                            if (iconId > 0) {

                            } else {
                                iconId = resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                            }
                        } else {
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

                        }

                        // Button taps reach the same receiver as the body tap, adding Btnid and
                        // their own action and dialog fields.
                        Intent btnNoti = new Intent(context, NotificationStarter.class);
                        btnNoti.setAction(Intent.ACTION_VIEW);
                        btnNoti.putExtra("NotiId", id);
                        btnNoti.putExtra("NotiType", btnactionType);
                        btnNoti.putExtra("type", "Btn");
                        btnNoti.putExtra("Btnid", bid);
                        btnNoti.putExtra("url", burl);

                        btnNoti.putExtra("dialogTitle", bdialogTitle);
                        btnNoti.putExtra("btnYesText", bbtnYesText);
                        btnNoti.putExtra("btnNoText", bbtnNoText);
                        btnNoti.putExtra("dialogMessage", bdialogMessage);
                        btnNoti.putExtra("dialogActionType", bdialogActionType);
                        btnNoti.putExtra("dialogActionUrl", bdialogActionUrl);
                        PendingIntent pin = PendingIntent.getBroadcast(context, ctm, btnNoti,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        ctm = ctm + 1;
                        n.addAction(iconId, btnText, pin);
                    }
                    // Key/value pairs are stored locally only after the builder is fully set up,
                    // so a failure earlier in this branch leaves them unstored.
                    for (int i = 0; i < AdditionalData.length(); i++) {
                        JSONObject p = (JSONObject) AdditionalData.get(i);
                        String dtKey = p.getString("dtKey");
                        String dtValue = p.getString("dtValue");
                        starter.SetData(dtKey, dtValue, starter.SyncType.Local);

                    }
                    // Kind "1" is a big-picture notification. A blank bigPicture becomes "big",
                    // which is looked up as a resource name. Any other value is fetched as a URL,
                    // and a value that is not a URL throws and drops the record.
                    if (kind.trim().compareTo("1") == 0) {
                        if (bigPicture.trim().compareTo("") == 0) {
                            bigPicture = "big";
                        }

                        if (bigPicture.compareTo("") != 0) {
                            Bitmap bp = null;
                            if (bigPicture.compareTo("big") == 0) {
                                int iconId = resources.getIdentifier(bigPicture, "raw", pkgNameAndroid);
                                if (iconId > 0) {
                                    bp = BitmapFactory.decodeResource(resources, iconId);
                                } else {
                                    iconId = resources.getIdentifier(bigPicture, "drawable", pkgNameAndroid);
                                    if (iconId > 0) {
                                        bp = BitmapFactory.decodeResource(resources, iconId);
                                    }
                                }
                            } else {
                                InputStream is = (InputStream) new URL(bigPicture).getContent();
                                 bp = BitmapFactory.decodeStream(is);
                                is.close();

                            }
                            // bigLargeIcon is added only when largeIconBitmap holds a downloaded
                            // or named bitmap. If no picture could be loaded, no style is set and
                            // the notification stays plain.
                            if (bp != null && largeIconBitmap != null) {
                                Notification.BigPictureStyle bsBuilder;

                                bsBuilder = new Notification.BigPictureStyle().bigPicture(bp)
                                        .bigLargeIcon(largeIconBitmap).setBigContentTitle(title).setSummaryText(summary);
                                n.setStyle(bsBuilder);
                            } else if (bp != null) {
                                Notification.BigPictureStyle bsBuilder = new Notification.BigPictureStyle();
                                bsBuilder.bigPicture(bp).setBigContentTitle(title).setSummaryText(summary);
                                n.setStyle(bsBuilder);
                            }
                        }
                    } else if (kind.trim().compareTo("2") == 0) {
                        // Kind "2" is an expandable text notification. Other kinds get no style.
                        Notification.BigTextStyle bsBuilder = new Notification.BigTextStyle();
                        bsBuilder.bigText(bigText).setBigContentTitle(title).setSummaryText(summary);
                        n.setStyle(bsBuilder);
                    }


                    // Notification.Builder.setColor exists from Lollipop on. An invalid colour
                    // string throws and drops the record.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (accentColor.compareTo("") != 0) {
                            n.setColor(Color.parseColor(accentColor));
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

                    }
                    // The record id must be a plain integer string, and it is used as the
                    // notification id. A later record with the same id replaces the one already
                    // shown.
                    int dd = Integer.parseInt(id);
                    Notification noti = n.build();

                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(dd, noti);
                }
            } else {
                // A record filtered out by its tag posts nothing but still stores its
                // AdditionalData pairs.
                for (int i = 0; i < AdditionalData.length(); i++) {
                    JSONObject p = (JSONObject) AdditionalData.get(i);
                    String dtKey = p.getString("dtKey");
                    String dtValue = p.getString("dtValue");
                    starter.SetData(dtKey, dtValue, starter.SyncType.Local);

                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Importance is always IMPORTANCE_DEFAULT. Lights are enabled only when an LED colour is
     * given, and an invalid colour throws up into SendNotif's catch.
     */
    private void createNotificationChannel(String ChanelName, String ChanelDes, String ChanelId, String LedColor) {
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
            // Uses the activity's own system service lookup, not the context passed to SendNotif.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


}
