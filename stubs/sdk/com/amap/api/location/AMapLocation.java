package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's AMapLocation (not served by any Maven repository): a
 * device position (an android.location.Location) with its city, province and address, or an
 * error code other than 0 when there is no position.
 */
public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "success";
	private String locationDetail = "";
	private String address;
	private String city;
	private String province;

	AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("lbs");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.locationDetail = errorInfo;
	}

	/** 0 = success. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	/** The 1.x way to read the error code. */
	public AMapLocException getAMapException() {
		return new AMapLocException(errorCode);
	}

	void setPlace(String address, String city, String province) {
		this.address = address;
		this.city = city;
		this.province = province;
	}
}
