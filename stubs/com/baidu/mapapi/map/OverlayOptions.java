// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (not served by any registry;
// the map renderer is not rebuilt). What BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
