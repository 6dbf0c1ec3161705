package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient (not served by any Maven repository).
 * There is no AMap server: startLocation reports the device's position from Android's
 * LocationManager (the newer last known fix of the GPS and network providers), with address,
 * city and province from android.location.Geocoder when it has them. Without a position the
 * result has error code 12. The listener is called once per startLocation, on the main thread;
 * stopLocation / onDestroy before that cancel the call.
 */
public class AMapLocationClient {
	/** Error code when the device has no position. */
	public static final int ERROR_NO_POSITION = 12;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			AMapLocationListener l = listener;
			if (l != null) {
				l.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(locate);
		// A fix takes a moment, as it does on a device.
		handler.postDelayed(locate, 1000);
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		handler.removeCallbacks(locate);
		listener = null;
	}

	private AMapLocation locate() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (best == null || last.getTime() > best.getTime())) {
						best = last;
					}
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(ERROR_NO_POSITION, "no location permission");
		} catch (IllegalArgumentException e) {
			// a provider this device does not have
		}
		if (best == null) {
			return new AMapLocation(ERROR_NO_POSITION, "no position");
		}
		AMapLocation result = new AMapLocation(best);
		try {
			if (Geocoder.isPresent()) {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					result.setPlace(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
							a.getLocality(), a.getAdminArea());
				}
			}
		} catch (Exception e) {
			// no place names: the position is still reported
		}
		return result;
	}
}
