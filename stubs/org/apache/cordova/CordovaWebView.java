// Stand-in for Cordova 2's CordovaWebView: the app's web view, which opens its pages inside itself.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}
}
