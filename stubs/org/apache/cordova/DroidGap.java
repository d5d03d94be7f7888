// Stand-in for Cordova 2's DroidGap: the activity that shows the app's web view, its splash screen and its pages.
package org.apache.cordova;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
	protected CordovaWebView appView;

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void init() {
		appView = new CordovaWebView(this);
		setContentView(appView);
		appView.setFocusableInTouchMode(true);
		appView.requestFocus();
	}

	public void loadUrl(String url, int time) {
		// The splash is an ImageView laid over the content view; Cordova 2's DroidGap shows it in
		// a Dialog instead.
		final ImageView splash = new ImageView(this);
		splash.setImageResource(getIntent().getIntExtra("splashscreen", 0));
		addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		splash.postDelayed(new Runnable() {
			public void run() {
				((ViewGroup) splash.getParent()).removeView(splash);
			}
		}, time);
		appView.loadUrl(url);
	}

	public Activity getActivity() {
		return this;
	}
}
