// Stand-in for Naver's web analytics bridge (the page's "wcsa" interface): analytics are not rebuilt here.
package com.naver.wcs;

import android.content.Context;

public class AndroidBridge {
	public AndroidBridge(Context context) {
	}
}
