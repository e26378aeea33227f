// Stand-in for the Baidu map SDK 2.x ItemizedOverlay: keeps its items; onTap hooks are for subclasses.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	// 点中第index个标注
	public boolean onTap(int index) {
		return false;
	}

	// 点中地图
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
