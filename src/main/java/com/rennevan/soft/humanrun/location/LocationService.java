/*
 * Runs one single-shot, battery-saving AMap location request and reports the outcome as a sticky
 * LoadDataEvent on the default EventBus. startLocating either reuses a fix from the last three
 * minutes or starts the client together with a ten-second timeout timer. The result then arrives
 * through onLocationChanged, or through the timer when a position was saved earlier. Every path
 * that posts an event also calls release, which destroys the client and clears the singleton, so
 * the next getInstance call builds a fresh service. Coordinates are stored as strings in
 * AppContext, and the timer reads them back from there.
 */
package com.rennevan.soft.humanrun.location;

import android.os.CountDownTimer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;

import de.greenrobot.event.EventBus;

/**
 * 定位服务
 */
public class LocationService implements AMapLocationListener {
    /**
     * Set to null by release, so one instance lasts for a single locating cycle.
     */
    private static LocationService instance = null;
    private AMapLocationClient locationClient = null;

    /**
     * 定位超时计时器
     */
    private LocationTimeoutTimer timeoutTimer;

    /**
     * 是否正在定位
     */
    private boolean locating = false;

    /**
     * 上次定位时间
     */
    private static long lastLocateTime;

    /**
     * 粘性事件
     */
    public static LoadDataEvent stickyLoadDataEvent;

    /**
     * 构造方法
     */
    private LocationService() {
        locationClient = new AMapLocationClient(AppContext.getContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // A single-shot client delivers one callback per startLocation call, so onLocationChanged
        // runs once for each attempt.
        option.setOnceLocation(true);// 只获取一次定位结果
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    /**
     * 两点间距离计算
     */
    public static float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        // Earth radius in metres, so the result is in metres.
        double EARTH_RADIUS = 6371000.7899272;
        // Multiplying by π/180 turns degrees into radians.
        double radLat1 = lat1 * 0.01745329251994329;
        double radLng1 = lng1 * 0.01745329251994329;
        double radLat2 = lat2 * 0.01745329251994329;
        double radLng2 = lng2 * 0.01745329251994329;

        double sinLat1 = Math.sin(radLat1);
        double sinLng1 = Math.sin(radLng1);
        double cosLat1 = Math.cos(radLat1);
        double cosLng1 = Math.cos(radLng1);

        double sinLat2 = Math.sin(radLat2);
        double sinLng2 = Math.sin(radLng2);
        double cosLat2 = Math.cos(radLat2);
        double cosLng2 = Math.cos(radLng2);

        // Each point becomes a unit vector on the sphere, in x, y, z order.
        double[] A = new double[] { cosLat1 * cosLng1, cosLat1 * sinLng1, sinLat1 };
        double[] B = new double[] { cosLat2 * cosLng2, cosLat2 * sinLng2, sinLat2 };

        // Straight-line chord length between the two unit vectors.
        double distance = Math.sqrt((A[0] - B[0]) * (A[0] - B[0]) + (A[1] - B[1]) * (A[1] - B[1]) + (A[2] - B[2]) * (A[2] - B[2]));
        // A chord c spans a central angle of 2·asin(c/2), and that angle times the radius gives
        // the arc length. For example, two equator points one degree apart give c ≈ 0.017453, an
        // angle ≈ 0.017453 rad, and about 111,195 m.
        distance = (2 * Math.asin(distance / 2)) * EARTH_RADIUS;
        return (float) distance;
    }

    /**
     * 静态方法，返回单例对象
     */
    public static synchronized LocationService getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two clients.
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    /**
     * 定位超时计时器
     */
    class LocationTimeoutTimer extends CountDownTimer {
        public LocationTimeoutTimer() {
            // Counts down for 10,000 ms, ticking each second. onTick does nothing, so only
            // onFinish matters.
            super(1000 * 10, 1000);
        }

        @Override
        public void onFinish() {
            // A result that already reached onLocationChanged clears locating, so the timeout then
            // stays silent.
            if (locating) {
                String longitude = AppContext.getString("lbs_longitude", "0");
                String latitude = AppContext.getString("lbs_latitude", "0");
                // "0" is the default for a key that was never saved, so a timeout posts failure
                // only when an earlier fix exists.
                if (!longitude.equals("0") && !latitude.equals("0")) {// 已保存过地理位置时，定位超时则直接发送事件
                    postLoadEvent(false);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * 开始定位
     */
    public void startLocating() {
        // Stops a second call from starting a parallel request while one is already running.
        if (locating) {
            return;
        }
        Logger.log("定位服务->准备定位...");
        // lastLocateTime is stamped only on a successful fix. Any attempt within 180,000 ms of it
        // posts success without locating again.
        if (System.currentTimeMillis() - lastLocateTime < 1000 * 60 * 3) {// 三分钟内定位过则不再定位
            postLoadEvent(true);
            return;
        }
        // Cancels any leftover timer so that only one timeout can fire for this attempt.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new LocationTimeoutTimer();
        timeoutTimer.start();

        locationClient.startLocation();// 启动定位
        // onLocationChanged and onFinish read this flag to decide whether the attempt still needs
        // an event.
        locating = true;
    }

    /**
     * 发送加载事件
     */
    private void postLoadEvent(boolean success) {
        // Removes the previous sticky event first, so subscribers that register later receive only
        // the newest result.
        if (stickyLoadDataEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyLoadDataEvent);
        }
        stickyLoadDataEvent = new LoadDataEvent(1, success);
        EventBus.getDefault().postSticky(stickyLoadDataEvent);
        // Posting ends the cycle, so the client and timer are torn down here.
        release();
    }

    /**
     * 释放
     */
    public void release() {
        Logger.log("定位服务->释放");
        // The null checks let release run more than once, for example from postLoadEvent and again
        // from a caller.
        if (locationClient != null) {
            locationClient.stopLocation();// 停止定位
            locationClient.onDestroy();// 销毁定位客户端
            locationClient = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // lastLocateTime is static and survives this reset, so the three-minute reuse window spans
        // instances.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 is the only case treated as success. A null location follows the
        // failure branch.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Set only on success, so a failed attempt does not start the three-minute window.
            lastLocateTime = System.currentTimeMillis();
            double lat = aMapLocation.getLatitude();// 获取纬度
            double lng = aMapLocation.getLongitude();// 获取经度
            Logger.log("定位服务->定位成功->" + lat + "," + lng + "," + aMapLocation.getAddress());

            // Values are stored with string concatenation. The timeout timer checks these same
            // keys against "0".
            AppContext.putString("lbs_latitude", lat + "");
            AppContext.putString("lbs_longitude", lng + "");
            AppContext.putString("lbs_city", aMapLocation.getCity());
            AppContext.putString("lbs_province", aMapLocation.getProvince());
            // Clears the flag before posting, so each started attempt produces one event from this
            // callback.
            if (locating) {
                locating = false;
                postLoadEvent(true);
            }
        } else {
            if (aMapLocation == null) {
                Logger.log("定位服务->定位失败：null");
            } else {
                Logger.log("定位服务->定位失败：" + aMapLocation.getErrorCode() + "," + aMapLocation.getErrorInfo() + ","
                        + aMapLocation.getLocationDetail());
            }
            // Failure posts false only while an attempt is active; the position saved earlier is
            // left unchanged.
            if (locating) {
                locating = false;
                postLoadEvent(false);
            }
        }
    }

}
