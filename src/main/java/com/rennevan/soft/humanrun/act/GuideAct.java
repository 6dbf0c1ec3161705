/*
 * Shows four fixed full-screen guide images in a ViewPager with a dot indicator, then opens
 * MainAct and finishes. The user leaves by tapping the last image or by swiping past it. Page
 * selection keeps currentIndex and the indicator in step, and both the scroll listener and the tap
 * listener compare currentIndex with the last position. Back exits the whole app.
 */
package com.rennevan.soft.humanrun.act;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.humanrun.worker.R;

import com.rennevan.applib.adapter.BaseViewPagerAdapter;
import com.rennevan.soft.humanrun.App;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.view.SelectedPointView;

public class GuideAct extends BaseActivity {

    private ViewPager viewPager;

    private SelectedPointView pointView;


    /**
     * Index of the selected page, read by the scroll and tap handlers to detect the last image.
     */
    private int currentIndex;

    /**
     * Previous scroll state, so the DRAGGING to IDLE transition can be seen.
     */
    private int scrollState;

    /**
     * Sets the page order and count. The adapter size and the indicator both use its length, so
     * adding an entry adds a page and a dot.
     */
    private static final int[] guideImages={
            R.drawable.guide_img_1,
            R.drawable.guide_img_2,
            R.drawable.guide_img_3,
            R.drawable.guide_img_4
    };

    @Override
    public void initParams() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initView() {
        viewPager= (ViewPager) findViewById(R.id.vp_container);
        pointView= (SelectedPointView) findViewById(R.id.spv_container);
    }

    @Override
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A repeated selection of the current page is ignored.
                if(position!=currentIndex) {
                    pointView.changeItem(position);
                    currentIndex=position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that ends directly in IDLE on the last image is taken as a swipe past the
                // end.
                if(scrollState==ViewPager.SCROLL_STATE_DRAGGING&&state==ViewPager.SCROLL_STATE_IDLE){
                    if(currentIndex==guideImages.length-1){
                        goToMain();
                    }
                }
                scrollState=state;
            }
        });
        viewPager.setAdapter(new BaseViewPagerAdapter(this, guideImages.length, new BaseViewPagerAdapter.PageCallback() {
            @Override
            public View createPage(int position) {
                ImageView imageView=new ImageView(GuideAct.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(imageClickListener);

                // The adapter count is guideImages.length, so position stays within 0..length-1.
                imageView.setImageResource(guideImages[position]);
                return imageView;
            }

            @Override
            public void onPageRemoved(int position) {

            }

            @Override
            public void onPageChanged(boolean add, int position) {

            }
        }));
    }

    @Override
    public void initData() {
        // Starts on page 0 and sets the indicator before the pager is positioned there without
        // animation.
        currentIndex=0;

        pointView.setIndex(currentIndex);
        pointView.setSize(guideImages.length);
        pointView.initItem();
        viewPager.setCurrentItem(0,false);

    }

    @Override
    public void onClick(View v) {

    }

    private View.OnClickListener imageClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on earlier images do nothing. Only the last image leaves the guide.
            if(currentIndex==guideImages.length-1){
                goToMain();
            }
        }
    };

    private void goToMain() {
        startActivity(new Intent(this, MainAct.class));
        // Finishing removes the guide, so Back from MainAct does not return to it.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first Back event and ignores key auto-repeat. The key is consumed
        // after App.exitApp.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            App.exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
