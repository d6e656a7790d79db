package arp.com.adok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nortavan.adokbfa.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the sample B4A app under Robolectric against the server stand-in, with the API key given as
 * -Dadok.key (README): it initialises ADok, presses the ad button, watches the ad to its end, then
 * presses the crash button and lets the crash report go out. It prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class SampleApp extends AdokTest {

	@Test
	public void run() {
		play(System.getProperty("adok.key", ""));
	}

	static main play(String key) {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), main.class).putExtra("apiKey", key);
		main app = Robolectric.buildActivity(main.class, launch).setup().get();
		if (!app.initializeResult.equals("1")) {
			System.out.println("The key was refused: " + ShadowToast.getTextOfLatestToast());
			return app;
		}
		await(() -> starter.readFile(starter.FolderPathDt, "pid15.arp").length() > 0 && starter.appId.length() > 0);
		System.out.println("Player " + starter.GetPLayerId() + " on " + starter.ServerName);

		app.showadvbtn.performClick();
		Robolectric.buildActivity(LoadingPage.class, shadowOf(app).getNextStartedActivity()).setup();
		Intent[] player = new Intent[1];
		await(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null && player[0].getComponent() != null
				&& player[0].getComponent().getClassName().equals(MainWin.class.getName()));
		MainWin ad = Robolectric.buildActivity(MainWin.class, player[0]).setup().get();
		System.out.println("Playing campaign " + starter.campid + " from " + starter.vidAddress + "; Robolectric plays no video, so it runs to its end now");
		shadowOf(ad.video).getOnCompletionListener().onCompletion(null);

		app.btncrash.performClick();
		int before = server.received.size();
		Robolectric.buildService(CrashReport.class).create().startCommand(0, 1);
		await(() -> server.received.size() > before);
		System.out.println("The stand-in received the crash report: " + server.received.get(before).contains("Crash button pressed"));
		return app;
	}
}
