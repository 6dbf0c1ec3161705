/*
 * Shows a full-screen, transparent popup whose menu list slides in and out while the whole view
 * fades. The constructor inflates the subclass layout, builds the animations and gives every
 * Button that is a direct child of the menu container a shared click handler. show() turns full
 * screen off, shows the popup and starts the enter animations 50 ms later. hide() runs the exit
 * animations; when they end, the menu is set GONE and, 50 ms later, full screen is restored, the
 * popup is dismissed and OnListener.hide() is called. dismiss() sends a visible menu through
 * hide(), so a Back press also plays the exit animation.
 */
package com.rennevan.soft.humanrun.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.humanrun.worker.R;

import com.nineoldandroids.animation.ObjectAnimator;
import com.rennevan.applib.phone.WebViewUtil;

/****************************************************************
 * [Description] 底部选单基类
 *
 * [How to use]
 * 1.继承BaseBottomMenu
 * 2.重载getLayoutViewResID
 * 3.实现hide、show、itemClick监听
 *
 **************************************************************/
public abstract class BaseBottomMenu extends PopupWindow{
    /**
     * Supplies the two 50 ms delays, one in show() and one at the end of the close animation.
     */
    private Handler handler = new Handler();
    private View vg_container;
    /**
     * Cast to Activity in show() and when the close finishes, so the context passed in must be an
     * Activity.
     */
    private Context mContext;
    private OnListener mListener;
    // 容器view动画
    private ObjectAnimator mShowContainer;
    private ObjectAnimator mCloseContainer;
    // 选择列表动画
    private Animation mShowMenuContainer;
    private Animation mCloseMenuContainer;
    private ViewGroup vg_menu_container;
    /**
     * Set only by the menu list's Animation listeners, not by the alpha ObjectAnimators.
     */
    private boolean mIsAnimRunning;


    /**
     * init() runs inside this constructor, so getLayoutViewResID and interceptListener are called
     * before any subclass field is assigned; overrides must not depend on those fields.
     */
    public BaseBottomMenu(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void setListener(OnListener listener) {
        mListener = listener;
    }

    public Context getContext(){
        return mContext;
    }

    private void init() {
        // Full width and height make the popup cover the screen, so a tap outside the menu lands
        // on vg_container, which hides the menu.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        // initAnim and initBind use the views that initView creates, so initView must run first.
        initView();
        initAnim();
        initBind();
    }

    private void initBind(){
        // A subclass returning true takes over all wiring, and no button gets the default
        // listener.
        if(interceptListener(vg_menu_container)){
            return;
        }
        // Only direct children are checked, so Buttons nested inside child layouts get no
        // listener.
        for(int i=0; i< vg_menu_container.getChildCount();i++){
            View v = vg_menu_container.getChildAt(i);
            if(v instanceof Button){
                v.setOnClickListener(clickListener);
            }
        }
    }

    protected boolean interceptListener(ViewGroup vg_menu_container){
        return false;
    }

    public ViewGroup getMenuContainer(){
       return vg_menu_container;
    }

    private void initView() {
        // The layout must contain a ViewGroup with id vg_menu_container; without it the field is
        // null and initBind fails on its first use.
        vg_container = LayoutInflater.from(mContext).inflate(getLayoutViewResID(), null);
        vg_menu_container = (ViewGroup) vg_container.findViewById(R.id.vg_menu_container);
        vg_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        setContentView(vg_container);
    }

    private void initAnim() {
        mShowContainer = ObjectAnimator.ofFloat(vg_container, "alpha", 0f, 1f);
        mShowContainer.setDuration(400);
        mShowContainer.setInterpolator(new OvershootInterpolator());
        mShowMenuContainer = AnimationUtils.loadAnimation(mContext, R.anim.bottom_menu_in);
        mShowMenuContainer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // OnListener.show() is called only after the slide-in has finished, not when
                // show() returns.
                mIsAnimRunning = false;
                if (mListener != null) {
                    mListener.show();
                }
            }
        });

        mCloseContainer = ObjectAnimator.ofFloat(vg_container, "alpha", 1f, 0f);
        mCloseContainer.setDuration(400);
        mCloseContainer.setInterpolator(new AccelerateDecelerateInterpolator());
        mCloseMenuContainer = AnimationUtils.loadAnimation(mContext, R.anim.bottom_menu_out);
        mCloseMenuContainer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimRunning = false;
                // Setting the menu GONE before the delayed dismiss() makes the override call
                // super.dismiss() rather than hide() again.
                vg_menu_container.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 解除后退功能
                        WebViewUtil.setFullScreen((Activity)mContext, true);
                        dismiss();
                        if(mListener != null){
                            mListener.hide();
                        }
                    }
                }, 50);
            }
        });
    }

    public void show(View view) {
        // Full screen stays off while the menu is open and is turned back on only after the close
        // animation completes.
        WebViewUtil.setFullScreen((Activity)mContext, false);
        showAtLocation(view, Gravity.CENTER, 0, 0);
        // The list stays hidden until the delayed runnable makes it visible and starts the
        // slide-in together with the fade-in.
        vg_menu_container.setVisibility(View.GONE);
        // If a close is under way, its fade is ended and its slide-out cleared so it does not run
        // against the new show.
        if (mIsAnimRunning) {
            mCloseContainer.end();
            vg_menu_container.clearAnimation();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vg_menu_container.setVisibility(View.VISIBLE);
                vg_menu_container.startAnimation(mShowMenuContainer);
                mShowContainer.start();
            }
        }, 50);
    }

    public void hide() {
        // A show still in progress is cut short in the same way before the exit animations start.
        if (mIsAnimRunning) {
            mShowContainer.end();
            vg_menu_container.clearAnimation();
        }
        vg_menu_container.startAnimation(mCloseMenuContainer);
        mCloseContainer.start();
    }

    /**
     * Back reaches the popup as a direct dismiss; while the menu shows it hides like the cancel
     * button, and the close animation dismisses once the menu is gone.
     */
    @Override
    public void dismiss() {
        // The menu stays VISIBLE through the whole close animation, so a dismiss() during closing
        // calls hide() again and restarts the exit.
        if (vg_menu_container.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            super.dismiss();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener sees every wired button, including the cancel button, before cancel
            // triggers hide().
            if (mListener != null) {
                mListener.itemClick(v);
            }
            if (v.getId() == R.id.btn_cancel) {
                hide();
            }
        }
    };

    abstract public int getLayoutViewResID();

    /**
     * itemClick fires once per click on a wired button, show after the slide-in ends, and hide
     * after the popup is dismissed.
     */
    public interface OnListener{
        void itemClick(View v);

        void show();

        void hide();

    }
}
