/*
 * Runs one-shot, battery-saving location fixes through the AMap client and reports each attempt as
 * a sticky LoadDataEvent on EventBus, carrying true for success and false for failure. A caller
 * gets the singleton, registers for the event and calls start(). Each attempt ends in sendDataUI,
 * which is reached from onLocationChanged, from the LbsTimer timeout, or at once when the last fix
 * is recent. sendDataUI always calls stop(), which destroys the client and clears the singleton,
 * so every new attempt needs a fresh getInstance() call. A successful fix also stores latitude,
 * longitude, city and province in AppContext for later reads.
 */
package com.rennevan.soft.humanrun.map;

import android.os.CountDownTimer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;

import de.greenrobot.event.EventBus;

/****************************************************************
 * [Description] 高德地图定位监听器
 *
 * [How to use]
 * 1.创建对象:LbsManager.getInstance()
 * 2.调用start()方法,同时注册EventBus
 * 3.<重载>onEvent(LoadDataEvent event)
 *
 **************************************************************/
public class LbsManager implements AMapLocationListener {
    /**
     * 180,000 ms: a start() within three minutes of the last successful fix does not locate again;
     * it reports success and relies on the stored location.
     */
    private static final long SPACE_DURATION = 1000*60*3;
    /**
     * The timeout length in milliseconds; LbsTimer counts it down in 1,000 ms ticks before giving
     * up on a pending fix.
     */
    private static final long OVER_DURATION = 10000;
    private static LbsManager mLbsManager;
    private LbsTimer mLbsTimer;
    private AMapLocationClient mlocationClient;
    /**
     * Static, so the sticky event posted last can still be removed after stop() has discarded the
     * instance that posted it.
     */
    public static LoadDataEvent mloadDataEvent;
    private boolean isRunning = false;
    /**
     * Static, so the three-minute gap survives stop() clearing the singleton; its starting value
     * of zero means the first start() always locates.
     */
    private static long last_lbstime = 0;

    /**
     * Returns the same instance until stop() sets it to null; the next call then builds a new
     * client.
     */
    public static synchronized LbsManager getInstance() {
        if (mLbsManager == null) {
            mLbsManager = new LbsManager();
        }
        return mLbsManager;
    }

    /**
     * Sets up a single-shot location request and makes this object its listener, so each
     * startLocation() produces one onLocationChanged callback.
     */
    private LbsManager() {
        mlocationClient = new AMapLocationClient(AppContext.getContext());
        // 设置定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mlocationClient.setLocationListener(this);
    }

    // 启动定位
    public void start() {
        // While an attempt is pending, further start() calls are ignored and post nothing.
        if(!isRunning){
            Logger.log("定位服务->准备定位...");
            //定位间隔必须有一个等待时间
            if (System.currentTimeMillis() - last_lbstime < SPACE_DURATION){
                // Example: the last fix was two minutes ago, and 120,000 < 180,000, so success is
                // posted at once; sendDataUI then calls stop(), which destroys the client.
                sendDataUI(true);
            } else {
                // Cancelling an earlier timer leaves only one timeout pending.
                if (mLbsTimer!=null){
                    mLbsTimer.cancel();
                }
                //固定时间一定跳出定位流程
                mLbsTimer = new LbsTimer();
                mLbsTimer.start();
                //开启定位流程
                mlocationClient.startLocation();
                // Cleared by whichever of onLocationChanged or LbsTimer reports first.
                isRunning = true;
            }
        }
    }

    //停止定位 如果请求资源存在就要释放相应的资源
    public void stop() {
        Logger.log("定位服务->释放");
        // The null checks let stop() run more than once, as happens when sendDataUI and the caller
        // both call it.
        if (mlocationClient!=null){
            mlocationClient.stopLocation();	//停止定位
            mlocationClient.onDestroy();	//销毁定位客户端。
            mlocationClient = null;
        }
        if (mLbsTimer!=null){
            mLbsTimer.cancel();
            mLbsTimer = null;
        }
        // The client above is destroyed, so getInstance() must build a new instance.
        mLbsManager = null;
    }

