/*
 * Full-screen popup that slides a menu container in and out and fades the whole content, with
 * subclasses supplying the layout. show leaves full-screen mode, opens the popup and starts the
 * enter animations after a short delay. hide runs the exit animations, whose end hides the
 * container, restores full-screen mode and dismisses the popup. The animating flag and the
 * container's visibility are the shared state that lets show, hide and dismiss interrupt each
 * other and decide whether a dismiss animates or closes at once.
 */
package com.rennevan.soft.humanrun.menu;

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

/**
 * The subclass layout must contain a view group with id vg_menu_container, whose direct Button
 * children become the menu items.
 */
public abstract class BottomMenu extends PopupWindow {
    private Context context;
    private View contentView;
    /**
     * Set only by the view-animation listeners, so it is true from the start to the end of either
     * slide animation.
     */
    private boolean animating;
    // 菜单容器
    private ViewGroup menuContainer;

    private MenuListener listener;
    /**
     * Bound to the constructing thread and used for the 50 ms delays.
     */
    private Handler handler = new Handler();

    private Animation enterAnimation;
    private ObjectAnimator enterAnimator;

    private Animation exitAnimation;
    private ObjectAnimator exitAnimator;

    /**
     * context必须是Activity
     */
    public BottomMenu(Context context) {
        super(context);
        // Kept for inflation and later cast to Activity for the full-screen toggle.
        this.context = context;
        // init calls the abstract getLayoutId from this constructor, before subclass fields are
        // assigned, so an implementation must not depend on them.
        init();
    }

    public abstract int getLayoutId();

    private void init() {
        // Matching the parent lets the transparent content cover the screen, so a tap outside the
        // container lands on contentView and hides the menu.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(0x00000000));

        initView();
        initAnimations();
        bindButtons();
    }

    private void initView() {
        // Inflated without a parent, so the root layout parameters from the XML are not applied.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        menuContainer = (ViewGroup) contentView.findViewById(R.id.vg_menu_container);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        setContentView(contentView);
    }

    private void initAnimations() {
        // Each transition runs two animations together: this alpha animator fades the whole
        // content view, while the loaded view animation moves the container.
        enterAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f,
                1f);
        enterAnimator.setDuration(400);
        enterAnimator.setInterpolator(new OvershootInterpolator());

        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_menu_in);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onShown fires only after the enter slide completes.
                animating = false;

                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        exitAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1f,
                0f);
        exitAnimator.setDuration(400);
        exitAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_menu_out);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;

                // Hiding the container first makes the dismiss call below take the super path
                // instead of starting another hide.
                menuContainer.setVisibility(View.GONE);

                // After 50 ms, full-screen mode is restored, the popup closes and onDismissed
                // fires.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebViewUtil.setFullScreen((Activity) context, true);
                        dismiss();

                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                }, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    private void bindButtons() {
        // Only direct Button children are wired; buttons nested deeper get no listener.
        if (shouldSkipButtons(menuContainer))
            return;
        int childCount = menuContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View temp = menuContainer.getChildAt(i);
            if (temp instanceof Button) {
                temp.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * A subclass returns true to wire its buttons itself.
     */
    protected boolean shouldSkipButtons(ViewGroup menuContainer) {
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is told about every button, cancel included, and cancel additionally
            // hides the menu.
            if (listener != null) {
                listener.onItemClick(v);
            }

            if (v.getId() == R.id.btn_cancel) {
                hide();
            }
        }
    };


    public void show(View view) {
        // Leaves full-screen mode before the popup appears; the exit path turns it back on.
        WebViewUtil.setFullScreen((Activity) context, false);
        showAtLocation(view, Gravity.CENTER, 0, 0);

        // The container starts hidden, and an exit slide still running is cut short, so the enter
        // slide can begin after 50 ms from a clean state.
        menuContainer.setVisibility(View.GONE);
        if (animating) {
            exitAnimator.end();
            menuContainer.clearAnimation();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuContainer.setVisibility(View.VISIBLE);
                menuContainer.startAnimation(enterAnimation);
                enterAnimator.start();
            }
        }, 50);
    }

    public void hide() {
        // An unfinished enter slide is stopped first, so the exit slide starts from where the menu
        // is.
        if (animating) {
            enterAnimator.end();
            menuContainer.clearAnimation();
        }

        menuContainer.startAnimation(exitAnimation);
        exitAnimator.start();
    }

    /**
     * Back reaches the popup as a direct dismiss; while the menu shows it hides like the cancel
     * button, and the exit animation dismisses once the container is gone.
     */
    @Override
    public void dismiss() {
        if (menuContainer.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            super.dismiss();
        }
    }

    public void setListener(MenuListener listener) {
        // Holds a single listener; a later call replaces it.
        this.listener = listener;
    }

    public interface MenuListener {
        void onItemClick(View v);

        void onShown();

        void onDismissed();
    }

}
