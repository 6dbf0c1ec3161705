/*
 * Drives a task list screen with four filter tabs: area, work type, publish time and sort. Their
 * options come from the filter list held by FilterApi. Tapping a tab goes through selectTab, which
 * highlights the tab and fills one shared dropdown through getOptions. Picking an item records its
 * position and ItemInfo for that tab, pushes the value into the TaskView and reloads it.
 * loadTaskTypes fetches the filter list, and its success handler resets all tabs and applies any
 * work type waiting in pendingTypeId. Tab indexes 0 to 3 address the same slot in every
 * SparseArray and in selectedIndexes.
 */
package com.rennevan.soft.humanrun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.adapter.FilterAdapter;
import com.rennevan.soft.humanrun.api.AreaApi;
import com.rennevan.soft.humanrun.api.FilterApi;
import com.rennevan.soft.humanrun.base.BaseFragment;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.entity.FilterInfo;
import com.rennevan.soft.humanrun.entity.FilterList;
import com.rennevan.soft.humanrun.entity.ItemInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.entity.event.LookTaskEvent;
import com.rennevan.soft.humanrun.entity.event.TaskRefreshDataEvent;
import com.rennevan.soft.humanrun.entity.event.UserInfoEvent;
import com.rennevan.soft.humanrun.location.LocationService;
import com.rennevan.soft.humanrun.service.InitService;
import com.rennevan.soft.humanrun.view.MaxHeightListView;
import com.rennevan.soft.humanrun.view.TaskView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class TaskFragment extends BaseFragment {

	/**
	 * Placeholder selections used whenever no option is picked, in the same slot order as the tab
	 * indexes used everywhere else.
	 */
	private static final ItemInfo[] DEFAULT_FILTERS = { new ItemInfo("区域排序", ""),
			new ItemInfo("岗位类型", ""), new ItemInfo("发布时间", ""),
			new ItemInfo("综合排序", "") };

	private SparseArray<ImageView> arrowViews;
	private FilterAdapter optionAdapter;
	private SparseArray<ItemInfo> selectedItems;
	private SparseArray<View> lineViews;
	private SparseArray<TextView> titleViews;
	/**
	 * Position of the chosen option in each tab's option list, with -1 meaning the placeholder;
	 * comparing against it skips reloads when the same row is picked again.
	 */
	private int[] selectedIndexes;
	/**
	 * Tab whose options the dropdown last showed, -1 before any tab is tapped; setTabActive
	 * returns early for -1, so calls made before the first tap change nothing.
	 */
	private int currentFilter;

	/* 标志位，为true说明正在请求接口 */
	private boolean loading;
	private MaxHeightListView filterListView;
	private FrameLayout filterContainer;
	private LinearLayout contentContainer;

	private TaskView taskView;
	private LinearLayout cityContainer;
	private TextView cityText;
	/**
	 * Work type id from a LookTaskEvent that arrived while the filter list was loading; the load's
	 * success handler reads it once and then clears it.
	 */
	private String pendingTypeId;

	/**
	 * Limits field setup, view binding and the first refresh to the first onActivityCreated call;
	 * later calls only refresh the header.
	 */
	private boolean initialized = false;

	@Override
	protected boolean shouldLoad() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_task;
	}

	public MainAct getMainAct() {
		return (MainAct) getHostActivity();
	}

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		if (!initialized) {
			initialized = true;
			initFields();
			bindViews(getRootView());
			bindListeners(getRootView());
			// If the filter list is already present, tasks load now; otherwise updateHeader starts
			// the fetch, and its success handler loads the tasks.
			if (InitService.filterLoaded)
				refreshData();
		}
		updateHeader();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initFields() {
		pendingTypeId = "";
		// One slot per tab; since no option sits at position -1, the first pick in any tab always
		// counts as a change.
		selectedIndexes = new int[] { -1, -1, -1, -1 };
		currentFilter = -1;
		titleViews = new SparseArray<TextView>();
		arrowViews = new SparseArray<ImageView>();
		lineViews = new SparseArray<View>();
		selectedItems = new SparseArray<ItemInfo>();
	}

	private void bindViews(ViewGroup v) {
		filterListView = (MaxHeightListView) v
				.findViewById(R.id.lv_filter_container);
		taskView = (TaskView) v.findViewById(R.id.tkv_container);
		contentContainer = (LinearLayout) v.findViewById(R.id.ll_container);
		cityContainer = (LinearLayout) v.findViewById(R.id.ll_city_container);
		cityText = (TextView) v.findViewById(R.id.tv_city);
		filterContainer = (FrameLayout) v
				.findViewById(R.id.fl_filter_container);
		// Keys 0 to 3 must match the order of DEFAULT_FILTERS and the index branches in getOptions
		// and the item click handler.
		titleViews.put(0, (TextView) v.findViewById(R.id.tv_area_title));
		titleViews.put(1, (TextView) v.findViewById(R.id.tv_worktype_title));
		titleViews.put(2, (TextView) v.findViewById(R.id.tv_publishtime_title));
		titleViews.put(3, (TextView) v.findViewById(R.id.tv_order_title));
		arrowViews.put(0, (ImageView) v.findViewById(R.id.iv_arrow_area));
		arrowViews.put(1, (ImageView) v.findViewById(R.id.iv_arrow_worktype));
		arrowViews.put(2,
				(ImageView) v.findViewById(R.id.iv_arrow_publishtime));
		arrowViews.put(3, (ImageView) v.findViewById(R.id.iv_arrow_order));
		lineViews.put(0, v.findViewById(R.id.v_line_area));
		lineViews.put(1, v.findViewById(R.id.v_line_worktype));
		lineViews.put(2, v.findViewById(R.id.v_line_publishtime));
		lineViews.put(3, v.findViewById(R.id.v_line_order));
	}

	private void bindListeners(ViewGroup v) {
		cityContainer.setOnClickListener(this);
		taskView.setShowType(0);
		v.findViewById(R.id.rl_worktype).setOnClickListener(this);
		v.findViewById(R.id.rl_area).setOnClickListener(this);
		v.findViewById(R.id.rl_publishtime).setOnClickListener(this);
		v.findViewById(R.id.rl_order).setOnClickListener(this);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selectTab sets currentFilter before the panel opens, so it indexes a real tab
				// here; re-picking the selected row only closes the panel.
				if (selectedIndexes[currentFilter] != position) {// 选中第N个与上次不同
					selectedIndexes[currentFilter] = position;
					ItemInfo selected = optionAdapter.getItems().get(position);
					titleViews.get(currentFilter).setText(selected.getName());
					selectedItems.put(currentFilter, selected);
					if (currentFilter == 0) {
						taskView.setDistrictId(selected.getValue());
					} else if (currentFilter == 1) {
						taskView.setTypeId(selected.getValue());
					} else if (currentFilter == 2) {
						taskView.setPublishTime(selected.getValue());
					} else if (currentFilter == 3) {
						taskView.setSort(selected.getValue());
					}
					// Only one of the four setters runs before this, so the other three filters
					// keep their earlier values.
					taskView.initData();
				}
				hideFilterPanel();
			}
		});
		filterContainer.setOnClickListener(this);
		// Caps the dropdown at half the screen height, e.g. 960 px on a screen 1920 px tall.
		filterListView.setListViewHeight((int) (AppContext.getScreen()
				.getHeightPixels() / 2.0f));
	}

	private void refreshData() {
		resetFilters();
		taskView.initData();
	}

	/**
	 * Restores each title to its placeholder, marks no option chosen, clears the four TaskView
	 * filter values and dims the last open tab; it neither hides the panel nor reloads.
	 */
	private void resetFilters() {
		for (int i = 0; i < DEFAULT_FILTERS.length; i++) {
			selectedItems.put(i, DEFAULT_FILTERS[i]);
			titleViews.get(i).setText(DEFAULT_FILTERS[i].getName());
			selectedIndexes[i] = -1;
		}
		taskView.setDistrictId("");
		taskView.setTypeId("");
		taskView.setPublishTime("");
		taskView.setSort("");
		setTabActive(currentFilter, false);
	}

	/**
	 * onClick compares the city text against this exact loading text to ignore taps, so the two
	 * strings must stay identical.
	 */
	private void updateHeader() {
		String city = AppContext.getString("selector_city", "");
		if (!TextUtils.isEmpty(city))
			cityText.setText(city);
		else
			cityText.setText("正在加载...");
		if (!InitService.filterLoaded)
			loadTaskTypes(true);
	}

	private void hideFilterPanel() {
		setTabActive(currentFilter, false);
		filterContainer.setVisibility(View.GONE);
	}

	private void showFilterPanel() {
		filterContainer.setVisibility(View.VISIBLE);
		// The adapter is created on first open and reused after; getOptions can return null when
		// the list or a matching type is missing.
		if (optionAdapter == null) {
			optionAdapter = new FilterAdapter(getHostActivity(),
					getOptions(currentFilter));
			filterListView.setAdapter(optionAdapter);
		} else
			optionAdapter.setItems(getOptions(currentFilter));// 替换数据
	}

	/**
	 * Open means orange text and arrow with the underline shown, and closed means black text, grey
	 * arrow and no underline; selectTab reads the underline's visibility as the open state.
	 */
	private void setTabActive(int filterIndex, boolean active) {
		if (filterIndex == -1)
			return;
		titleViews.get(filterIndex)
				.setTextColor(
						getResources().getColor(
								(active ? R.color.com_orange
										: R.color.com_black)));
		arrowViews.get(filterIndex).setImageResource(
				active ? R.drawable.icon_arrowsequenceorange
						: R.drawable.icon_arrowsequencegrey);
		lineViews.get(filterIndex).setVisibility(active ? View.VISIBLE : View.GONE);
	}

	private void selectTab(int index) {
		// Highlights the new tab, dims the old one (nothing happens for -1), then refills the
		// panel with the new tab's options.
		if (currentFilter != index) {// 选中了其他子项
			setTabActive(index, true);
			setTabActive(currentFilter, false);
			currentFilter = index;
			showFilterPanel();
		} else if (index == currentFilter) {
			// 选中当前列表
			if (lineViews.get(index).getVisibility() == View.VISIBLE) {
				// 隐藏列表
				setTabActive(index, false);
				filterContainer.setVisibility(View.GONE);
			} else {
				setTabActive(index, true);
				showFilterPanel();
			}
		}
	}

	/**
	 * Maps the tab index to a type key and returns the options of the first entry of that type;
	 * returns null for an index outside 0 to 3, a missing list, or no match.
	 */
	private List<ItemInfo> getOptions(int index) {
		if (FilterApi.getFilterList() == null
				|| FilterApi.getFilterList().getFilterList() == null)
			return null;
		String option = "";
		if (index == 0)
			option = "districtId";
		else if (index == 1)
			option = "workTypeId";
		else if (index == 2)
			option = "publishTime";
		else if (index == 3)
			option = "sort";
		if (!TextUtils.isEmpty(option)) {
			for (int i = 0, size = FilterApi.getFilterList().getFilterList()
					.size(); i < size; i++) {
				if (option.equals(FilterApi.getFilterList().getFilterList()
						.get(i).getType()))
					return FilterApi.getFilterList().getFilterList().get(i)
							.getOptions();
			}
		}
		return null;
	}

	/**
	 * The request tag getTaskType is what onDestroy cancels by; with no network only a toast is
	 * shown and loading is left as it was.
	 */
	private void loadTaskTypes(final boolean showProgress) {
		if (NetUtil.isNetworkAvailable(getHostActivity())) {
			if (showProgress) {
				// With a progress dialog shown, the content stays hidden until the load answers,
				// whether it succeeds or fails.
				contentContainer.setVisibility(View.GONE);
				getHostActivity().showProgress("");
			}
			// Set before the request so the LookTaskEvent and TaskRefreshDataEvent handlers can
			// see a load in flight.
			loading = true;
			FilterApi.loadFilterList(new HttpCallback() {

				@Override
				public void success(Object o, Response response,
						String method) {
					onResult((Result) o, response, method);
				}

				@Override
				public void failure(Request request, Response response,
						IOException e) {
					// The response can arrive after the fragment has lost its host, leaving
					// nothing to update.
					if (getHostActivity() == null)
						return;
					if (showProgress) {
						getHostActivity().dismissProgress();
						contentContainer.setVisibility(View.VISIBLE);
					}
					ApiErrorHandler.handleException(getHostActivity(), e);
					loading = false;
				}

				public void onResult(Result<FilterList> result, Response response,
						String method) {
					if (getHostActivity() == null)
						return;
					if (showProgress) {
						getHostActivity().dismissProgress();
						contentContainer.setVisibility(View.VISIBLE);
					}
					if (result != null) {
						if (result.success()) {
							// Stored before resetFilters and findOption run, since getOptions
							// reads this list.
							FilterApi.setFilterList(result.getEntity());
							resetFilters();
							// A type requested during the load is looked up in the new work type
							// options and applied as that tab's selection; e.g. an id matching the
							// third option gives pos 2.
							if (!TextUtils.isEmpty(pendingTypeId)) {
								Object[] res = findOption(pendingTypeId);
								pendingTypeId = "";
								int pos = Integer.valueOf(res[0].toString());
								if (selectedIndexes[1] != pos) {
									ItemInfo selected = (ItemInfo) res[1];
									selectedIndexes[1] = pos;
									selectedItems.put(1, selected);
									titleViews.get(1).setText(selected.getName());
									taskView.setTypeId(selected.getValue());
								}
							}
							// Tasks reload whether or not a pending type was applied.
							taskView.initData();
						} else {
							ApiErrorHandler.handleResult(result,
									getHostActivity(), true);
						}
					} else {
						getHostActivity()
								.showToast(getString(R.string.error_do));
					}
					loading = false;
				}
			}, "getTaskType");
		} else {
			getHostActivity().showToast(getString(R.string.error_unnet));
		}
	}

	@Override
	public void onClick(View v) {
		// While the header shows the loading text, taps are ignored; otherwise the host either
		// fetches areas first or opens the picker with the cached list.
		if (v.getId() == R.id.ll_city_container) {
			if (cityText.getText().toString().equals("正在加载...")) {
				return;
			}
			if (AreaApi.getAreas() == null
					|| AreaApi.getAreas().size() == 0)
				// 未加载
				getMainAct().loadAreaList(true);
			else
				getMainAct().showAreaPicker(AreaApi.getAreas(), -1);
		} else if (v.getId() == R.id.rl_area) {
			selectTab(0);
		} else if (v.getId() == R.id.rl_worktype) {
			selectTab(1);
		} else if (v.getId() == R.id.rl_publishtime) {
			selectTab(2);
		} else if (v.getId() == R.id.rl_order) {
			selectTab(3);
		} else if (v.getId() == R.id.fl_filter_container) {
			hideFilterPanel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The filter request is cancelled only while in flight, but the task view's own requests
		// are cancelled every time.
		if (loading)
			OkHttpUtils.getClient(getHostActivity()).cancel(
					"getTaskType");
		if (taskView != null)
			taskView.cancelHttp();
	}

	/**
	 * Returns {position, item} for the first work type option whose value equals the id, or a
	 * one-element array holding -1 when there is no match or no options.
	 */
	private Object[] findOption(String id) {
		List<ItemInfo> options = getOptions(1);
		if (options != null) {
			for (int i = 0, size = options.size(); i < size; i++) {
				if (id.equals(options.get(i).getValue()))
					return new Object[] { i, options.get(i) };
			}
		}
		return new Object[] { -1 };
	}

	/**
	 * Type 3 is dropped; type 1 also clears the copy kept by LocationService; every other type
	 * asks the host to resolve location.
	 */
	public void onEventMainThread(LoadDataEvent event) {
		// Removing the sticky event on receipt stops registerSticky in onResume from delivering it
		// again.
		EventBus.getDefault().removeStickyEvent(event);
		if (event.getType() == 3) {
			return;
		}
		if (event.getType() == 1) {
			LocationService.stickyLoadDataEvent = null;
		}
		getMainAct().resolveLbsLocation();
	}

	public void onEventMainThread(LookTaskEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		// Only a type that arrives while the filter list is loading waits for the load; any other
		// event drops a type still waiting, so a later reload does not bring it back.
		pendingTypeId = loading ? event.getType() : "";
		if (event.getType() != null) {
			// 查看某种类型的任务
			Object[] res = findOption(event.getType());
			int pos = Integer.valueOf(res[0].toString());
			// Applies only if the type differs from the current selection. While the filter list
			// is loading (its options not known yet), only the index and pendingTypeId are
			// recorded, and the load's success handler applies the type after resetting the filters.
			if (loading || selectedIndexes[1] != pos) { // 选中第N个与上次不同
				// With no match, res has one element, pos is -1 and the placeholder is used.
				ItemInfo selected = res.length > 1 ? (ItemInfo) res[1] : DEFAULT_FILTERS[1];
				if (!loading) {
					taskView.cancelHttp();
					setTabActive(currentFilter, false);
					filterContainer.setVisibility(View.GONE);
					selectedItems.put(1, selected);
					titleViews.get(1).setText(selected.getName());
					taskView.setTypeId(selected.getValue());
					taskView.initData();
				}
				// Recorded even during a load; resetFilters in the success handler returns it to
				// -1 before pendingTypeId is applied.
				selectedIndexes[1] = pos;
			}
		} else {
			// A null type clears the work type filter, and only when one is set.
			if (selectedIndexes[1] != -1) {
				if (!loading) {
					taskView.cancelHttp();
					setTabActive(currentFilter, false);
					filterContainer.setVisibility(View.GONE);
					selectedItems.put(1, DEFAULT_FILTERS[1]);
					titleViews.get(1).setText(DEFAULT_FILTERS[1].getName());
					selectedIndexes[1] = -1;
					taskView.setTypeId("");
					taskView.initData();
				}
				// While loading, only the index is cleared; the title and TaskView stay as they
				// are until the load resets them.
				selectedIndexes[1] = -1;
			}
		}
	}

	public void onEventMainThread(TaskRefreshDataEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		// The city text is refreshed from the host on every such event, even when no data reload
		// is requested.
		cityText.setText(getMainAct().city);
		Logger.log("加载信息---------------IndexRefreshDataEvent");
		// Skipped while a filter load is in flight, so this event does not start a second request
		// on top of it.
		if (event.isUpdateData() && !loading) {
			taskView.cancelHttp();
			resetFilters();
			filterContainer.setVisibility(View.GONE);
			taskView.clearData();
			loadTaskTypes(true);
		}
	}

	/**
	 * Any user info event also asks the host to resolve location.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		getMainAct().resolveLbsLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Events posted while paused reach this fragment only if sticky, when onResume registers
		// again with registerSticky.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().registerSticky(this);
	}
}
