/*
 * Robolectric test whose launch helper is shared by WebViewActivityTest; the activity class comes
 * from the manifest's launch intent instead of being named in code.
 */
package com.mivozo.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import swo.flawardgameill.R;

// The start: launches the app as a launcher does and prints the URL that its WebView opened.
@RunWith(RobolectricTestRunner.class)
public class Start {

	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// This returns null if the manifest declares no launcher activity, and the next line then
		// throws a NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity from create through resume and visible, so its views and the
		// WebView's first load exist on return.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void start() throws ClassNotFoundException {
		WebView webView = launch().findViewById(R.id.webview);
		System.out.println(shadowOf(webView).getLastLoadedUrl());
	}

}
