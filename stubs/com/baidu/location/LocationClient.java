// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any registry).
// start() takes the device's last known position from the platform LocationManager (GPS provider,
// else network provider) and, when there is one, reports it to the registered listeners. The
// coordinates are passed on as the platform gives them (no conversion to Baidu's coordinate system).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// the options change nothing in this stand-in
	}

	/**
	 * Listeners hear at most once, synchronously inside start, and hear nothing when there is no
	 * last known position; the SDK's client locates asynchronously and calls back later.
	 */
	public void start() {
		Location location = lastKnownLocation();
		if (location == null) {
			return;
		}
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	public void stop() {
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			// no location permission
			return null;
		}
	}
}
