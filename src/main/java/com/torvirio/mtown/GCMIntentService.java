/*
 * Handles incoming push messages and registration callbacks for the app. When a RECEIVE broadcast
 * arrives and the "isLogin" value in the "LocalStorage" preferences is "true", it vibrates, posts
 * a status-bar notification worded by push_type, and calls the page's alam_change function in the
 * web view held by AndroidBridgeForMung. Tapping the notification reopens mungTown carrying
 * ALERT_MESSAGE, PUSH_TYPE and the original payload, which mungTown uses to choose a page. The
 * registration id is stored under "token" in the same preferences, where MungtownPlugin reads it
 * back.
 */
package com.torvirio.mtown;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.bridge.AndroidBridgeForMung;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService{
	/**
	 * Passed to GCMRegistrar.register by mungTown.registGCM when the device has no registration id
	 * yet.
	 */
	public static final String SEND_ID = "YOUR_GCM_SENDER_ID";
	private static final String REPLY_PUSH="re_reply";
	private static final String MSG_PUSH="buddy_msg";
	private static final String FRIEND_PUSH="friend";
	private static final String COMMENT_PUSH="reply";
	private static final String SELL_PUSH="sell_notice";
	private String c2dm_msg;
	private String isLogin="";
	private final String alam = "멍Town 알람이 도착했습니다.";
	private Intent round_intent;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
    private static final String tag = "GCMIntentService";   
    @Override
    protected void onMessage(Context context, Intent intent){
    	// The login flag is written by MungtownPlugin's actions; the "false" default means pushes
    	// are ignored until the page has logged in.
    	SharedPreferences pref = getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
	  	 isLogin=pref.getString("isLogin",	 "false");
    	// With a fixed id, each new notification replaces the previous one instead of stacking.
    	int notificationId = 1;
    	String title = alam;
    	if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") && isLogin.equals("true")){
    		Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);    		
    		vibe.vibrate(1200);
    		
    		String name = intent.getExtras().getString("f_nickname");
    		String push_type=intent.getExtras().getString("push_type");
    		Log.i("ddddddddddddddddddddd", push_type);
    		String sub_title="";
    		// The push type picks the subtitle and appends a suffix to the sender's nickname; an
    		// unknown type leaves sub_title empty and name as the bare nickname. Example:
    		// push_type "friend" with nickname "A" gives name "A" plus the friend-request suffix.
    		if(COMMENT_PUSH.equals(push_type)){
    			sub_title=intent.getExtras().getString("boardname")+"게시판 댓글";
    			name += "님으로 부터 댓글이 달렸습니다.";
    			
    		}else{
    			if(SELL_PUSH.equals(push_type)){
    				sub_title="맞춤분양 알림.";
    				name += "님의 분양 정보가 등록 되었습니다.";
    				
    			}else{
    				if(REPLY_PUSH.equals(push_type)){
    					sub_title=intent.getExtras().getString("boardname")+"게시판 답글";	
    					name += "님으로 부터 답글이 달렸습니다.";
    					
    				}else{
    					if(FRIEND_PUSH.equals(push_type)){
    						sub_title="친구 요청이 도착했습니다.";
    						name += "님으로 부터 친구요청이 도착했습니다.";
    						
    					}else{
    						if(MSG_PUSH.equals(push_type)){
    							sub_title="쪽지가 도착했습니다.";
    							name += "님으로 부터 쪽지가 도착했습니다.";
    							
    						}
    					}
    					
    				}
    			}
    		}
    		
    		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    		

    		final Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
    		
    		Intent it = new Intent(this, mungTown.class);
    		// The extras are added to the incoming intent, and all of its extras are copied into
    		// the launch intent, so keys such as "id" reach mungTown as well.
    		intent.putExtra("ALERT_MESSAGE", name);
    		intent.putExtra("PUSH_TYPE", push_type);
    		it.putExtras(intent);

    		// SINGLE_TOP with CLEAR_TOP reuses a mungTown instance already on top instead of
    		// stacking another one.
    		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);    		
    		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extras reflect the
    		// latest push.
    		PendingIntent launchIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
    		notification.setLatestEventInfo(this, sub_title , name ,launchIntent);
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		
    		manager.notify(notificationId, notification);	
    		
    		String id = intent.getExtras().getString("id");
    		String board_type = intent.getExtras().getString("boardtype");
    		
    		AndroidBridgeForMung.getInstance();
    		// When no web view has been set on the bridge, the script is skipped and only the
    		// notification remains.
    		final CordovaWebView webview = AndroidBridgeForMung.mWebview;
    		// Each value goes through escapeJs so quotes or line breaks in the payload stay inside
    		// the single-quoted arguments; a nickname O'Neil becomes O\'Neil.
    		final String script = "javascript:alam_change('"+escapeJs(board_type)+"', '"+escapeJs(id)+"', '"+escapeJs(name)+"', '"+escapeJs(push_type)+"')";
    		if(webview != null){
    			// The handler was created along with the service, so loadUrl runs on that
    			// handler's looper rather than on the thread calling onMessage.
    			handler.post(new Runnable() {
    				public void run() {
    					webview.loadUrl(script);
    				}
    			});
    		}
    		
    	}

    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
    	// Backslashes are escaped first so the backslashes added for quotes and line breaks are
    	// not doubled again; a null value becomes the text "null".
    	return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
    			.replace("\n", "\\n").replace("\r", "\\r");
    }

    public void GET_GCM() {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// The handler's handleMessage has an empty body, so this message has no further
				// effect.
				handler.sendEmptyMessage(0);
			}
		});
		th.start();
    }
	@Override
	protected void onError(Context context, String errorId) {
		Log.d(tag, "onMessage.  : ");	
		Log.d(tag, "onError. errorId : " + errorId);
		
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(tag, "onRegistered. regId : " + regId);	
		// Saved for the page, which fetches it through MungtownPlugin's ACTION_GETTOKEN.
		MungtownPlugin.setLocalStorage(GCMIntentService.this, "token", regId);
				
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(tag, "onUnregistered. regId : " + regId);		
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d(tag, "onRecoverableError. errorId : " + errorId);
		// The base class decides whether the registration is retried.
		return super.onRecoverableError(context, errorId);
	}
		
}
