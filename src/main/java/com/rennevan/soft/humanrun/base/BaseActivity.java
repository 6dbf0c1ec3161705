/*
 * Gives every screen a fixed onCreate sequence and shared helpers for toasts, a loading dialog,
 * the soft keyboard and the InitService background service. Subclasses must supply getLayoutId and
 * override only the hooks they need; the other hooks are empty. The loading dialog, keyboard
 * manager and service helper are each created on first use and then reused for the life of the
 * activity. All the show, dismiss and hide variants route to showLoading and dismissLoading, so
 * changes to dialog behaviour belong in those two.
 */
package com.rennevan.soft.humanrun.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.util.KeyBoardManager;
import com.rennevan.soft.humanrun.service.InitService;

/**
 * Base of every screen. onCreate runs the screen's six steps in order: read the intent and
 * fields, set the layout, set up the top bar, find the views, set the listeners, load the data.
 * It keeps ActivityStack current, so its top is the screen in front.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Single dialog shared by every loading variant; it stays null until showLoading or
     * getLoadingDialog first builds it.
     */
    private ProgressDialog loadingDialog;
    private KeyBoardManager keyBoardManager;
    private ServiceHelper serviceHelper;

    /**
     * The activity is pushed before initParams so code run during setup already finds it on
     * ActivityStack. initParams runs before setContentView, so it must not look up views, and
     * initView must come after setContentView or its lookups find nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        initParams();
        setContentView(getLayoutId());
        initToolbar();
        initView();
        initListener();
        initData();
    }

    /**
     * The dialog is dismissed before super.onDestroy so a visible ProgressDialog is not left
     * attached to the window of a destroyed activity; only then is the activity dropped from
     * ActivityStack.
     */
    @Override
    protected void onDestroy() {
        dismissLoading();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /** Step 1: reads the intent and sets up fields. */
    public void initParams() {
    }

    /** Step 2: the layout of the screen. */
    public abstract int getLayoutId();

    /** Step 3: sets up the top bar. */
    public void initToolbar() {
    }

    /** Step 4: finds the views. */
    public void initView() {
    }

    /** Step 5: sets the listeners. */
    public void initListener() {
    }

    /** Step 6: loads the data. */
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Uses the application context, so the toast holds no reference to this activity.
     */
    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Skips the dialog while the activity is finishing, because its window may already be going
     * away.
     */
    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and later calls only change its message. Touches outside do not
        // close it, but the back key can still cancel it because cancelable keeps its default.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so onDestroy and callers
     * may call it at any time.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showLoadingDialog(String message) {
        showLoading(message);
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void hideLoadingDialog() {
        dismissLoading();
    }

    public void showProgressDialog(String message) {
        showLoading(message);
    }

    public void dismissProgressDialog() {
        dismissLoading();
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void dismissProgress() {
        dismissLoading();
    }

    /**
     * Shares the one loading dialog with showLoading. If the dialog is created here first, it
     * skips setCanceledOnTouchOutside, because showLoading applies that setting only when it
     * builds the dialog itself.
     */
    public Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        return loadingDialog;
    }

    public Dialog getProgressDialog() {
        return getLoadingDialog();
    }

    /**
     * One KeyBoardManager per activity, built on first request; getSoftKeyboard and getSoftInput
     * return this same instance.
     */
    public KeyBoardManager getKeyboardHelper() {
        if (keyBoardManager == null) {
            keyBoardManager = new KeyBoardManager(this);
        }
        return keyBoardManager;
    }

    public KeyBoardManager getSoftKeyboard() {
        return getKeyboardHelper();
    }

    public KeyBoardManager getSoftInput() {
        return getKeyboardHelper();
    }

    /** The background preloading service (InitService). */
    public ServiceHelper getService() {
        // Built on first use; as an inner class it uses this activity for its system-service
        // calls.
        if (serviceHelper == null) {
            serviceHelper = new ServiceHelper();
        }
        return serviceHelper;
    }

    /**
     * overridePendingTransition is called right after finish(), where it sets the exit animation;
     * with animate false the default transition is used.
     */
    public void finishAct(boolean animate) {
        finish();
        if (animate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Non-static so it can call getSystemService and stopService on the enclosing activity.
     */
    public class ServiceHelper {
        @SuppressWarnings("deprecation")
        public boolean isRunning() {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningServices is deprecated, and on newer Android it returns only the caller's
            // own services, which still covers InitService; Integer.MAX_VALUE asks for the whole
            // list.
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                // Compares fully qualified class names and returns true at the first match; an
                // empty list gives false.
                if (InitService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Asks the system to stop InitService; if it is not running, the call has no effect.
         */
        public void stop() {
            stopService(new Intent(BaseActivity.this, InitService.class));
        }
    }
}
