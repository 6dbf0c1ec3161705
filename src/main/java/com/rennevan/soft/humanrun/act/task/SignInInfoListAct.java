/*
 * Shows a task's day-by-day attendance entries and lets the worker clock in or out for one day. On
 * start it begins location updates and fetches the list for the task id passed in the intent. Each
 * clock button in the adapter goes through confirmSignIn, which reads the last stored coordinates
 * and asks for confirmation when the worker is 2000 or more from the work site. doSignIn then
 * reports the clock and patches that entry in place. The list request is tracked by requestTag and
 * the loading flag so onDestroy can cancel it and stop location updates, and a sticky
 * LoadDataEvent is consumed while the screen is resumed.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.SignInInfoAdapter;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.ListInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.SignInInfo;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.location.LocationService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignInInfoListAct extends BaseActivity {
	// 布局声明
	private ListView listView;
	// 状态
	private boolean loading;
	/**
	 * Tag of the most recent list request; cancelRequest uses it only while loading is true.
	 */
	private String requestTag;

	// 数据
	private String taskId;// 任务id
	private List<SignInInfo> signInInfos;
	/**
	 * Work-site coordinates from the intent; they stay 0 when an extra is missing or not a number.
	 */
	private double workLatitude;
	private double workLongitude;
	/**
	 * Overwritten from the stored location each time a clock button is pressed and then sent with
	 * the report; 0 stands for no fix.
	 */
	private double currentLatitude = 0; 
	private double currentLongitude = 0; 
	// 适配器
	private SignInInfoAdapter adapter;

	@Override
	public void initParams() {
		taskId = getIntent().getStringExtra("id");
		// Both values are parsed in one try block, so if latitude parses and longitude fails,
		// latitude keeps its value and longitude stays 0, which later skips the distance check
		// because all four coordinates must be non-zero.
		try {
			workLatitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
			workLongitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
		} catch (Exception e) {
		}
		
		signInInfos = new ArrayList<SignInInfo>();

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, R.string.signininfo_list_title, 0, -1, this);
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.lv_container);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
		// Started before the list loads so that a fix, stored under lbs_latitude and
		// lbs_longitude, may already be there when the user taps a clock button.
		LocationService.getInstance().startLocating();
		loadSignInList(true);
	}

	// 获取打卡列表
	private void loadSignInList(final boolean showLoading) {
		if (NetUtil.isNetworkAvailable(this)) {
			// A new tag per call, so cancelling targets only this request.
			requestTag = "getSignInInfoList_" + System.currentTimeMillis();
			if (showLoading) {
				showLoadingDialog("");
			}
			loading = true;
			OrderApi.getSignInList(taskId, new HttpCallback() {

				@Override
				public void success(Object o, Response response, String body) {
					onResult((Result) o, response, body);
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					loading = false;
					if (showLoading) {
						dismissLoadingDialog();
					}
					ApiErrorHandler.handleException(SignInInfoListAct.this, e);
				}

				public void onResult(Result<ListInfo<SignInInfo>> result, Response response, String body) {
					loading = false;
					if (showLoading) {
						dismissLoadingDialog();
					}
					if (result != null) {
						if (result.success()) {
							// Replaces the list reference; refreshList hands the new list to the
							// adapter, and doSignIn later indexes into this same list by row
							// position.
							signInInfos = result.getEntity().getData();
							refreshList();
						} else {
							ApiErrorHandler.handleResult(result, SignInInfoListAct.this, true);
						}
					} else {
						showToast(getString(R.string.error_do));
					}
				}
			}, requestTag);

		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	// 刷新列表
	public void refreshList() {
		if (adapter == null) {
			// Created on the first successful load and reused afterwards; clock-in passes type "1"
			// and clock-out passes "2", which go unchanged to the report call.
			adapter = new SignInInfoAdapter(this, signInInfos, new SignInInfoAdapter.SignInClickListener() {

				@Override
				public void onClockOut(SignInInfo info, int position) {
					confirmSignIn(info, position, "2");
				}

				@Override
				public void onClockIn(SignInInfo info, int position) {
					confirmSignIn(info, position, "1");
				}
			});
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(signInInfos);
		}
	}

	// 判断当前坐标与工作地点相距是否大于2km，如果大于2km提示用户是否确定签到
	private void confirmSignIn(final SignInInfo info, final int position, final String type) {
		// Stays 0 unless all four coordinates are non-zero, so a missing fix or site position
		// never raises the warning; for example, a site whose longitude failed to parse gives
		// distance 0 and reports at once.
		float distance = 0;
		try {
			// A parse failure keeps whatever current value was read on an earlier tap.
			currentLatitude = Double.parseDouble(AppContext.getString("lbs_latitude", "0"));
			currentLongitude = Double.parseDouble(AppContext.getString("lbs_longitude", "0"));
		} catch (Exception e) {
		}
		// 判断当前位置是否可以获取定位和接口返回的坐标均不为空，此时计算距离
		if (currentLatitude != 0 && currentLongitude != 0 && workLatitude != 0 && workLongitude != 0) {
			distance = LocationService.calculateDistance(currentLatitude, currentLongitude, workLatitude, workLongitude);
		}
		// Distances of 2000 or more ask first; choosing cancel only closes the dialog, so nothing
		// is reported.
		if (distance >= 2000.0F) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("当前位置与工作地点相距较远，是否继续打卡？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							doSignIn(info, position, type);

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
		} else {
			doSignIn(info, position, type);
		}
	}

	// 打卡
	private void doSignIn(final SignInInfo info, final int position, final String type) {
		if (NetUtil.isNetworkAvailable(this)) {
			showLoadingDialog("");
			// Coordinates go out as strings of the values read in confirmSignIn, so "0.0" when no
			// fix was stored.
			OrderApi.reportAttendance(taskId, type, info.getDay(), currentLatitude + "", currentLongitude + "", new HttpCallback() {
				@Override
				public void success(Object o, Response response, String body) {
					onResult((Result) o, response, body);
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					dismissLoadingDialog();
					ApiErrorHandler.handleException(SignInInfoListAct.this, e);
				}

				public void onResult(Result<Object> result, Response response, String body) {
					dismissLoadingDialog();
					if (result != null) {
						if (result.success()) {
							showToast("打卡成功");
							// The tapped row is patched locally instead of reloading: the device's
							// current time and status "2" are set on the side that was clocked,
							// then the adapter is given the same list.
							if (type.equals("1")) {
								signInInfos.get(position).setStartTime(DateUtil.getCurrentTime());
								signInInfos.get(position).setStartTimeStatus("2");
							} else if (type.equals("2")) {
								signInInfos.get(position).setEndTime(DateUtil.getCurrentTime());
								signInInfos.get(position).setEndTimeStatus("2");
							}
							adapter.setItems(signInInfos);
						} else {
							ApiErrorHandler.handleResult(result, SignInInfoListAct.this, true);
						}
					} else {
						showToast(getString(R.string.error_do));
					}
				}
			});

		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	// 取消请求
	public void cancelRequest() {
		// Only the list request carries a tag; the clock report is sent without one and is not
		// cancelled here.
		if (loading) {
			OkHttpUtils.getClient(this).cancel(requestTag);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationService.getInstance().release();
		cancelRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered as sticky so a LoadDataEvent posted while paused is still delivered on
		// resume; onPause unregisters.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	// 定位完成后输出经纬度
	public void onEventMainThread(LoadDataEvent event) {
		// Removing the sticky event stops it being delivered again on the next registerSticky;
		// type 1 also clears LocationService's own stored copy.
		EventBus.getDefault().removeStickyEvent(event);
		if (event.getType() == 1) {
			LocationService.stickyLoadDataEvent = null;
			// Only logs the coordinates; confirmSignIn reads them from AppContext by itself.
			Logger.log("经度：" + AppContext.getString("lbs_longitude", "0") + "纬度：" + AppContext.getString("lbs_latitude", "0"));
		}
	}
}
