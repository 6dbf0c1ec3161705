/*
 * Gets one network-only location fix (GPS disabled) through AMap's LocationManagerProxy. It stores
 * latitude, longitude, city and province in AppContext, then reports by posting a sticky
 * LoadDataEvent of type 1 and stopping itself. onStartCommand stops on the "isStop" extra, reuses
 * a fix under three minutes old, or starts a request plus a ten-second LbsTimer. isRunning marks
 * an outstanding request so the callback reports its result only once.
 */
package com.rennevan.soft.humanrun.map;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;

import de.greenrobot.event.EventBus;

/**
 * 定位服务
 */
public class LbsService extends Service implements AMapLocationListener {
	/**
	 * 当前的定位对象
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * 定位的刷新时间 180秒3分钟
	 */
	private final static long SPACE_DURATION = 3 * 60 * 1000;

	/**
	 * True from the location request until its outcome is reported in onLocationChanged.
	 */
	private boolean isRunning;

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = false;
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.setGpsEnable(false);// 设置true表示混合定位中包含gps定位，false表示纯网络定位
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& intent.getBooleanExtra("isStop", false) == true) {
			Logger.log("onStartCommand->isStop");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		if (isRunning == false) {
			Logger.log("定位服务->准备定位...");
			// A fix taken 100 s ago gives 100000 < 180000, so success is reported without a new
			// request. The static last_lbstime starts at 0, so the first start in a process always
			// requests.
			if (System.currentTimeMillis() - last_lbstime < SPACE_DURATION) {
				sendDataUI(true);
			} else {
				if (mLbsTimer != null) {
					mLbsTimer.cancel();
				}

				mLbsTimer = new LbsTimer();
				mLbsTimer.start();
				// A minimum interval of 3600000 ms and a distance of 10000 m; the service stops
				// after the first report anyway.
				mAMapLocationManager.requestLocationData(
						"lbs",
						3600000L,
						10000.0F,
						this);
				isRunning = true;
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("定位服务->释放");

		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
		if (mLbsTimer != null) {
			mLbsTimer.cancel();
			mLbsTimer = null;
		}

	}

	/**
	 * 上次定位的时间
	 */
	private static long last_lbstime;

	/**
	 * 位置信息的变化
	 */
	@Override
	public void onLocationChanged(Location location) {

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

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Success requires a non-null location whose AMap error code is 0.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			// Set only on success, so a failed attempt does not start the 3-minute reuse window.
			last_lbstime = System.currentTimeMillis();
			Logger.log("定位服务->定位成功");
			double lat = location.getLatitude();// 纬度
			double lng = location.getLongitude();// 经度
			// Coordinates are stored as strings; LbsTimer treats the "0" default as no stored fix.
			AppContext.putString("lbs_latitude", "" + lat);
			AppContext.putString("lbs_longitude", "" + lng);

			AppContext.putString("lbs_city", location.getCity());// 城市信息
			AppContext.putString(
					"lbs_province",
					location.getProvince());// 省份信息

			if (isRunning == true) {
				isRunning = false;
				sendDataUI(true);
			}
		} else {// 失败
			Logger.log("定位服务->定位失败");
			if (isRunning == true) {
				isRunning = false;
				sendDataUI(false);
			}
		}
	}

	private LbsTimer mLbsTimer;
	private static final long OVER_DURATION = 10 * 1000;

	class LbsTimer extends CountDownTimer {

		public LbsTimer() {
			super(OVER_DURATION, 1 * 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// 超时仍未定位结束，有旧位置时按失败通知
			if (isRunning == true) {
				// On timeout, failure is reported only if an earlier fix is stored. Without one,
				// nothing is posted and the request stays open for the callback.
				String lon = AppContext.getString("lbs_longitude", "0");
				String lat = AppContext.getString("lbs_latitude", "0");
				if (lon.equals("0") == false && lat.equals("0") == false) {
					sendDataUI(false);
				}
			}
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param isSuccess
	 *            结果
	 */
	private void sendDataUI(boolean isSuccess) {
		// The previous sticky event is removed so only the latest result is pending. Every report
		// also stops the service.
		if (mloadDataEvent != null) {
			EventBus.getDefault().removeStickyEvent(mloadDataEvent);
		}
		mloadDataEvent = new LoadDataEvent(1, isSuccess);
		EventBus.getDefault().postSticky(mloadDataEvent);
		stopSelf();
	}

	/**
	 * Public and static so TaskFragmentBak can clear it after consuming the event.
	 */
	public static LoadDataEvent mloadDataEvent;

}
