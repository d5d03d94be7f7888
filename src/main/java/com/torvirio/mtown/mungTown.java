/*
 * Main Cordova activity: registers with GCM, exposes two JavaScript interfaces, and routes the
 * back key through page history, the index page and an exit dialog. When launched from a
 * GCMIntentService notification it opens the page matching the push type and, after a 3-second
 * delay, forwards the alert to the page's alam_change function; otherwise it loads the index page.
 */
package com.torvirio.mtown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.naver.wcs.AndroidBridge;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;
import org.apache.cordova.bridge.AndroidBridgeForMung;

public class mungTown extends DroidGap{
	private CordovaWebView webView;
	static final String MungTown_Context="file:///android_asset/www/";
	static final String Context="http://www.petvillage.example";
	static final String Img_Url="http://www.petvillage.example/pet_img/";
	private Context mContext = null;
	private Activity mActivity = null;

	/**
	 * A single static scheduler shared by every instance, used only to delay alarm delivery.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	private Intent round_intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mActivity = this;
		
		super.setIntegerProperty("splashscreen", R.drawable.splash);  
		super.onCreate(savedInstanceState);
		super.init();
		registGCM();
		
		this.webView = appView;
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		AndroidBridgeForMung mungWebView = new AndroidBridgeForMung(mContext,mActivity,webView);
		
		// Page scripts reach these objects through the globals "android" and "wcsa".
		webView.addJavascriptInterface(mungWebView, "android");
		webView.addJavascriptInterface(new AndroidBridge(this), "wcsa");
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) { 
				boolean isReturn = true;
				   // Acts on key release only; other keys go to onKeyDown. On the index page the
				   // exit dialog opens; on mypage or mytown the page's checkBack decides;
				   // elsewhere history goes back, or the index page loads when there is no
				   // history.
				   if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ){
					   if(webView.canGoBack()){
						   if(webView.getUrl().equals("file:///android_asset/www/index/index.html")){                                
							  exit();                        
						   }else{
							   if((webView.getUrl().indexOf("mypage.html") > -1) || (webView.getUrl().indexOf("mytown.html") > -1)){
								   webView.loadUrl("javascript:checkBack()");
							   }else{
								   webView.goBack();
							   }
						   }
						   
					   }else{
						   if(webView.getUrl().equals("file:///android_asset/www/index/index.html")){                                
							  exit();                        
						   }else{                          
							  webView.loadUrl("file:///android_asset/www/index/index.html");                
						   }
					   };
				   }else{
						isReturn = onKeyDown(keyCode, event);
				   };
				   
				   return isReturn; 
			   }
		});
		
		round_intent = getIntent();

		// ALERT_MESSAGE is set on the notification intent built by GCMIntentService.
		if(round_intent.getExtras().getString("ALERT_MESSAGE") != null){
			String name = round_intent.getExtras().getString("ALERT_MESSAGE");
			String push_type = round_intent.getExtras().getString("PUSH_TYPE");
			passAlarmToPage(name, push_type);
			
			String loadUrl = "file:///android_asset/www/mypage/mypage.html";
			
			// reply and re_reply map to type=4, friend to type=2, buddy_msg to type=5; for example
			// "friend" loads mypage.html?type=2.
			if(push_type.equals("reply") || push_type.equals("re_reply")){
				loadUrl = loadUrl + "?type=4";
			} else if(push_type.equals("friend")){
				loadUrl = loadUrl + "?type=2";
			} else if(push_type.equals("buddy_msg")){
				loadUrl = loadUrl + "?type=5";
			}
			
			// sell_notice ignores loadUrl and opens the listing whose id came from the original
			// push payload.
			if(push_type.equals("sell_notice")){
				String num = round_intent.getExtras().getString("id");
				
				super.loadUrl("file:///android_asset/www/sellinfo/sell_view.html?id="+num,3000);
			} else{
				super.loadUrl(loadUrl, 3000);
			}

			
		} else {
			super.loadUrl("file:///android_asset/www/index/index.html",3000);
		}
	}
	
	/**
	 * Waits 3 seconds on the worker thread, then switches to the UI thread to call alam_change
	 * with null board type and id.
	 */
	public void passAlarmToPage(final String message, final String push_type) {

	    Runnable task = new Runnable() {
	        @Override
	        public void run() {
	        	runOnUiThread(new Runnable() {
	        		public void run() {
				        webView.loadUrl("javascript:alam_change(null, null, '"+escapeJs(message)+"', '"+escapeJs(push_type)+"')");
	        		}
	        	});
	        }
	    };
	    worker.schedule(task, 3, TimeUnit.SECONDS);
	}

	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Yes finishes the activity; No, or cancelling with back, only dismisses the dialog.
	 */
	public void exit(){
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mContext); 		
		confirmDialog.setMessage("멍타운을 종료하시겠습니까?") 		
		.setTitle("알림")           
		.setCancelable(true)          
		.setPositiveButton("예",new DialogInterface.OnClickListener() { 			
			public void onClick(DialogInterface dialog,int which)			
			{ 				
				mActivity.finish();
			}		
		})		
		.setNegativeButton("아니오",new DialogInterface.OnClickListener() { 			
			public void onClick(DialogInterface dialog,int which)			
			{ 						
			}		
			});              
		
		AlertDialog confirm = confirmDialog.create(); 	
		confirm.show();
	}
	@SuppressWarnings("unused")
	private String registGCM(){
    	String regId="";
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		 regId = GCMRegistrar.getRegistrationId(mungTown.this);
		Log.d("GCMActivity===================", regId);
		System.out.println(regId);
		if ("".equals(regId)) {

			// senderId 는 구글API에서 해당 어플리케이션 등록후 발급받는 번호
			GCMRegistrar.register(mungTown.this,
					GCMIntentService.SEND_ID);

		} else {

			Log.d("이미 생성 되었음=================", regId);
		}
		return regId;
		
		
    }

}
