// Stand-in for the RevMob ad service: shows no ad, logs where one would show.
package com.revmob;

import android.app.Activity;
import android.util.Log;

public class RevMob {

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public void showPopup(Activity activity) {
		Log.i("RevMob", "popup shown");
	}

}
