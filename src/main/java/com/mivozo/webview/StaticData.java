/*
 * Shared constants: the site the WebView opens first and the two store links.
 */
package com.mivozo.webview;

public class StaticData {

	public static final String WebUrl = "http://www.alpha.example/";
	public static final String rate_url = "market://details?id=";
	public static final String moreApps = "market://search?q=com.mivozo";

}
