package com.belvovik.mobileads.helpers;

import android.content.Context;

/**
 * Reads Google Play services' advertising ID info. Play services is looked up by reflection, so an
 * app without it still runs: the ID is then null and tracking is not limited.
 */
public class GpsHelper {

	/**
	 * The class is named as a string and loaded with Class.forName, so the app builds and runs
	 * without Play services.
	 */
	private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	/**
	 * @return the advertising ID, or null when Play services can't give it
	 */
	public static String getAdvertisingId(Context cxt) {
		return (String) call(getInfo(cxt), "getId");
	}

	/**
	 * @return 1 when the user limits ad tracking, else 0
	 */
	public static int getDnt(Context cxt) {
		return Boolean.TRUE.equals(call(getInfo(cxt), "isLimitAdTrackingEnabled")) ? 1 : 0;
	}

	/**
	 * Any failure, such as a missing class or method or an error thrown inside, gives null.
	 * Callers turn that into no ID and 0.
	 */
	private static Object getInfo(Context cxt) {
		try {
			return Class.forName(ADVERTISING_ID_CLIENT)
					.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, cxt);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object call(Object info, String method) {
		try {
			return info == null ? null : info.getClass().getMethod(method).invoke(info);
		} catch (Exception e) {
			return null;
		}
	}
}
