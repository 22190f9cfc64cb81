package com.belvovik.mobileads.mraid;

/**
 * Receives the native features that an ad asks for, such as opening a link in the browser.
 */
public interface MRAIDNativeFeatureListener {
	public void mraidNativeFeatureCallTel(String url);

	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

	public void mraidNativeFeaturePlayVideo(String url);

	/**
	 * MRAIDView sends every link the ad navigates to here, and its WebView never follows the link.
	 */
	public void mraidNativeFeatureOpenBrowser(String url);

	public void mraidNativeFeatureStorePicture(String url);

	public void mraidNativeFeatureSendSms(String url);
}
