// Stand-in for Cordova 2's CordovaInterface: what a plug-in is given of the activity that hosts it.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
