package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK's listener (not served by any Maven repository). One type
 * serves both API generations the app uses: the 2.x client (location/LocationService) calls
 * onLocationChanged(AMapLocation); the 1.x LocationManagerProxy (old map/LbsService) also wants
 * an android.location.LocationListener, whose onLocationChanged(Location) is left empty here.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);

	@Override
	default void onLocationChanged(Location location) {
	}
}
