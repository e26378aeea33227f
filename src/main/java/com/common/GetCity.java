/*
 * Finds the current city name and reports completion by sending an empty message with what 1 to
 * the given handler. start first tries each enabled provider's last known fix, and otherwise
 * registers for updates on all of them. The first fix goes to onLocated, which sets bLocated and
 * reverse-geocodes on a worker thread, storing the locality without a trailing "市" in city.
 * Message 1 is also sent when no provider is enabled or geocoding fails, so getCity may then
 * return null.
 */
package com.common;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * 定位当前城市，完成后给handler发 what==1
 */
public class GetCity {

	Handler mHandler;
	LocationManager locationManager;
	Geocoder geocoder;
	/**
	 * Written on the geocoding thread, so read it through getCity only after message 1 arrives.
	 */
	String city = null;// 城市名（去掉"市"），未知为null
	boolean bLocated = false;

	public GetCity(Context context, Handler handler) {
		mHandler = handler;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	// 开始定位：先用最近的位置，没有时等待位置更新
	public void start() {
		List<String> providers = locationManager.getProviders(true);
		if (providers.isEmpty()) {
			// Completion is still reported, with city left null, so the caller is not left
			// waiting.
			mHandler.sendEmptyMessage(1);
			return;
		}
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				onLocated(location);
				return;
			}
		}
		for (String provider : providers) {
			// A zero time and zero distance ask for updates as often as possible. Android requires
			// the thread calling this to have a Looper; the listener removes itself on the first
			// fix.
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		}
	}

	public String getCity() {
		return city;
	}

	// 停止定位
	public void Close() {
		locationManager.removeUpdates(locationListener);
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Drops fixes from other providers that arrive after the first, so the city is
			// geocoded only once.
			if (bLocated)
				return;
			locationManager.removeUpdates(this);
			onLocated(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	// 由位置查城市（联网，放在线程里）
	void onLocated(final Location location) {
		bLocated = true;
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
						city = addresses.get(0).getLocality();
						// Only one trailing "市" is removed, for example "杭州市" becomes "杭州".
						if (city.endsWith("市"))
							city = city.substring(0, city.length() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}
}
