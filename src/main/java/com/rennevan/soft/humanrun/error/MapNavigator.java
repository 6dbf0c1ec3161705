package com.rennevan.soft.humanrun.error;

import android.content.Intent;
import android.net.Uri;

import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;

/**
 * Each method builds a deep link for one map app. Every exception, including a bad URI, shows the
 * same "导航错误" message.
 */
public class MapNavigator {
	/**
	 * 百度地图导航
	 * 
	 * @param bLat
	 *            目标经度
	 * @param bLng
	 *            目标纬度
	 */
	public static void navigateBaidu(BaseActivity baseActivity, double bLat,
			double bLng, double lat, double lng, String name) {
		// In all three methods the lng arguments fill the first coordinate slot and lat the
		// second; for Amap that puts lng in slat.
		try {
			// Only the destination is converted; the origin goes into the URI as given.
			double[] result = DensityUtil.convertLatLngFromAmapToBaidu(bLat,
					bLng);
			bLat = result[0];
			bLng = result[1];
			// name is encoded, so &, | or # in it stay part of the name.
			Intent intent = Intent
					.parseUri(
							"intent://map/direction?origin=latlng:"
									+ lng
									+ ","
									+ lat
									+ "|"
									+ "name:我的位置"
									+ "&destination=latlng:"
									+ bLng
									+ ","
									+ bLat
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
	 * @param bLat
	 *            目标经度
	 * @param bLng
	 *            目标纬度
	 * @param lat
	 *            我的位置
	 */
	public static void navigateAmap(BaseActivity baseActivity, double bLat,
			double bLng, double lat, double lng, String name) {
		try {

			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(Uri
					.parse("androidamap://route?sourceApplication=示例应用"
							+ "&slat=" + lng + "&slon=" + lat
							+ "&sname=我的位置&dlat=" + bLng + "&dlon=" + bLat
							+ "&dname=" + Uri.encode(name)
							+ "&dev=" + 0 + "&m=0&t=2"));
			// Limits the VIEW intent to the Amap app.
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
	 * @param bLat
	 *            目标经度
	 * @param bLng
	 *            目标纬度
	 * @param lat
	 *            我的所在经度
	 * @param lng
	 *            纬度
	 */
	public static void navigateQQMap(BaseActivity baseActivity, double bLat,
			double bLng, double lat, double lng, String name) {
		try {
			Intent intent = Intent
					.parseUri(
							"qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="
									+ lng
									+ ","
									+ lat
									+ "&to="
									+ Uri.encode(name)
									+ "&tocoord=" + bLng + "," + bLat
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
