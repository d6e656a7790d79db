/*
 * Walks one player through LoginActivity's panels under Robolectric. Bad phone input is refused
 * with a toast, and a new phone is registered with its SMS code. That phone then fails to get a
 * code while offline and logs in once online. A phone already in use keeps the update form on its
 * phone step until a new number is entered. With CanSkipReg set, the cancel button finishes the
 * screen. Each step opens a fresh screen with open() and reads pid15.arp and ph15.arp to check
 * what was stored.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AdokTest {

	/**
	 * Builds a new activity and checks that it opens on the main panel with no dialog showing, so
	 * every step starts from the same screen state.
	 */
	static LoginActivity open() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.rl_main.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	@Test
	public void registerLogInUpdateThePhoneAndGoOnAsGuest() throws InterruptedException {
		startSdk();
		// The tail is 1000000 plus a remainder below 9000000, which gives seven digits. For
		// example, a remainder of 4321 gives 09121004321. This keeps the number unused across
		// runs.
		String phone = "0912" + (1000000 + System.nanoTime() % 9000000);

		LoginActivity screen = open();
		screen.btnGoToLogin.performClick();
		screen.btnSendPhoneNo.performClick();
		assertEquals("شماره تماس را وارد کنید", ShadowToast.getTextOfLatestToast());
		screen.txtPhoneNo.setText("0912");
		screen.btnSendPhoneNo.performClick();
		assertEquals("شماره تماس وارد شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, screen.rl_codeTaied.getVisibility());

		screen = open();
		screen.btnGoToRegister.performClick();
		screen.txtName_reg.setText("Sara");
		screen.txtEmail_reg.setText("sara@example.com");
		screen.txtPhoneNo_reg.setText(phone);
		screen.btnSendPhoneNo_reg.performClick();
		assertEquals(View.VISIBLE, screen.rl_codeTaied_reg.getVisibility());
		// The code typed in is the one the test server last recorded for this phone.
		screen.txtCodeTaied_reg.setText(server.lastSmsCode(phone));
		screen.btnCodeTaied_reg.performClick();
		assertTrue(screen.isFinishing());
		String registered = starter.readFile(starter.FolderPathDt, "pid15.arp");
		assertEquals(phone, starter.readFile(starter.FolderPathDt, "ph15.arp"));

		// With the id file deleted, only the login below can bring the id back, and it is expected
		// to equal the registered one.
		new java.io.File(starter.FolderPathDt, "pid15.arp").delete();
		screen = open();
		screen.btnGoToLogin.performClick();
		screen.txtPhoneNo.setText(phone);
		// With the network cut by offline(...), no code panel appears. The same press made online
		// shows the panel.
		offline(screen.btnSendPhoneNo::performClick);
		assertEquals(View.INVISIBLE, screen.rl_codeTaied.getVisibility());
		screen.btnSendPhoneNo.performClick();
		assertEquals(View.VISIBLE, screen.rl_codeTaied.getVisibility());
		assertEquals(registered, starter.readFile(starter.FolderPathDt, "pid15.arp"));
		screen.txtCodeTaied.setText(server.lastSmsCode(phone));
		screen.btnCodeTaied.performClick();
		assertTrue(screen.isFinishing());

		// playerId is set to "-1" before the update form. Entering the already registered phone
		// keeps the phone panel up and the code and register panels hidden. Only the new 0935
		// number brings up the code panel and is written to ph15.arp.
		starter.playerId = "-1";
		String newPhone = "0935" + phone.substring(4);
		screen = open();
		screen.btnGoToRegister.performClick();
		screen.txtName_Phone.setText("Reza");
		screen.txtPhoneNo_Phone.setText(phone);
		screen.btnSendPhoneNo_Phone.performClick();
		assertEquals(View.VISIBLE, screen.rl_phoneNo_Phone.getVisibility());
		assertEquals(View.INVISIBLE, screen.rl_codeTaied_Phone.getVisibility());
		assertEquals(View.INVISIBLE, screen.rl_Register.getVisibility());
		screen.txtPhoneNo_Phone.setText(newPhone);
		screen.btnSendPhoneNo_Phone.performClick();
		assertEquals(View.VISIBLE, screen.rl_codeTaied_Phone.getVisibility());
		assertEquals(newPhone, starter.readFile(starter.FolderPathDt, "ph15.arp"));
		screen.txtCodeTaied_Phone.setText(server.lastSmsCode(newPhone));
		screen.btnCodeTaied_Phone.performClick();
		assertTrue(screen.isFinishing());

		// With CanSkipReg, the cancel button is shown. Pressing it is expected to leave a player
		// id different from the registered one and ph15.arp reading "none".
		starter.CanSkipReg = true;
		screen = open();
		assertEquals(View.VISIBLE, screen.btnCancel.getVisibility());
		screen.btnCancel.performClick();
		assertTrue(screen.isFinishing());
		assertNotEquals(registered, starter.readFile(starter.FolderPathDt, "pid15.arp"));
		assertEquals("none", starter.readFile(starter.FolderPathDt, "ph15.arp"));
	}
}
