// Stand-in for Cordova 2's CallbackContext: hands a plug-in's result to the page's callback through the web view.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success() {
		success("");
	}

	public void success(String message) {
		webView.loadUrl("javascript:cordova.callbackSuccess(" + JSONObject.quote(callbackId) + ", "
				+ JSONObject.quote(message) + ")");
	}
}
