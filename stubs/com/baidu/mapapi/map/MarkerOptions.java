// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (not served by any registry;
// the map renderer is not rebuilt). A marker at one point; MapView draws it as a dot.
package com.baidu.mapapi.map;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
