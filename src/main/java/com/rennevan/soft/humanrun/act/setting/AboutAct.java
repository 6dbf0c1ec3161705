/*
 * Shows the about screen: a logo and a line with the app name and version, filled from a server
 * reply when one arrives. initData starts loadAboutInfo. When offline it falls back to
 * showDefaultInfo at once; otherwise it sends the request. A successful reply goes to
 * showAboutInfo, and an error reply, a null reply or a failure ends in showDefaultInfo, so the
 * version line is set on every path. Tapping the logo starts a forced update check, and the back
 * button closes the screen.
 */
package com.rennevan.soft.humanrun.act.setting;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.ad.UpdateChecker;
import com.rennevan.soft.humanrun.api.SettingApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.AboutInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;

/**
 * 关于
 */
public class AboutAct extends BaseActivity {

    //logo
    private ImageView logoView;

    //版本号
    private TextView versionView;

    /**
     * 显示信息
     */
    private void showAboutInfo(AboutInfo entity) {
        //logo
        if (!TextUtils.isEmpty(entity.getIcon())) {
            // Options are built only when the reply has an icon URL; with none, the logo keeps
            // whatever the layout shows. Images are cached in memory and on disk, decoded as
            // RGB_565 (two bytes per pixel) and subsampled by an integer factor. The launcher icon
            // stands in when the URI is empty or loading fails.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.showImageForEmptyUri(R.drawable.ic_launcher);
            builder.showImageOnFail(R.drawable.ic_launcher);
            ImageLoader.getInstance().displayImage(entity.getIcon(), logoView, builder.build());
        }

        //版本信息
        versionView.setText(getString(R.string.app_name) + "：" + DensityUtil.getVersionName());
    }

    /**
     * 获取信息
     */
    private void loadAboutInfo() {
        // With no network no request is sent, and the defaults are drawn before the toast appears.
        if (!NetUtil.isNetworkAvailable(this)) {
            showDefaultInfo();
            showToast(getString(R.string.error_unnet));
            return;
        }

        showLoading("");
        SettingApi.getAboutInfo(new HttpCallback() {
            public void onResult(Result<AboutInfo> result, Response response, String payload) {
                dismissLoading();

                // Only a successful result returns early. A server error or a null result shows
                // its own message and then falls through to showDefaultInfo below.
                if (result != null) {
                    if (result.success()) {
                        AboutAct.this.showAboutInfo(result.getEntity());
                        return;
                    } else {
                        ApiErrorHandler.handleResult(result, AboutAct.this, true);
                    }
                } else {
                    AboutAct.this.showToast(AboutAct.this.getString(R.string.error_do));
                }

                AboutAct.this.showDefaultInfo();
            }

            @Override
            public void failure(Request request, Response response, IOException e) {
                dismissLoading();
                showDefaultInfo();
                ApiErrorHandler.handleException(AboutAct.this, e);
            }

            @Override
            public void success(Object data, Response response, String payload) {
                // The raw data is cast to Result and handed to onResult, so every successful HTTP
                // reply takes one code path. An object of another type would throw
                // ClassCastException here.
                onResult((Result) data, response, payload);
            }
        });
    }

    //显示默认信息
    private void showDefaultInfo(){
        logoView.setImageResource(R.drawable.ic_launcher);
        // Example: with app name "App" and version "1.0" the text reads "App：1.0", with a
        // full-width colon, the same format showAboutInfo uses.
        versionView.setText(getString(R.string.app_name) + "：" + DensityUtil.getVersionName());
    }

    @Override
    public void initParams() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initToolbar() {
        // This activity is passed in as the listener, and its onClick handles R.id.btn_left by
        // finishing.
        TopBarHelper.setupTopBar(this, R.string.about, 0, -1, this);
    }

    @Override
    public void initView() {
        versionView = (TextView) findViewById(R.id.tv_version);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        // Making the logo clickable is what lets onClick start the update check.
        logoView.setOnClickListener(this);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        loadAboutInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_logo) {
            // The base URL toast appears only when CacheConfig.debugEnabled is set. Tapping
            // the logo always starts a forced update check.
            if (CacheConfig.debugEnabled) {
                Toast.makeText(this, ApiUrls.baseUrl, Toast.LENGTH_LONG).show();
            }

            UpdateChecker checker = new UpdateChecker(this);
            checker.forceUpdate();
        } else if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
}
