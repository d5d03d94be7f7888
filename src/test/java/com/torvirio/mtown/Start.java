/*
 * Helpers and a runnable probe that play the phone's part for the app under Robolectric: phone
 * installs the Google services framework package, launch starts mungTown from the launcher intent,
 * view returns its web view and deliver plays a GCM broadcast through the receiver into
 * GCMIntentService. MungTownTest calls phone before launching. The start test prints what a launch
 * yields, and with -Dplugin, -Daction and -Dargs it calls a plug-in through call, and with -Dgcm
 * it delivers a GCM broadcast through receive and prints what followed.
 */
package com.torvirio.mtown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.bridge.AndroidBridgeForMung;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWebView;

// The app's start under Robolectric (`mvn -q test -Dtest=Start`): plays the phone and no more.
@RunWith(RobolectricTestRunner.class)
public class Start {
	// the phone has Google's services framework
	static Application phone() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Makes getPackageInfo for the services framework succeed, which GCMRegistrar.checkDevice
		// requires.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		return app;
	}

	// starts mungTown as the launcher does, with a notification's extras if given
	static mungTown launch(Intent extras) {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent, with a notification's extras copied onto it when given.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup runs create, start and resume, so the first page load has begun when the activity
		// is returned.
		return Robolectric.buildActivity(mungTown.class, intent).setup().get();
	}

	// the web view that the activity shows
	static WebView view(mungTown activity) {
		// Child 0 is the web view, since setContentView placed it before the splash was added.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// Google's servers: a GCM broadcast to the app; its receiver starts the service, which the phone then runs
	static void deliver(Intent broadcast) {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared first so that the next started service is the one the receiver starts for this
		// broadcast.
		shadowOf(app).clearStartedServices();
		// Aimed at this package, with the package name as category as GCM's broadcasts carry it.
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		// Idling runs the receiver, which starts GCMIntentService with the broadcast.
		ShadowLooper.idleMainLooper();
		// Robolectric does not run started services, so the service is built from the started
		// intent and handleIntent hands it to onHandleIntent.
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void start() throws Exception {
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
		// For example -Dplugin=MungtownPlugin -Daction=action_gettoken names the class and action;
		// args default to an empty array.
		String plugin = System.getProperty("plugin", "");
		if (!plugin.isEmpty()) {
			call(activity, plugin, System.getProperty("action"), System.getProperty("args", "[]"));
		}
		String gcm = System.getProperty("gcm", "");
		if (!gcm.isEmpty()) {
			receive(app, gcm);
		}
	}

	// delivers -Dgcm=key=value,...: a REGISTRATION with registration_id, unregistered or error, else a RECEIVE
	private static void receive(Application app, String gcm) {
		// A REGISTRATION is sent when any pair, first or after a comma, has the key
		// registration_id, unregistered or error, e.g. "error=X"; "push_type=friend,id=12" gives a
		// RECEIVE.
		boolean registration = gcm.matches("(.*,)?(registration_id|unregistered|error)=.*");
		Intent broadcast = new Intent(registration
				? "com.google.android.c2dm.intent.REGISTRATION" : "com.google.android.c2dm.intent.RECEIVE");
		for (String pair : gcm.split(",")) {
			// The limit of 2 keeps any further '=' in the value; a pair with no '=' leaves kv with
			// one element, and kv[1] throws ArrayIndexOutOfBoundsException.
			String[] kv = pair.split("=", 2);
			broadcast.putExtra(kv[0], kv[1]);
		}
		deliver(broadcast);
		if (registration) {
			System.out.println("stored token: " + MungtownPlugin.getLocalStorage(app, "token"));
			return;
		}
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		// No notification under id 1 means the push was not shown, so the login flag is printed.
		if (notification == null) {
			System.out.println("no notification (isLogin: " + MungtownPlugin.getLocalStorage(app, "isLogin") + ")");
			return;
		}
		System.out.println("vibrated " + vibrator.getMilliseconds() + " ms");
		System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("sent to the page: " + shadowOf(AndroidBridgeForMung.mWebview).getLastLoadedUrl());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Opens the notification's tap intent as a new activity to show the page it loads.
		mungTown opened = Robolectric.buildActivity(mungTown.class, tap).setup().get();
		System.out.println("tap opened: " + shadowOf(view(opened)).getLastLoadedUrl());
	}

	// Cordova's part for the page: makes the plug-in, initializes it with the running app and calls execute
	private static void call(mungTown activity, String plugin, String action, String args) throws Exception {
		CordovaWebView webView = (CordovaWebView) view(activity);
		// The plug-in is named by its simple class name within com.torvirio.mtown and made with
		// its no-argument constructor.
		CordovaPlugin instance = (CordovaPlugin) Class.forName("com.torvirio.mtown." + plugin).newInstance();
		instance.initialize(activity, webView);
		System.out.println(plugin + "." + action + " answered "
				+ instance.execute(action, new JSONArray(args), new CallbackContext("Start1", webView)));
		System.out.println("reached the page: " + shadowOf(webView).getLastLoadedUrl());
		Intent started = shadowOf(activity).getNextStartedActivity();
		// A share action starts my_share, which is then built to see the chooser it sends.
		if (started != null) {
			System.out.println("started " + started.getComponent().getClassName() + " with " + started.getExtras());
			my_share share = Robolectric.buildActivity(my_share.class, started).setup().get();
			Intent chooser = shadowOf(share).getNextStartedActivity();
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("chooser " + chooser.getStringExtra(Intent.EXTRA_TITLE) + ": " + send.getType()
					+ " " + send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
