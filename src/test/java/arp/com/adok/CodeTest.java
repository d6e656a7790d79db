/*
 * Tests referral codes, phone-bound registration codes and the forced-update check against the
 * shared server. It also covers the full avatar path: cropmain crops a camera image, the upload
 * sets ais to 1, a restarted SDK brings the same bytes back, and a cancelled gallery pick stores
 * nothing.
 */
package arp.com.adok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeTest extends AdokTest {
	String phone;

	@Before
	public void player() {
		startSdk();
		// Uses the "0935" prefix plus nanoTime mod 10^7, so its numbers are unlike those of the
		// other test classes.
		phone = "0935" + (System.nanoTime() % 10000000);
	}

	@Test
	public void referralCodeLinksPlayersAndCountsThem() {
		register.RegisterUser(phone);
		poll(register::RegisterResult);
		starter.RegisterCheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(starter::RegisterCheckCodeTaiedResult));
		String code = starter.GetCodeMoaref();
		// A registered player's code is "R" followed by digits.
		assertTrue(code, code.matches("R\\d+"));

		logOut();
		// After logout, the anonymous player has a code of its own.
		assertNotEquals(code, starter.GetCodeMoaref());
		CodeMoaref.SetCodeMoaref("R1");
		// "R1" gives "-4", the registered code gives "1", and using that code a second time gives
		// "-2".
		assertEquals("-4", poll(CodeMoaref::CodeMoarefResult));
		CodeMoaref.SetCodeMoaref(code);
		assertEquals("1", poll(CodeMoaref::CodeMoarefResult));
		CodeMoaref.SetCodeMoaref(code);
		assertEquals("-2", poll(CodeMoaref::CodeMoarefResult));

		login.LoginUser(phone);
		assertEquals("1", poll(login::LoginResult));
		starter.LoginCheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(starter::LoginCheckCodeTaiedResult));
		// Logging back in by phone restores the original code.
		assertEquals(code, starter.GetCodeMoaref());
		CodeMoaref.GetMoarefiCount();
		assertEquals("1", poll(CodeMoaref::GetMoarefiCountResult));
		assertEquals(1, CodeMoaref.GetMoreafiCountVal());
		CodeMoaref.GetMoarefiSetReward();
		assertEquals("1", poll(CodeMoaref::GetMoarefiSetRewardResult));
		CodeMoaref.GetMoarefiCount();
		// After the reward is claimed, GetMoarefiCount answers "0", while GetMoarefiCountAll still
		// answers "1".
		assertEquals("0", poll(CodeMoaref::GetMoarefiCountResult));
		CodeMoaref.GetMoarefiCountAll();
		assertEquals("1", poll(CodeMoaref::GetMoarefiCountAllResult));
	}

	@Test
	public void registrationCodeBoundToAPhone() {
		RegisterCode.registerCode("NOPE", phone);
		// The unknown code "NOPE" gives "-3".
		assertEquals("-3", poll(RegisterCode::RegisterCodeResult));
		RegisterCode.registerCode("ABC123", phone);
		assertEquals("1", poll(RegisterCode::RegisterCodeResult));
		RegisterCode.ResendCodeTaied();
		assertEquals("-5", poll(RegisterCode::ResendCodeTaiedResult));
		RegisterCode.CheckCodeTaied("12345678901");
		assertEquals("-4", poll(RegisterCode::CheckCodeTaiedResult));
		RegisterCode._PhoneNo = "";
		// The static phone and code fields are emptied before the right SMS code is checked, and
		// the check still answers "1".
		RegisterCode._regCode = "";
		RegisterCode.CheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(RegisterCode::CheckCodeTaiedResult));
		CheckRegisterCode.checkRegisterCode();
		assertEquals("1", poll(CheckRegisterCode::checkRegisterCodeResult));
		RegisterCode.registerCode("ABC123", "0999" + phone);
		// The same code used with another phone gives "-2".
		assertEquals("-2", poll(RegisterCode::RegisterCodeResult));
	}

	@Test
	public void forcedUpdateReportsTheServersVersion() {
		ForceUpdate.ForceUpdate();
		assertEquals("1", poll(ForceUpdate::ForceUpdateResult));
		assertEquals("1.6.0", ForceUpdate.GetServerLastVersion());
		assertEquals("http://www.game-data.example/download/app.apk", ForceUpdate.GetDownloadLink());
	}

	@Test
	public void avatarIsCroppedUploadedAndBroughtBack() throws Exception {
		// CAMERA is granted before CaptureImage, whose started activity is the cropmain built
		// next.
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		starter.CaptureImage();
		cropmain crop = Robolectric.buildActivity(cropmain.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Intent camera = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A 40x30 JPEG is written where the camera would put it. RESULT_OK with null data then
		// makes cropmain decode that file.
		try (FileOutputStream out = new FileOutputStream(crop.temp)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
		File avatar = new File(starter.FolderPathDt, "avtr");
		assertTrue(avatar.exists());
		// ais reaching "1" shows that the upload has completed.
		await(() -> starter.readFile(starter.FolderPathDt, "ais").equals("1"));
		byte[] uploaded = Files.readAllBytes(avatar.toPath());
		Files.write(avatar.toPath(), new byte[]{1});
		// The avatar is replaced by one byte before GetAvatarImage, and finishTasks then waits for
		// what it queued.
		starter.GetAvatarImage();
		finishTasks();

		avatar.delete();
		startSdk();
		// With avtr deleted, restarting the SDK downloads it again. The bytes must match what was
		// uploaded.
		await(() -> avatar.exists() && starter.readFile(starter.FolderPathDt, "ais").equals("1"));
		assertArrayEquals(uploaded, Files.readAllBytes(avatar.toPath()));

		avatar.delete();
		starter.ChooseImage();
		cropmain pick = Robolectric.buildActivity(cropmain.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		// The cancelled gallery pick leaves no avatar file.
		assertFalse(avatar.exists());
	}
}
