/*
 * Runs a sign-in screen inside one activity, with four routes: log in by phone number, register,
 * attach a phone to an existing id, or continue as a guest. Panels are swapped by toggling
 * visibility. onCreate builds the views, picks the starting panel from flags on starter and wires
 * every button. Each handler calls a PHP endpoint through getResponseText on the calling thread
 * and parses the JSON reply into the shared player fields on starter. On success, AES-encrypted
 * copies of the player's id, name, email, phone and their concatenation are written under
 * RootPath/ADoK/dt, the activity finishes and GetShareCode runs.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Locale;

import com.scottyab.aescrypt.AESCrypt;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * rl_main, rl_login, rl_Register and rl_Register_Phone are the top-level panels. rl_phoneNo
	 * and rl_codeTaied sit inside rl_login, the _reg pair inside rl_Register and the _Phone pair
	 * inside rl_Register_Phone, so a sub-panel is drawn only when both it and its parent are
	 * VISIBLE.
	 */
	RelativeLayout rl_main;
	RelativeLayout rl_login;
	RelativeLayout rl_phoneNo_reg;
	RelativeLayout rl_codeTaied_reg;
	RelativeLayout rl_Register_Phone;
	RelativeLayout rl_Register;
	RelativeLayout rl_phoneNo;
	RelativeLayout rl_phoneNo_Phone;
	RelativeLayout rl_codeTaied;
	RelativeLayout rl_codeTaied_Phone;

	/**
	 * Buttons come in three groups, one per flow (login, register, phone attach), each with a
	 * request-code, send-details and confirm-code button; btnCancel, btnGoToLogin and
	 * btnGoToRegister live on rl_main.
	 */
	Button btnCancel;
	Button btnGoToLogin;
	Button btnGoToRegister;

	Button btnReqCodeTaied_reg;
	Button btnSendPhoneNo_reg;
	Button btnCodeTaied_reg;

	Button btnReqCodeTaied_Phone;
	Button btnSendPhoneNo_Phone;
	Button btnCodeTaied_Phone;

	Button btnReqCodeTaied;
	Button btnSendPhoneNo;
	Button btnCodeTaied;

	Button btnback;

	/**
	 * Form fields for the register and phone-attach flows; all are read with trim() before
	 * validation or sending.
	 */
	EditText txtName_reg, txtEmail_reg, txtPhoneNo_reg, txtCodeTaied_reg;
	EditText txtName_Phone, txtPhoneNo_Phone, txtCodeTaied_Phone,
			txtEmail_Phone;
	EditText txtPhoneNo, txtCodeTaied;

	/**
	 * Last confirmation code parsed from a server reply (key cTaied). Every confirm button
	 * compares its trimmed entry against this one value, and the register and phone flows also
	 * check it for the -2 marker.
	 */
	String CodeTaied = "";
	/**
	 * Time in milliseconds of the last accepted resend, shared by all three resend buttons, so a
	 * resend from one panel also blocks the others for a minute; the starting value 0 lets the
	 * first press through.
	 */
	long lastTime = 0;

	ImageView adokLogoimg;
	/**
	 * Image shown in adokLogoimg, decoded from the cached fls/close_btn file or downloaded when
	 * that file is absent or cannot be opened; if it stays null the image view is left empty.
	 */
	Bitmap adokLogoimgbit;

	/**
	 * Base folder for the dt files, chosen once in onCreate: external storage when
	 * starter.CheckFileAccessPermission passes, otherwise the app's private files directory.
	 */
	String RootPath = "";

	/**
	 * Builds the screen, sets the starting panel and registers every click handler; all network
	 * calls in those handlers run synchronously on the thread that delivers the click.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// RootPath has to be set before any handler writes to RootPath/ADoK/dt; it is computed
		// ahead of super.onCreate and only read later by the handlers.
		if (starter.CheckFileAccessPermission(getApplicationContext())) {
			RootPath = Environment.getExternalStorageDirectory().getPath();
		} else {

			RootPath = getApplicationContext().getFilesDir().getPath();
		}
		super.onCreate(savedInstanceState);

		// permitAll turns off StrictMode's thread checks so that getResponseText and
		// starter.DownloadImage can open HTTP connections on the main thread without a
		// NetworkOnMainThreadException; StrictMode exists only from API 9, hence the version test.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Dividing pixels by density gives sizes in density-independent pixels, not inches: a
		// 1080x1920 screen at density 3.0 gives xInches 360 and yInches 640.
		DisplayMetrics metrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		float yInches = metrics.heightPixels / metrics.density;
		float xInches = metrics.widthPixels / metrics.density;

		// starter.CreateFolders runs before anything under starter.FolderPath is read or written
		// below.
		starter.CreateFolders(getApplicationContext());

		// Root view, black and full screen; it holds the logo, the four top-level panels from
		// CreateViews and the back button.
		RelativeLayout pnl = new RelativeLayout(this);
		pnl.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pnl.setLayoutParams(lp);
		pnl.setBackgroundColor(Color.BLACK);

		adokLogoimg = new ImageView(this);
		// The logo is 60% of xInches wide and keeps a width-to-height ratio of 3.1411. With
		// xInches 360 that is 216 by about 68.77, which intValue truncates to 216 by 68.
		Double Logowidth = 0.6 * xInches;
		Double Logoheight = (Logowidth / 3.1411);

		RelativeLayout.LayoutParams imgparm = new RelativeLayout.LayoutParams(Logowidth.intValue(), Logoheight.intValue());
		// With xInches 360 and Logoheight 68.77, the top margin is (360 - 68.77) / 4 = 72.8,
		// truncated to 72. The left margin is 0.2 * 360 = 72, so the 60%-wide logo leaves 20% on
		// each side.
		imgparm.topMargin = Double.valueOf((xInches - Logoheight) / 4).intValue();
		imgparm.leftMargin = Double.valueOf(0.2 * xInches).intValue();

		adokLogoimg.setLayoutParams(imgparm);
		pnl.addView(adokLogoimg);

		// Reading the cached file under starter.FolderPath/fls avoids a download on every launch.
		File closeBtnFile = new File(starter.FolderPath + File.separator + "fls",
				"close_btn");
		if (closeBtnFile.exists()) {
			try {
				adokLogoimgbit = BitmapFactory
						.decodeStream(new FileInputStream(closeBtnFile));
			} catch (FileNotFoundException e) {
				adokLogoimgbit = starter.DownloadImage(
						getApplicationContext(), "http://games-server.example/GamesData/ADok/Files/close_btn.png",
						starter.FolderPath
								+ File.separator + "fls", "close_btn");
			}

		} else {

			adokLogoimgbit = starter.DownloadImage(getApplicationContext(),
					"http://games-server.example/GamesData/ADok/Files/close_btn.png",
					starter.FolderPath + File.separator + "fls", "close_btn");
		}

		// Both decodeStream and DownloadImage can yield null, in which case no bitmap is set.
		if (adokLogoimgbit != null)
			adokLogoimg.setImageBitmap(adokLogoimgbit);

		// Panels start just below the logo: with the numbers above, top is 72 + 68 = 140.
		CreateViews(pnl, imgparm.topMargin + Logoheight.intValue());
		setContentView(pnl);

		// The dialog is shown before the listeners are registered and dismissed at the end of
		// onCreate.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("در حال بارگذاری...");
		dialog.show();

		// Starting state: only the choice panel rl_main is visible, with its login and register
		// buttons, and the back button is hidden.
		rl_main.setVisibility(View.VISIBLE);
		rl_login.setVisibility(View.INVISIBLE);
		rl_phoneNo.setVisibility(View.INVISIBLE);
		rl_codeTaied.setVisibility(View.INVISIBLE);
		rl_Register.setVisibility(View.INVISIBLE);
		rl_phoneNo_reg.setVisibility(View.INVISIBLE);
		rl_codeTaied_reg.setVisibility(View.INVISIBLE);
		rl_Register_Phone.setVisibility(View.INVISIBLE);
		rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
		rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

		btnGoToLogin.setVisibility(View.VISIBLE);
		btnGoToRegister.setVisibility(View.VISIBLE);

		// The guest button is offered only when starter.CanSkipReg is set.
		if (starter.CanSkipReg) {
			btnCancel.setVisibility(View.VISIBLE);
		} else {
			btnCancel.setVisibility(View.INVISIBLE);
		}

		btnback.setVisibility(View.INVISIBLE);

		// When starter.JustCodeTaied is set, the screen opens directly on the login code-entry
		// panel with back enabled, skipping the choice panel.
		if (starter.JustCodeTaied) {
			rl_main.setVisibility(View.INVISIBLE);
			rl_login.setVisibility(View.VISIBLE);
			rl_phoneNo.setVisibility(View.INVISIBLE);
			rl_codeTaied.setVisibility(View.VISIBLE);
			rl_Register.setVisibility(View.INVISIBLE);
			rl_phoneNo_reg.setVisibility(View.INVISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			rl_Register_Phone.setVisibility(View.INVISIBLE);
			rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			btnback.setVisibility(View.VISIBLE);
		}

		// Resend on the login code panel. It asks reqCode.php for a code for the player already
		// held in starter and stores the reply's cTaied in CodeTaied.
		btnReqCodeTaied.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// With lastTime 100000, a press at 130000 gives a difference of 30000, which is
				// not over 60000, so the press is silently ignored. A press at 170001 is accepted
				// and becomes the new lastTime.
				long currTime = System.currentTimeMillis();

				// at most one code request per minute
				if (currTime - lastTime > 60000) {
					lastTime = currTime;

					// This panel lets starter.GetServerName fill the server name when either it or
					// starter.appId is empty, whereas the other two resend buttons read
					// getServer.php themselves.
					if (starter.ServerName.isEmpty() || starter.appId.isEmpty()) {
						starter.GetServerName(getApplicationContext());
					}

					// h is starter.md5 of playerId followed by playerName. Name and email pass
					// through Uri.encode, while pid and phone are inserted as they are.
					String h = starter.md5(starter.playerId + starter.playerName);

					String webAdd = "http://" + starter.ServerName + "/GamesData/ADok/reqCode.php?pname=" + Uri.encode(starter.playerName) +"&pid=" + starter.playerId
							+ "&phone=" + starter.playerPhoneNo + "&email=" + Uri.encode(starter.playerEmail) + "&h=" + h;
					String res = getResponseText(webAdd);
					JSONObject json;
					try {

						// A reply that is not a JSON object or lacks cTaied throws JSONException,
						// which is only logged, so CodeTaied keeps its previous value.
						json = new JSONObject(res);
						CodeTaied = json.getString("cTaied");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Resend on the phone-attach code panel. It sends the same request as the login resend,
		// but an empty server name is resolved by reading the Server key from getServer.php
		// directly.
		btnReqCodeTaied_Phone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				long currTime = System.currentTimeMillis();
				if (currTime - lastTime > 60000) {
					lastTime = currTime;

					if (starter.ServerName.isEmpty()) {
						try {
							// A failed lookup is swallowed and ServerName stays empty.
							String s = getResponseText("http://www.games-server.example/GamesData/ADok/getServer.php");
							JSONObject json = new JSONObject(s);
							starter.ServerName = json.getString("Server");
						} catch (JSONException e) {
						}
					}
					String h = starter.md5(starter.playerId + starter.playerName);

					String webAdd = "http://" + starter.ServerName + "/GamesData/ADok/reqCode.php?pname=" + Uri.encode(starter.playerName) +"&pid=" + starter.playerId
							+ "&phone=" + starter.playerPhoneNo + "&email=" + Uri.encode(starter.playerEmail) + "&h=" + h;
					String res = getResponseText(webAdd);
					JSONObject json;

					try {
						json = new JSONObject(res);
						CodeTaied = json.getString("cTaied");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Resend on the register code panel; it matches the phone-attach resend apart from the
		// panel it belongs to.
		btnReqCodeTaied_reg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				long currTime = System.currentTimeMillis();
				if (currTime - lastTime > 60000) {
					lastTime = currTime;

					if (starter.ServerName.isEmpty()) {
						try {
							String s = getResponseText("http://www.games-server.example/GamesData/ADok/getServer.php");
							JSONObject json = new JSONObject(s);
							starter.ServerName = json.getString("Server");
						} catch (JSONException e) {
						}
					}
					String h = starter.md5(starter.playerId + starter.playerName);

					String webAdd = "http://" + starter.ServerName + "/GamesData/ADok/reqCode.php?pname=" + Uri.encode(starter.playerName) +"&pid=" + starter.playerId
							+ "&phone=" + starter.playerPhoneNo + "&email=" + Uri.encode(starter.playerEmail) + "&h=" + h;
					String res = getResponseText(webAdd);
					JSONObject json;

					{
						try {
							json = new JSONObject(res);
							CodeTaied = json.getString("cTaied");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}

			}

		});

		// Back button: steps one level up the panel tree. The branches are tested in order, so
		// whenever rl_Register or rl_Register_Phone is visible, including while their code panels
		// show, the first branch returns to rl_main.
		btnback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (rl_phoneNo.getVisibility() == View.VISIBLE
						|| rl_Register.getVisibility() == View.VISIBLE
						|| rl_phoneNo_reg.getVisibility() == View.VISIBLE
						|| rl_Register_Phone.getVisibility() == View.VISIBLE) {

					rl_main.setVisibility(View.VISIBLE);
					rl_login.setVisibility(View.INVISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
					btnback.setVisibility(View.INVISIBLE);

				} else if (rl_codeTaied.getVisibility() == View.VISIBLE) {

					// From login code entry, go back to phone-number entry within rl_login.
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.VISIBLE);
					rl_phoneNo.setVisibility(View.VISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				} else if (rl_codeTaied_reg.getVisibility() == View.VISIBLE) {

					// From register code entry, go back to the register form.
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.INVISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.VISIBLE);
					rl_phoneNo_reg.setVisibility(View.VISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				} else if (rl_codeTaied_Phone.getVisibility() == View.VISIBLE) {

					// From phone-attach code entry, go back to the phone-attach form.
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.INVISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.VISIBLE);
					rl_phoneNo_Phone.setVisibility(View.VISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				}

			}

		});

		// Opens phone-number login and shows the back button.
		btnGoToLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.VISIBLE);
				rl_phoneNo.setVisibility(View.VISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);

			}

		});

		// Login confirm: compareTo == 0 means the trimmed entry equals CodeTaied exactly. On a
		// match the code is stored AES-encrypted with starter.SecretKey in ac15.arp and the
		// activity closes; otherwise a toast reports the code as invalid.
		btnCodeTaied.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (txtCodeTaied.getText().toString().trim()
						.compareTo(CodeTaied) == 0) {
					Toast.makeText(LoginActivity.this, "از ثبت نام شما متشکریم.",
							Toast.LENGTH_SHORT).show();

					try {
						String FolderPath = RootPath + File.separator + "ADoK"
								+ File.separator + "dt";
						File file = new File(FolderPath, "ac15.arp");

						// FileOutputStream replaces any existing ac15.arp. finish() runs only
						// after write and close succeed, so an I/O or encryption error leaves the
						// screen open with just a logged stack trace.
						FileOutputStream stream = new FileOutputStream(file);

						stream.write(((AESCrypt.encrypt(starter.SecretKey,
								CodeTaied)).getBytes()));

						stream.close();
						finish();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(LoginActivity.this,
							"کد وارد شده نا معتبر است", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Register confirm: same check and same ac15.arp write as the login confirm, reading the
		// register panel's field.
		btnCodeTaied_reg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (txtCodeTaied_reg.getText().toString().trim()
						.compareTo(CodeTaied) == 0) {
					Toast.makeText(LoginActivity.this, "از ثبت نام شما متشکریم.",
							Toast.LENGTH_SHORT).show();

					try {
						String FolderPath = RootPath + File.separator + "ADoK"
								+ File.separator + "dt";
						File file = new File(FolderPath, "ac15.arp");

						FileOutputStream stream = new FileOutputStream(file);

						stream.write(((AESCrypt.encrypt(starter.SecretKey,
								CodeTaied)).getBytes()));

						stream.close();
						finish();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(LoginActivity.this,
							"کد وارد شده نا معتبر است", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Phone-attach confirm: same check and write, reading the phone panel's field.
		btnCodeTaied_Phone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (txtCodeTaied_Phone.getText().toString().trim()
						.compareTo(CodeTaied) == 0) {
					Toast.makeText(LoginActivity.this, "از ثبت نام شما متشکریم.",
							Toast.LENGTH_SHORT).show();

					try {
						String FolderPath = RootPath + File.separator + "ADoK"
								+ File.separator + "dt";
						File file = new File(FolderPath, "ac15.arp");

						FileOutputStream stream = new FileOutputStream(file);

						stream.write(((AESCrypt.encrypt(starter.SecretKey,
								CodeTaied)).getBytes()));

						stream.close();
						finish();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(LoginActivity.this,
							"کد وارد شده نا معتبر است", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Login by phone number: the panel is shown first, then the entry is validated, the server
		// name resolved if needed, and LoginUser.php asked for the player record matching the
		// number.
		btnSendPhoneNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.VISIBLE);
				rl_phoneNo.setVisibility(View.VISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);

				// The server lookup runs only when no server is known and the trimmed number has
				// at least 11 characters. An 11-character entry passes, while a 7-character one
				// gets the too-short toast and an empty one the enter-number toast.
				if (starter.ServerName.isEmpty()
						&& !txtPhoneNo.getText().toString().trim().isEmpty()
						&& txtPhoneNo.getText().toString().trim().length() >= 11) {

					try {

						String s = getResponseText("http://www.games-server.example/GamesData/ADok/getServer.php");
						JSONObject json = new JSONObject(s);
						starter.ServerName = json.getString("Server");
					} catch (JSONException e) {
					}

				} else if (txtPhoneNo.getText().toString().trim().isEmpty()) {
					Toast.makeText(LoginActivity.this,
							"شماره تماس را وارد کنید", Toast.LENGTH_SHORT).show();
				} else if ((txtPhoneNo.getText().toString().trim().length() < 11)) {
					Toast.makeText(LoginActivity.this,
							"شماره تماس وارد شده صحیح نمی باشد",
							Toast.LENGTH_SHORT).show();
				}

				// The login request runs whenever a server name is known, including one kept from
				// an earlier lookup.
				if (!starter.ServerName.isEmpty()) {
					// The hash md is starter.md5 of the device id, lower-cased manufacturer and
					// lower-cased model, joined in that order. Locale.ENGLISH keeps the
					// lower-casing independent of the device language.
					String imei = starter.GetDeviceId(getApplicationContext());
					String BRAND = Build.MANUFACTURER;
					String MODEL = Build.MODEL;
					BRAND = BRAND.toLowerCase(Locale.ENGLISH);
					MODEL = MODEL.toLowerCase(Locale.ENGLISH);
					String md = starter.md5(imei + BRAND + MODEL);

					String webAdd = "http://" + starter.ServerName + "/GamesData/ADok/LoginUser.php?imei=" + imei
							+ "&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL)
							+ "&phoneno="
							+ txtPhoneNo.getText().toString().trim() + "&h="
							+ md;
					// The reply must carry pid, plname, plemail, plphone and cTaied, read in that
					// order into starter and CodeTaied.
					String res = getResponseText(webAdd);
					JSONObject json;

					// A missing key stops parsing at that key; values read before it keep their
					// new contents, and playerPhoneNo is set to -1 so the check below treats the
					// login as failed.
					try {
						json = new JSONObject(res);
						starter.playerId = json.getString("pid");
						starter.playerName = json.getString("plname");
						starter.playerEmail = json.getString("plemail");
						starter.playerPhoneNo = json.getString("plphone");
						CodeTaied = json.getString("cTaied");
					} catch (JSONException e) {
						starter.playerPhoneNo = "-1";
						e.printStackTrace();
					}

					// Success means playerPhoneNo does not contain the substring -1; the
					// code-entry panel then replaces the number panel.
					if (!starter.playerPhoneNo.contains("-1")) {
						rl_main.setVisibility(View.INVISIBLE);
						rl_login.setVisibility(View.VISIBLE);
						rl_phoneNo.setVisibility(View.INVISIBLE);
						rl_codeTaied.setVisibility(View.VISIBLE);
						rl_Register.setVisibility(View.INVISIBLE);
						rl_phoneNo_reg.setVisibility(View.INVISIBLE);
						rl_codeTaied_reg.setVisibility(View.INVISIBLE);
						rl_Register_Phone.setVisibility(View.INVISIBLE);
						rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
						rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

						// Each value gets its own try block, so one failed file does not stop the
						// others being written. Each file holds the AESCrypt.encrypt output under
						// starter.SecretKey, converted with the platform default charset.
						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "pid15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerId);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "nm15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerName);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "em15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerEmail);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "ph15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerPhoneNo);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						// md15.arp holds id, name, phone and email concatenated in that order
						// before encryption; id 7, name N, phone P and email E give 7NPE.
						try
						{
							File file = new File((RootPath + File.separator
									+ "ADoK" + File.separator + "dt"),
									"md15.arp");

							FileOutputStream stream = new FileOutputStream(file);
							String sd = AESCrypt.encrypt(
									starter.SecretKey, starter.playerId+ starter.playerName + starter.playerPhoneNo
											+ starter.playerEmail);
							stream.write(sd.getBytes());

							stream.close();
							
							// finish() only schedules the activity to close; execution continues,
							// so GetShareCode below still runs.
							finish();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						GetShareCode();
					} else {
						// On failure the send button is made visible again and the number panel
						// stays up.
						btnSendPhoneNo.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Registration: shows the register form, validates it, resolves the server if needed, then
		// sends the details to AddUser.php.
		btnSendPhoneNo_reg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.VISIBLE);
				rl_phoneNo_reg.setVisibility(View.VISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);

				// The server lookup needs a number of at least 11 characters and a non-empty name.
				// Otherwise the first matching toast applies: number and email both empty, a
				// non-empty number shorter than 11, or an empty name.
				if (starter.ServerName.isEmpty()
						&& !txtPhoneNo_reg.getText().toString().trim().isEmpty()
						&& txtPhoneNo_reg.getText().toString().trim().length() >= 11
						&& !txtName_reg.getText().toString().trim().isEmpty()) {

					try {

						String s = getResponseText("http://www.games-server.example/GamesData/ADok/getServer.php");
						JSONObject json = new JSONObject(s);
						starter.ServerName = json.getString("Server");
					} catch (JSONException e) {
					}

				} else if (txtPhoneNo_reg.getText().toString().trim().isEmpty()
						&& txtEmail_reg.getText().toString().trim().isEmpty()) {
					Toast.makeText(LoginActivity.this,
							"شماره تماس یا ایمیل را وارد کنید",
							Toast.LENGTH_SHORT).show();
				} else if ((!txtPhoneNo_reg.getText().toString().trim().isEmpty())
						&& ((txtPhoneNo_reg.getText().toString().trim()
								.length() < 11))) {
					Toast.makeText(LoginActivity.this,
							"شماره تماس وارد شده صحیح نمی باشد",
							Toast.LENGTH_SHORT).show();
				} else if (txtName_reg.getText().toString().trim().isEmpty()) {
					Toast.makeText(LoginActivity.this,
							"لطفا نام خود را وارد کنید", Toast.LENGTH_SHORT)
							.show();
				}

				if (!starter.ServerName.isEmpty()) {
					String imei = starter.GetDeviceId(getApplicationContext());
					String BRAND = Build.MANUFACTURER;
					String MODEL = Build.MODEL;
					BRAND = BRAND.toLowerCase(Locale.ENGLISH);
					MODEL = MODEL.toLowerCase(Locale.ENGLISH);
					String md = starter.md5(imei + BRAND + MODEL);
					// The trimmed form values are copied into starter before the request; a
					// complete reply then overwrites them with the server's values.
					starter.playerName = txtName_reg.getText().toString().trim();
					starter.playerEmail = txtEmail_reg.getText().toString().trim();
					starter.playerPhoneNo = txtPhoneNo_reg.getText().toString().trim();
					
					String webAdd = "http://" + starter.ServerName + "/GamesData/ADok/AddUser.php?imei=" + imei
							+ "&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL)
							+ "&phoneno="
							+ txtPhoneNo_reg.getText().toString().trim()
							+ "&email="
							+ Uri.encode(txtEmail_reg.getText().toString().trim())
							+ "&Name="
							+ Uri.encode(txtName_reg.getText().toString().trim())
							+ "&h="
							+ md;
					// Reads the same five keys as the login reply: pid, plname, plemail, plphone
					// and cTaied.
					String res = getResponseText(webAdd);
					JSONObject json;

					{
						// On a parse failure playerId becomes -1, while the name, email and phone
						// copied from the form stay in starter.
						try {
							json = new JSONObject(res);
							starter.playerId = json.getString("pid");
							starter.playerName = json.getString("plname");
							starter.playerEmail = json.getString("plemail");
							starter.playerPhoneNo = json.getString("plphone");
							CodeTaied = json.getString("cTaied");
						} catch (JSONException e) {
							starter.playerId = "-1";
							e.printStackTrace();
						}

					}
					// Success shows the register code panel and writes the same five encrypted
					// files as the login flow.
					if (!starter.playerId.contains("-1")) {
						rl_main.setVisibility(View.INVISIBLE);
						rl_login.setVisibility(View.INVISIBLE);
						rl_phoneNo.setVisibility(View.INVISIBLE);
						rl_codeTaied.setVisibility(View.INVISIBLE);
						rl_Register.setVisibility(View.VISIBLE);
						rl_phoneNo_reg.setVisibility(View.INVISIBLE);
						rl_codeTaied_reg.setVisibility(View.VISIBLE);
						rl_Register_Phone.setVisibility(View.INVISIBLE);
						rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
						rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "pid15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerId);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "nm15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerName);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "em15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerEmail);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "ph15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerPhoneNo);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						
						
						try
						{
							File file = new File((RootPath + File.separator
									+ "ADoK" + File.separator + "dt"),
									"md15.arp");

							FileOutputStream stream = new FileOutputStream(file);
							String sd = AESCrypt.encrypt(
									starter.SecretKey, starter.playerId+ starter.playerName + starter.playerPhoneNo
											+ starter.playerEmail);
							stream.write(sd.getBytes());

							stream.close();
							
							finish();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						
						GetShareCode();

					} else {
						// The duplicate-number toast appears only when CodeTaied holds a value
						// containing -2; any failure re-shows the register button.
						if (CodeTaied.contains("-2")) {
							Toast.makeText(LoginActivity.this,
									"شماره وارد شده تکراری است.",
									Toast.LENGTH_SHORT).show();
						}
						btnSendPhoneNo_reg.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Attaching a phone to the current player: same validation, field copying and file writes
		// as registration, but the request goes to updateUser.php and carries starter.playerId.
		btnSendPhoneNo_Phone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.VISIBLE);
				rl_phoneNo_Phone.setVisibility(View.VISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);

				if (starter.ServerName.isEmpty()
						&& !txtPhoneNo_Phone.getText().toString().trim().isEmpty()
						&& txtPhoneNo_Phone.getText().toString().trim()
								.length() >= 11
						&& !txtName_Phone.getText().toString().trim().isEmpty()) {

					try {

						String s = getResponseText("http://www.games-server.example/GamesData/ADok/getServer.php");
						JSONObject json = new JSONObject(s);
						starter.ServerName = json.getString("Server");
					} catch (JSONException e) {
					}

				} else if (txtPhoneNo_Phone.getText().toString().trim().isEmpty()
						&& txtEmail_Phone.getText().toString().trim().isEmpty()) {
					Toast.makeText(LoginActivity.this,
							"شماره تماس را وارد کنید", Toast.LENGTH_SHORT)
							.show();
				} else if ((!txtPhoneNo_Phone.getText().toString().trim().isEmpty())
						&& ((txtPhoneNo_Phone.getText().toString().trim()
								.length() < 11))) {
					Toast.makeText(LoginActivity.this,
							"شماره تماس وارد شده صحیح نمی باشد",
							Toast.LENGTH_SHORT).show();
				} else if (txtName_Phone.getText().toString().trim().isEmpty()) {
					Toast.makeText(LoginActivity.this,
							"لطفا نام خود را وارد کنید", Toast.LENGTH_SHORT)
							.show();
				}

				if (!starter.ServerName.isEmpty()) {
					String imei = starter.GetDeviceId(getApplicationContext());
					String BRAND = Build.MANUFACTURER;
					String MODEL = Build.MODEL;
					BRAND = BRAND.toLowerCase(Locale.ENGLISH);
					MODEL = MODEL.toLowerCase(Locale.ENGLISH);
					String md = starter.md5(imei + BRAND + MODEL);
					starter.playerName = txtName_Phone.getText().toString().trim();
					starter.playerEmail = txtEmail_Phone.getText().toString().trim();
					starter.playerPhoneNo = txtPhoneNo_Phone.getText().toString().trim();
					

					// playerId and the phone number are inserted unencoded next to the encoded
					// name and email; any spaces left are escaped later by getResponseText.
					String webAdd = "http://" + starter.ServerName + "/GamesData/ADok/updateUser.php?imei=" + imei
							+ "&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL)
							+ "&playerId="
							+ starter.playerId
							+ "&phoneno="
							+ txtPhoneNo_Phone.getText().toString().trim()
							+ "&email="
							+ Uri.encode(txtEmail_Phone.getText().toString().trim())
							+ "&Name="
							+ Uri.encode(txtName_Phone.getText().toString().trim()) + "&h="
							+ md;
					// Reads the same five keys as the other flows; a parse failure sets playerId
					// to -1.
					String res = getResponseText(webAdd);
					JSONObject json;

					{
						try {
							json = new JSONObject(res);
							starter.playerId = json.getString("pid");
							starter.playerName = json.getString("plname");
							starter.playerEmail = json.getString("plemail");
							starter.playerPhoneNo = json.getString("plphone");
							CodeTaied = json.getString("cTaied");
						} catch (JSONException e) {
							starter.playerId = "-1";
							e.printStackTrace();
						}

					}
					// Success shows the phone panel's code entry in place of its form.
					if (!starter.playerId.contains("-1")) {
						rl_main.setVisibility(View.INVISIBLE);
						rl_login.setVisibility(View.INVISIBLE);
						rl_phoneNo.setVisibility(View.INVISIBLE);
						rl_codeTaied.setVisibility(View.INVISIBLE);
						rl_Register.setVisibility(View.INVISIBLE);
						rl_phoneNo_reg.setVisibility(View.INVISIBLE);
						rl_codeTaied_reg.setVisibility(View.INVISIBLE);
						rl_Register_Phone.setVisibility(View.VISIBLE);
						rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
						rl_codeTaied_Phone.setVisibility(View.VISIBLE);
						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "pid15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerId);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						
						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "nm15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerName);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "em15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerEmail);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}

						try {
							String FolderPath = RootPath + File.separator
									+ "ADoK" + File.separator + "dt";
							File file = new File(FolderPath, "ph15.arp");

							FileOutputStream stream = new FileOutputStream(file);

							String encryptedMsg = AESCrypt.encrypt(
									starter.SecretKey, starter.playerPhoneNo);
							stream.write(encryptedMsg.getBytes());
							stream.close();

						} catch (IOException e) {

							e.printStackTrace();

						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						try
						{
							File file = new File((RootPath + File.separator
									+ "ADoK" + File.separator + "dt"),
									"md15.arp");

							FileOutputStream stream = new FileOutputStream(file);
							String sd = AESCrypt.encrypt(
									starter.SecretKey, starter.playerId+ starter.playerName + starter.playerPhoneNo
											+ starter.playerEmail);
							stream.write(sd.getBytes());

							stream.close();
							
							finish();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
						
						GetShareCode();

					} else {
						// Same -2 duplicate check as registration, followed by re-showing this
						// flow's send button.
						if (CodeTaied.contains("-2")) {
							Toast.makeText(LoginActivity.this,
									"شماره وارد شده تکراری است.",
									Toast.LENGTH_SHORT).show();
						}
						btnSendPhoneNo_Phone.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Guest entry: hides every panel and asks AddUser.php to create a record whose phone,
		// email and name are the literal none. On success it stores the returned details and the
		// fixed code 11111.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				// Same device hash as the login and register requests.
				String imei = starter.GetDeviceId(getApplicationContext());
				String BRAND = Build.MANUFACTURER;
				String MODEL = Build.MODEL;
				BRAND = BRAND.toLowerCase(Locale.ENGLISH);
				MODEL = MODEL.toLowerCase(Locale.ENGLISH);
				String md = starter.md5(imei + BRAND + MODEL);

				// This path does no server lookup; it uses starter.ServerName as already set.
				String res = getResponseText("http://" + starter.ServerName + "/GamesData/ADok/AddUser.php?imei="
						+ imei + "&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL)
						+ "&phoneno=none&email=none&Name=none&h=" + md);

				JSONObject json;

				{
					try {
						json = new JSONObject(res);
						starter.playerId = json.getString("pid");
						starter.playerName = json.getString("plname");
						starter.playerEmail = json.getString("plemail");
						starter.playerPhoneNo = json.getString("plphone");

					} catch (JSONException e) {
						// A parse failure sets playerId to none, which the check below reads as
						// failure.
						starter.playerId = "none";
						e.printStackTrace();
					}

				}

				// Files are written only when playerId does not contain the substring none.
				if (!starter.playerId.contains("none")) {

					String FolderPath = RootPath + File.separator + "ADoK"
							+ File.separator + "dt";

					// Same encrypted per-field layout as the other flows, with FolderPath computed
					// once for all files.
					try {
						File file = new File(FolderPath, "pid15.arp");

						FileOutputStream stream = new FileOutputStream(file);

						String encryptedMsg = AESCrypt.encrypt(
								starter.SecretKey, starter.playerId);
						stream.write(encryptedMsg.getBytes());
						stream.close();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

					try {
						File file = new File(FolderPath, "nm15.arp");
						FileOutputStream stream = new FileOutputStream(file);

						String encryptedMsg = AESCrypt.encrypt(
								starter.SecretKey, starter.playerName);
						stream.write(encryptedMsg.getBytes());
						stream.close();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

					try {
						File file = new File(FolderPath, "em15.arp");
						FileOutputStream stream = new FileOutputStream(file);

						String encryptedMsg = AESCrypt.encrypt(
								starter.SecretKey, starter.playerEmail);
						stream.write(encryptedMsg.getBytes());
						stream.close();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

					try {
						File file = new File(FolderPath, "ph15.arp");
						FileOutputStream stream = new FileOutputStream(file);

						String encryptedMsg = AESCrypt.encrypt(
								starter.SecretKey, starter.playerPhoneNo);
						stream.write(encryptedMsg.getBytes());
						stream.close();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
					
					
					try {
						File file = new File(FolderPath, "ac15.arp");
						FileOutputStream stream = new FileOutputStream(file);
						// CodeTaied is replaced by the literal code before encryption, so this
						// path needs no code from the server.
						CodeTaied = "11111";
						stream.write(((AESCrypt.encrypt(starter.SecretKey,
								CodeTaied)).getBytes()));

						stream.close();
						// Execution continues past this finish() to the md15.arp write, another
						// finish() and GetShareCode.
						finish();

					} catch (IOException e) {

						e.printStackTrace();

					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}

					try
					{
						// md15.arp gets id, name, phone and email concatenated, encrypted like the
						// other files.
						File file = new File(FolderPath, "md15.arp");
						FileOutputStream stream = new FileOutputStream(file);
						String sd = AESCrypt.encrypt(
								starter.SecretKey, starter.playerId+ starter.playerName + starter.playerPhoneNo
										+ starter.playerEmail);
						stream.write(sd.getBytes());

						stream.close();
						
						finish();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
					
					// GetShareCode runs only after a successful guest registration.
					GetShareCode();
				}
				// This finish() runs in every case, so the screen closes even when the guest
				// registration failed.
				finish();
				
			}
		});

		// Register button: picks one of the two registration forms based on whether a player id is
		// already held.
		btnGoToRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);

				// A non-empty playerId without -1 selects the full register form. An empty id, or
				// the -1 left by a failed register or phone attempt, selects the phone-attach
				// form.
				if (!starter.playerId.isEmpty()
						&& !starter.playerId.contains("-1")) {
					rl_Register.setVisibility(View.VISIBLE);
					rl_phoneNo_reg.setVisibility(View.VISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				} else {
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.VISIBLE);
					rl_phoneNo_Phone.setVisibility(View.VISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				}

			}
		});
		// The loading dialog opened before listener setup is closed here.
		dialog.dismiss();
	}

	/**
	 * Fetches the URL with a blocking GET and returns the body with its lines joined without
	 * separators. Any status other than 200 gives an empty string, and an IOException, including a
	 * malformed URL, gives the text null.
	 */
	public String getResponseText(String stringUrl) {

		// Only spaces are escaped here, so a b becomes a%20b; other characters must already be
		// encoded by the caller, which is why names and emails go through Uri.encode.
		String escapedUrl = stringUrl.replace(" ", "%20");
		StringBuilder response = new StringBuilder();
		// Both branches read the response the same way; this one also relaxes StrictMode first so
		// it can run on the main thread.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// null is returned as a four-letter string, and new JSONObject("null") throws
			// JSONException, so each caller's catch treats it as a failed reply.
			String downloadedString = "null";
			try {
				URL url = new URL(escapedUrl);
				HttpURLConnection httpconn = (HttpURLConnection) url
						.openConnection();
				// getResponseCode sends the request. A 404, for example, skips reading, leaves the
				// builder empty and returns an empty string.
				if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					BufferedReader input = new BufferedReader(
							new InputStreamReader(httpconn.getInputStream()),
							8192);
					String strLine = null;

					// readLine drops line terminators, so a multi-line body comes back joined;
					// JSON still parses because line breaks between tokens are only whitespace.
					while ((strLine = input.readLine()) != null) {
						response.append(strLine);
					}

					input.close();
				}
				downloadedString = response.toString();
			} catch (IOException e) {
			}
			return downloadedString;

		} else {
			String downloadedString = "null";
			try {
				URL url = new URL(escapedUrl);
				HttpURLConnection httpconn = (HttpURLConnection) url
						.openConnection();
				if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					BufferedReader input = new BufferedReader(
							new InputStreamReader(httpconn.getInputStream()),
							8192);
					String strLine = null;

					while ((strLine = input.readLine()) != null) {
						response.append(strLine);
					}
					input.close();

				}
				downloadedString = response.toString();
			} catch (IOException e) {

			}
			return downloadedString;
		}

	}

	/**
	 * Replaces the default back handling. super.onBackPressed() is never called, so the back key
	 * moves between panels like btnback and never closes the activity; with only rl_main showing
	 * it does nothing.
	 */
	@Override
	public void onBackPressed() {

		if (rl_phoneNo.getVisibility() == View.VISIBLE
				|| rl_Register.getVisibility() == View.VISIBLE
				|| rl_phoneNo_reg.getVisibility() == View.VISIBLE
				|| rl_Register_Phone.getVisibility() == View.VISIBLE) {

			rl_main.setVisibility(View.VISIBLE);
			rl_login.setVisibility(View.INVISIBLE);
			rl_phoneNo.setVisibility(View.INVISIBLE);
			rl_codeTaied.setVisibility(View.INVISIBLE);
			rl_Register.setVisibility(View.INVISIBLE);
			rl_phoneNo_reg.setVisibility(View.INVISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			rl_Register_Phone.setVisibility(View.INVISIBLE);
			rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			btnback.setVisibility(View.INVISIBLE);

		} else if (rl_codeTaied.getVisibility() == View.VISIBLE) {

			rl_main.setVisibility(View.INVISIBLE);
			rl_login.setVisibility(View.VISIBLE);
			rl_phoneNo.setVisibility(View.VISIBLE);
			rl_codeTaied.setVisibility(View.INVISIBLE);
			rl_Register.setVisibility(View.INVISIBLE);
			rl_phoneNo_reg.setVisibility(View.INVISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			rl_Register_Phone.setVisibility(View.INVISIBLE);
			rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			// Unlike the btnback handler, each branch here sets btnback's visibility explicitly;
			// from any code panel it stays visible.
			btnback.setVisibility(View.VISIBLE);

		} else if (rl_codeTaied_reg.getVisibility() == View.VISIBLE) {

			rl_main.setVisibility(View.INVISIBLE);
			rl_login.setVisibility(View.INVISIBLE);
			rl_phoneNo.setVisibility(View.INVISIBLE);
			rl_codeTaied.setVisibility(View.INVISIBLE);
			rl_Register.setVisibility(View.VISIBLE);
			rl_phoneNo_reg.setVisibility(View.VISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			rl_Register_Phone.setVisibility(View.INVISIBLE);
			rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			btnback.setVisibility(View.VISIBLE);

		} else if (rl_codeTaied_Phone.getVisibility() == View.VISIBLE) {

			rl_main.setVisibility(View.INVISIBLE);
			rl_login.setVisibility(View.INVISIBLE);
			rl_phoneNo.setVisibility(View.INVISIBLE);
			rl_codeTaied.setVisibility(View.INVISIBLE);
			rl_Register.setVisibility(View.INVISIBLE);
			rl_phoneNo_reg.setVisibility(View.INVISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			rl_Register_Phone.setVisibility(View.VISIBLE);
			rl_phoneNo_Phone.setVisibility(View.VISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			btnback.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Same guest registration as the cancel button, but it saves through starter.writeFile to
	 * starter.FolderPathDt and stores whatever CodeTaied currently holds in ac15.arp.
	 */
	public void CancelEvent() {

		String imei = starter.GetDeviceId(getApplicationContext());
		String BRAND = Build.MANUFACTURER;
		String MODEL = Build.MODEL;
		BRAND = BRAND.toLowerCase(Locale.ENGLISH);
		MODEL = MODEL.toLowerCase(Locale.ENGLISH);
		String md = starter.md5(imei + BRAND + MODEL);
		String res = getResponseText("http://" + starter.ServerName + "/GamesData/ADok/AddUser.php?imei=" + imei
				+ "&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL)
				+ "&phoneno=none&email=none&Name=none&h=" + md);
		// playerId is preset to none before parsing, so a reply without pid leaves it marked as
		// failed.
		starter.playerId = "none";
		JSONObject json;
		try {
			json = new JSONObject(res);
			starter.playerId = json.getString("pid");
			starter.playerName = json.getString("plname");
			starter.playerEmail = json.getString("plemail");
			starter.playerPhoneNo = json.getString("plphone");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!starter.playerId.contains("none")) {
			// starter.writeFile receives plain values here, whereas the button handlers encrypt
			// with AESCrypt themselves before writing.
			starter.writeFile(starter.FolderPathDt, "pid15.arp",
					starter.playerId);
			starter.writeFile(starter.FolderPathDt, "nm15.arp",
					starter.playerName);
			starter.writeFile(starter.FolderPathDt, "em15.arp",
					starter.playerEmail);
			starter.writeFile(starter.FolderPathDt, "ph15.arp",
					starter.playerPhoneNo);
			// CodeTaied is still empty here if no earlier reply filled it.
			starter.writeFile(starter.FolderPathDt, "ac15.arp", CodeTaied);

			starter.writeFile(starter.FolderPathDt, "md15.arp",
					starter.playerId + starter.playerName
							+ starter.playerPhoneNo + starter.playerEmail);

		}
		// finish() runs whether or not the files were written.
		finish();

	}
	
	/**
	 * Loads the share code from sh15.arp under starter.FolderPathMe. Only when that read yields an
	 * empty string does it request a code from addToUserApp.php and save it back.
	 */
	void GetShareCode() {

		starter.ShareCode = starter.readFile(starter.FolderPathMe, "sh15.arp");

		// compareTo("") == 0 means the read returned an empty string.
		if (starter.ShareCode.compareTo("") == 0) {
			// md here is starter.md5 of Identifier, apiKey and playerId, joined in that order.
			String md = starter.md5(starter.Identifier + starter.apiKey + starter.playerId);
			String brand = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
			String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
			// phone is the value of Context.TELEPHONY_SERVICE; the operator names come from the
			// network and the SIM and may be empty.
			TelephonyManager tManager = (TelephonyManager) getSystemService("phone");
			String NetworkOperatorName = tManager.getNetworkOperatorName();
			String SimOperatorName = tManager.getSimOperatorName();
			String DeviceSoftwareVersion = Build.VERSION.RELEASE.toString();
			String codeName = Build.VERSION.CODENAME.toString();
			String sdkver = String.valueOf(Build.VERSION.SDK_INT);

			String add = "http://" + starter.ServerName + "/GamesData/ADok/addToUserApp.php?pkgName=" + starter.Identifier + "&playerId="
					+ starter.playerId + "&apiKey=" + starter.apiKey + "&NetworkOperatorName=" + NetworkOperatorName
					+ "&DeviceSoftwareVersion=" + DeviceSoftwareVersion + "&codeName=" + codeName + "&sdkver=" + sdkver
					+ "&SimOperatorName=" + SimOperatorName + "&brand=" + brand + "&model=" + model + "&h=" + md;

			// Operator names may contain spaces, which are escaped here; other characters in them
			// are not encoded.
			add = add.replace(" ", "%20");
			String s = getResponseText(add); JSONObject json;

			
			try {

				json = new JSONObject(s);
				// If parsing fails, ShareCode keeps the empty value read from the file, and that
				// empty value is still passed to writeFile below.
				starter.ShareCode = json.getString("shareCode");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// write on File

			starter.writeFile(starter.FolderPathMe, "sh15.arp", starter.ShareCode);

		}

	}
	

	// The screen's panels, each holding the fields and buttons that its handlers use.
	void CreateViews(RelativeLayout pnl, int top) {
		// Each top-level panel is added to pnl with the same top offset, so they overlap exactly
		// and only visibility decides which one shows.
		rl_main = Panel(pnl, top);
		btnGoToLogin = AddButton(rl_main, "ورود با شماره تماس");
		btnGoToRegister = AddButton(rl_main, "ثبت نام");
		btnCancel = AddButton(rl_main, "ورود به عنوان مهمان");

		rl_login = Panel(pnl, top);
		// Sub-panels use offset 0 inside their parent, so each flow's form panel and code panel
		// occupy the same area.
		rl_phoneNo = Panel(rl_login, 0);
		txtPhoneNo = AddField(rl_phoneNo, "شماره تماس", InputType.TYPE_CLASS_PHONE);
		btnSendPhoneNo = AddButton(rl_phoneNo, "ورود");
		rl_codeTaied = Panel(rl_login, 0);
		txtCodeTaied = AddField(rl_codeTaied, "کد تایید", InputType.TYPE_CLASS_NUMBER);
		btnCodeTaied = AddButton(rl_codeTaied, "تایید");
		btnReqCodeTaied = AddButton(rl_codeTaied, "ارسال دوباره کد");

		rl_Register = Panel(pnl, top);
		rl_phoneNo_reg = Panel(rl_Register, 0);
		txtName_reg = AddField(rl_phoneNo_reg, "نام", InputType.TYPE_CLASS_TEXT);
		txtEmail_reg = AddField(rl_phoneNo_reg, "ایمیل", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		txtPhoneNo_reg = AddField(rl_phoneNo_reg, "شماره تماس", InputType.TYPE_CLASS_PHONE);
		btnSendPhoneNo_reg = AddButton(rl_phoneNo_reg, "ثبت نام");
		rl_codeTaied_reg = Panel(rl_Register, 0);
		txtCodeTaied_reg = AddField(rl_codeTaied_reg, "کد تایید", InputType.TYPE_CLASS_NUMBER);
		btnCodeTaied_reg = AddButton(rl_codeTaied_reg, "تایید");
		btnReqCodeTaied_reg = AddButton(rl_codeTaied_reg, "ارسال دوباره کد");

		rl_Register_Phone = Panel(pnl, top);
		rl_phoneNo_Phone = Panel(rl_Register_Phone, 0);
		txtName_Phone = AddField(rl_phoneNo_Phone, "نام", InputType.TYPE_CLASS_TEXT);
		txtEmail_Phone = AddField(rl_phoneNo_Phone, "ایمیل", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		txtPhoneNo_Phone = AddField(rl_phoneNo_Phone, "شماره تماس", InputType.TYPE_CLASS_PHONE);
		btnSendPhoneNo_Phone = AddButton(rl_phoneNo_Phone, "ثبت شماره تماس");
		rl_codeTaied_Phone = Panel(rl_Register_Phone, 0);
		txtCodeTaied_Phone = AddField(rl_codeTaied_Phone, "کد تایید", InputType.TYPE_CLASS_NUMBER);
		btnCodeTaied_Phone = AddButton(rl_codeTaied_Phone, "تایید");
		btnReqCodeTaied_Phone = AddButton(rl_codeTaied_Phone, "ارسال دوباره کد");

		// The back button is added to pnl last and pinned to the bottom edge, so it is drawn over
		// the panels rather than inside any of them.
		btnback = new Button(this);
		btnback.setText("بازگشت");
		RelativeLayout.LayoutParams backparm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pnl.addView(btnback, backparm);
	}

	/**
	 * Creates a full-size RelativeLayout with the given top margin, attaches it to parent, and
	 * puts a vertical LinearLayout in it as child 0. AddButton and AddField depend on that column
	 * staying at index 0, which holds because sub-panels are added only after it.
	 */
	RelativeLayout Panel(RelativeLayout parent, int top) {
		RelativeLayout panel = new RelativeLayout(this);
		RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parm.topMargin = top;
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		panel.addView(column, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		parent.addView(panel, parm);
		return panel;
	}

	/**
	 * Appends a button to the panel's column. Controls stack top to bottom in call order, so the
	 * call order in CreateViews is the on-screen order.
	 */
	Button AddButton(RelativeLayout panel, String text) {
		Button button = new Button(this);
		button.setText(text);
		((LinearLayout) panel.getChildAt(0)).addView(button);
		return button;
	}

	/**
	 * Appends an input with white text and a gray hint to the panel's column, below anything added
	 * earlier.
	 */
	EditText AddField(RelativeLayout panel, String hint, int inputType) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(inputType);
		field.setTextColor(Color.WHITE);
		field.setHintTextColor(Color.GRAY);
		((LinearLayout) panel.getChildAt(0)).addView(field);
		return field;
	}
}
