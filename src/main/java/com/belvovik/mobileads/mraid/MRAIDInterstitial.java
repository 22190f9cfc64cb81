package com.belvovik.mobileads.mraid;

import android.app.Activity;
import android.content.Context;

/**
 * An MRAIDView placed as an interstitial: shown full screen on its activity once loaded.
 */
public class MRAIDInterstitial extends MRAIDView {

	private MRAIDInterstitialListener listener;

	public MRAIDInterstitial(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDInterstitialListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
		// No MRAIDViewListener is passed, because the overridden onLoaded reports to the
		// interstitial listener instead.
		super(context, baseUrl, data, supportedNativeFeatures, null, nativeFeatureListener, true, false);
		this.listener = listener;
	}

	/**
	 * This replaces MRAIDView's report, so loading reaches only the interstitial listener.
	 */
	@Override
	protected void onLoaded() {
		if (listener != null)
			listener.mraidInterstitialLoaded(this);
	}

	/**
	 * Puts the ad on the activity's screen.
	 */
	public void show() {
		((Activity) context).setContentView(webView);
		if (listener != null)
			listener.mraidInterstitialShow(this);
	}

	/**
	 * This only notifies the listener and removes no view.
	 */
	public void close() {
		if (listener != null)
			listener.mraidInterstitialHide(this);
	}
}
