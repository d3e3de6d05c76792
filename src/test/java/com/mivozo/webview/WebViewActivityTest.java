/*
 * Robolectric tests that drive the launched web activity through its WebView client, dialogs,
 * buttons and back key, and check the results through shadows. Each test starts the app with
 * Start.launch, then calls client callbacks or clicks views directly and inspects the last loaded
 * URL, started intents, toasts, dialogs and goBack counts. Ad services are replaced by classes
 * that only log, so ad display is counted with the logged helper. The image test runs a local HTTP
 * server and polls the main looper until a download reports its result.
 */
package com.mivozo.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import swo.flawardgameill.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Counts log entries under the tag whose message matches exactly; ShadowLog keeps every entry
	 * of the current test, so counts are totals since launch, not since the last check.
	 */
	private long logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
	}

	/**
	 * Reads the client the activity installed on its WebView, so tests can call its callbacks
	 * without a real page load.
	 */
	private WebViewClient client(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getWebViewClient();
	}

	/**
	 * Clicks the given button of the newest dialog and runs the tasks that click posted to the
	 * main looper.
	 */
	private void answer(int button) throws InterruptedException {
		// Cleared first so the toast read afterwards comes from this click and not an earlier one.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only for the positive button: while the latest toast still has the text shown when a
		// download starts, sleep and idle again, up to 200 × 50 ms (about 10 s), so a download
		// running elsewhere can post its final toast.
		for (int i = 0; i < 200 && button == AlertDialog.BUTTON_POSITIVE
				&& "جارى التحميل".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startLoadsTheSite() throws Exception {
		WebView webView = Start.launch().findViewById(R.id.webview);
		// Launch must load StaticData.WebUrl with JavaScript and DOM storage on and a client set;
		// the stub AdView logs once per loadAd, so 1 means one banner request.
		assertEquals(StaticData.WebUrl, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertTrue(shadowOf(webView).getWebViewClient() != null);
		assertEquals(1, logged("AdMob", "banner shown"));
	}

	@Test
	public void offlineStartShowsDialogAndLoadsNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network is what the activity must read as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = Start.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet connection", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// After the dialog is dismissed, nothing has been loaded at all.
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void imageLinkAsksThenDownloadsOnce() throws Exception {
		byte[] image = { 1, 2, 3 };
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			Activity activity = Start.launch();
			// The path is percent-encoded while the expected file name has a plain space, so the
			// saved name must be the decoded last path segment.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a%20b.png";
			File file = new File(Environment.getExternalStorageDirectory(), "Download/a b.png");

			// A null view is passed; the client must still intercept the image link and ask before
			// downloading.
			assertTrue(client(activity).shouldOverrideUrlLoading(null, url));
			assertEquals("تحميل الصورة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			answer(AlertDialog.BUTTON_NEGATIVE);
			// Declining writes nothing.
			assertFalse(file.exists());

			client(activity).shouldOverrideUrlLoading(null, url);
			answer(AlertDialog.BUTTON_POSITIVE);
			// Accepting before the Download folder exists ends in the failure toast; the folder is
			// created next so the later attempts can succeed.
			assertEquals("فشل التحميل", ShadowToast.getTextOfLatestToast());
			file.getParentFile().mkdirs();

			client(activity).shouldOverrideUrlLoading(null, url);
			answer(AlertDialog.BUTTON_POSITIVE);
			assertTrue(ShadowToast.showedToast("جارى التحميل"));
			assertEquals("تم التحميل", ShadowToast.getTextOfLatestToast());
			// The saved bytes must equal the server's three bytes exactly.
			assertArrayEquals(image, Files.readAllBytes(file.toPath()));

			client(activity).shouldOverrideUrlLoading(null, url);
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals("تم التحميل", ShadowToast.getTextOfLatestToast());
			// Three prompts were accepted but only two requests reached the server, so one of the
			// three accepted attempts made no request.
			assertEquals(2, hits.get());
		} finally {
			// In finally so the server stops even when an assertion fails; 0 means no delay for
			// open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void storeLinkOpensStoreOtherLinksStay() throws Exception {
		Activity activity = Start.launch();
		WebView webView = activity.findViewById(R.id.webview);
		// Store links are intercepted and handed to an ACTION_VIEW intent with the same URL.
		assertTrue(client(activity).shouldOverrideUrlLoading(webView, "market://details?id=x"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=x", intent.getDataString());
		// Links on the site return false so the WebView loads them itself; the lone % in the
		// second is not a valid escape and must not break the check.
		assertFalse(client(activity).shouldOverrideUrlLoading(webView, "http://www.alpha.example/page.html"));
		assertFalse(client(activity).shouldOverrideUrlLoading(webView, "http://www.alpha.example/100%"));
		// With this set, Robolectric fails intents that no activity resolves, as on a device
		// without a store; the client must still return true without throwing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client(activity).shouldOverrideUrlLoading(webView, "market://details?id=x"));
	}

	@Test
	public void loadErrorShowsErrorPage() throws Exception {
		Activity activity = Start.launch();
		WebView webView = activity.findViewById(R.id.webview);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; a failed load of the site must switch to the
		// bundled error page.
		client(activity).onReceivedError(webView, -2, "", StaticData.WebUrl);
		assertEquals("file:///android_asset/myerrorpage.html", shadowOf(webView).getLastLoadedUrl());
		// Opening the asset fails the test if the error page is not packaged.
		activity.getAssets().open("myerrorpage.html").close();
	}

	@Test
	public void pageFinishedHandsOnLinksOfKnownHosts() throws Exception {
		Activity activity = Start.launch();
		WebView webView = activity.findViewById(R.id.webview);
		// Finished URLs are checked by their fragment: a .png fragment opens the image prompt, and
		// a market fragment starts the store even on a second host.
		client(activity).onPageFinished(webView, "http://www.alpha.example/page#a.png");
		assertEquals("تحميل الصورة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		client(activity).onPageFinished(webView, "http://bravo.example/#market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
		// The progress bar is hidden once pages have finished.
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		client(activity).onPageFinished(webView, "http://www.other.example/");
		client(activity).onPageFinished(webView, "http://www.other.example/");
		// Over the four finished pages, the AppBrain interstitial is logged exactly once in total.
		assertEquals(1, logged("AppBrain", "interstitial shown"));
	}

	@Test
	public void buttonsRateGoHomeAndShowMoreApps() throws Exception {
		Activity activity = Start.launch();
		WebView webView = activity.findViewById(R.id.webview);
		activity.findViewById(R.id.rateImageButton).performClick();
		// Rate opens rate_url with the application's package appended; the button with the refresh
		// id opens moreApps.
		assertEquals(StaticData.rate_url + "swo.flawardgameill", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.refreshImageButton).performClick();
		assertEquals(StaticData.moreApps, shadowOf(activity).getNextStartedActivity().getDataString());
		// Now no store activity resolves, and the two clicks below must not throw.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.rateImageButton).performClick();
		activity.findViewById(R.id.refreshImageButton).performClick();
		activity.findViewById(R.id.homeImageButton).performClick();
		// With no history, home does not go back.
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).pushEntryToHistory("http://www.alpha.example/1");
		shadowOf(webView).pushEntryToHistory("http://www.alpha.example/2");
		activity.findViewById(R.id.homeImageButton).performClick();
		// With two history entries, home calls goBack exactly once.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void backKeyGoesBackThenFinishes() throws Exception {
		Activity activity = Start.launch();
		WebView webView = activity.findViewById(R.id.webview);
		shadowOf(webView).pushEntryToHistory("http://www.alpha.example/1");
		shadowOf(webView).pushEntryToHistory("http://www.alpha.example/2");
		shadowOf(webView).pushEntryToHistory("http://www.alpha.example/3");
		activity.onBackPressed();
		activity.onBackPressed();
		// Three entries allow two goBack calls; across them, the StartApp ad and the AdMob
		// interstitial are each logged once in total.
		assertEquals(2, shadowOf(webView).getGoBackInvocations());
		assertEquals(1, logged("StartApp", "ad shown"));
		assertEquals(1, logged("AdMob", "interstitial shown"));
		assertFalse(activity.isFinishing());
		// Once the WebView can no longer go back, the next press finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void displayInterstitialShowsLoadedAd() throws Exception {
		WebViewActivity activity = (WebViewActivity) Start.launch();
		// The AdMob stub logs only when loaded, so a count of 1 shows the activity loaded its
		// interstitial before this call; both services end with one log each.
		activity.displayInterstitial();
		assertEquals(1, logged("AdMob", "interstitial shown"));
		assertEquals(1, logged("AppBrain", "interstitial shown"));
	}

}
