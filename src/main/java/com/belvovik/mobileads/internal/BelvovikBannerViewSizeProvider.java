package com.belvovik.mobileads.internal;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 *
 * This class is responsable for detecting the banner size and calculate the needed LayoutParams
 * so the banner will have the height that it need on that particular device
 *
 *
 */
public class BelvovikBannerViewSizeProvider {
	
	/**
	 *  The banner height, that will be set in the LayoutParams
	 * 
	 *
	 */
	public enum bannerHeight {
		phone(50), tablet(90);

		public int height;

		bannerHeight(int height) {
			this.height = height;
		}

		public int getHeight() {
			return height;
		}
	}
	
	/**
	 * 
	 * @param cxt The Context
	 * @return The LayoutParams so the banner can fit properly 
	 * in the given deviceType
	 */
	public FrameLayout.LayoutParams getBannerSize(Context cxt){
		// Height in dp times density gives pixels; the cast truncates, e.g. 50 dp at 1.5 gives 75
		// px, and 90 dp at 2.0 gives 180 px.
		float d = getDensity(cxt);
		int ret = bannerHeight.phone.getHeight();
		
		bannerHeight height = deviceType(cxt);
		
		if (height != null)
			ret = height.getHeight();

		ret = (int) (ret * d);
		
		return new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, ret);
	}

	/**
	 * @param cxt The Context
	 * @return phone or tablet based on the screen size
	 */
	private bannerHeight deviceType(Context cxt) {
		// cxt must be an Activity, or the cast throws ClassCastException.
		float d = getDensity(cxt);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) cxt).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		// This is the current screen height in dp, so it depends on orientation. For example, 1920
		// px at density 2.0 is 960 dp, which counts as a tablet; 720 dp or less counts as a phone.
		float heightDpi = heightPixels / d;

		if (heightDpi > 720)
			return bannerHeight.tablet;
		else
			return bannerHeight.phone;
	}

	/**
	 * 
	 * @param cxt The Context
	 * @return The density necessary to convert DP to pixels for high res devices
	 */
	public float getDensity(Context cxt) {
		return cxt.getResources().getDisplayMetrics().density;
	}

	/**
	 * Get the device orientation
	 * 
	 * @param cxt The Context
	 * @return "p" if the device is in portrait
	 *         "l" otherwise
	 */
	public String getDeviceOrientation(Context cxt) {
		String ret = "l";
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) cxt).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// A square screen reports "l".
		if (metrics.heightPixels > metrics.widthPixels)
			ret = "p";
		return ret;
	}

	/**
	 * Get the Device type - phone or tablet and resolution - to send it to belvovik server
	 * 
	 * @param cxt  The Context
	 * @return A string that describe information about the current used device
	 * The string can be :
	 * psd - standard resolution phone
	 * phd - high resolution phone
	 * tsd - standard resolution tablet
	 * thd - high resolution tablet
	 */
	public String getDeviceDid(Context cxt) {
		String ret = "p";
		float d = getDensity(cxt);
		bannerHeight h = deviceType(cxt);

		if (h != null) {
			switch (h) {
			case phone:
				ret = "p";
				break;
			case tablet:
				ret = "t";
				break;
			default:
				break;
			}
		}
		// A density of 2.0 or more counts as high resolution, so a tablet at 2.0 gives "thd" and a
		// phone at 1.5 gives "psd".
		if (d >= 2)
			ret += "hd";
		else
			ret +="sd";

		return ret;
	}
}
