package com.torvirio.mtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.naver.wcs.AndroidBridge;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.bridge.AndroidBridgeForMung;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MungTownTest {
	@Test
	public void startShowsSplashThenHomePageWithBridgesAndRegistersGcm() throws Exception {
		Application app = Start.phone();
		mungTown activity = Start.launch(null);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, content.getChildCount());

		ShadowWebView web = Start.web(activity);
		assertEquals("file:///android_asset/www/index/index.html", web.getLastLoadedUrl());
		assertTrue(app.getAssets().open("www/index/index.html").read() > 0);
		assertTrue(web.getJavascriptInterface("android") instanceof AndroidBridgeForMung);
		assertTrue(web.getJavascriptInterface("wcsa") instanceof AndroidBridge);

		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(GCMIntentService.SEND_ID, request.getStringExtra("sender"));
	}
}
