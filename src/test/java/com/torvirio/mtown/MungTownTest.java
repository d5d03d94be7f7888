package com.torvirio.mtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.naver.wcs.AndroidBridge;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.bridge.AndroidBridgeForMung;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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

		ShadowWebView web = shadowOf(Start.view(activity));
		assertEquals("file:///android_asset/www/index/index.html", web.getLastLoadedUrl());
		assertTrue(app.getAssets().open("www/index/index.html").read() > 0);
		assertTrue(web.getJavascriptInterface("android") instanceof AndroidBridgeForMung);
		assertTrue(web.getJavascriptInterface("wcsa") instanceof AndroidBridge);

		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(GCMIntentService.SEND_ID, request.getStringExtra("sender"));
	}

	@Test
	public void notificationTapOpensPageOfPushTypeAndPassesAlarmText() throws Exception {
		Start.phone();
		String[][] cases = {
			{"reply", "mypage/mypage.html?type=4"}, {"re_reply", "mypage/mypage.html?type=4"},
			{"friend", "mypage/mypage.html?type=2"}, {"buddy_msg", "mypage/mypage.html?type=5"},
			{"other", "mypage/mypage.html"}, {"sell_notice", "sellinfo/sell_view.html?id=7"}};
		ShadowWebView[] webs = new ShadowWebView[cases.length];
		for (int i = 0; i < cases.length; i++) {
			Intent tap = new Intent().putExtra("ALERT_MESSAGE", "보리님's " + i)
					.putExtra("PUSH_TYPE", cases[i][0]).putExtra("id", "7");
			webs[i] = shadowOf(Start.view(Start.launch(tap)));
			assertEquals("file:///android_asset/www/" + cases[i][1], webs[i].getLastLoadedUrl());
		}
		for (int i = 0; i < cases.length; i++) {
			for (int wait = 0; wait < 100 && !webs[i].getLastLoadedUrl().startsWith("javascript:"); wait++) {
				Thread.sleep(100);
			}
			assertEquals("javascript:alam_change(null, null, '보리님\\'s " + i + "', '" + cases[i][0] + "')",
					webs[i].getLastLoadedUrl());
		}
	}

	@Test
	public void backKeyExitsFromHomeCallsCheckBackGoesBackOrGoesHome() {
		Start.phone();
		mungTown activity = Start.launch(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		WebView view = Start.view(activity);
		ShadowWebView web = shadowOf(view);
		String www = "file:///android_asset/www/";

		web.pushEntryToHistory(www + "board/list.html");
		back(activity);
		assertEquals(www + "index/index.html", view.getUrl());

		web.pushEntryToHistory(www + "mypage/mypage.html");
		back(activity);
		assertEquals("javascript:checkBack()", web.getLastLoadedUrl());

		web.pushEntryToHistory(www + "board/list.html");
		back(activity);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(www + "mypage/mypage.html", view.getUrl());

		web.pushEntryToHistory(www + "index/index.html");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("멍타운을 종료하시겠습니까?", shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		back(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	private static void back(mungTown activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
