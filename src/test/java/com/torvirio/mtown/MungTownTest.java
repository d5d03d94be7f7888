/*
 * Robolectric tests drive the app's mungTown activity, its GCM service and its two Cordova
 * plug-ins through the helpers in Start, which install the services framework package, launch the
 * activity, find its web view and play GCM's broadcasts. Each test reads results off Robolectric's
 * shadows: the URL last loaded into a web view, started services and activities, posted
 * notifications, vibration and dialogs. Login and token state go through MungtownPlugin's local
 * storage, and push tests read the pages they reach from the web view kept in
 * AndroidBridgeForMung.
 */
package com.torvirio.mtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.naver.wcs.AndroidBridge;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.bridge.AndroidBridgeForMung;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MungTownTest {
	@Test
	public void startShowsSplashThenHomePageWithBridgesAndRegistersGcm() throws Exception {
		// The services framework package is installed before the launch; GCMRegistrar.checkDevice
		// throws UnsupportedOperationException without it.
		Application app = Start.phone();
		mungTown activity = Start.launch(null);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Two children are the web view and the splash ImageView that DroidGap.loadUrl lays over
		// it; after idling 3 seconds the delayed removal has run, so the splash time the activity
		// passes is at most 3 seconds.
		assertEquals(2, content.getChildCount());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, content.getChildCount());

		ShadowWebView web = shadowOf(Start.view(activity));
		assertEquals("file:///android_asset/www/index/index.html", web.getLastLoadedUrl());
		assertTrue(app.getAssets().open("www/index/index.html").read() > 0);
		assertTrue(web.getJavascriptInterface("android") instanceof AndroidBridgeForMung);
		assertTrue(web.getJavascriptInterface("wcsa") instanceof AndroidBridge);

		// With a single sender id, the comma join in GCMRegistrar.register leaves the "sender"
		// extra equal to SEND_ID itself.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(GCMIntentService.SEND_ID, request.getStringExtra("sender"));
	}

	@Test
	public void notificationTapOpensPageOfPushTypeAndPassesAlarmText() throws Exception {
		Start.phone();
		// Each row pairs a PUSH_TYPE with the page it must open; an unknown type such as "other"
		// opens mypage without a query, and sell_notice takes the id extra, so "7" gives id=7.
		String[][] cases = {
			{"reply", "mypage/mypage.html?type=4"}, {"re_reply", "mypage/mypage.html?type=4"},
			{"friend", "mypage/mypage.html?type=2"}, {"buddy_msg", "mypage/mypage.html?type=5"},
			{"other", "mypage/mypage.html"}, {"sell_notice", "sellinfo/sell_view.html?id=7"}};
		ShadowWebView[] webs = new ShadowWebView[cases.length];
		for (int i = 0; i < cases.length; i++) {
			// The apostrophe in the message checks that it is escaped once the text is placed
			// inside a quoted JavaScript argument.
			Intent tap = new Intent().putExtra("ALERT_MESSAGE", "보리님's " + i)
					.putExtra("PUSH_TYPE", cases[i][0]).putExtra("id", "7");
			webs[i] = shadowOf(Start.view(Start.launch(tap)));
			assertEquals("file:///android_asset/www/" + cases[i][1], webs[i].getLastLoadedUrl());
		}
		// Waiting 3.5 seconds without idling the main looper leaves every view on its file page,
		// so the alarm call is not loaded by then.
		Thread.sleep(3500);
		for (ShadowWebView web : webs) {
			assertTrue(web.getLastLoadedUrl().startsWith("file:"));
		}
		for (int i = 0; i < cases.length; i++) {
			// The looper is idled every 100 ms for at most 100 rounds, about 10 seconds, until the
			// view's last URL is a javascript: call.
			for (int wait = 0; wait < 100 && !webs[i].getLastLoadedUrl().startsWith("javascript:"); wait++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(100);
			}
			// For a tap the first two arguments are null and the apostrophe is escaped, e.g. case
			// 0 gives alam_change(null, null, '보리님\'s 0', 'reply').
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

		// Back from the board list lands on the index page.
		web.pushEntryToHistory(www + "board/list.html");
		back(activity);
		assertEquals(www + "index/index.html", view.getUrl());

		// Back from mypage loads checkBack() into the page instead of leaving it.
		web.pushEntryToHistory(www + "mypage/mypage.html");
		back(activity);
		assertEquals("javascript:checkBack()", web.getLastLoadedUrl());

		// This back is the only one counted as a goBack, so the first back reached the index page
		// some other way than going back in history.
		web.pushEntryToHistory(www + "board/list.html");
		back(activity);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(www + "mypage/mypage.html", view.getUrl());

		web.pushEntryToHistory(www + "index/index.html");
		// On the home page, key down alone opens no dialog; the exit prompt appears on key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("멍타운을 종료하시겠습니까?", shadowOf(exit).getMessage());
		// The negative button keeps the activity running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		back(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends the full press, down then up, since the exit prompt only appears once the up event
	 * arrives.
	 */
	private static void back(mungTown activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void gcmRegistrationIsStoredAsTokenAndNotRequestedAgain() {
		Application app = Start.phone();
		Start.launch(null);
		// This call takes the launch's REGISTER request off the queue, and deliver clears started
		// services too, so a null at the end means the second launch asked for nothing.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		Start.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "abc"));
		assertEquals("abc", MungtownPlugin.getLocalStorage(app, "token"));
		Start.launch(null);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushWhileLoggedInVibratesNotifiesAndTellsThePage() {
		Application app = Start.phone();
		ShadowWebView web = shadowOf(Start.view(Start.launch(null)));
		// Pushes are shown only while isLogin is "true"; pushWhileLoggedOutShowsNothing covers the
		// unset case.
		MungtownPlugin.setLocalStorage(app, "isLogin", "true");
		String[][] cases = {
			{"reply", "자유게시판 댓글", "보리님으로 부터 댓글이 달렸습니다."},
			{"re_reply", "자유게시판 답글", "보리님으로 부터 답글이 달렸습니다."},
			{"friend", "친구 요청이 도착했습니다.", "보리님으로 부터 친구요청이 도착했습니다."},
			{"buddy_msg", "쪽지가 도착했습니다.", "보리님으로 부터 쪽지가 도착했습니다."},
			{"sell_notice", "맞춤분양 알림.", "보리님의 분양 정보가 등록 되었습니다."}};
		for (String[] c : cases) {
			Start.deliver(push(c[0]));
			assertEquals(1200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			// Every push type is posted under notification id 1, so each round reads the latest
			// one.
			Notification notification = notifications(app).getNotification(1);
			assertEquals("멍Town 알람이 도착했습니다.", notification.tickerText.toString());
			assertEquals(c[1], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(c[2], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			// The tap intent reopens mungTown and carries the text, the push type and the id that
			// notificationTapOpensPageOfPushTypeAndPassesAlarmText feeds back in.
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(mungTown.class.getName(), tap.getComponent().getClassName());
			assertEquals(c[2], tap.getStringExtra("ALERT_MESSAGE"));
			assertEquals(c[0], tap.getStringExtra("PUSH_TYPE"));
			assertEquals("12", tap.getStringExtra("id"));
			// The first two arguments come from the boardtype and id extras, e.g. reply gives
			// alam_change('free', '12', '보리님으로 부터 댓글이 달렸습니다.', 'reply').
			assertEquals("javascript:alam_change('free', '12', '" + c[2] + "', '" + c[0] + "')", web.getLastLoadedUrl());
		}
		// Without a kept web view the push must still notify; the title of the friend case shows
		// it did.
		AndroidBridgeForMung.mWebview = null;
		Start.deliver(push("friend"));
		assertEquals(cases[2][1], notifications(app).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void pushWhileLoggedOutShowsNothing() {
		Application app = Start.phone();
		ShadowWebView web = shadowOf(Start.view(Start.launch(null)));
		Start.deliver(push("friend"));
		// Logged out, there is no vibration, no notification and the page keeps its first URL.
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(notifications(app).getAllNotifications().isEmpty());
		assertEquals("file:///android_asset/www/index/index.html", web.getLastLoadedUrl());
	}

	@Test
	public void mungtownPluginKeepsTokenAndLoginAndShares() throws Exception {
		Application app = Start.phone();
		mungTown activity = Start.launch(null);
		CordovaWebView webView = (CordovaWebView) Start.view(activity);
		// The plug-in is set up by hand as Cordova would set it up, with callback id c1 for its
		// answers.
		MungtownPlugin plugin = new MungtownPlugin();
		plugin.initialize(activity, webView);
		CallbackContext page = new CallbackContext("c1", webView);
		Start.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "abc"));

		assertTrue(plugin.execute("action_gettoken", new JSONArray(), page));
		// The token stored from the registration comes back as a JSON-quoted string in a
		// callbackSuccess call.
		assertEquals("javascript:cordova.callbackSuccess(\"c1\", \"abc\")", shadowOf(webView).getLastLoadedUrl());
		// Asking for the token also marks the user as logged in.
		assertEquals("true", MungtownPlugin.getLocalStorage(app, "isLogin"));
		assertTrue(plugin.isLogin());
		assertTrue(plugin.execute("action_logout", new JSONArray(), page));
		assertEquals("false", MungtownPlugin.getLocalStorage(app, "isLogin"));
		// action_is_login sets isLogin back to "true" after the logout.
		assertTrue(plugin.execute("action_is_login", new JSONArray(), page));
		assertEquals("true", MungtownPlugin.getLocalStorage(app, "isLogin"));

		// Arguments are image, sex and breed; the message puts the breed before the sex and
		// appends the image name to the pet_img URL.
		assertTrue(plugin.execute("action_doginfo_share", new JSONArray("[\"dog.jpg\",\"수컷\",\"진돗개\"]"), page));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(my_share.class.getName(), share.getComponent().getClassName());
		assertEquals("[멍타운 강아지 소개] \n품종: 진돗개\n성별: 수컷\n사진: http://www.petvillage.example/pet_img/dog.jpg",
				share.getStringExtra("msg"));

		// An unknown action and a share with too few arguments both answer false rather than
		// throwing.
		assertFalse(plugin.execute("other", new JSONArray(), page));
		assertFalse(plugin.execute("action_doginfo_share", new JSONArray("[\"dog.jpg\"]"), page));
	}

	@Test
	public void sharePluginOpensMyShareWhichOffersTheChooser() throws Exception {
		Start.phone();
		mungTown activity = Start.launch(null);
		CordovaWebView webView = (CordovaWebView) Start.view(activity);
		my_share_plugin plugin = new my_share_plugin();
		plugin.initialize(activity, webView);
		CallbackContext page = new CallbackContext("c1", webView);
		JSONArray args = new JSONArray("[\"a.jpg\",\"암컷\",\"푸들\"]");

		assertTrue(plugin.execute("action", args, page));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// This plug-in formats the share text on one line with slashes, unlike MungtownPlugin's
		// multi-line text.
		String msg = "[멍타운 강아지 소개] 품종:푸들/성별:암컷/이미지:http://www.petvillage.example/pet_img/a.jpg";
		assertEquals(msg, started.getStringExtra("msg"));
		// my_share is built from the started intent; it launches the chooser and finishes itself.
		my_share share = Robolectric.buildActivity(my_share.class, started).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("공유하기", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals(msg, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());

		assertFalse(plugin.execute("other", args, page));
		// Unlike MungtownPlugin, a one-element argument list makes this plug-in throw
		// JSONException.
		assertThrows(JSONException.class, () -> plugin.execute("action", new JSONArray("[\"a.jpg\"]"), page));
	}

	/**
	 * A GCM RECEIVE broadcast from 보리 on the free board with id 12; only push_type varies.
	 */
	private static Intent push(String type) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_type", type)
				.putExtra("f_nickname", "보리").putExtra("boardname", "자유").putExtra("id", "12").putExtra("boardtype", "free");
	}

	private static ShadowNotificationManager notifications(Application app) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
