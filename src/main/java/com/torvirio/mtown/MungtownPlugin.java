/*
 * Cordova plugin through which page scripts share a dog profile, fetch the stored push token, and
 * set the "isLogin" flag in the "LocalStorage" preferences. GCMIntentService reads that flag
 * before notifying and uses the static storage helpers to save the token, so both classes share
 * one preferences file. Unmatched actions and JSON errors make execute return false.
 */
package com.torvirio.mtown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MungtownPlugin extends CordovaPlugin {

	public static final String ACTION_SHARE = "action_doginfo_share";
	public static final String ACTION_GETTOKEN = "action_gettoken";
	public static final String ACTION_LOGOUT = "action_logout";
	public static final String ACTION_IS_LOGIN = "action_is_login";
	private static  WebView g_webview;
	/**
	 * The in-memory flag is separate from the stored "isLogin" value; only ACTION_GETTOKEN and
	 * setIsLogin change it.
	 */
	public static boolean islogin=false;
	private Context getApplicationContext() {
		return this.cordova.getActivity().getApplicationContext();
	}

	@Override
	public boolean execute(String action, JSONArray json_arr, CallbackContext callbackContext) {
		try {
			// Arguments are image name, gender and dog type at indexes 0 to 2; a missing one
			// throws JSONException, which is caught below so execute returns false.
			if (ACTION_SHARE.equals(action)) {
				final String img_name = json_arr.getString(0);
				final String gender = json_arr.getString(1);
				final String dog_type = json_arr.getString(2);
				
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Context applicationContext = cordova.getActivity().getApplicationContext();
					    Intent intent = new Intent(applicationContext, my_share.class);
					    		
						String share_msg="[멍타운 강아지 소개] \n품종: "+dog_type+"\n"+"성별: "+gender+"\n사진: http://www.petvillage.example/pet_img/"+img_name;
						
				    	intent.putExtra("msg", share_msg);
				    	cordova.getActivity().startActivity(intent);

						callbackContext.success();
					}
				};
				cordova.getActivity().runOnUiThread(runnable);
				
				// Returns before the runnable runs; the callback is answered later, after my_share
				// has been started.
				return true;
			}else if(ACTION_GETTOKEN.equals(action)){
				// Yields "" when registration has not finished yet. Fetching the token also marks
				// the user as logged in, in memory and in preferences, which enables
				// notifications.
				callbackContext.success(getLocalStorage(getApplicationContext(), "token"));
				islogin=true;
				setLocalStorage(getApplicationContext(), "isLogin", "true");
				
				return true;
			}else if(ACTION_LOGOUT.equals(action)){
				// After logout, GCMIntentService drops incoming pushes; no callback result is sent
				// for this action or the next.
				setLocalStorage(getApplicationContext(), "isLogin", "false");
				return true;
			}else if(ACTION_IS_LOGIN.equals(action)){
				setLocalStorage(getApplicationContext(), "isLogin", "true");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static void setLocalStorage(Context context, String key, String value){
		SharedPreferences pref = context.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(key, value);
		// commit writes synchronously, so GCMIntentService sees the new value as soon as this
		// returns.
		editor.commit();
	}
	
	public static String getLocalStorage(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
		
		// A missing key yields "" rather than null.
		return pref.getString(key, "");
	}
	
	public boolean isLogin(){
		return islogin;
	}
	public void setIsLogin(String value){
		
		
		System.out.println("value >>>>>>>>>>>>>> "+value);
				
			// Null or empty input leaves the flag unchanged; otherwise only "true" in any letter
			// case sets it, so "yes" sets false.
			if(value!=null && value.length()>0){
				islogin= Boolean.parseBoolean(value);
				
			}
		
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		g_webview = webView;
	}
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		g_webview = webView;
	}
	
	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
		g_webview = webView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		g_webview = webView;
	}
	
}
