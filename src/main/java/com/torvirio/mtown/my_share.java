/*
 * Opens a share chooser with the "msg" extra as text and finishes immediately, so it never stays
 * on the back stack.
 */
package com.torvirio.mtown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class my_share extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		  
		Intent get_intent = getIntent();

		sharingIntent.setType("text/html");
		
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,get_intent.getExtras().getString("msg"));
		
		
		startActivity(Intent.createChooser(sharingIntent, "공유하기"));
		finish();
	}
}
