package com.belvovik.mobileads.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvovik.mobileads.helpers.GpsHelper;
import com.belvovik.mobileads.utils.CommonUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 *
 * This class build the parameters String that will be used to make the Http request
 * It calculate each parameter at a time in a background task and return the parameter String when
 * all parameters are ready 
 *
 */
public class BelvovikRequestUrlBuilder {

	/**
	 * These prefixes tell the server which kind of id follows in udid.
	 */
	public static final String UDID_PREFIX = "ifa:";
	public static final String SHA_PREFIX = "sha:";
	private TelephonyManager telephony;
	public RequestUrlListener urlReady;
	public Map<String, String> urlComponents;

	public BelvovikRequestUrlBuilder(Map<String, String> urlComponents) {
		/**
		 *
		 * @param urlComponents a Map with single string - string parameters that will be appended directly to the url
		 *
		 */
		if (urlComponents == null) {
			// A null map is replaced by an empty one. Otherwise the caller's own map is filled in,
			// and its entries with the same keys get overwritten.
			this.urlComponents = new HashMap<String, String>();
		} else
			this.urlComponents = urlComponents;
	}

	public void buildUrl(RequestUrlListener listener, Context cxt) {
		/**
		 * @param listener The RequestUrlListener that will be notified when the URL is ready to be send to Belvovik server
		 * @param cxt The Context
		 */
		urlReady = listener;
		telephony = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		// telephony must be set before the task runs, because the operator and carrier getters
		// read it. The task expects the map as params[0] and the context as params[1].
		new GenerateUrl().execute(urlComponents, cxt);
	}

	protected String getUdid(Context cxt){
		/**
		 * @param cxt The Context
		 * @return "ifa:"+AdvertisingId if the AdvertisingId is available
		 * 		   "sha:"+SHA1 of android_id otherwise
		 */
		String ret = "";

		// try getting the AdvertisingID
		String ad_id = GpsHelper.getAdvertisingId(cxt);
		// The advertising id is preferred. If ANDROID_ID is also missing, the value becomes "sha:"
		// with nothing after it.
		if (ad_id != null)
			ret = UDID_PREFIX + ad_id;
		else {
			// we send the AndroidID instead
			String androidId = Settings.Secure.getString(cxt.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId == null)
				androidId = "";
			// if it was posible - hash it using SHA1 algorithm
			else
				androidId = CommonUtils.sha1(androidId);
			ret = SHA_PREFIX + androidId;
		}
		return ret;
	}

	protected String getPackageNameFromContext(Context cxt){
		/**
		 * Get the package name - the location of our ad view 
		 * 
		 * @param cxt The Context of our Activity
		 * @return The package name as String 
		 */
		String ret = "";
		try {
			ret = cxt.getPackageName();
		} catch (Exception e) {

		}
		return ret;
	}

	@SuppressLint("SimpleDateFormat")
	protected String getTimeZone(){
		/**
		 * Get the time zone
		 * 
		 * @return The zone as String 
		 */
		TimeZone tz = TimeZone.getDefault();
		// The "Z" pattern gives the offset for the current date, e.g. "+0100", so daylight saving
		// time is reflected.
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		sdf.setTimeZone(tz);
		return sdf.format(new Date());
	}

	protected String getActiveNetworkType(Context cxt){
		/**
		 * Get the network type, check if we are on WIFI - send 2 in that case
		 * We send WIFI as ct=2 and all others as ct=3 (including unable to detect connection type)
		 * 
		 * @param cxt The Context of our Activity
		 * @return "2" if we are on wifi, "3" otherwise
		 */
		
		String ret = "3";
		try {
			// Without the permission, or with no active network (null info, caught NPE), the
			// result stays "3".
			if (cxt
					.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
				ConnectivityManager connManager = (ConnectivityManager) cxt
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network_info = connManager.getActiveNetworkInfo();
				if (network_info.getType() == ConnectivityManager.TYPE_WIFI)
					ret = "2";

			}
		} catch (NullPointerException e) {

		}
		return ret;
	}

