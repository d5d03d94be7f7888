// Stand-in for Cordova 2's CordovaPlugin: the base of the app's plug-ins, which Cordova initializes and calls.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	public void onPause(boolean multitasking) {
	}

	public void onResume(boolean multitasking) {
	}

	public void onDestroy() {
	}
}
