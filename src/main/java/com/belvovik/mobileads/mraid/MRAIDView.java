package com.belvovik.mobileads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an ad's HTML in a WebView, inline (a banner) or as an interstitial.
 */
public class MRAIDView {

	public WebView webView;

	protected Context context;
	private MRAIDViewListener listener;
	private MRAIDNativeFeatureListener nativeFeatureListener;
	private boolean loaded;

	/**
	 * @param isInterstitial  false for an inline banner, true for an interstitial
	 * @param hideCloseButton true where the ad shows no close button of its own
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener,
			boolean isInterstitial, boolean hideCloseButton) {
		this.context = context;
		this.listener = listener;
		this.nativeFeatureListener = nativeFeatureListener;

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The ad counts as loaded once, however many frames finish.
				if (!loaded) {
					loaded = true;
					onLoaded();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A tapped link leaves the ad: the app opens it in the browser.
				if (MRAIDView.this.nativeFeatureListener != null)
					MRAIDView.this.nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
				// Returning true keeps the WebView on the ad even when no listener is set, and the
				// link is then dropped.
				return true;
			}
		});
		// baseUrl lets the ad's relative URLs resolve, and the data is read as UTF-8 HTML.
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
	}

	/**
	 * Subclasses override this to report loading elsewhere. It runs at most once, from the
	 * WebViewClient on the main thread.
	 */
	protected void onLoaded() {
		if (listener != null)
			listener.mraidViewLoaded(this);
	}
}
