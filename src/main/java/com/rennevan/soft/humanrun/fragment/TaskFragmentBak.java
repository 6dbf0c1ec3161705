/*
 * Shows task-type tabs (TabsView) over a task list (TaskView) with a city label, for the activity
 * returned by getMainAct. onActivityCreated binds views once, then each time fills the city label
 * from the "selector_city" preference and either binds cached task types or fetches them over HTTP
 * under the tag "getTaskType". While resumed, the fragment takes sticky EventBus events and
 * removes each one as it handles it. LookTaskEvent switches the tab, TaskRefreshDataEvent reloads
 * the list, and UserInfoEvent and LoadDataEvent hand off to handleLbs. The httpRunning flag keeps
 * the list from reloading while the type request is pending.
 */
package com.rennevan.soft.humanrun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.base.BaseFragment;
import com.rennevan.soft.humanrun.common.ui.HttpErrorUtil;
import com.rennevan.soft.humanrun.data.AreaData;
import com.rennevan.soft.humanrun.data.TaskTypeData;
import com.rennevan.soft.humanrun.entity.ListInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskType;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.entity.event.LookTaskEvent;
import com.rennevan.soft.humanrun.entity.event.TaskRefreshDataEvent;
import com.rennevan.soft.humanrun.entity.event.UserInfoEvent;
import com.rennevan.soft.humanrun.map.LbsService;
import com.rennevan.soft.humanrun.service.InitService;
import com.rennevan.soft.humanrun.view.TabsView;
import com.rennevan.soft.humanrun.view.TaskView;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class TaskFragmentBak extends BaseFragment {

	/**
	 * Selected tab position in TaskTypeData.getTaskTypes(); -1 means no type filter. It is set by
	 * tab clicks and LookTaskEvent, and handed to TabsView whenever tabs are bound.
	 */
	private int mCurrentIndex;
	/**
	 * True only while the request from loadDataByTaskType is pending; onDestroy cancels the
	 * "getTaskType" tag only in that case.
	 */
	private boolean httpRunning;

	private TextView tv_city;
	private LinearLayout ll_container;
	private LinearLayout ll_city_container;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_task;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up and listeners attached once per instance, while initData runs on
		// every call so the city label and tabs are refreshed.
		if (!init) {
			init = true;
			initObj();
			initView(getContainer());
			initBind(getContainer());
		}
		initData();
	}

	private void initObj() {
		mCurrentIndex = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sticky registration delivers events posted while paused, such as the LoadDataEvent from
		// LbsService, as soon as the fragment resumes.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 刷新UI
	 */
	public void onEventMainThread(UserInfoEvent ev) {
		// The sticky copy is removed so the next registerSticky in onResume does not deliver the
		// same event again.
		EventBus.getDefault().removeStickyEvent(ev);
		getMainAct().handleLbs();
	}

	/**
	 * 刷新UI
	 */
	public void onEventMainThread(TaskRefreshDataEvent ev) {
		EventBus.getDefault().removeStickyEvent(ev);
		tv_city.setText(getMainAct().cityName);
		LogUtil.log("加载信息---------------IndexRefreshDataEvent");
		// The list is reloaded only when the event asks for it and no task-type request is
		// pending.
		if (ev.isUpdateData() == true&&httpRunning==false) {
			tkv_container.cancelHttp();
			tkv_container.initData();
		}
	}

	/**
	 * 刷新UI
	 */
	public void onEventMainThread(LoadDataEvent ev) {
		EventBus.getDefault().removeStickyEvent(ev);
		int type = ev.getType();
		// Type 1 is what LbsService.sendDataUI posts, so its static reference is cleared once the
		// event has been taken off the bus.
		if (type == 1) {
			LbsService.mloadDataEvent = null;
		}
		getMainAct().handleLbs();
	}

	public MainAct getMainAct() {
		return (MainAct) getFragmentActivity();
	}

	/**
	 * 刷新UI
	 */
	public void onEventMainThread(LookTaskEvent ev) {
		EventBus.getDefault().removeStickyEvent(ev);
		// A null type selects every task, which is tab index -1. While a request runs, only
		// mCurrentIndex changes, and bindDataByTaskType later passes it to the tabs.
		if (ev.getType() != null) {
			int index = getIndex(ev.getType());
			if (mCurrentIndex != index) {
				if (httpRunning == false) {
					tkv_container.cancelHttp();
					tbv_container.setTabItem(index);
				}
				mCurrentIndex = index;
			}
		} else {
			if (mCurrentIndex != -1) {
				if (httpRunning == false) {
					tkv_container.cancelHttp();
					tbv_container.setTabItem(-1);
				}
				mCurrentIndex = -1;
			}
		}
	}

	/**
	 * Linear search by id over the cached types. It returns -1 when the list is absent or the id
	 * is not found, which equals the unfiltered tab. typeId must be non-null, and the caller
	 * checks this.
	 */
	private int getIndex(String typeId) {
		if (TaskTypeData.getTaskTypes() != null) {
			int size = TaskTypeData.getTaskTypes().size();
			for (int i = 0; i < size; i++) {
				if (typeId.equals(TaskTypeData.getTaskTypes().get(i).getId())) {
					return i;
				}
			}
		}

		return -1;
	}

	private ImageView iv_arrow;
	private TabsView tbv_container;
	private TaskView tkv_container;

	private void initView(ViewGroup container) {
		iv_arrow =
				(ImageView) container.findViewById(R.id.iv_arrow);
		tbv_container =
				(TabsView) container.findViewById(R.id.tbv_container);
		tkv_container =
				(TaskView) container.findViewById(R.id.tkv_container);
		ll_container =
				(LinearLayout) container.findViewById(R.id.ll_container);

		ll_city_container =
				(LinearLayout) container.findViewById(R.id.ll_city_container);
		tv_city = (TextView) container.findViewById(R.id.tv_city);
	}

	private void initBind(ViewGroup container) {
		tbv_container.setArrow(iv_arrow);
		ll_city_container.setOnClickListener(this);
		tbv_container.setOnListener(new TabsView.OnListener() {

			@Override
			public void itemClick(int position) {
				LogUtil.log("选择项目：" + position);
				// Position -1 clears the type filter; any other position must be a valid index
				// into the cached type list.
				if (position == -1) {
					tkv_container.setTypeId(null);
				} else {
					tkv_container.setTypeId(TaskTypeData.getTaskTypes().get(
							position).getId());
				}
				LogUtil.log("初始化taskview：" + position);
				tkv_container.initData();
				mCurrentIndex = position;
			}
		});
	}

	private boolean init = false;

	private void initData() {
		String selectorCity = MainApp.getPref("selector_city", "");
		if (TextUtils.isEmpty(selectorCity) == false) {
			// selector_city确定当前城市
			tv_city.setText(selectorCity);
		} else {
			tv_city.setText("正在加载...");
		}
		// When InitService.isLoadTypeType is set, the cached types are bound directly; otherwise
		// they are fetched with the progress dialog shown.
		if (InitService.isLoadTypeType) {
			bindDataByTaskType();
		} else {
			loadDataByTaskType(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_city_container:
			// Clicks are ignored while the label still shows the loading text. Without cached
			// areas the activity loads them; otherwise it shows the area dialog with -1.
			if (tv_city.getText().toString().equals("正在加载...") == false) {
				if (AreaData.getAreas() == null
						|| AreaData.getAreas().size() == 0) {
					getMainAct().loadDataByAreas(true);
				} else {
					getMainAct().showAreaDialog(AreaData.getAreas(), -1);
				}
			}

			break;
		default:
			break;
		}

	}

	private void loadDataByTaskType(final boolean isflag) {
		if (NetUtil.isAvailable(getFragmentActivity())) {
			// Only a foreground load hides the content and shows the progress dialog; on success
			// and on failure the dialog closes and the content shows again.
			if (isflag) {
				ll_container.setVisibility(View.GONE);
				getFragmentActivity().showDialogByProgressDialog("");
			}
			httpRunning = true;
			TaskTypeData.getTaskType(
					new OkHttpCallback<Result<ListInfo<TaskType>>>() {

						@Override
						public void success(
								Result<ListInfo<TaskType>> data,
								Response rep, String content) {
							if (isflag) {
								getFragmentActivity()
										.cancelByProgressDialog();
								ll_container.setVisibility(View.VISIBLE);
							}
							// A null result only shows a generic error toast. A failed result goes
							// to HttpErrorUtil. On success the types are saved before binding, so
							// bindDataByTaskType reads the new list.
							if (data != null) {
								if (data.success()) {
									TaskTypeData.saveTaskType(data.getEntity()
											.getData());
									bindDataByTaskType();
								} else {
									HttpErrorUtil.handlerFailed(
											data,
											getFragmentActivity(),
											true);
								}

							} else {
								getFragmentActivity().showMessageByRoundToast(
										getString(R.string.error_do));
							}
							// Cleared after the result is handled in every branch, and likewise in
							// failure, so event handlers can reload again.
							httpRunning = false;
						}

						@Override
						public void failure(Request req,
								Response rep, IOException e) {
							if (isflag) {
								getFragmentActivity()
										.cancelByProgressDialog();
								ll_container.setVisibility(View.VISIBLE);
							}
							HttpErrorUtil.handlerError(getFragmentActivity(),
									e);
							httpRunning = false;
						}
					}, "getTaskType");

		} else {
			// Without a network no request is made and httpRunning stays false.
			getFragmentActivity().showMessageByRoundToast(
					getString(R.string.error_unnet));
		}
	}

	/**
	 * 设置数据
	 */
	private void bindDataByTaskType() {
		// The remembered index, including one changed by LookTaskEvent during a request, goes to
		// the tabs with the current type list.
		tbv_container.setCurrentIndex(mCurrentIndex);
		tbv_container.setData(TaskTypeData.getTaskTypes());
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpRunning) {
			OkHttpUtils.getInstance(getFragmentActivity()).cancel(
					"getTaskType");
		}
		if (tkv_container != null) {
			tkv_container.cancelHttp();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
