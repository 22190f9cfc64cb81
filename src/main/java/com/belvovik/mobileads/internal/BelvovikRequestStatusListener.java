package com.belvovik.mobileads.internal;

/**
 * Receives the result of a {@link BelvovikAdRequest}.
 */
public interface BelvovikRequestStatusListener {
	/**
	 * Called on success with the request's URL and the ad's HTML.
	 */
	public void onRequestReadyListener(String url, String html);

	/**
	 * @param errorCode 1 no network, 2 no ad (HTTP 204), 3 another status, 4 no answer
	 */
	public void onRequestFailedListener(int errorCode);
}
