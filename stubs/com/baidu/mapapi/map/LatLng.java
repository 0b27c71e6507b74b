// Stand-in for the Baidu map SDK's LatLng (not served by any registry; the map renderer is not
// rebuilt; the SDK keeps it in com.baidu.mapapi.model). A point: latitude and longitude in degrees.
package com.baidu.mapapi.map;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
