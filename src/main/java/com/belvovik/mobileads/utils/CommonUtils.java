/*
 * Static helpers for debug logging, SHA-1 hex digests, a connectivity check and reading a whole
 * stream into a UTF-8 string; they keep no state.
 */
package com.belvovik.mobileads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

	public static void belvovikLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * @return the lower-case hex SHA-1 of the text
	 */
	public static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// %02x pads each byte to two digits, so 0x0a gives 0a, and the 20 digest bytes give 40
			// characters.
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// getBytes with a charset name can throw UnsupportedEncodingException, which is an
			// IOException, hence that catch.
			return "";
		}
	}

	public static boolean networkAvailable(Context cxt) {
		ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * @return the whole stream as a UTF-8 String
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		// Decoding once at the end keeps a multi-byte character intact even when it spans two
		// 4096-byte reads.
		return out.toString("UTF-8");
	}
}
