// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (not served by any registry; the
// map renderer is not rebuilt). It draws no map: a plain background, and each marker as a dot
// placed from the map status' centre at its zoom (a 256-pixel world at zoom 0, doubling per level).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xED, 0xEA, 0xE2));
		paint.setColor(Color.RED);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		if (status == null) {
			return;
		}
		// One scale serves both axes, so latitude spacing is linear here, not Mercator as on the
		// SDK's map; zoom 3 gives 256·8/360 ≈ 5.69 pixels per degree.
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		float radius = 6 * getResources().getDisplayMetrics().density;
		for (MarkerOptions marker : map.getMarkers()) {
			float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - status.target.longitude) * pixelsPerDegree);
			float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - status.target.latitude) * pixelsPerDegree);
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}
