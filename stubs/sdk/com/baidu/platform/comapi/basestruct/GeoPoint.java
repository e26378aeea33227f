// Stand-in for the Baidu map SDK 2.x GeoPoint: latitude and longitude in micro degrees (degree * 1E6).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	private int latE6;
	private int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}
}
