package com.belvovik.mobileads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belvovik.mobileads.internal.BelvovikRequestStatusListener;

/**
 * Loads Belvovik interstitial ads.
 */
public class BelvovikInterstitial extends BelvovikView {

	/**
	 * These keys name the intent extras passed to BelvovikInterstitialActivity. The CLOSED key is
	 * also the prefix of the close broadcast action.
	 */
	public static final String INTERSTTITIAL_HTML = "com.belvovik.mobileads.InterstitialActivity.html";
	public static final String INTERSTTITIAL_URL = "com.belvovik.mobileads.InterstitialActivity.url";
	public static final String INTERSTTITIAL_CLOSED = "com.belvovik.mobileads.InterstitialActivity.closed";
	public static final String INTERSTTITIAL_INTSANCE_ID = "com.belvovik.mobileads.InterstitialActivity.instanceid";

	protected AdListener adListener;
	protected BelvovikRequestStatusListener requestStatusListener = new BelvovikRequestStatusListener() {
		@Override
		public void onRequestReadyListener(String url, String html) {
			urlData = url;
			htmlData = html;
			isReady = true;
			if (adListener != null)
				adListener.onAdLoaded();
		}

		@Override
		public void onRequestFailedListener(int errorCode) {
			if (adListener != null)
				adListener.onAdFailedToLoad(errorCode);
		}

	};

	private String urlData;
	/**
	 * True only between a successful response and the next loadAd. showAd does nothing while it is
	 * false.
	 */
	public boolean isReady;
	private Activity act;
	private String htmlData;
	private int currentHashCode;

    /**
     * Creates a new interstitial.
     *
     * @param adUnitId the ad unit ID
     * @param act the activity used to construct this object.
     */
    public BelvovikInterstitial(String adUnitId,Activity act)
    {
        super(adUnitId,act);

		this.adUnitId=adUnitId;
		this.act=act;

		super.requestStatusListener= requestStatusListener;

		// The hash is taken once so the activity's close broadcast can be matched back to this
		// instance.
		currentHashCode = this.hashCode();

	}

	/**
	 * Starts the process to create an ad. Once the ad is ready the {@link AdListener#onAdLoaded()}
	 * method will be called. In the event of an error the {@link AdListener#onAdFailedToLoad(int)}
	 * method will be called.
     */
    public void loadAd()
    {
		// Cleared first so showAd cannot replay the previous ad while the new request is pending.
		isReady = false;
		super.start();
	}

	@Override
	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}


	/**
	 * Shows ad if it is loaded
	 *
	 */
	@Override
	public void showAd() {

		if (isReady) {

			// The filter action is the CLOSED prefix plus this instance's hash, so only this
			// interstitial's activity close is received.
			LocalBroadcastManager.getInstance(act).registerReceiver(messageReceiver,new IntentFilter(INTERSTTITIAL_CLOSED + hashCode()));
			Intent intent = new Intent(act, BelvovikInterstitialActivity.class);
			intent.putExtra(INTERSTTITIAL_HTML, htmlData);
			intent.putExtra(INTERSTTITIAL_INTSANCE_ID,currentHashCode);
			intent.putExtra(INTERSTTITIAL_URL, urlData);
			// NEW_TASK lets the start work from a non-activity context. SINGLE_TOP sends a repeat
			// show to onNewIntent of an activity already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// onAdOpened fires after startActivity, so it is not reported when the activity is
			// missing from the manifest.
			try {

				act.startActivity(intent);
				if (adListener != null)
					adListener.onAdOpened();
			} catch (ActivityNotFoundException e) {
				LocalBroadcastManager.getInstance(act).unregisterReceiver(messageReceiver);
				Log.d("BelvovikInterstitial", "BelvovikInterstitialActivity.class not found. Did you declare BelvovikInterstitialActivity in your manifest?");
			}
		}
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String compare = INTERSTTITIAL_CLOSED + currentHashCode;
			// Checks that the action carries this instance's hash before reporting the close, and
			// lets go of the receiver that showAd registered.
			if (action.equals(compare)) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				if (adListener != null)
					adListener.onAdClosed();
			}
		}
	};
}
