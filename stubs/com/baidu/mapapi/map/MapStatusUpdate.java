// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (not served by any
// registry; the map renderer is not rebuilt). Made by MapStatusUpdateFactory; carries the status
// BaiduMap.setMapStatus moves the map to.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
