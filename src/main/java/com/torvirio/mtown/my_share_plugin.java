/*
 * Cordova plugin that, for action "action", builds a dog introduction from three arguments and
 * opens my_share on the UI thread to share it; other actions return false.
 */
package com.torvirio.mtown;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class my_share_plugin extends CordovaPlugin{

	@Override
	public boolean execute(String action, JSONArray json_arr, CallbackContext callbackContext) throws JSONException {
		// The arguments are read before the action is checked, so a missing one throws
		// JSONException from execute for any action.
		final String img_name = json_arr.getString(0);
		final String gender = json_arr.getString(1);
		final String dog_type = json_arr.getString(2);
		
		if ("action".equals(action)) {
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Context applicationContext = cordova.getActivity().getApplicationContext();
				    Intent intent = new Intent(applicationContext, my_share.class);
					String la_msg="[멍타운 강아지 소개] 품종:"+dog_type+"/성별:"+gender+"/이미지:"+"http://www.petvillage.example/pet_img/"+img_name;;
				    intent.putExtra("msg", la_msg);
				    cordova.getActivity().startActivity(intent);
					callbackContext.success();
				}
			};
			cordova.getActivity().runOnUiThread(runnable);
			return true;
		}
		return false;
	}
	
}
