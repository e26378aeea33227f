// Stand-in for the Baidu map SDK 2.x MapController: records zoom level and center, moves nothing.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private int zoom = 12;
	private GeoPoint center;

	public void enableClick(boolean enable) {
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void zoomIn() {
		zoom++;
	}

	public void zoomOut() {
		zoom--;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
