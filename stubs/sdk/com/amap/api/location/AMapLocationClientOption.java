package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options (not served by any Maven repository). The
 * stand-in always reports one position, whatever the options say.
 */
public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		return this;
	}
}
