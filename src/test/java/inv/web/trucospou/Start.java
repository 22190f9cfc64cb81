package inv.web.trucospou;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvovik.mobileads.BelvovikInterstitialActivity;
import com.belvovik.mobileads.mraid.MRAIDView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import adserver.AdServer;

/**
 * Starts the app as its launcher icon would, with Robolectric as the device and the ad server's
 * stand-in as the ad server, and prints what a user sees. Run: mvn -q -B test -Dtest=Start
 * (its name matches no test pattern, so the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Try-with-resources closes the server even when the run fails.
		try (AdServer server = new AdServer().proxyHere()) {
			Trucos trucos = Robolectric.buildActivity(Trucos.class).setup().get();

			// The ad request runs on background threads; the main looper takes its results.
			Intent next = null;
			// Unlike AdTest, the AsyncTask executor is not replaced, so this polls: up to 500
			// rounds of 10 ms, about 5 s. A failed ad leaves next null.
			for (int i = 0; i < 500 && next == null; i++) {
				Thread.sleep(10);
				shadowOf(getMainLooper()).idle();
				// getNextStartedActivity removes what it returns, so next holds the only copy.
				next = shadowOf(trucos).getNextStartedActivity();
			}

			String page = shadowOf(trucos.myWebView).getLastLoadedUrl();
			renderer(trucos.myWebView, page);
			// Robolectric renders no HTML, so the page's source is printed from the asset.
			try (InputStream html = trucos.getAssets().open("index.html")) {
				System.out.println("Page loaded: " + page + "\n" + new String(html.readAllBytes(), StandardCharsets.UTF_8));
			}
			System.out.println("Loading dialog shown: " + trucos.progressDialog.isShowing() + ", \""
					+ shadowOf(trucos.progressDialog).getMessage() + "\"");
			System.out.println("Ad server received: " + server.requests);

			System.out.println("Ad loaded, the app asked to start: " + (next == null ? "nothing" : next.getComponent().getClassName()));
			if (next != null) {
				// The system's part: start the activity that the app asked for.
				ActivityController<BelvovikInterstitialActivity> ad =
						Robolectric.buildActivity(BelvovikInterstitialActivity.class, next).setup();
				// The private field is read by reflection, as in BelvovikInterstitialTest.
				WebView adView = ((MRAIDView) ReflectionHelpers.getField(ad.get(), "mraidInterstitial")).webView;
				renderer(adView, shadowOf(adView).getLastLoadDataWithBaseURL().baseUrl);
				ViewGroup screen = ad.get().findViewById(android.R.id.content);
				System.out.println("BelvovikInterstitialActivity shows the ad: " + (screen.getChildAt(0) == adView)
						+ "\n" + shadowOf(adView).getLastLoadDataWithBaseURL().data);
				System.out.println("Back pressed on the ad.");
				ad.get().onBackPressed();
				// Destroying and then idling lets the close event reach the log before it is
				// printed.
				ad.destroy();
				shadowOf(getMainLooper()).idle();
			}
			System.out.println("Ad events:");
			for (ShadowLog.LogItem log : ShadowLog.getLogs())
				if (log.tag == null || log.tag.startsWith("Belvovik") || log.tag.startsWith("interstitial"))
					System.out.println("  " + log.tag + ": " + log.msg);
		}
	}

	/** Plays the renderer's part: the page finishes loading. */
	private static void renderer(WebView view, String url) {
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}
}
