/*
 * Robolectric tests of BelvovikInterstitial and BelvovikInterstitialActivity against the local
 * AdServer. load makes an interstitial and finishes its request with one idle. show then calls
 * showAd, builds the activity from the intent that showAd started and finishes the ad page's
 * loading. The tests check the failure codes, the full-screen ad, closing by a click or by back,
 * and the refusal of an intent that carries no ad data.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvovik.mobileads.mraid.MRAIDView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BelvovikInterstitialTest extends AdTest {

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	private BelvovikInterstitial load(String adUnitId) {
		BelvovikInterstitial interstitial = new BelvovikInterstitial(adUnitId, host);
		interstitial.setAdListener(listener);
		interstitial.loadAd();
		idle();
		return interstitial;
	}

	/** Shows a loaded ad in the activity that showAd asked for, built as the system would. */
	private ActivityController<BelvovikInterstitialActivity> show(BelvovikInterstitial interstitial) {
		interstitial.showAd();
		// Robolectric only records a started activity, so the test builds that activity from the
		// recorded intent.
		ActivityController<BelvovikInterstitialActivity> controller = Robolectric.buildActivity(
				BelvovikInterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		finishLoading(adOf(controller.get()));
		return controller;
	}

	private static WebView adOf(BelvovikInterstitialActivity activity) {
		// The ad view lives in the activity's private mraidInterstitial field, which is read by
		// reflection.
		return ((MRAIDView) ReflectionHelpers.getField(activity, "mraidInterstitial")).webView;
	}

	@Test
	public void failuresReachTheListenerWithTheSdkCodesAndShowNothing() throws Exception {
		load("434390").showAd();
		load("").showAd();
		// With the listening socket closed, the next request gets no answer, code 4; after that, a
		// null active network gives code 1.
		server.close();
		load("434390").showAd();
		ShadowConnectivityManager connectivity = shadowOf(host.getSystemService(ConnectivityManager.class));
		connectivity.setActiveNetworkInfo(null);
		load("434390").showAd();
		new BelvovikInterstitial("434390", host).showAd();

		// Five showAd calls give four events: the interstitial that was never loaded shows nothing
		// and reports nothing.
		assertEquals(Arrays.asList("loaded", "failed 2", "failed 4", "failed 1"), events);
		// Only the first, loaded ad starts the activity.
		assertEquals(BelvovikInterstitialActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void theLoadedAdIsShownFullScreen() {
		BelvovikInterstitialActivity activity = show(load("434390")).get();

		WebView ad = adOf(activity);
		assertSame(ad, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("434390"));
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().baseUrl.startsWith("https://mob.belvovik.com?"));
	}

	@Test
	public void aClickOpensTheBrowserAndClosesTheAdOnce() {
		ActivityController<BelvovikInterstitialActivity> controller = show(load("434390"));
		BelvovikInterstitialActivity activity = controller.get();
		String link = "http://advertiser.example/landing?unit=434390";

		assertTrue(shadowOf(adOf(activity)).getWebViewClient().shouldOverrideUrlLoading(adOf(activity), link));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(link), browser.getData());
		// The click alone finishes the activity; the closed event is checked only after destroy
		// and an idle.
		assertTrue(activity.isFinishing());

		controller.destroy();
		idle();
		// One loaded and one closed: the click and the destroy together report closing once.
		assertEquals(Arrays.asList("loaded", "closed"), events);
	}

	@Test
	public void backClosesTheAdOnceAtEachShow() {
		BelvovikInterstitial interstitial = load("434390");
		for (int i = 0; i < 2; i++) {
			ActivityController<BelvovikInterstitialActivity> controller = show(interstitial);
			controller.get().onBackPressed();
			assertTrue(controller.get().isFinishing());

			controller.destroy();
			idle();
			// Reloading the same interstitial after each close lets it be shown again, so the loop
			// ends with a third loaded and no third closed.
			interstitial.loadAd();
			idle();
		}
		assertEquals(Arrays.asList("loaded", "closed", "loaded", "closed", "loaded"), events);
	}

	@Test
	public void anIntentWithoutTheAdIsRefused() {
		Intent intent = new Intent(host, BelvovikInterstitialActivity.class)
				.putExtra(BelvovikInterstitial.INTERSTTITIAL_INTSANCE_ID, 1);
		ActivityController<BelvovikInterstitialActivity> controller =
				Robolectric.buildActivity(BelvovikInterstitialActivity.class, intent);

		// The intent carries only the instance id, without the HTML and URL extras, and create
		// fails with a NullPointerException whose message is Missing data.
		assertEquals("Missing data", assertThrows(NullPointerException.class, controller::create).getMessage());
	}
}
