// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not served by any registry; the
// map renderer is not rebuilt). Keeps the map status and the markers added to it and has its
// MapView redraw them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private MapStatus mapStatus;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
		view.invalidate();
	}

	/** null until setMapStatus is called. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Returns nothing, where the SDK returns the added Overlay; any OverlayOptions other than
	 * MarkerOptions fails the cast below with ClassCastException.
	 */
	public void addOverlay(OverlayOptions options) {
		// markers are the only overlays this stand-in has
		markers.add((MarkerOptions) options);
		view.invalidate();
	}

	/** The markers added so far (for tests; the SDK itself has no such getter). */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
