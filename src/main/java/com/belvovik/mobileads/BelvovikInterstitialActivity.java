/*
 * Hosts an interstitial that BelvovikInterstitial launches. setupAd reads the html, url and
 * instance-id extras and builds an MRAIDInterstitial, which is shown as soon as it reports loaded.
 * When the ad hides or the activity is destroyed, closeAd sends a local broadcast whose action is
 * keyed by the instance id. The closing flag lets that broadcast go out at most once per activity.
 * onNewIntent swaps in the new intent and rebuilds the ad inside the same activity.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belvovik.mobileads.mraid.MRAIDInterstitial;
import com.belvovik.mobileads.mraid.MRAIDInterstitialListener;
import com.belvovik.mobileads.mraid.MRAIDNativeFeatureListener;
import com.belvovik.mobileads.utils.CommonUtils;

/**
 * Displays a loaded Belvovik interstitial ad.
 */
public class BelvovikInterstitialActivity extends Activity {

	private MRAIDInterstitial mraidInterstitial;
	private Context context;
	private boolean closing = false;
	private int interstitialInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setupAd();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (mraidInterstitial!=null) {
			mraidInterstitial=null;
		}
		setIntent(intent);
		setupAd();
	}

	@Override
	protected void onDestroy() {
		closeAd();
		super.onDestroy();
	}

	private void setupAd() {
		Intent intent=getIntent();
		String html = intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_HTML);
		String url = intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_URL);
		interstitialInstance = intent.getIntExtra(BelvovikInterstitial.INTERSTTITIAL_INTSANCE_ID,0);

		// getIntExtra returns 0 when the extra is absent, so an ID of 0 counts as missing data.
		if (html != null && interstitialInstance != 0) {
			String[] supportedNativeFeatures = {"calendar", "inlineVideo", "sms"};
			mraidInterstitial = new MRAIDInterstitial(this, url, html, supportedNativeFeatures, mraidInterstitialListener, mraidNativeListener);

		} else {
			// Throwing here makes onCreate or onNewIntent fail when html or the instance ID is
			// missing.
			throw new NullPointerException("Missing data");
		}
	}

	private void closeAd() {
		if (!closing) {
			// The action must equal the CLOSED prefix plus the instance hash, which is what the
			// matching BelvovikInterstitial registered for.
			Intent intent = new Intent(BelvovikInterstitial.INTERSTTITIAL_CLOSED + interstitialInstance);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			// The flag is set after sending, so the second closeAd call from onDestroy, after the
			// hide callback's finish, sends nothing.
			closing = true;	
			CommonUtils.belvovikLog("interstitial", "closing");
		}
	}


	private MRAIDInterstitialListener mraidInterstitialListener = new MRAIDInterstitialListener() {

		@Override
		public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
			mraidInterstitial.show();

		}

		@Override
		public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {

		}

		@Override
		public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
			closeAd();

			// finish leads to onDestroy, which calls closeAd again, but the closing flag stops a
			// second broadcast.
			finish();

		}
	};

	private MRAIDNativeFeatureListener mraidNativeListener = new MRAIDNativeFeatureListener() {
		@Override
		public void mraidNativeFeatureCallTel(String url) {

		}

		@Override
		public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {

		}

		@Override
		public void mraidNativeFeaturePlayVideo(String url) {

		}

		@Override
		public void mraidNativeFeatureOpenBrowser(String url) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
			// The interstitial is closed after the browser activity is started.
			mraidInterstitial.close();

		}

		@Override
		public void mraidNativeFeatureStorePicture(String url) {

		}

		@Override
		public void mraidNativeFeatureSendSms(String url) {

		}
	};


}
