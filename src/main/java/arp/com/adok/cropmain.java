/*
 * Runs one avatar pick from start to stored file. onCreate chooses the camera or the gallery and
 * starts it for result with request code 1. onActivityResult decodes the returned image, crops and
 * scales it, writes the JPEG, then updates starter's flag and calls GetAvatarImage. The temp field
 * is shared between the two callbacks: onCreate names the camera's output file and
 * onActivityResult reads it back.
 */
package arp.com.adok;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes the player's avatar from the camera ("capture") or the gallery ("choose"), crops it to a
 * centred square, stores it as FolderPathDt/avtr and starts its upload. A cancelled pick stores nothing.
 */
public class cropmain extends Activity {

	/**
	 * Cache file the camera writes into. It is set in onCreate and read only when the result
	 * carries no data URI; CodeTest writes its test image here.
	 */
	File temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An explicit "typ" extra wins; starter.cpAvatarType is used only when the activity was
		// started without one.
		String typ = getIntent().getStringExtra("typ");
		if (typ == null) {
			typ = starter.cpAvatarType;
		}
		temp = new File(getCacheDir(), "avtr_capture.jpg");
		Intent intent;
		// Only the exact string "capture" opens the camera; every other value opens the gallery
		// picker.
		if (typ.compareTo("capture") == 0) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
		}
		try {
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			// With no app to handle the intent, the activity closes without storing anything.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Bitmap picture = null;
			// On a cancelled pick, picture stays null, so no file or flag is touched; finish still
			// runs below.
			if (resultCode == RESULT_OK) {
				// A gallery pick returns a content URI. A camera result, whose output went to temp
				// through EXTRA_OUTPUT, may come back with none, and the image is then read from
				// temp.
				if (data != null && data.getData() != null) {
					InputStream in = getContentResolver().openInputStream(data.getData());
					picture = BitmapFactory.decodeStream(in);
					in.close();
				} else {
					picture = BitmapFactory.decodeFile(temp.getPath());
				}
			}
			if (picture != null) {
				// Centred square crop: a 40x30 image gives side 30 and offsets ((40-30)/2, 0) =
				// (5, 0). The scale below caps the edge at 256, so that 30x30 square stays 30x30
				// and is never enlarged, while an 800-pixel square shrinks to 256.
				int side = Math.min(picture.getWidth(), picture.getHeight());
				Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
				Bitmap avatar = Bitmap.createScaledBitmap(square, Math.min(side, 256), Math.min(side, 256), true);
				FileOutputStream out = new FileOutputStream(new File(starter.FolderPathDt, "avtr"));
				avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The flag is written only after avtr is complete, and GetAvatarImage is called
				// last, so it sees the new image and the 0 flag.
				starter.writeFile(starter.FolderPathDt, "ais", "0");
				starter.GetAvatarImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
