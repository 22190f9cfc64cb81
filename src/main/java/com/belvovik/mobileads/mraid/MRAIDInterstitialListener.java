/*
 * Callbacks an MRAIDInterstitial makes when its page first finishes loading, when shown and when
 * closed.
 */
package com.belvovik.mobileads.mraid;

public interface MRAIDInterstitialListener {
	public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial);

	public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial);

	public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial);
}
