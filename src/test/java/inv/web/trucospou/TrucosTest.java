/*
 * Robolectric tests of the Trucos activity against the local AdServer. It loads the tricks page
 * from assets behind a loading dialog and loads it again on resume. It sends tapped links to the
 * browser. Without a network it shows an alert that closes the app and logs an ad failure.
 * Otherwise it requests the interstitial for unit 434390 with the SDK's parameters and then asks
 * to start BelvovikInterstitialActivity.
 */
package inv.web.trucospou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.belvovik.mobileads.AdTest;
import com.belvovik.mobileads.BelvovikInterstitial;
import com.belvovik.mobileads.BelvovikInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TrucosTest extends AdTest {

	/**
	 * The WebView is expected to load index.html from the app's assets through this URL.
	 */
	private static final String PAGE = "file:///android_asset/index.html";

	private ActivityController<Trucos> start() {
		ActivityController<Trucos> controller = Robolectric.buildActivity(Trucos.class).setup();
		// One idle after setup lets the ad request, which AdTest runs inline, report to the main
		// looper.
		idle();
		return controller;
	}

	@Test
	public void startLoadsTheTricksPageBehindTheLoadingDialog() throws IOException {
		Trucos trucos = start().get();

		assertEquals(PAGE, shadowOf(trucos.myWebView).getLastLoadedUrl());
		try (InputStream page = trucos.getAssets().open("index.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<a href="));
		}
		assertTrue(trucos.progressDialog.isShowing());
		assertEquals("Los trucos para POU se están cargando.", shadowOf(trucos.progressDialog).getMessage());
	}

	@Test
	public void withoutConnectionTheAlertClosesTheAppAndTheAdFailsWithCode1() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before start means the app starts with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		Trucos trucos = start().get();

		// The loading dialog that onCreate shows first stays up behind the alert.
		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> !(dialog instanceof ProgressDialog)).findFirst().get();
		assertEquals("Sin conexión", shadowOf(alert).getTitle());
		assertEquals("Necesitas conexión a internet.", shadowOf(alert).getMessage());
		assertTrue(ShadowLog.getLogs().stream()
				.anyMatch(log -> log.msg.equals("Anuncio fallo por:Sin conexión a internet")));
		// The server saw no request, so the failure came before any network call.
		assertEquals(0, server.requests.size());

		assertEquals("Cerrar", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle runs any work that the button's click posts before finishing is checked.
		idle();
		assertTrue(trucos.isFinishing());
	}

	@Test
	public void aLinkOpensInTheBrowser() {
		Trucos trucos = start().get();
		// start already queued the interstitial's intent, so clearing it leaves only the browser
		// intent to check.
		shadowOf(trucos).clearNextStartedActivities();
		String link = "https://example.org/mas";

		assertTrue(shadowOf(trucos.myWebView).getWebViewClient().shouldOverrideUrlLoading(trucos.myWebView, link));

		Intent intent = shadowOf(trucos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(link), intent.getData());
	}

	@Test
	public void comingBackLoadsThePageAgainWithTheDialog() {
		ActivityController<Trucos> controller = start();
		Trucos trucos = controller.get();
		// Dismissing the dialog and loading about:blank first means the checks below pass only if
		// pause and resume load the page and show the dialog again.
		trucos.progressDialog.dismiss();
		trucos.myWebView.loadUrl("about:blank");

		controller.pause().resume();

		assertEquals(PAGE, shadowOf(trucos.myWebView).getLastLoadedUrl());
		assertTrue(trucos.progressDialog.isShowing());
	}

	@Test
	public void startRequestsTheInterstitialWithEveryParameterAndShowsIt() throws IOException {
		// A fixed ANDROID_ID makes the udid predictable.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		Trucos trucos = start().get();

		assertEquals(1, server.requests.size());
		// The request line is read inside the TLS tunnel, so it carries the path and query, not
		// the CONNECT target.
		assertTrue(server.requests.get(0).startsWith("GET /?"));
		Map<String, String> query = AdServer.query(server.requests.get(0));
		assertEquals("434390", query.get("r"));
		assertEquals("1.2", query.get("sdk"));
		assertEquals("inv.web.trucospou", query.get("bn"));
		// Without Play services the udid is the SHA-1 of ANDROID_ID.
		assertEquals("sha:a9993e364706816aba3e25717850c26c9cd0d89d", query.get("udid"));
		// Only the presence of these keys is checked, not their values.
		for (String key : new String[] {"dnt", "did", "o", "sc", "tz", "dn", "ct", "mnc", "mcc", "cn", "iso"})
			assertTrue(key, query.containsKey(key));

		Intent intent = shadowOf(trucos).getNextStartedActivity();
		assertEquals(BelvovikInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_HTML).contains("434390"));
		assertTrue(intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_URL).startsWith("https://mob.belvovik.com?"));
		// getIntExtra returns 0 when the extra is missing, so a nonzero id shows that the id was
		// set.
		assertTrue(intent.getIntExtra(BelvovikInterstitial.INTERSTTITIAL_INTSANCE_ID, 0) != 0);
	}
}
