/*
 * Opens driving directions from the user's position to a named destination in an installed
 * third-party map app. Each method builds that app's URI with coordinates written latitude first,
 * although the parameters take longitude first. It then checks that the app package is installed
 * and either starts it or shows a not-installed message. Any exception, including a failed start,
 * shows a generic navigation error.
 */
package com.rennevan.soft.humanrun.error;

import android.content.Intent;
import android.net.Uri;

import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;

public class MapNavigator {
	/**
	 * 百度地图导航
	 * 
	 * @param destLng
	 *            目标经度
	 * @param destLat
	 *            目标纬度
	 */
	public static void navigateBaidu(BaseActivity baseActivity, double destLng,
			double destLat, double myLng, double myLat, String name) {
		// parseUri reads the #Intent;...;end suffix, so the intent carries the bdapp scheme and
		// the Baidu package.
		try {
			// Only the destination is converted from Amap to Baidu coordinates, with result[0] as
			// longitude and result[1] as latitude. The origin goes in as given.
			double[] result = DensityUtil.convertLatLngFromAmapToBaidu(destLng,
					destLat);
			destLng = result[0];
			destLat = result[1];
			// name is encoded, so &, | or # in it stay part of the name.
			Intent intent = Intent
					.parseUri(
							"intent://map/direction?origin=latlng:"
									+ myLat
									+ ","
									+ myLng
									+ "|"
									+ "name:我的位置"
									+ "&destination=latlng:"
									+ destLat
									+ ","
									+ destLng
									+ "|name:"
									+ Uri.encode(name)
									+ "&mode=driving" + "&src=示例应用|示例应用"
									+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
							0);
			if (DensityUtil.isAppInstalled("com.baidu.BaiduMap")) {
				baseActivity.startActivity(intent);
			} else {
				baseActivity.showMessage("没有安装百度地图客户端");
			}
		} catch (Exception e) {
			baseActivity.showMessage("导航错误");
		}
	}

	/**
	 * 高德地图导航
	 * 
	 * @param destLng
	 *            目标经度
	 * @param destLat
	 *            目标纬度
	 * @param myLng
	 *            我的位置
	 */
	public static void navigateAmap(BaseActivity baseActivity, double destLng,
			double destLat, double myLng, double myLat, String name) {
		try {

			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(Uri
					.parse("androidamap://route?sourceApplication=示例应用"
							+ "&slat=" + myLat + "&slon=" + myLng
							+ "&sname=我的位置&dlat=" + destLat + "&dlon=" + destLng
							+ "&dname=" + Uri.encode(name)
							+ "&dev=" + 0 + "&m=0&t=2"));
			// The package pins the intent to Amap, so no other app handling the scheme is chosen.
			intent.setPackage("com.autonavi.minimap");
			if (DensityUtil.isAppInstalled("com.autonavi.minimap")) {
				baseActivity.startActivity(intent);
			} else {
				baseActivity.showMessage("没有安装高德地图客户端");
			}
		} catch (Exception e) {
			baseActivity.showMessage("导航错误");
		}
	}

	/**
	 * 腾讯地图导航
	 * 
	 * @param destLng
	 *            目标经度
	 * @param destLat
	 *            目标纬度
	 * @param myLng
	 *            我的所在经度
	 * @param myLat
	 *            纬度
	 */
	public static void navigateQQMap(BaseActivity baseActivity, double destLng,
			double destLat, double myLng, double myLat, String name) {
		try {
			// A plain qqmap URI parses to an ACTION_VIEW intent with that data and no package. The
			// install check below uses the com.tencent.map package name.
			Intent intent = Intent
					.parseUri(
							"qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="
									+ myLat
									+ ","
									+ myLng
									+ "&to="
									+ Uri.encode(name)
									+ "&tocoord=" + destLat + "," + destLng
									+ "&policy=1&referer=示例应用", 0);
			if (DensityUtil.isAppInstalled("com.tencent.map")) {
				baseActivity.startActivity(intent);
			} else {
				baseActivity.showMessage("没有安装腾讯地图客户端");
			}
		} catch (Exception e) {
			baseActivity.showMessage("导航错误");
		}
	}
}
