/*
 * Robolectric tests of BelvovikBannerView against the local AdServer: a loaded banner holds one
 * WebView with the ad's HTML, an empty ad unit yields code 2 and no view, and a tapped link opens
 * the browser and brings a fresh banner. A last test checks that BelvovikRequestUrlBuilder places
 * r among other parameters.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.belvovik.mobileads.internal.BelvovikRequestUrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BelvovikBannerViewTest extends AdTest {

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Each call makes a new banner on the same activity and idles once, which finishes the request
	 * with AdTest's inline executor.
	 */
	private BelvovikBannerView load(String adUnitId) {
		BelvovikBannerView banner = new BelvovikBannerView(host, null);
		banner.setAdUnitId(adUnitId);
		banner.setAdListener(listener);
		banner.loadAd();
		idle();
		return banner;
	}

	@Test
	public void theBannerShowsTheAdAtAPhonesHeight() {
		BelvovikBannerView banner = load("434390");

		assertEquals(1, banner.getChildCount());
		WebView ad = (WebView) banner.getChildAt(0);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("434390"));
		float density = host.getResources().getDisplayMetrics().density;
		// The expected height is 50 dp in pixels; at density 1.5 that is (int) 75.0 = 75.
		assertEquals((int) (50 * density), ad.getLayoutParams().height);

		finishLoading(ad);
		assertEquals(Collections.singletonList("loaded"), events);
	}

	@Test
	public void anEmptyAdUnitGetsNoAd() {
		BelvovikBannerView banner = load("");

		assertEquals(0, banner.getChildCount());
		assertEquals(Collections.singletonList("failed 2"), events);
	}

	@Test
	public void aClickOpensTheBrowserAndLoadsANewBanner() {
		BelvovikBannerView banner = load("434390");
		WebView old = (WebView) banner.getChildAt(0);
		String link = "http://advertiser.example/landing?unit=434390";

		// true means the WebView does not follow the link itself.
		assertTrue(shadowOf(old).getWebViewClient().shouldOverrideUrlLoading(old, link));
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(link), browser.getData());

		// The idle lets the reload finish: a second request reaches the server, and a different
		// WebView replaces the old one.
		idle();
		assertEquals(2, server.requests.size());
		assertEquals(1, banner.getChildCount());
		assertNotSame(old, banner.getChildAt(0));
	}

	@Test
	public void theUrlIsBuiltFromAnyMapOfParameters() {
		List<String> urls = new ArrayList<>();
		new BelvovikRequestUrlBuilder(new TreeMap<>(Collections.singletonMap("r", "434390"))).buildUrl(urls::add, host);
		idle();

		assertEquals(1, urls.size());
		// The & on both sides shows that r is neither the first nor the last parameter.
		assertTrue(urls.get(0).contains("&r=434390&"));
	}
}
