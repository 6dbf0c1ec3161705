/*
 * Startup screen that sends InitService action 2 and works out whether the installed version code
 * is newer than the stored one. After a one-second delay it routes to GuideAct, AdShowAct or
 * MainAct and finishes. A new version always goes to the guide. Otherwise the ad screen opens only
 * if the saved ad was downloaded, parses with at least one image, and has a display window that
 * contains the current time. On every path it starts NetService, and for logged-in users it also
 * starts push and syncs cookies.
 */
package com.rennevan.soft.humanrun.act;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.humanrun.worker.R;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.GsonHelper;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.phone.WebViewUtil;
import com.rennevan.soft.humanrun.App;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.AdInfo;
import com.rennevan.soft.humanrun.push.PushHelper;
import com.rennevan.soft.humanrun.service.InitService;
import com.rennevan.soft.humanrun.service.NetService;

public class LauncherAct extends BaseActivity {

    /**
     * True on first run or after an upgrade. It sends the user to GuideAct and skips the ad check.
     */
    private boolean isNewVersion=false;

    @Override
    public void initParams() {
        // Starts InitService with action 2 as soon as the launcher opens.
        startService(new Intent(AppContext.getContext(), InitService.class).putExtra("action",2));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void initToolbar() {
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {


        // The version code is stored as a string, and "0" means none was saved. Example: stored
        // "12" with installed 13 marks a new version and stores "13".
        int curCode=Integer.valueOf(AppContext.getString("version", "0"));
        int currVersion = DensityUtil.getVersionCode();

        if(curCode==0||currVersion>curCode){
            isNewVersion=true;
            AppContext.putString("version",""+currVersion);
        }

        // Waits 1000 ms on a Handler of the current thread before routing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 1000);

    }

    @Override
    public void onClick(View v) {

    }


    private void navigateNext(){

        boolean hasAd=false;AdInfo ad=null;
        if(!isNewVersion){
            // An ad is considered only when the download flag is "1".
            String adResult=AppContext.getString("download_adinfo_success","0");
            if(adResult.equals("1")) {
                String data = AppContext.getString("adinfo", "");
                if (!TextUtils.isEmpty(data)) {
                    ad=GsonHelper.getGson().fromJson(data, AdInfo.class);
                }
                // A missing or unparsable JSON result, or an empty image list, means no ad.
                if (ad == null||ad.getImages()==null||ad.getImages().size()==0) {
                    hasAd = false;
                }
                else {
                    if(TextUtils.isEmpty(ad.getStime())||TextUtils.isEmpty(ad.getEtime())){
                        hasAd=false;
                    }else{
                        // stime and etime are compared with System.currentTimeMillis(). The ad
                        // shows only when stime ≤ now ≤ etime.
                        if(Long.parseLong(ad.getStime()) > System.currentTimeMillis()||Long.parseLong(ad.getEtime()) < System.currentTimeMillis()){
                            hasAd=false;
                        }else{
                            hasAd=true;
                        }
                    }
                }
            }
        }

        //同步cookie
        if (UserApi.isLoggedIn()) {
            // Push registration and cookie sync run only for a logged-in user.
            PushHelper.startPush();
            WebViewUtil.syncCookies("");
        }

        // NetService starts with init=true on every route.
        startService(new Intent(LauncherAct.this, NetService.class).putExtra("init",true));

        if(!isNewVersion) {

            if (!hasAd) {
                startActivity(new Intent(this, MainAct.class));
            } else {
                // Passes the parsed AdInfo as the serializable "data" extra that AdShowAct reads.
                startActivity(new Intent(this, AdShowAct.class).putExtra("data",ad));
            }


        }else{
            startActivity(new Intent(this, GuideAct.class));
        }

        // Finishing removes the launcher, so Back from the next screen does not return to it.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first Back event and exits the whole app.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            App.exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
