/*
 * Fetches an image from the URL passed to execute on a background thread, decodes it to a Bitmap
 * and writes it to a file in the given folder. Then, on the main thread, it either stores the
 * result in the bmImage field or, when the constructor got a null bitmap, starts the
 * adokshownotification activity. The constructor fixes the target folder, file name and context
 * used by both steps.
 */
package arp.com.adok;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    Bitmap bmImage;
    String FileNm="";
    String FilePa="";
    Context AppContext;
    public DownloadImageTask(Bitmap _bmImage,String FilePath,String FileName,Context curContext) {
        this.bmImage = _bmImage;
        FileNm = FileName;
        FilePa=FilePath;
        AppContext=curContext;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap image = null;
 // StrictMode exists from API level 9, hence the check; permitAll lifts every thread-policy
 // restriction for the thread running doInBackground.
 if (Build.VERSION.SDK_INT > 8) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
     }

        try {
            InputStream in = new URL(urldisplay).openStream();
            image = BitmapFactory.decodeStream(in);

            File directory = new File(FilePa);
            // mkdir creates only the last path component, so a missing parent makes the
            // FileOutputStream below throw, and the inner catch logs that failure.
            if (!directory.exists()) {
                directory.mkdir();
            }
            File mypath = new File(directory, FileNm);
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(mypath);
                // The format is chosen by a substring of the URL, so a URL containing neither
                // ".png" nor ".jpg" leaves the just-created file empty; Android ignores the
                // quality value of 100 for PNG.
                if(urldisplay.contains(".png")){
                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);}
                else if(urldisplay.contains(".jpg")){
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null)
                    {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The decoded bitmap is returned even when writing the file failed; it is null when
        // opening the URL or decoding failed.
        return image;
    }

    protected void onPostExecute(Bitmap result) {
// A null bitmap given to the constructor selects the notification path; otherwise the result only
// replaces this object's field.
if (bmImage!=null) {
    bmImage = result;
}
        else
        {
            Intent i=new Intent(AppContext, adokshownotification.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.startActivity(i);
        }
    }
}
