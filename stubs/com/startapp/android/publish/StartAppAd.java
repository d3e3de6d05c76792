// Stand-in for the StartApp ad service: shows no ad, logs where one would show.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public static void showAd(Context context) {
		Log.i("StartApp", "ad shown");
	}

}
