/*
 * Shows a paged list of tasks or orders with pull-to-refresh and load-more, fetching each page
 * through OrderApi. Callers set the filters and flag, then call initData. A refresh or load-more
 * sets the action in mHttpPageInfo and calls loadData, whose callbacks restore that action and
 * pass the reply to doSuccess or doError. doSuccess replaces or extends mData, updates the paging
 * counts and the load-more footer, then bindData pushes the list to the adapter. Tapping a row
 * opens a detail screen for a result, and remove lets the caller drop a row afterwards.
 */
package com.rennevan.soft.humanrun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.adapter.TaskListAdapter;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskView extends FrameLayout {
	
	private int flag;// 1:任务列表,2~4:订单列表(查询时传flag-1)
	private int showType;// 列表显示方式(传给适配器)
	/**
	 * These filters go with the task-list query; typeId also goes with the orders query.
	 */
	private String districtId;
	private String publishTime;
	private String typeId;
	private String sort;
	
	private PtrClassicFrameLayout pfl_container;// 下拉刷新框
	private ListView lv_container;
	private LoadMoreListViewContainer lvc_container;// 加载更多列表框架
	private TaskListAdapter mAdapter;
	private List<Object> mData;
	
	/**
	 * Unique for each request, so cancelHttp can cancel the request in flight by this tag.
	 */
	private String http_tag;
	/**
	 * Paging state: current page index, a page size of 20, the action (0 refresh, 1 load more), a
	 * running flag and a first-load flag.
	 */
	private HttpHelpInfo mHttpPageInfo;
	
	private TaskListAdapter.TaskClickListener mListener;
	
	/**
	 * Request code for detail screens opened from a row; the hosting activity receives their
	 * results under it.
	 */
	public static final int REQUESTCODE_TASKDETAIL = 10011;
	
	public TaskView(Context context) {
		super(context);
		init(context);
	}
	
	public TaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public TaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	/**
	 * Ends a failed or skipped request. It stops the pull header only for a refresh, clears the
	 * running flag, and marks load-more as finished with a non-empty list and no more pages.
	 */
	private void doError() {
		if (mHttpPageInfo.getAction() == 0) {
			this.pfl_container.refreshComplete();
		}
		this.mHttpPageInfo.setRun(false);
		this.lvc_container.loadMoreFinish(false, false);
		this.pfl_container.setInterceptEventWhileWorking(false);
	}
	
	@SuppressWarnings("unchecked")
	private <T> void doSuccess(ListPageInfo<T> data) {
		// A refresh replaces the list with the first page and resets the page index to 1. A
		// missing list becomes an empty one, so later adds and size checks still work.
		if (mHttpPageInfo.getAction() == 0) {
			mData.clear();
			mHttpPageInfo.setPageindex(1);
			if (data.getData() != null)
				mData = (List<Object>) data.getData().getList();
			if (mData == null)
				mData = new ArrayList<Object>();
			
			this.pfl_container.refreshComplete();
		} else if (mHttpPageInfo.getAction() == 1
				&& data.getData() != null && data.getData().getList() != null) {
			// A load-more appends the page and advances the index, for example from 1 to 2 once
			// the second page arrives. A reply without a list leaves both unchanged.
			mData.addAll(data.getData().getList());
			mHttpPageInfo.setPageindex(mHttpPageInfo.getPageindex() + 1);
		}
		
		boolean isEmpty = (mData == null || mData.size() == 0);
		// If the counts are missing or not numeric, both become 0, which turns load-more off.
		try {
			mHttpPageInfo.setPagecount(Integer.valueOf(data.getData().getPageNo()));
			mHttpPageInfo.setReadcount(Integer.valueOf(data.getData().getTotal()));
		} catch (Exception e) {
			mHttpPageInfo.setPagecount(0);
			mHttpPageInfo.setReadcount(0);
		}
		
		// Example: a page count of 3 with page index 2 means more pages remain; at index 3 the
		// footer reports the end.
		boolean hasmore = (mHttpPageInfo.getPagecount() > mHttpPageInfo.getPageindex());
		this.lvc_container.loadMoreFinish(isEmpty, hasmore);
		this.pfl_container.setInterceptEventWhileWorking(false);
		this.mHttpPageInfo.setRun(false);
		
		bindData();
	}
	
	/**
	 * The view must sit in a BaseActivity, because its context is cast for loading dialogs, toasts
	 * and starting detail screens.
	 */
	private BaseActivity getActivity() {
		return (BaseActivity)this.getContext();
	}
	
	@SuppressLint("InflateParams")
	private void init(Context context) {
		// Defaults to the task list until setFlag changes it.
		this.flag = 1;
		
		this.initHttpPageInfo();
		this.mHttpPageInfo.setFirst(true);
		this.mData = new ArrayList<Object>();
		
		View vg_root = LayoutInflater.from(context).inflate(R.layout.include_pull_list, null);
		FrameLayout.LayoutParams root_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root_params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// The layout is added before initView so findViewById can find the pull, list and
		// load-more views, and initBind needs those views in turn.
		this.addView(vg_root, root_params);
		
		this.initView();
		this.initBind();
	}
	
	// 绑定下拉刷新、加载更多及列表点击事件
	private void initBind() {
		// Keeps the refresh header shown for at least 1000 ms.
		this.pfl_container.setLoadingMinTime(1000);
		this.pfl_container.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View viewlist, View viewheader) {
				// Refresh is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_container, viewheader);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mHttpPageInfo.setAction(0);
				loadData(false);
			}
			
		});
		
		this.lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
		this.lv_container.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens the same screen and consumes the event.
				itemClick(position);
				return true;
			}
		});
		
		this.lvc_container.useDefaultHeader();
		this.lvc_container.setLoadMoreHandler(new LoadMoreHandler() {
			public void onLoadMore(LoadMoreContainer container) {
				mHttpPageInfo.setAction(1);
				loadData(false);
			}
		});
	}
	
	private void initHttpPageInfo() {
		this.mHttpPageInfo = new HttpHelpInfo();
		this.mHttpPageInfo.setPageindex(1);
		this.mHttpPageInfo.setPagesize(20);
		this.mHttpPageInfo.setState(0);
		this.mHttpPageInfo.setAction(0);
		this.mHttpPageInfo.setRun(false);
	}
	
	private void initView() {
		this.pfl_container = (PtrClassicFrameLayout) this.findViewById(R.id.pfl_container);
		this.lv_container = (ListView) this.findViewById(R.id.lv_container);
		this.lvc_container = (LoadMoreListViewContainer) this.findViewById(R.id.lvc_container);
	}
	
	private void itemClick(int position) {
		// Positions beyond mData are ignored.
		if (position < mData.size()) {
			Intent intent = null;
			// Tasks of type "1" open a web page at taskPageUrl with tid set to the task id, plus
			// share texts. Other tasks go to TaskDetailAct, and any other flag to MyTaskDetailAct,
			// each with the item and its position.
			if (this.flag == 1 && ((TaskInfo)mData.get(position)).getTaskType().equals("1")) {
				TaskInfo info = ((TaskInfo)mData.get(position));
				String url = String.format("%s?tid=%s", ApiUrls.taskPageUrl, info.getId());
				intent = new Intent(getContext(), WebDetailAct.class);
				intent.putExtra("url", url);
				intent.putExtra("needshare", url);
				intent.putExtra("shareTitle", info.getShareWords());
				intent.putExtra("shareContent", info.getShareContent());
			} else {
				intent = new Intent(getContext(), this.flag == 1 ? TaskDetailAct.class : MyTaskDetailAct.class);
				intent.putExtra("data", this.flag == 1 ? (TaskInfo) mData.get(position) : (OrderInfo) mData.get(position));
				intent.putExtra("position", position);
			}
			
			this.getActivity().startActivityForResult(intent, REQUESTCODE_TASKDETAIL);
		}
	}
	
	private void loadData(boolean load) {
		if (NetUtil.isNetworkAvailable(this.getContext())) {
			this.http_tag = "getTaskList_" + System.currentTimeMillis();
			this.mHttpPageInfo.setRun(true);
			
			// Example: with page index 2 stored, load-more asks for page 3, while a refresh always
			// asks for page 1. The stored index changes only when doSuccess runs.
			int pageIndex = this.mHttpPageInfo.getPageindex();
			// A pull and a load-more can overlap; each reply is handled as the action that sent it.
			final int action = this.mHttpPageInfo.getAction();
			if (this.mHttpPageInfo.getAction() == 1) {
				pageIndex = pageIndex + 1;
			} else {
				pageIndex = 1;
			}
			// Only initData passes true, so pulls and load-mores show no blocking dialog.
			if (load)
				this.getActivity().showLoading("");
			
			if (this.flag == 1) {
				OrderApi.getTaskList(this.districtId, this.publishTime,
						this.sort, pageIndex, this.mHttpPageInfo.getPagesize(),
						this.typeId, new HttpCallback<Result<ListPageInfo<TaskInfo>>>() {
							public void failure(Request request, Response response, IOException exception) {
								mHttpPageInfo.setAction(action);
								if (load)
									getActivity().hideLoading();
								ApiErrorHandler.handleException(getActivity(), exception);
								doError();
							};
							
							public void success(Result<ListPageInfo<TaskInfo>> result, Response response, String rawResponse) {
								mHttpPageInfo.setAction(action);
								if (load)
									getActivity().hideLoading();
								if (result != null) {
									if (result.success()) {
										doSuccess(result.getEntity());
										// The first-load flag clears only after a successful
										// reply, so initData keeps skipping clearData until data
										// has arrived once.
										mHttpPageInfo.setFirst(false);
									} else {
										// When handleResult returns false, doError is not called
										// here, and the pull and load-more states stay as they
										// are.
										if (ApiErrorHandler.handleResult(result,
												getActivity(), true)) {
											doError();
										}
									}
								} else {
									getActivity().showToast(getContext().getString(R.string.error_do));
									doError();
								}
							};
						}, this.http_tag);
			} else if (this.flag == 2 || this.flag == 3 || this.flag == 4) {
				// Flag values other than 1 to 4 send no request and leave the running flag set.
				OrderApi.getOrders(this.flag - 1, pageIndex, this.mHttpPageInfo.getPagesize(), this.typeId, new HttpCallback<Result<ListPageInfo<OrderInfo>>>() {
					public void failure(Request request, Response response, IOException exception) {
						mHttpPageInfo.setAction(action);
						if (load)
							getActivity().hideLoading();
						ApiErrorHandler.handleException(getActivity(), exception);
						doError();
					};
					
					public void success(Result<ListPageInfo<OrderInfo>> result, Response response, String rawResponse) {
						mHttpPageInfo.setAction(action);
						if (load)
							getActivity().hideLoading();
						if (result != null) {
							if (result.success()) {
								doSuccess(result.getEntity());
								mHttpPageInfo.setFirst(false);
							} else {
								if (ApiErrorHandler.handleResult(result, getActivity(), true)) {
									doError();
								}
							}
						} else {
							getActivity().showToast(getContext().getString(R.string.error_do));
							doError();
						}
					};
				}, this.http_tag);
			}
		} else {
			// Without a network nothing is sent, and the pull or load-more ends as a failed request.
			this.getActivity().showToast(getContext().getString(R.string.error_unnet));
			doError();
		}
	}
	
	public void bindData() {
		// The adapter is created on the first bind with the current showType and listener. Later
		// calls only hand it the new list, so setShowType and setOnItemListener must come before
		// the first bind.
		if (this.mAdapter == null) {
			this.mAdapter = new TaskListAdapter(getContext(), mData, this.showType, this.mListener);
			this.lv_container.setAdapter(this.mAdapter);
		} else {
			this.mAdapter.setItems(mData);
		}
	}
	
	public void cancelHttp() {
		// Cancels only while a request is marked running.
		if (this.mHttpPageInfo.isRun()) {
			OkHttpUtils.getClient(getContext()).cancel(this.http_tag);
		}
	}
	
	public void clearData() {
		// Resets paging to page 1 with a refresh action, shows the empty footer state, and binds a
		// fresh empty list.
		this.initHttpPageInfo();
		this.lvc_container.loadMoreFinish(true, false);
		this.pfl_container.setInterceptEventWhileWorking(false);
		mData = new ArrayList<Object>();
		this.bindData();
	}
	
	public List<Object> getData() {
		return this.mData;
	}
	
	public String getDistrictId() {
		return this.districtId;
	}
	
	public String getPublishTime() {
		return publishTime;
	}
	
	public String getSort() {
		return this.sort;
	}
	
	public void initData() {
		// The first call loads directly. Later calls first reset paging and empty the list, then
		// load with a loading dialog.
		if (!this.mHttpPageInfo.isFirst()) {
			this.clearData();
		}
		this.loadData(true);
	}
	
	public void remove(int position) {
		// Positions of -1 or out of range are ignored. Removing the last row switches the footer
		// to its empty state.
		if (this.mData != null && this.mData.size() > position && position != -1) {
			this.mData.remove(position);
			this.mAdapter.notifyDataSetChanged();
			if (this.mData.size() == 0) {
				this.lvc_container.loadMoreFinish(true, false);
			}
		}
	}
	
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public void setOnItemListener(TaskListAdapter.TaskClickListener listener) {
		this.mListener = listener;
	}
	
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	
	public void setShowType(int showType) {
		this.showType = showType;
	}
	
	public void setSort(String sort) {
		this.sort = sort;
	}
	
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
