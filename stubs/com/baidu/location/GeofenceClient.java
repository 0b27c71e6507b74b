// Stand-in for the Baidu location SDK's com.baidu.location.GeofenceClient (not served by any registry).
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