	protected String getNetworkOperator(){
		/**
		 * Get the network operator code.
		 * 
		 * @return network operator code as String
		 */
		String ret = "";
		try {
			ret = telephony.getNetworkOperator();
			// On CDMA phones with a ready SIM, the SIM operator replaces the network operator.
			if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
					ret = telephony.getSimOperator();
				}
			}
		} catch (NullPointerException e) {
			ret = "";
		}
		return ret;
	}

	/**
	 * The operator code is the MCC (first three digits) followed by the MNC, e.g. "310260" gives
	 * mnc "260"; an empty code gives "na".
	 */
	protected String getMnc(String networkOperator){
		/**
		 * Get MNC
		 * 
		 * @param networkOperator the network operator code
		 * @return MNC as String
		 */
		return networkOperator.equals("") ? "na" : networkOperator.substring(3);
	}

	protected String getMcc(String networkOperator){
		/**
		 * Get MCC
		 * 
		 * @param networkOperator the network operator code
		 * @return MCC as String
		 */
		return networkOperator.equals("") ? "na" : networkOperator.substring(0, 3);
	}

	protected String getCarrierName() {
		/**
		 * Get the network carrier name
		 * 
		 * @return Network carrier name as String
		 */
		return telephony.getNetworkOperatorName();
	}

	protected String getIsoCountryName() {
		/**
		 * Get the network ISO country Code.
		 * 
		 * @return Network ISO CountryCode as String
		 */
		return telephony.getNetworkCountryIso();
	}

	protected void buildUrlForResult(Map<String, String> params) {
		/**
		 * Build the url to be used in the request
		 * @params A map with String - String objects containing our parameters's names and values 
		 */
		if (params == null || params.size() <= 0)
			return;

		StringBuilder rez = new StringBuilder();
		int counter = 0;
		for (String key : params.keySet()) {
			// Keys appear in the map's iteration order. Only values are URL-encoded, using the
			// platform default charset.
			if (counter == 0)
				rez.append("?");
			else
				rez.append("&");
			rez.append(key);
			rez.append("=");
			rez.append(URLEncoder.encode(params.get(key)));
			counter++;
		}
		urlReady.onUrlgeneratedListener(rez.toString());
	}

	/**
	 * 
	 * Called when the url is generated and is ready to be sent as params to the Belvovik server
	 *
	 */
	public interface RequestUrlListener {
		public void onUrlgeneratedListener(String url);
	}
	
	private class GenerateUrl extends AsyncTask<Object, Void, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(Object... params) {
			Map<String,String> urlComp = (Map<String,String>)params[0];
			Context cxt = (Context) params[1];
			// The operator is read once and split into mnc and mcc below.
			String networkOperator = getNetworkOperator();
			
			urlComp.put("udid", getUdid(cxt));
			urlComp.put("dnt", Integer.toString(GpsHelper.getDnt(cxt)));
			urlComp.put("sdk", "1.2");

			BelvovikBannerViewSizeProvider vSize = new BelvovikBannerViewSizeProvider();
			urlComp.put("did", vSize.getDeviceDid(cxt));
			urlComp.put("o", vSize.getDeviceOrientation(cxt));
			urlComp.put("sc", String.valueOf(vSize.getDensity(cxt)));
			
			// bn
			urlComp.put("bn", getPackageNameFromContext(cxt));
			// tz
			urlComp.put("tz", getTimeZone());
			// dn
			urlComp.put("dn", Build.MANUFACTURER + "," + Build.MODEL + ","
					+ Build.VERSION.RELEASE);
			// ct
			urlComp.put("ct", getActiveNetworkType(cxt));
			// mnc
			urlComp.put("mnc", getMnc(networkOperator));
			// mcc
			urlComp.put("mcc", getMcc(networkOperator));
			// cn
			urlComp.put("cn", getCarrierName());
			// iso
			urlComp.put("iso", getIsoCountryName());
			return urlComp;
		}
		
		@Override
		protected void onPostExecute(Map<String, String> urlComp) {
			// This runs on the UI thread, so the listener is called on the main thread.
			buildUrlForResult(urlComp);
		}
		
	}

}
