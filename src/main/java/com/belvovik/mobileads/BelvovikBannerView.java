/*
 * Shows a banner ad inside this FrameLayout. loadAd clears earlier child views and calls the base
 * start, which builds a request URL and makes an ad request. On success, the request-status
 * listener wraps the returned url and html in an MRAIDView and adds its web view at the size the
 * size provider gives. Load success and failure reach the AdListener through the MRAID and request
 * listeners. Opening a browser from the ad starts a VIEW intent and then loads a fresh banner.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvovik.mobileads.internal.BelvovikBannerViewSizeProvider;
import com.belvovik.mobileads.internal.BelvovikRequestStatusListener;
import com.belvovik.mobileads.mraid.MRAIDNativeFeatureListener;
import com.belvovik.mobileads.mraid.MRAIDView;
import com.belvovik.mobileads.mraid.MRAIDViewListener;
import com.belvovik.mobileads.utils.CommonUtils;

/**
 * Loads Belvovik banner ads.
 **/
public class BelvovikBannerView extends BelvovikView {
	protected Activity                  act;
	protected BelvovikBannerViewSizeProvider size;
	protected String                    adUnitId;

	protected AdListener                adListener;

	/**
	 * Constructs a new banner using the given context, which must be an Activity.
	 *
	 * @param context is an Android context.
	 * @param attrs   is attribute set.
	 */
	public BelvovikBannerView(Context context, AttributeSet attrs) {
		// A null ad unit ID is passed here, so setAdUnitId must be called before loadAd for the
		// request to carry an ID.
		super(null, context, attrs);

		// The cast throws ClassCastException when the view is inflated with a context that is not
		// an Activity.
		act = (Activity) context;
		size = new BelvovikBannerViewSizeProvider();


		// Field initializers run after super() and before this body, so requestStatusListener is
		// already set here; the base urlListener reads the base field when it builds each request.
		super.requestStatusListener = requestStatusListener;
	}

	protected BelvovikRequestStatusListener requestStatusListener = new BelvovikRequestStatusListener() {

		@Override
		public void onRequestReadyListener(String url, String html) {
			String[] supportedNativeFeatures = {"calendar", "inlineVideo", "sms", "storePicture", "tel"};

			MRAIDView footer = new MRAIDView(
					act, url,
					html,
					supportedNativeFeatures,
					mraidViewListener,
					mraidNativeFeatureListener,
					false,
					true);

			// The web view gets the layout params from the size provider instead of this view's
			// own size.
			FrameLayout.LayoutParams lp= size.getBannerSize(act);


			addView(footer.webView,lp);


		}

		@Override
		public void onRequestFailedListener(int errorCode) {
			if (adListener != null)
				adListener.onAdFailedToLoad(errorCode);

		}

	};

	@Override
	public void setAdUnitId(String adUnitId) {
		super.setAdUnitId(adUnitId);
		// This class declares its own adUnitId field, which hides the base field, and the base
		// start reads the base field, so both copies are set.
		this.adUnitId = adUnitId;
	}

	/**
	 * Load a new banner ad.
	 */
	public void loadAd() {
		// Removing old children keeps repeated loads from stacking one web view on another.
		removeAllViews();
		CommonUtils.belvovikLog("New object: ", "New load");
		super.start();

	}

	@Override
	public void setAdListener(AdListener listener) {
		adListener=listener;

	}

    private MRAIDViewListener mraidViewListener=new MRAIDViewListener() {

        @Override
        public void mraidViewLoaded(MRAIDView mraidView) {
            if (adListener!=null)
				adListener.onAdLoaded();


        }

        @Override
        public void mraidViewExpand(MRAIDView mraidView) {
        }

        @Override
        public void mraidViewClose(MRAIDView mraidView) {
        }

        @Override
        public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
            return false;
        }
    };

    private MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {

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
			act.startActivity(browserIntent);

			// After the browser opens, a new banner is requested, which first clears the current
			// one.
			loadAd();


        }

        @Override
        public void mraidNativeFeatureStorePicture(String url) {

        }

        @Override
        public void mraidNativeFeatureSendSms(String url) {

        }
    };

}
