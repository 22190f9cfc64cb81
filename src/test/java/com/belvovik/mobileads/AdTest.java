package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/**
 * Points the SDK at the ad server's stand-in and runs its background tasks in place, so that one
 * idle of the main looper finishes a request. Records the ad events that reach {@link #listener}.
 */
public abstract class AdTest {

	protected AdServer server;
	protected final List<String> events = new ArrayList<>();
	protected final BelvovikView.AdListener listener = new BelvovikView.AdListener() {
		@Override
		public void onAdLoaded() {
			events.add("loaded");
		}

		@Override
		public void onAdClosed() {
			events.add("closed");
		}

		@Override
		public void onAdFailedToLoad(int resultCode) {
			events.add("failed " + resultCode);
		}
	};

	@Before
	public void startAdServer() throws IOException {
		// This sends this JVM's HTTPS through the test server and trusts its certificate.
		server = new AdServer().proxyHere();
		// Each AsyncTask's background work runs on the calling thread, so a request ends without
		// other threads.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopAdServer() throws IOException {
		server.close();
	}

	/** Plays the renderer's part: the page that the WebView was given finishes loading. */
	protected static void finishLoading(WebView view) {
		// Robolectric's WebView never finishes a page by itself. The base URL is passed as the
		// page's URL.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
	}

	protected static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
