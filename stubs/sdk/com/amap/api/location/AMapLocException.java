package com.amap.api.location;

/**
 * Stand-in for the error holder of the AMap location SDK 1.x (not served by any Maven
 * repository): AMapLocation.getAMapException().getErrorCode(), 0 = success.
 */
public class AMapLocException {
	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
