// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus (not served by any registry; the
// map renderer is not rebuilt). What the map shows: the point at its centre and the zoom level.
package com.baidu.mapapi.map;

public class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
