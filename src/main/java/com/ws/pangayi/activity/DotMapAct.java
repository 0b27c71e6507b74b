/*
 * Shows one service point on a Baidu map. The "y" and "x" string extras are parsed as latitude and
 * longitude, the map is centred there at zoom 16 and a marker is placed on the same point. The
 * back button closes the screen.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LatLng;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;

/**
 * 网点位置：地图以网点为中心并在网点处标记。"y" 为纬度，"x" 为经度。
 */
public class DotMapAct extends BaseActivity implements View.OnClickListener {

	MapView mMapView;
	BaiduMap mBaiduMap;

	@Override
	protected int getContentViewID() {
		return R.layout.map_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("网点位置");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// A missing extra or non-numeric text makes parseDouble throw, so callers must pass both
		// values as decimal strings.
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("y")),
				Double.parseDouble(getIntent().getStringExtra("x")));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16));
		mBaiduMap.addOverlay(new MarkerOptions().position(point));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		default:
			break;
		}
	}
}
