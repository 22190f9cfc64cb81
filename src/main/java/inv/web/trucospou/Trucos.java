/*
 * Shows a bundled HTML page in a WebView behind a progress dialog, while an interstitial ad loads
 * and is shown as soon as it arrives. The page is loaded only when a network is connected or
 * connecting; when offline, an alert closes the activity from its button. The dialog is dismissed
 * when the WebView draws, and onResume shows it again and reloads the page. Links tapped in the
 * page open in an external app through ACTION_VIEW.
 */
package inv.web.trucospou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvovik.mobileads.BelvovikInterstitial;
import com.belvovik.mobileads.BelvovikView;

public class Trucos extends Activity {
	WebView myWebView;
	protected static final String TAG = null;
	private BelvovikInterstitial mInterstitial;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mInterstitial = new BelvovikInterstitial("434390", this);
		mInterstitial.setAdListener(new BelvovikView.AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitial.showAd();
			}

			@Override
			public void onAdFailedToLoad(int error) {
				// Any error code other than 1 to 4 keeps this default text.
				String ret = "Otros Problemas";

				switch (error) {
				case 1:
					ret = "Sin conexión a internet";
					break;
				case 2:
					ret = "Sin anuncio";
					break;
				case 3:
					ret = "Petición fallida";
					break;
				case 4:
					ret = "Falla";
					break;
				}

				Log.i(TAG, "Anuncio fallo por:" + ret);
			}

			@Override
			public void onAdClosed() {
			}
		});

		mInterstitial.loadAd();

		// The dialog is kept in a field so that onResume can show it again later.
		progressDialog = ProgressDialog.show(Trucos.this, "",
				"Los trucos para POU se están cargando.", true);

		myWebView = (WebView) findViewById(R.id.webview);

		myWebView.setPictureListener(new WebView.PictureListener() {
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				// This fires on every new picture, so the dialog closes as soon as the page first
				// draws.
				progressDialog.dismiss();
			}
		});

		myWebView.setWebViewClient(new MyWebViewClient());

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);

		// Comprobar conexion
		if (isOnline()) {
			// When offline this load is skipped, and pressing the alert's button finishes the
			// activity.
			myWebView.loadUrl("file:///android_asset/index.html");

		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(Trucos.this)
					.create();
			alertDialog.setTitle("Sin conexión");
			alertDialog.setMessage("Necesitas conexión a internet.");

			alertDialog.setButton("Cerrar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.show();
		}
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so when online the page loads twice on start
		// and the dialog is shown again.
		if (isOnline()) {
			progressDialog.show();
			myWebView.loadUrl("file:///android_asset/index.html");
		}
		super.onResume();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			// Returning true keeps the WebView from loading the link itself, so every navigation
			// inside the page leaves the app.
			return true;
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// There is no active network info when nothing is connected, hence the null check.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
