package org.apache.cordova.bridge;

import android.app.Activity;
import android.content.Context;

import org.apache.cordova.CordovaWebView;

// the app's "android" JavaScript bridge; keeps the web view that pushes are shown in
public class AndroidBridgeForMung {
	private static AndroidBridgeForMung instance;
	public static CordovaWebView mWebview;

	public AndroidBridgeForMung(Context context, Activity activity, CordovaWebView webView) {
		mWebview = webView;
		instance = this;
	}

	public static AndroidBridgeForMung getInstance() {
		return instance;
	}
}
