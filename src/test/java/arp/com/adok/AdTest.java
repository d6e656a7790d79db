/*
 * Drives video ads the way a host app does. ShowAdv starts LoadingPage, which picks a campaign and
 * starts MainWin. The test builds each of these activities by hand from the intents the host
 * started. Outcomes arrive through the listener, and the ad log, the click record and the cached
 * next campaign are read from starter's folders.
 */
package arp.com.adok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends AdokTest {
	/**
	 * Outcomes are collected in order over a whole test and cleared before an ad whose outcome is
	 * checked alone.
	 */
	List<VidAdverHandler.AdvsResults> outcomes = new ArrayList<>();

	@Before
	public void listen() {
		startSdk();
		VidAdverHandler.setonVideoViewEndListener(outcomes::add);
	}

	/** Shows an ad as the host does and returns the player once LoadingPage has chosen the campaign. */
	MainWin showAd() {
		starter.ShowAdv();
		Intent loading = shadowOf(host).getNextStartedActivity();
		Robolectric.buildActivity(LoadingPage.class, loading).setup();
		Intent[] next = new Intent[1];
		// The host may start other activities first, so the wait keeps taking intents until one
		// targets MainWin.
		await(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(MainWin.class.getName()));
		return Robolectric.buildActivity(MainWin.class, next[0]).setup().get();
	}

	JSONObject adLog() throws Exception {
		// Holds the first logged ad. Field "4" reads 1 after a full view, and field "5" turns 1
		// after a click.
		return starter.readJson(starter.FolderPathDt, "vidadv15.arp").getJSONObject(0);
	}

	/** Waits for the campaign that an ended ad fetches ahead, and its video in the cache. */
	static File fetchedAhead() {
		File video = new File(starter.FolderPathCh + File.separator + "101", "vid_20261201120000");
		// Ready once lv15.arp names campaign 101 and dling15.arp is empty again.
		await(() -> starter.readFile(starter.FolderPathDt, "lv15.arp").equals("101") && starter.readFile(starter.FolderPathCh, "dling15.arp").isEmpty());
		return video;
	}

	@Test
	public void watchedToTheEndThenTheNextAdPlaysFromTheCache() throws Exception {
		long timers = timerThreads();
		MainWin ad = showAd();
		// The Timer- threads are counted before the ad, and the test waits until the count is back
		// at or below that number.
		await(() -> timerThreads() <= timers);
		assertEquals("101", starter.campid);
		assertEquals(starter.vidAddress, shadowOf(ad.video).getVideoURIString());
		// Calls the completion listener directly, as a video that played to its end would.
		shadowOf(ad.video).getOnCompletionListener().onCompletion(null);
		assertEquals(List.of(VidAdverHandler.AdvsResults.ShowComplete), outcomes);
		assertEquals("2", starter.AdvsResult());
		assertEquals("1", adLog().getString("4"));
		assertEquals("0", adLog().getString("5"));
		assertEquals("101", starter.readFile(starter.FolderPathDt, "lvl15.arp"));

		File video = fetchedAhead();
		assertEquals(65536, video.length());
		outcomes.clear();
		ad = showAd();
		// The second ad plays from the cached file path instead of the server URL.
		assertEquals(video.getPath(), shadowOf(ad.video).getVideoPath());
		shadowOf(ad.video).getOnCompletionListener().onCompletion(null);
		assertEquals(List.of(VidAdverHandler.AdvsResults.ShowComplete), outcomes);

		fetchedAhead();
		File other = new File(starter.FolderPathCh, "102");
		// Copies campaign 101's lvd15.arp into folder 102, with its leading "101#" changed to
		// "102#". showAd then runs with the proxy port set to 1 and an empty ServerName, and
		// afterwards the host has started nothing more.
		starter.writeFile(other.getPath(), "lvd15.arp", starter.readFile(video.getParent(), "lvd15.arp").replaceFirst("^101#", "102#"));
		offline(() -> {
			starter.ServerName = "";
			showAd();
		});
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void clickedOpensTheLinkAndRecordsTheInstallToWatch() throws Exception {
		MainWin ad = showAd();
		ad.btnAction.performClick();
		assertEquals(List.of(VidAdverHandler.AdvsResults.ShowChangeAndClicked), outcomes);
		assertEquals("1", starter.AdvsResult());
		assertEquals("http://www.game-data.example/demo", shadowOf(ad).getNextStartedActivity().getDataString());
		assertEquals("1", adLog().getString("5"));
		// The click also records the advertised package in vidadvi15.arp.
		assertEquals("com.example.other", starter.readJson(starter.FolderPathDt, "vidadvi15.arp").getJSONObject(0).getString("3"));
	}

	@Test
	public void skippedWithItsButtonOrBackWhereTheAppAndCampaignAllowIt() {
		MainWin ad = showAd();
		assertEquals(View.VISIBLE, ad.btnSkip.getVisibility());
		ad.btnSkip.performClick();
		assertEquals(List.of(VidAdverHandler.AdvsResults.Skiped), outcomes);
		assertEquals("0", starter.AdvsResult());
		fetchedAhead();

		outcomes.clear();
		showAd().onBackPressed();
		fetchedAhead();
		starter.canSkipAdvs = false;
		try {
			ad = showAd();
			assertEquals(View.GONE, ad.btnSkip.getVisibility());
			ad.onBackPressed();
		} finally {
			// canSkipAdvs is static, so it is restored even if an assertion fails.
			starter.canSkipAdvs = true;
		}
		// Back with skipping disabled reports Error instead of Skiped.
		assertEquals(List.of(VidAdverHandler.AdvsResults.Skiped, VidAdverHandler.AdvsResults.Error), outcomes);
	}

	@Test
	public void noCampaignTellsTheUser() {
		Properties saved = (Properties) server.seed.clone();
		// The seed belongs to the server shared by every test. Campaign keys are removed from it
		// only for this test and put back in finally.
		server.seed.keySet().removeIf(k -> k.toString().startsWith("campaign."));
		try {
			starter.ShowAdv();
			Robolectric.buildActivity(LoadingPage.class, shadowOf(host).getNextStartedActivity()).setup();
			await(() -> "نیاز به برقراری اینترنت".equals(ShadowToast.getTextOfLatestToast()));
			// Drains every intent the host started and checks that none of them opens MainWin.
			for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
				assertNotEquals(MainWin.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
			}
		} finally {
			server.seed.putAll(saved);
		}
	}
}
