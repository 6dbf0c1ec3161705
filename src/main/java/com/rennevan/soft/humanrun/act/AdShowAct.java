/*
 * Plays a series of locally cached ad images in a ViewPager with a dot indicator, then opens
 * MainAct and finishes. The AdInfo arrives as the "data" extra, and its show time sets how long
 * the countdown runs once the last image is on screen. Page selection keeps currentIndex and the
 * indicator in step, and starts or cancels an AdTimer as the user reaches or leaves the last
 * image. The screen also leaves when the user swipes past the last image. Back stops the countdown
 * and exits the whole app.
 */
package com.rennevan.soft.humanrun.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennevan.applib.adapter.BaseViewPagerAdapter;
import com.rennevan.soft.humanrun.App;
import com.rennevan.soft.humanrun.ad.AdImageDownloader;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.AdInfo;
import com.rennevan.soft.humanrun.view.SelectedPointView;

/***
 * 广告显示
 **/
public class AdShowAct extends BaseActivity {

    private AdInfo adInfo;

    /**
     * Countdown length in milliseconds. Because it is static, a failed parse in initParams keeps
     * whatever value an earlier instance last stored, and the default is 3000. Example: showTime
     * "5" gives 5000.
     */
    private static long showTimeMs=3 * 1000;

    private AdTimer timer;

    private ViewPager viewPager;

    private SelectedPointView pointView;

    private TextView timeText;

    /**
     * Index of the page the indicator and timer logic treat as shown. It is -1 before any
     * selection, so selecting page 0 counts as a change.
     */
    private int currentIndex;

    /**
     * Previous scroll state, kept so onPageScrollStateChanged can see the transition from DRAGGING
     * to IDLE and not just the current state.
     */
    private int scrollState;

    private DisplayImageOptions displayOptions;

    @Override
    public void initParams() {
        adInfo= (AdInfo) getIntent().getSerializableExtra("data");
        try {
            // Integer.parseInt throws for a null or non-numeric showTime, and the empty catch then
            // leaves showTimeMs as it was.
            showTimeMs=Integer.parseInt(adInfo.getShowTime())*1000;
        }catch (Exception e){
        }

        // Images are cached in memory and decoded as RGB_565, which uses 2 bytes per pixel instead
        // of 4. IN_SAMPLE_INT downsamples by an integer factor, which cuts memory for full-screen
        // pictures.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        displayOptions = builder.build();
        currentIndex=-1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_adshow;
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initView() {
        viewPager= (ViewPager) findViewById(R.id.vp_container);
        pointView= (SelectedPointView) findViewById(R.id.spv_container);
        timeText=(TextView) findViewById(R.id.tv_time);
        timeText.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A repeated selection of the current page is ignored, so a running countdown is
                // not restarted.
                if(position!=currentIndex){
                    pointView.changeItem(position);
                    currentIndex=position;

                    //判断当前是否显示最后一项，如果是，则需要启动定时器
                    if(currentIndex==adInfo.getImages().size()-1){
                        timeText.setVisibility(View.GONE);
                        // Each arrival on the last image starts a fresh countdown. When it
                        // expires, AdTimer.onFinish calls goToMain.
                        timer = new AdTimer();
                        timer.start();
                    }else {
                        timeText.setVisibility(View.GONE);
                        // Leaving the last image stops the countdown and resets the label to the
                        // full length, e.g. 3000 ms gives "3s".
                        if(timer!=null) {
                            timer.cancel();
                            timer=null;
                            timeText.setText(showTimeMs / 1000 + "s");
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that ends directly in IDLE while the last image is current is taken as a
                // swipe past the end, and the ad screen is left.
                if(scrollState==ViewPager.SCROLL_STATE_DRAGGING&&state==ViewPager.SCROLL_STATE_IDLE){
                    if(currentIndex==adInfo.getImages().size()-1){
                        exitAd();
                    }
                }
                // Stored after the check so the next call compares against this state.
                scrollState=state;
            }
        });

        // The adapter holds one page per entry in the image list, and createPage builds each page.
        viewPager.setAdapter(new BaseViewPagerAdapter(this, adInfo.getImages().size(), new BaseViewPagerAdapter.PageCallback() {


            @Override
            public View createPage(int position) {
                ImageView imageView=new ImageView(AdShowAct.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(imageClickListener);

                String image=adInfo.getImages().get(position);

                if (!TextUtils.isEmpty(image)) {
                    ImageLoader.getInstance().displayImage("file://"+ AdImageDownloader.buildFilePath(AdImageDownloader.getCacheDir(),image), imageView, displayOptions);
                }

                return imageView;
            }

            @Override
            public void onPageRemoved(int position) {

            }

            @Override
            public void onPageChanged(boolean add, int position) {

            }
        }));

        // With a single image there is no later page to select, so the countdown starts here
        // instead of in onPageSelected.
        if(adInfo.getImages().size()==1){
            timeText.setVisibility(View.GONE);
            timer = new AdTimer();
            timer.start();
        }
    }

    @Override
    public void initData() {
        // Resets to page 0 and sets the indicator to the same index and size before page 0 is
        // shown without animation.
        currentIndex=0;

        pointView.setIndex(currentIndex);
        pointView.setSize(adInfo.getImages().size());
        pointView.initItem();
        // Shows the full length in whole seconds, e.g. 3000 ms gives "3s".
        timeText.setText(showTimeMs / 1000 + "s");
        viewPager.setCurrentItem(0,false);
    }

    @Override
    public void onClick(View v) {

    }

    private View.OnClickListener imageClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(currentIndex==adInfo.getImages().size()-1){

            }
        }
    };

    /**
     * Cancels the timer first so it cannot call goToMain a second time.
     */
    private void exitAd() {
        cancelTimer();
        goToMain();
    }

    private void cancelTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainAct.class));
        // Finishing removes the ad screen, so Back from MainAct does not return to it.
        finish();
    }

    private class AdTimer extends CountDownTimer {

        public AdTimer() {
            // Counts down showTimeMs with a tick every 1000 ms.
            super(showTimeMs, 1000);
        }

        @Override
        public void onFinish() {
            timeText.setText("1s");
            goToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(timeText.getVisibility()==View.VISIBLE) {
                // Rounds the remaining time up: with 2400 ms left, 2 + 1 gives "3s". The label
                // changes only while it is visible.
                timeText.setText((millisUntilFinished / 1000 + 1) + "s");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen's countdown must not open MainAct later.
        cancelTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first Back event and ignores key auto-repeat. Returning true consumes
        // the key, so the default finish does not run after App.exitApp.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelTimer();
            App.exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
