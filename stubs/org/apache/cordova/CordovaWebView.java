// Stand-in for Cordova 2's CordovaWebView: the app's web view, which opens its pages inside itself.
package org.apache.cordova;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}

	// focus, bounds and keys reach the view itself, as a phone's web view provider lets them; Robolectric's does not
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return new PrivateAccess().super_requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return new PrivateAccess().super_setFrame(left, top, right, bottom);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return new PrivateAccess().super_dispatchKeyEvent(event);
	}
}
