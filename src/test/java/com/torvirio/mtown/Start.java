package com.torvirio.mtown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

// The app's start under Robolectric (`mvn -q test -Dtest=Start`): plays the phone and no more.
@RunWith(RobolectricTestRunner.class)
public class Start {
	// the phone has Google's services framework
	static Application phone() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		return app;
	}

	// starts mungTown as the launcher does, with a notification's extras if given
	static mungTown launch(Intent extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(mungTown.class, intent).setup().get();
	}

	// the web view that the activity shows
	static WebView view(mungTown activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void start() {
		Application app = phone();
		mungTown activity = launch(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ShadowWebView web = shadowOf(view(activity));
		System.out.println("page: " + web.getLastLoadedUrl());
		for (String name : new String[] {"android", "wcsa"}) {
			System.out.println("javascript interface " + name + ": " + web.getJavascriptInterface(name).getClass().getName());
		}
		Intent request = shadowOf(app).getNextStartedService();
		if (request != null) {
			System.out.println("GCM request: " + request.getAction() + " to " + request.getPackage()
					+ ", sender " + request.getStringExtra("sender"));
		}
	}
}
