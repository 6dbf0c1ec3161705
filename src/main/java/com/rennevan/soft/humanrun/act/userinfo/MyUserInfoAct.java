/*
 * Shows the logged-in user's profile summary: ratings, the language, etiquette and appearance
 * fields, and the review status in the title button. It also opens the editor for that profile.
 * initData loads from the server when no profile is held, shows the held one otherwise, and sends
 * a logged-out user to login under request 10010, where success reloads and anything else closes
 * the screen. The profile survives recreation through the saved-state bundle read in onCreate, and
 * edits come back under request 30005. A sticky UserInfoDetailEvent clears its notification,
 * cancels a running load and reloads. Back, from the button or the key, first opens LauncherAct
 * when the isFlag extra is true.
 */
package com.rennevan.soft.humanrun.act.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.UserInfo;
import com.rennevan.soft.humanrun.entity.event.UserInfoDetailEvent;
import com.rennevan.soft.humanrun.push.NotificationHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class MyUserInfoAct extends BaseActivity {
	// 布局声明
	private Button titleButton;
	private ScrollView scrollView;
	/**
	 * Made visible only for the two failed-review statuses.
	 */
	private TextView remarkText; // 审核未通过原因
	private TextView workAbilityText;
	private RatingBar workRatingBar;
	private TextView capabilityText;
	private RatingBar capabilityRatingBar;
	private TextView englishNameText;
	private TextView riteNameText;
	private TextView appearanceNameText;
	

	// 状态
	private boolean loading;
	/**
	 * Each load's tag is this value followed by the counter, which is incremented after the tag is
	 * built; onEventMainThread rebuilds the last one from it.
	 */
	private String requestTag; // 请求标识
	private int requestCount; // 请求计数器

	// 数据
	private UserInfo userInfo;

	@Override
	public void initParams() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_userinfo_main;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBarMirrored(this, R.string.edit_userinfo, R.drawable.icon_whiteback, 0, this);
		TopBarHelper.setTopBarColors(this, null, R.color.com_orange, R.color.com_white);
		titleButton = (Button) findViewById(R.id.btn_right_title);
	}

	@Override
	public void initView() {
		scrollView = (ScrollView) findViewById(R.id.sv_container);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		workAbilityText = (TextView) findViewById(R.id.tv_workability);
		workRatingBar = (RatingBar) findViewById(R.id.rb_workability);
		capabilityText = (TextView) findViewById(R.id.tv_capabilitylevel);
		capabilityRatingBar = (RatingBar) findViewById(R.id.rb_capabilitylevel);
		englishNameText = (TextView) findViewById(R.id.tv_english_txt);
		riteNameText = (TextView) findViewById(R.id.tv_rite_txt);
		appearanceNameText = (TextView) findViewById(R.id.tv_appearance_txt);
	}

	@Override
	public void initListener() {
		findViewById(R.id.rl_personalinfo).setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void initData() {
		titleButton.setText("");
		// setLayerType exists only from API level 11, hence the version check and the lint
		// suppression.
		if (Build.VERSION.SDK_INT >= 11) {
			findViewById(R.id.v_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (UserApi.isLoggedIn()) {
			// Non-null here when onCreate restored it from saved state, so no request is made.
			if (userInfo == null) {
				loadUserInfo();
			} else {
				showUserInfo();
			}
		} else {
			startActivityForResult(new Intent(this, LoginAct.class).putExtra("type", 1), 10010);
			overridePendingTransition(R.anim.login_anim_in, R.anim.in_login_anim_out);
		}

	}

	// 获取用户信息
	private void loadUserInfo() {
		// 获取数据时不显示
		remarkText.setVisibility(View.GONE);
		// The scroll view becomes visible again only after a successful load; a failure or an
		// error result leaves it hidden.
		scrollView.setVisibility(View.GONE);
		if (NetUtil.isNetworkAvailable(this)) {
			loading = true;
			showLoadingDialog("");
			// The tag uses a post-increment: with the counter at 0 the tag ends in 0 and the
			// counter becomes 1.
			UserApi.getUserInfo(new HttpCallback() {

				@Override
				public void success(Object o, Response response, String body) {
					onResult((Result) o, response, body);
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					dismissLoadingDialog();
					ApiErrorHandler.handleException(MyUserInfoAct.this, e);
					loading = false;
				}

				public void onResult(Result<UserInfo> result, Response response, String body) {
					dismissLoadingDialog();
					if (result != null) {
						if (result.success()) {
							userInfo = result.getEntity();
							showUserInfo();

							scrollView.setVisibility(View.VISIBLE);
						} else {
							ApiErrorHandler.handleResult(result, MyUserInfoAct.this, true);
						}
					} else {
						showToast(getString(R.string.error_do));
					}
					loading = false;
				}
			}, requestTag + requestCount++);
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	// 显示数据
	private void showUserInfo() {
		if (userInfo != null) {
			// 工作质量
			float workQuality = 0;
			// A parse failure leaves the rating at 0 as well.
			float level = 0;
			// A null or unparsable value leaves 0, which shows the text instead of the rating bar.
			try {
				workQuality = Float.valueOf(userInfo.getWorkQuality());
			} catch (Exception e) {
			}
			try {
				level = Float.valueOf(userInfo.getAbilityLevel());
			} catch (Exception e) {
			}
			// Zero counts as no rating, so the bar is hidden and the fallback text shown.
			if (workQuality == 0) {
				workRatingBar.setVisibility(View.GONE);
				workAbilityText.setVisibility(View.VISIBLE);
			} else {
				workRatingBar.setRating(workQuality);
				workRatingBar.setVisibility(View.VISIBLE);
				workAbilityText.setVisibility(View.GONE);
			}

			// 能力等级
			if (level == 0) {
				capabilityRatingBar.setVisibility(View.GONE);
				capabilityText.setVisibility(View.VISIBLE);
			} else {
				capabilityRatingBar.setRating(level);
				capabilityRatingBar.setVisibility(View.VISIBLE);
				capabilityText.setVisibility(View.GONE);
			}
			// 英语
			if (!TextUtils.isEmpty(userInfo.getEnglishName())) {
				englishNameText.setText(userInfo.getEnglishName());
			} else {
				englishNameText.setText("");
			}

			if (!TextUtils.isEmpty(userInfo.getRiteName())) {
				riteNameText.setText(userInfo.getRiteName());
			} else {
				riteNameText.setText("");
			}

			// 相貌
			if (!TextUtils.isEmpty(userInfo.getAppearanceName())) {
				appearanceNameText.setText(userInfo.getAppearanceName());
			} else {
				appearanceNameText.setText("");
			}
			// 标题栏显示审核状态
			titleButton.setText(userInfo.getStatusName());
			titleButton.setTextColor(getResources().getColor(R.color.com_white));
			// The remark is never hidden here for other statuses; loadUserInfo hides it before
			// each load.
			if (userInfo.getStatus().equals("FAIL_AUTH") || userInfo.getStatus().equals("UPDATE_FAIL_AUTH")) {
				remarkText.setVisibility(View.VISIBLE);
				remarkText.setText("审核未通过\n原因：" + userInfo.getRemark());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			// When the screen was opened with isFlag true, LauncherAct is started before this one
			// finishes.
			if (getIntent().getBooleanExtra("isFlag", false)) {
				startActivity(new Intent(this, LauncherAct.class));
			}
			finish();
		} else if (v.getId() == R.id.rl_personalinfo) {
			// The result is handled in onActivityResult under request 30005.
			startActivityForResult(new Intent(this, EditUserInfoNewAct.class).putExtra("data", userInfo), 30005);
		} else if (v.getId() == R.id.iv_userface) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否按下返回键，并且是单击事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getIntent().getBooleanExtra("isFlag", false)) {
				startActivity(new Intent(this, LauncherAct.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edited user is stored here and shown.
		if (requestCode == 30005 && resultCode == RESULT_OK) {
			if (data != null) {
				userInfo = (UserInfo) data.getSerializableExtra("data");
				showUserInfo();
			}
		} else if (requestCode == 10010) {
			if (resultCode == RESULT_OK) {
				loadUserInfo();
			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that onCreate can restore it.
		outState.putSerializable("data", userInfo);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// userInfo is restored before super.onCreate, so it is already set if the base class runs
		// initData during creation.
		if (savedInstanceState != null) {
			userInfo = (UserInfo) savedInstanceState.getSerializable("data");
			if (CacheConfig.debugEnabled) {
				showToast("刚才页面销毁，恢复了...");
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(UserInfoDetailEvent event) {
		// The notification id comes from the message carried by the event.
		NotificationHelper.getInstance(this).cancelNotification(event.getMessage().getNotifyId());
		EventBus.getDefault().removeStickyEvent(event);
		// loading is cleared on both success and failure, so a cancel is attempted only while a
		// load is still running.
		if (loading) {
			// 请求发出后计数器已自增，取消的是上一次使用的标识
			OkHttpUtils.getClient(this).cancel(requestTag + (requestCount - 1));
		}
		loadUserInfo();
	}
}
