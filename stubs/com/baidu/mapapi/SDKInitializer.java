// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served by any registry).
// Starting the map SDK needs nothing here, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
