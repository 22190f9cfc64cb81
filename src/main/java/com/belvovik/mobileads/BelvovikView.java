package com.belvovik.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belvovik.mobileads.internal.BelvovikAdRequest;
import com.belvovik.mobileads.internal.BelvovikRequestStatusListener;
import com.belvovik.mobileads.internal.BelvovikRequestUrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * {@code BelvovikView} is the base for Belvovik ads. Ads are requested using an {@link BelvovikAdRequest}
 */
public abstract class BelvovikView extends FrameLayout {
    /**
     * Subclasses must assign this in their constructors. urlListener passes it to every request it
     * builds.
     */
    protected BelvovikRequestStatusListener requestStatusListener;

    protected String adUnitId;

    public Context cxt;

    protected BelvovikRequestUrlBuilder.RequestUrlListener urlListener = new BelvovikRequestUrlBuilder.RequestUrlListener() {
        @Override
        public void onUrlgeneratedListener(String url) {
            // Each generated URL starts its own request, reporting to whatever status listener is
            // set at that moment.
            BelvovikAdRequest adRequest = new BelvovikAdRequest(cxt, url, requestStatusListener);
            adRequest.makeRequest();

        }
    };

    /**
     * Listener interface for ad events. You can receive ad events by setting a listener using
     * {@link #setAdListener(com.belvovik.mobileads.BelvovikView.AdListener)}.
     */
    public static abstract class AdListener {
        public void onAdLoaded() {

        }

        public void onAdClosed() {

        }


        public void onAdOpened() {

        }


        public void onAdFailedToLoad(int resultCode) {

        }


        public void onAdLeftApplication() {

        }
    }

    public BelvovikView(String adUnitId, Context ctx) {
        this(adUnitId, ctx, null);
    }

    @SuppressLint("NewApi")
    public BelvovikView(String adUnitId,
                      Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.adUnitId = adUnitId;
        cxt = ctx;

        // setWebContentsDebuggingEnabled exists only from API 19, and it is switched on only for
        // debuggable app builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // This is a static setting, so it affects every WebView in the process, not just this
            // view's.
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }


    protected void start() {
        Map<String, String> args = new HashMap<String, String>();
        // The ad unit ID is sent under key "r". It is null if it was never set.
        args.put("r", adUnitId);

        BelvovikRequestUrlBuilder builder = new BelvovikRequestUrlBuilder(args);

        // URL building reports through urlListener, which then makes the ad request.
        builder.buildUrl(urlListener,cxt);

    }


    /**
     * Set the ad unit ID.
     *
     * @param adUnitId the ad unit ID
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Get the ad unit ID.
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Sets an {@link BelvovikView.AdListener}.
     *
     * @param adListener The ad listener to be used for events.
     */
    public abstract void setAdListener(AdListener adListener);


    /**
     * Does nothing by default. Only BelvovikInterstitial shows an ad here.
     */
    public void showAd() {

    }

}
