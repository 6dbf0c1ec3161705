package com.amap.api.location;

import android.content.Context;

/**
 * Stand-in for the AMap location SDK 1.x LocationManagerProxy (not served by any Maven
 * repository), used by the old map/LbsService. It works like AMapLocationClient: one position
 * from the device, reported once on the main thread after requestLocationData.
 */
public class LocationManagerProxy {
	private final AMapLocationClient client;

	private LocationManagerProxy(Context context) {
		client = new AMapLocationClient(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		client.setLocationListener(listener);
		client.startLocation();
	}

	public void removeUpdates(AMapLocationListener listener) {
		client.stopLocation();
	}

	public void destroy() {
		client.onDestroy();
	}
}