    // 定位监听器
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is the only case treated as success; a null location falls through to the
        // failure branch.
        if (location != null && location.getErrorCode() == 0) {
            // Set only on success, so a failed attempt does not start the 3-minute gap.
            last_lbstime = System.currentTimeMillis();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Logger.log("定位服务->定位成功->" + latitude + "," + longitude + "," + location.getAddress());
            // The coordinates are kept as strings; LbsTimer reads them back and treats "0" as
            // meaning no location is stored.
            AppContext.putString("lbs_latitude", latitude+"");
            AppContext.putString("lbs_longitude", longitude+"");
            AppContext.putString("lbs_city", location.getCity());
            AppContext.putString("lbs_province", location.getProvince());
            // A fix that arrives after the timeout has already reported still updates the stored
            // values but posts no second event.
            if (isRunning){
                isRunning = false;
                sendDataUI(true);
            }
        } else {
            if (location != null) {
                Logger.log("定位服务->定位失败：" + location.getErrorCode() + "," + location.getErrorInfo() + "," + location.getLocationDetail());
            }
            if (isRunning){
                isRunning = false;
                sendDataUI(false);
            }
        }
    }

    //界面刷新
    private void sendDataUI(boolean flag){
        if (mloadDataEvent!=null){
            EventBus.getDefault().removeStickyEvent(mloadDataEvent);
        }
        mloadDataEvent = new LoadDataEvent(1,flag);
        EventBus.getDefault().postSticky(mloadDataEvent);
        // Every report ends the session, and releasing the client here is what makes each start()
        // a one-shot.
        stop();
    }

    //定位超时计时器
    class LbsTimer extends CountDownTimer{
        public LbsTimer() {
           super(OVER_DURATION, 1000);
        }
        public void onTick(long millisUntilFinished) {
        }

        /**
         * On timeout while still running, failure is posted only if a location was stored before;
         * otherwise nothing is posted and isRunning stays true, so start() is ignored until the
         * location callback arrives.
         */
        public void onFinish() {
            if (isRunning){
                String longitude = AppContext.getString("lbs_longitude","0");
                String latitude = AppContext.getString("lbs_latitude","0");
                if (!longitude.equals("0") && !latitude.equals("0")){
                    sendDataUI(false);
                }
            }
        }
    }

    /**
     * 两点距离计算
     */
    public static float calculateLineDistance(double lat1,double lng1, double lat2, double lng2){
        // Each point becomes an (x, y, z) vector on the unit sphere; half the chord between the
        // two vectors is the sine of half the central angle, so asin gives half the angle and
        // multiplying by the diameter gives the arc length in metres. Identical points give a
        // chord of 0 and a distance of 0.
        double radLat1 = lat1 * 0.01745329251994329;
        double radLng1 = lng1 * 0.01745329251994329;
        double radLat2 = lat2 * 0.01745329251994329;
        double radLng2 = lng2 * 0.01745329251994329;
        double sinLng1=Math.sin(radLng1);//经度1正弦
        double sinLat1=Math.sin(radLat1);//纬度1正弦
        double cosLng1=Math.cos(radLng1);//经度1余弦
        double cosLat1=Math.cos(radLat1);//纬度1余弦
        double sinLng2=Math.sin(radLng2);
        double sinLat2=Math.sin(radLat2);
        double cosLng2=Math.cos(radLng2);
        double cosLat2=Math.cos(radLat2);
        double[] c1 = new double[3];
        double[] c2 = new double[3];
        c1[0]=cosLat1*cosLng1;//三维X坐标
        c1[1]=cosLat1*sinLng1;//三维Y坐标
        c1[2]=sinLat1;      //三维Z坐标
        c2[0]=cosLat2*cosLng2;
        c2[1]=cosLat2*sinLng2;
        c2[2]=sinLat2;
        //返回两个列向量 c1 c2之间的夹角
        double m_dAngle=Math.asin(Math.sqrt((c1[0]-c2[0])*(c1[0]-c2[0])+(c1[1]-c2[1])*(c1[1]-c2[1])+(c1[2]-c2[2])*(c1[2]-c2[2]))/2.0) ;
        // 乘以地球直径(米)
        return (float) (m_dAngle*1.27420015798544E07);
    }
}
