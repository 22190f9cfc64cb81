/*
 * Fetches an ad by appending a caller-supplied parameter string to a fixed base URL and issuing an
 * HTTP GET on a background AsyncTask, then reports the result to a BelvovikRequestStatusListener
 * on the main thread. makeRequest checks connectivity first and reports code 1 without sending any
 * request when offline. The task packs its outcome into a three-slot array (final URL, body,
 * status code) that onPostExecute turns into either a ready callback or a failed callback.
 */
package com.belvovik.mobileads.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.belvovik.mobileads.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * This class prefixes the request parameters with the Belvovik base URL and asynchronously executes the request.
 *
 */
public class BelvovikAdRequest {
	
	public static final String BELVOVIK_BASEURL = "https://mob.belvovik.com";
	BelvovikRequestStatusListener statusListener;
	private Context cxt;
	private String requestUrl; 
	
	public BelvovikAdRequest(Context cxt, String urlParam, BelvovikRequestStatusListener listener) {
		this.cxt = cxt;
		this.requestUrl = urlParam;
		statusListener = listener;
	}
	
	public void makeRequest(){
		if(!CommonUtils.networkAvailable(cxt)){
			// Code 1 is reported synchronously, so the listener can be called from inside
			// makeRequest itself.
			statusListener.onRequestFailedListener(1);
			Log.d("Belvovik", "No network access! Not loading!");
		}
		else{
			new RequestAd().execute(BELVOVIK_BASEURL+requestUrl);
		}
		
	}

	/**
	 * The keep-alive flag is a process-wide system property, so once it is set it affects every
	 * later HttpURLConnection in the app.
	 */
	private static final void disableConnectionReuseIfNecessary() {
		// Disable HTTP connection reuse before Froyo
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	// params comes from the execute() call: params[0] is the url.
	private class RequestAd extends AsyncTask<String, Void, Object[]> {
		@Override
		protected Object[] doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			
			// Slot 2 ends as 0 on HTTP 200, 2 on HTTP 204, 3 on any other status and 4 on an
			// IOException.
			Object[] result = new Object[]{null,null,null};
			try {
					disableConnectionReuseIfNecessary();
		            URL url = new URL(params[0]);
		            urlConnection = (HttpURLConnection) url.openConnection();
		            
		            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		                
		            	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		            	
					    String htmlBody = CommonUtils.readStream(in);
					    
					    // The connection's URL is used rather than params[0], so a followed
					    // redirect is reflected in what the listener receives.
					    result[0] = urlConnection.getURL().toString();
					    result[1] = htmlBody;
					    result[2] = 0;
		            }
		            else{
		            	CommonUtils.belvovikLog("Result: ", "No ad found, done. Url was: "+params[0]+"resp:"+urlConnection.getResponseCode());
		            	if( urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT){
		            		result[2] = 2;
		            	}
		            	else{
		            		result[2] = 3;
		            	}
		            }
		           
		            
	        } catch (IOException e) {
	        	CommonUtils.belvovikLog("Result: ", "No ad found, done: "+e.toString());
	        	result[2] = 4;
	        	
	        }finally{
	        	if (urlConnection != null) {
	                // This runs on the success, non-200 and exception paths alike.
	                urlConnection.disconnect();
	            }
	        }
			
			return result;
			
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// Only a 200 response fills both slots; otherwise slot 2 holds the failure code.
			if(result[0] != null && result[1] != null){
				statusListener.onRequestReadyListener((String)result[0], (String)result[1]);
			}
			else if(result[2] != null) {
				statusListener.onRequestFailedListener((Integer) result[2]);
			}
		}
	}

}
