// Stand-in for the AppBrain ad service: shows no ad, logs where one would show.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

	private static final AppBrain ads = new AppBrain();

	public static void init(Context context) {
	}

	public static AppBrain getAds() {
		return ads;
	}

	public void showInterstitial(Context context) {
		Log.i("AppBrain", "interstitial shown");
	}

}
