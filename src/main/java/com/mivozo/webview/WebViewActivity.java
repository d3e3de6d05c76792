package com.mivozo.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.revmob.RevMob;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import swo.flawardgameill.R;

public class WebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * downloadme holds the URL-decoded link last seen by shouldOverrideUrlLoading and is used for
	 * extension matching; downloadmeorginal holds the raw form, which is what DownloadImage
	 * fetches.
	 */
	public String downloadme, downloadmeorginal;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageButton rateImageButton, homeImageButton, moreAppsImageButton;
	private RevMob revmob;
	/**
	 * Set in doInBackground and cleared in onPostExecute; while true, image links are still
	 * intercepted but no download dialog appears.
	 */
	private boolean isDownloadRunning = false;
	/**
	 * One-shot flags so the back-press path shows each interstitial at most once per activity
	 * instance; isAppBrainShowed also suppresses the every-fourth-page AppBrain interstitial in
	 * onPageFinished.
	 */
	private boolean isAdmobShowed = false, isAppBrainShowed = false;
	/**
	 * Counts back presses that stepped back in WebView history; the StartApp ad shows only when it
	 * reaches exactly 2.
	 */
	private int backCount = 0;
	/**
	 * Static, so it counts finished page loads across every instance of this activity in the
	 * process, not per instance.
	 */
	private static int HitKeys = 0;
	private InterstitialAd interstitial;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		AppBrain.init(this);
		StartAppSDK.init(this, getString(R.string.START_APP_ID), true);
		revmob = RevMob.start(this);
		revmob.showPopup(this);

		webView = findViewById(R.id.webview);
		progressBar = findViewById(R.id.progressBar);
		rateImageButton = findViewById(R.id.rateImageButton);
		homeImageButton = findViewById(R.id.homeImageButton);
		moreAppsImageButton = findViewById(R.id.refreshImageButton);

		rateImageButton.setOnClickListener(this);
		homeImageButton.setOnClickListener(this);
		moreAppsImageButton.setOnClickListener(this);

		AdView adView = findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Without a connection the WebView gets no settings, URL or client, so canGoBack stays
		// false and back presses take the finishing branch.
		if (isNetworkConnected()) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.loadUrl(StaticData.WebUrl);
			webView.setWebViewClient(new HelloWebViewClient());
		} else {
			new AlertDialog.Builder(this)
					.setMessage("No Internet connection")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(this.getString(R.string.INTERSTITIAL_ID));

		AdRequest interstitialAdRequest = new AdRequest.Builder().build();

		interstitial.loadAd(interstitialAdRequest);

	}

	/**
	 * Returns true only when an active network exists and reports connected; a null NetworkInfo
	 * means no active network.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return false;
		} else
			return true;
	}

	/**
	 * Shows the AdMob and AppBrain interstitials together, and only once AdMob has loaded;
	 * otherwise it does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			AppBrain.getAds().showInterstitial(this);
		}
	}

	private void displayAppBrainInterstitial() {
		AppBrain.getAds().showInterstitial(this);
	}

	/**
	 * Returns whether the target file exists afterwards, so a file already present with the same
	 * name counts as success without any fetch.
	 */
	class DownloadImage extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Toast.makeText(WebViewActivity.this.getApplicationContext(),
					"جارى التحميل", Toast.LENGTH_LONG).show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			isDownloadRunning = true;
			String imageurl = params[0];
			imageurl = imageurl.substring(imageurl.lastIndexOf('/') + 1,
					imageurl.length());
			File SDCardRoot = Environment.getExternalStorageDirectory();
			File file = null;
			try {
				imageurl = URLDecoder.decode(imageurl, "UTF-8");
				imageurl = imageurl.substring(imageurl.lastIndexOf('/') + 1,
						imageurl.length());
				file = new File(SDCardRoot + "/Download", imageurl);
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				file = new File(SDCardRoot + "/Download", imageurl);
				e.printStackTrace();
			}

			// An existing file is never overwritten; the fetch is skipped entirely.
			if (!file.exists()) {
				InputStream input = null;
				OutputStream output = null;
				HttpURLConnection conn;

				try {
					URL url = new URL(params[0]);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(30000); // set timeout to 30 seconds
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);

					// An error status makes getInputStream throw, landing in the catches below
					// with no file created.
					input = conn.getInputStream();

					try {
						try {
							file.createNewFile();
							output = new FileOutputStream(file);

							try {
								// Copies in 2048-byte chunks until read returns -1.
								byte[] buffer = new byte[2048];
								int o = -1;
								while ((o = input.read(buffer, 0, buffer.length)) >= 0) {
									output.write(buffer, 0, o);

								}
							} finally {
								// The stream is closed even when a write fails; the catch below
								// then deletes the partial file so the final exists check reports
								// failure.
								output.close();
							}

						} catch (Exception e) {
							file.delete();
							e.printStackTrace();
						}
					} finally {
						// The connection's input is closed whether or not the copy succeeded.
						input.close();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return file.exists();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the result picks the success or failure toast.
			isDownloadRunning = false;
			Toast.makeText(WebViewActivity.this.getApplicationContext(),
					result ? "تم التحميل" : "فشل التحميل", Toast.LENGTH_LONG).show();

		}
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * With history, each press goes back one page: the first shows AppBrain, AdMob when loaded,
	 * and the second also shows StartApp. Without history it shows both interstitials and closes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {

		if (webView.canGoBack()) {
			backCount++;
			if (!isAppBrainShowed) {
				AppBrain.getAds().showInterstitial(this);
				isAppBrainShowed = true;
			}
			if (interstitial.isLoaded() && !isAdmobShowed) {
				interstitial.show();
				isAdmobShowed = true;
			}
			if (backCount == 2)
				StartAppAd.showAd(this);
			webView.goBack();
		} else {
			AppBrain.getAds().showInterstitial(this);
			if (interstitial != null)
				interstitial.show();
			finish();
		}

	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failing page with the error page bundled in the app's assets.
			webView.loadUrl("file:///android_asset/myerrorpage.html");
		}

		/**
		 * Returning true stops the WebView from loading the URL itself; that happens for market
		 * links and image links, false for everything else.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean downImage = false;
			try {
				downloadmeorginal = url;
				// The decoded copy serves only the checks below; if decoding throws, both fields
				// keep the raw URL.
				url = URLDecoder.decode(url, "UTF-8");
				downloadme = url;

			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				downloadme = url;
				downloadmeorginal = url;
			}

			if (url != null && url.startsWith("market://")) {
				try {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(WebViewActivity.this.getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				downImage = true;
			}

			else if (downloadme.trim().endsWith(".jpg")
					|| downloadme.trim().endsWith(".png")
					|| downloadme.trim().endsWith(".gif")
					|| downloadme.trim().endsWith(".jpeg")) {
				// Matching is case-sensitive and on the decoded URL, so "x.JPG" or "x.png?s=2" do
				// not match and load as normal pages.
				downImage = true;
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							WebViewActivity.this);
					alertDialogBuilder.setTitle("تحميل الصورة");

					alertDialogBuilder.setMessage("هل تريد تحميل الصورة")
							.setCancelable(true)
							.setPositiveButton("نعم",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Reads the field when clicked, so it downloads the
											// most recent link the client saw.
											new DownloadImage()
													.execute(downloadmeorginal);

										}
									})
							.setNegativeButton("لا",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();

					// A just-created dialog is not yet showing, so the dialog appears unless a
					// download is in progress.
					if (!alertDialog.isShowing()) {
						if (!isDownloadRunning)
							alertDialog.show();
					}

				} catch (Exception e) {
					Toast.makeText(WebViewActivity.this.getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}

			return downImage;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// For known hosts, hand the part after the last '#' on as a new URL
			if (url.contains("alpha.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, "http://www.alpha.example/"+Newurl.replace("#", "").trim());
			}
			if (url.contains("bravo.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("charlie.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("delta.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("echo.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("foxtrot.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("golf.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("hotel.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("india.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("juliet.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("kilo.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("lima.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("mike.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("november.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			if (url.contains("oscar.example")) {
				String Newurl=url.substring(url.lastIndexOf('#')+1,
						url.length());
				shouldOverrideUrlLoading(webView, ""+Newurl.replace("#", "").trim());
			}
			
			// Counted after the host checks, on every finished load.
			HitKeys++;

			// Fires at counts 4, 8, 12 and so on, unless a back press already showed AppBrain.
			if (HitKeys % 4 == 0 && !isAppBrainShowed)
				displayAppBrainInterstitial();

			super.onPageFinished(view, url);
			// Only at the first finished load in the process, since the counter is static;
			// onCreate shows a popup as well.
			if (HitKeys == 1)
				revmob.showPopup(WebViewActivity.this);
			// Hidden after the first finished page; nothing here shows it again.
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rateImageButton:
			try {
				// The store rating link is rate_url with this app's package name appended.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(StaticData.rate_url + getPackageName())));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.homeImageButton:
			// Steps back only one page, not to the start; the popup shows only when a step back is
			// possible.
			if (webView.canGoBack()) {
				revmob.showPopup(WebViewActivity.this);
				webView.goBack();
			}
			break;
		// This id belongs to the button held as moreAppsImageButton, which opens
		// StaticData.moreApps.
		case R.id.refreshImageButton:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(StaticData.moreApps)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

}
