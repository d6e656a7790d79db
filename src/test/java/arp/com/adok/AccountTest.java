/*
 * Runs the account flows against the shared server: anonymous players, registration by phone or by
 * username and password, login, logout, profile edits and password recovery. Each test starts the
 * SDK and takes a fresh phone number, because the server keeps players between tests. Results are
 * read with poll, which waits while a result reads "2".
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AdokTest {
	String phone;

	@Before
	public void newPlayer() {
		startSdk();
		// The phone is "0912" plus nanoTime mod 10^7. For example, 123456789012 gives 6789012, so
		// the phone is "09126789012". Numbers differ from test to test, so a phone registered
		// earlier on the shared server does not turn a registration into the repeat answer "5".
		phone = "0912" + (System.nanoTime() % 10000000);
	}

	/**
	 * The SMS code exists only after RegisterUser has succeeded, so the code check has to follow
	 * it.
	 */
	void registerByPhone() {
		register.RegisterUser(phone);
		assertEquals("1", poll(register::RegisterResult));
		starter.RegisterCheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(starter::RegisterCheckCodeTaiedResult));
	}

	void registerWithUserPass(String user, String pass) {
		// The security question is fetched before registering with the answer "rose", which
		// recoverPassword later uses to authenticate.
		starter.getSecurityQuestion();
		register.RegisterUser(user, pass, "rose");
		assertEquals("1", poll(register::RegisterResult));
	}

	@Test
	public void handleUserServiceAddsAnAnonymousPlayer() {
		String before = starter.GetPLayerId();
		ShadowBuild.setModel("Galaxy S10+");
		// The service is built and started by hand. The test then waits until the stored player id
		// differs from the one before.
		Robolectric.buildService(HandleUser.class).create().startCommand(0, 1);
		await(() -> !before.equals(starter.GetPLayerId()));
		assertTrue(starter.GetUserName().startsWith("player_"));
	}

	@Test
	public void registerByPhoneWithTheSmsCode() {
		register.RegisterUser(phone);
		assertEquals("1", poll(register::RegisterResult));
		starter.ResendCodeTaied();
		// Asking for a resend straight after the first SMS is answered with "-4". A wrong 11-digit
		// code also gives "-4" and leaves the player logged out.
		assertEquals("-4", poll(starter::ResendCodeTaiedResult));
		starter.RegisterCheckCodeTaied("12345678901");
		assertEquals("-4", poll(starter::RegisterCheckCodeTaiedResult));
		assertFalse(starter.IsLogined());
		starter.RegisterCheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(starter::RegisterCheckCodeTaiedResult));
		assertTrue(starter.IsLogined());
		assertEquals(phone, starter.GetPhoneNo());
		register.RegisterUser(phone);
		// Registering a phone that is already registered is answered with "5".
		assertEquals("5", poll(register::RegisterResult));
	}

	@Test
	public void registerWithUserNameAndPassword() {
		String user = "u" + phone;
		registerWithUserPass(user, "secret");
		assertTrue(starter.IsLogined());
		assertEquals(user, starter.GetUserName());
		logOut();
		starter.getSecurityQuestion();
		register.RegisterUser(user, "other", "rose");
		// The same username with another password gives "-2". Registering by phone afterwards
		// still succeeds.
		assertEquals("-2", poll(register::RegisterResult));
		registerByPhone();
	}

	@Test
	public void logInByPhoneAndByPasswordAndLogOut() throws Exception {
		registerByPhone();
		String pid = starter.GetPLayerId();
		starter.SetData("coins", "5", starter.SyncType.Sync);
		// A one-byte avatar is written so the test can show that logging out clears it:
		// GetAvatarImage then answers "-1".
		Files.write(new File(starter.FolderPathDt, "avtr").toPath(), new byte[]{1});
		logOut();
		assertNotEquals(pid, starter.GetPLayerId());
		assertEquals("none", starter.GetData("coins"));
		assertEquals("-1", starter.GetAvatarImage());
		// A phone with no account ("0999" prefix) gives "-3".
		login.LoginUser("0999" + phone);
		assertEquals("-3", poll(login::LoginResult));
		login.LoginUser(phone);
		assertEquals("1", poll(login::LoginResult));
		starter.LoginCheckCodeTaied("12345678901");
		assertEquals("-4", poll(starter::LoginCheckCodeTaiedResult));
		starter.LoginCheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(starter::LoginCheckCodeTaiedResult));
		// Logging in by phone brings back the player id held before the logout.
		assertEquals(pid, starter.GetPLayerId());
		assertEquals(phone, starter.GetPhoneNo());

		String user = "p" + phone;
		// The helper logs out before and after registering, so the login with the password below
		// starts from an anonymous player.
		registerWithUserPassAfterLogout(user);
		login.LoginUserWithPass(user, "wrong");
		assertEquals("-2", poll(login::LoginResult));
		login.LoginUserWithPass(user, "secret");
		assertEquals("1", poll(login::LoginResult));
		assertTrue(starter.IsLogined());
		assertEquals(user, starter.GetUserName());
		// A new player's nickname is "player_" followed by the player id.
		assertEquals("player_" + starter.GetPLayerId(), starter.GetNickName());
	}

	void registerWithUserPassAfterLogout(String user) {
		logOut();
		registerWithUserPass(user, "secret");
		logOut();
	}

	@Test
	public void editProfile() {
		String user = "e" + phone;
		registerWithUserPass(user, "secret");
		edituserInfo.ChangeNickName("Ali");
		assertEquals("1", poll(edituserInfo::ChangeNickNameResult));
		assertEquals("Ali", starter.GetNickName());
		edituserInfo.ChangeUsername(user);
		// Changing the username to its current value gives "-4".
		assertEquals("-4", poll(edituserInfo::ChangeUsernameResult));
		edituserInfo.ChangeUsername(user + "x");
		assertEquals("1", poll(edituserInfo::ChangeUsernameResult));
		assertEquals(user + "x", starter.GetUserName());

		edituserInfo.SetPhoneNo(phone);
		assertEquals("1", poll(edituserInfo::SetPhoneNoResult));
		edituserInfo.SetPhoneNoCheckCodeTaied("12345678901");
		assertEquals("-4", poll(edituserInfo::SetPhoneNoCheckCodeTaiedResult));
		edituserInfo.SetPhoneNoCheckCodeTaied(server.lastSmsCode(phone));
		assertEquals("1", poll(edituserInfo::SetPhoneNoCheckCodeTaiedResult));
		assertEquals(phone, starter.GetPhoneNo());

		starter.ChangePassword("wrong", "newpass");
		// A wrong old password gives "-4".
		assertEquals("-4", poll(starter::ChangePasswordResult));
		starter.ChangePassword("secret", "newpass");
		assertEquals("1", poll(starter::ChangePasswordResult));
	}

	@Test
	public void recoverPassword() {
		String user = "f" + phone;
		registerWithUserPass(user, "secret");
		edituserInfo.SetPhoneNo(phone);
		poll(edituserInfo::SetPhoneNoResult);
		edituserInfo.SetPhoneNoCheckCodeTaied(server.lastSmsCode(phone));
		poll(edituserInfo::SetPhoneNoCheckCodeTaiedResult);

		ForgetPass.ForgetPassAuth(user, "tulip");
		// The wrong answer "tulip" gives "-3". SetPass before a successful authentication gives
		// "-4".
		assertEquals("-3", poll(ForgetPass::ForgetPassAuthResult));
		ForgetPass.SetPass("newpass");
		assertEquals("-4", poll(ForgetPass::SetPassResult));
		ForgetPass.ForgetPassAuth(user, "rose");
		assertEquals("1", poll(ForgetPass::ForgetPassAuthResult));
		ForgetPass.SetPass("newpass");
		assertEquals("1", poll(ForgetPass::SetPassResult));
		ForgetPass.GetPassWithPhone(phone);
		assertEquals("1", poll(ForgetPass::GetPassWithPhoneResult));
		ForgetPass.GetPassWithPhone("0999" + phone);
		// A phone that is not bound to a player gives "-3".
		assertEquals("-3", poll(ForgetPass::GetPassWithPhoneResult));

		logOut();
		login.LoginUserWithPass(user, "newpass");
		assertEquals("1", poll(login::LoginResult));
	}
}
