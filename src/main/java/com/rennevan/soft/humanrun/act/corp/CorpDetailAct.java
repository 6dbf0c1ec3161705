/*
 * Shows one company's profile and its task list on a single pull-to-refresh list screen, with the
 * company info and two tabs (active and history tasks) in a list header above the task rows.
 * Loading page 1 fetches the company detail, which carries the company record plus a first page
 * for both tabs. showCorpInfo fills the header and passes the current tab's page to
 * handleTaskPage. Later pages come from a per-tab request and are appended by handleTaskPage.
 * pageState holds the paging progress and the current action (0 refresh, 1 load more), and is
 * replaced on every reset or tab switch.
 */
package com.rennevan.soft.humanrun.act.corp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.phone.PhoneUtil;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.CorpTaskAdapter;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.api.CorpApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.CorpInfoDetail;
import com.rennevan.soft.humanrun.entity.CorpTaskInfo;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageData;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 企业详细信息
 */
public class CorpDetailAct extends BaseActivity {

	// ------------------------------------页面控件
	private PtrClassicFrameLayout refreshLayout;// 刷新控件
	private ListView taskListView;// 任务列表View
	private LoadMoreListViewContainer loadMoreContainer;// 上拉加载更多以及容器

	private ImageView logoView;// 公司图形Logo
	private TextView nameView;// 公司名称
	private RatingBar ratingBar;// 企业信用评级
	private TextView addressView;// 企业地址
	private TextView telView;// 企业电话
	private TextView activeTabView;// 有效任务tab
	private TextView historyTabView;// 历史tab

	// ------------------------------------页面状态数据
	private int tabType;// 选中tab
	/**
	 * Replaced rather than mutated by resetPageState, so a callback can compare the instance it
	 * captured with this field to tell whether its reply is still current.
	 */
	private HttpHelpInfo pageState;// 分页状态
	/**
	 * Rebuilt with a timestamp for every loadTasks call and passed along with the request.
	 */
	private String requestTag;// 网络请求唯一标示

	// ------------------------------------页面业务数据
	private String corpId;// 企业id

	/**
	 * Last successful page-1 reply; tab switches and resetList re-render from it without going to
	 * the network.
	 */
	private CorpInfoDetail corpDetail;// 企业信息和企业任务
	private CorpTaskAdapter taskAdapter;// 任务界面适配器
	/**
	 * Reassigned to new lists in several places, so refreshAdapter must hand the current list to
	 * the adapter after each change.
	 */
	private List<CorpTaskInfo> taskList;// 任务列表

	@Override
	public void initParams() {
		// 1 selects the active-task tab and 0 the history tab; switchTab, handleTaskPage and
		// showCorpInfo all branch on these two values.
		tabType = 1;
		taskList = new ArrayList<CorpTaskInfo>();
		// Company id from the launching intent, sent with both the detail request and the
		// later-page request.
		corpId = getIntent().getStringExtra("id");
		resetPageState();
		// Stays true until a load succeeds, so refreshData and onResume skip resetting a list that
		// has never been filled.
		pageState.setFirst(true);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_corpdetail;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, R.string.corp_detail_title, 0, -1, this);
	}

	@Override
	public void initView() {
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pfl_container);
		taskListView = (ListView) findViewById(R.id.lv_container);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.lvc_container);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.include_corpinfo_header, null);

		// The header takes list position 0, which is why openTaskAt subtracts one from the row
		// position.
		taskListView.addHeaderView(headerView);

		logoView = (ImageView) headerView.findViewById(R.id.iv_icon);
		nameView = (TextView) headerView.findViewById(R.id.tv_name);
		ratingBar = (RatingBar) headerView.findViewById(R.id.rb_creditAssess);
		addressView = (TextView) headerView.findViewById(R.id.tv_address);
		telView = (TextView) headerView.findViewById(R.id.tv_tel);
		activeTabView = (TextView) headerView.findViewById(R.id.tv_active);
		historyTabView = (TextView) headerView.findViewById(R.id.tv_history);

		// Tapping the address row and long-pressing it both open the same copy dialog.
		headerView.findViewById(R.id.ll_address).setOnClickListener(this);
		headerView.findViewById(R.id.ll_tel).setOnClickListener(this);
		headerView.findViewById(R.id.ll_address).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						copyAddress();
						return true;
					}
				});

	}

	@Override
	public void initListener() {
		activeTabView.setOnClickListener(this);
		historyTabView.setOnClickListener(this);

		// The refresh indicator stays visible for at least 1000 ms, even if the reply comes back
		// sooner.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pull-down is allowed only when the task list itself is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						taskListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Action 0 makes loadTasks ask for page 1, which reloads the header and both tab
				// counts, not just the list.
				pageState.setAction(0);
				loadTasks(false);
			}
		});

		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openTaskAt(position);
			}
		});

		// A long press does the same thing as a tap and consumes the event.
		taskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				openTaskAt(position);
				return true;
			}
		});

		loadMoreContainer.useDefaultHeader();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer container) {
				// Action 1 makes loadTasks request the page after pageState's current index, for
				// the selected tab only.
				pageState.setAction(1);
				loadTasks(false);
			}
		});
	}

	@Override
	public void initData() {
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume after the first load reloads from page 1 (see refreshData).
		if (!pageState.isFirst())
			initData();
	}

	/**
	 * Before the first success there is nothing to clear, so it only loads. After that, resetList
	 * empties the list and redraws the header from the cached detail, then page 1 is reloaded with
	 * a progress dialog.
	 */
	public void refreshData() {
		if (!pageState.isFirst())
			resetList();

		loadTasks(true);
	}

	public void resetList() {
		resetPageState();
		// Marks the list as empty with no more pages, so the load-more footer stays idle while the
		// reload runs.
		loadMoreContainer.loadMoreFinish(true, false);
		refreshLayout.setInterceptEventWhileWorking(false);
		taskList = new ArrayList<CorpTaskInfo>();
		// Redraws from the still-cached corpDetail, so the header keeps its old values until the
		// new reply replaces them.
		showCorpInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.ll_address) {
			copyAddress();
		} else if (v.getId() == R.id.ll_tel) {
			// Dialing happens only once a detail with a non-empty phone number has been loaded.
			if (corpDetail != null && corpDetail.getCorp() != null
					&& !TextUtils.isEmpty(corpDetail.getCorp().getPhone())) {
				PhoneUtil.dial(this, corpDetail.getCorp().getPhone(), false);
			}
		} else if (v.getId() == R.id.tv_active) {
			switchTab(1);
		} else if (v.getId() == R.id.tv_history) {
			switchTab(0);
		}
	}

	// ------------------------------------功能方法

	/***
	 * 打开任务页面
	 * 
	 * @param position 列表位置（含头部）
	 */
	private void openTaskAt(int position) {
		// Position 0 is the header. Row n maps to taskList index n-1; for example, position 3
		// opens taskList.get(2).
		if (position != 0) {
			CorpTaskInfo corpTask = taskList.get(position - 1);

			// Type "1" opens a web page such as taskPageUrl?tid=42, and the same URL goes in the
			// needshare extra. Every other type opens the native detail screen with a TaskInfo
			// that carries only the id.
			if (corpTask.getTaskType() != null
					&& corpTask.getTaskType().equals("1")) {
				String url = String.format("%s?tid=%s", ApiUrls.taskPageUrl,
						corpTask.getId());

				Intent intent = new Intent(this, WebDetailAct.class);
				intent.putExtra("url", url);
				intent.putExtra("needshare", url);
				intent.putExtra("shareTitle", corpTask.getShareWords());
				intent.putExtra("shareContent", corpTask.getShareContent());
				startActivityForResult(intent, 109);
			} else {
				TaskInfo taskInfo = new TaskInfo();
				taskInfo.setId(taskList.get(position - 1).getId());
				startActivity(new Intent(this, TaskDetailAct.class).putExtra(
						"data", taskInfo));
			}
		}
	}

	/***
	 * 处理任务分页数据结果
	 * 
	 * @param page 分页数据
	 */
	private void handleTaskPage(ListPageData<CorpTaskInfo> page) {
		// A refresh replaces the list and sets the index to 1. A load-more appends and advances
		// the index only when the page actually had a list.
		if (pageState.getAction() == 0) {
			taskList.clear();
			pageState.setPageindex(1);
			// A copy: the cached first page stays as it came when later pages are appended.
			taskList = page.getList() == null ? null : new ArrayList<CorpTaskInfo>(page.getList());

			if (taskList == null)
				taskList = new ArrayList<CorpTaskInfo>();

			refreshLayout.refreshComplete();
		} else if (pageState.getAction() == 1) {
			if (page.getList() != null) {
				taskList.addAll(page.getList());
				pageState.setPageindex(pageState.getPageindex() + 1);
			}
		}

		boolean isEmpty = (taskList == null || taskList.size() == 0);

		try {
			// pageNo is read as the page count and total as the item count. A missing or
			// non-numeric value sets both to 0, which turns hasMore off.
			pageState.setPagecount(Integer.valueOf(page.getPageNo()));
			pageState.setReadcount(Integer.valueOf(page.getTotal()));
		} catch (Exception e) {
			pageState.setPagecount(0);
			pageState.setReadcount(0);
		}

		// For example, page count 3 with index 1 leaves load-more on; after two appends the index
		// reaches 3 and it turns off.
		boolean hasMore = (pageState.getPagecount() > pageState.getPageindex());

		loadMoreContainer.loadMoreFinish(isEmpty, hasMore);
		refreshLayout.setInterceptEventWhileWorking(false);
		pageState.setRun(false);

		refreshAdapter();

		// Only the selected tab's label takes its count from this page; showCorpInfo sets the
		// other tab's label.
		if (tabType == 1) {
			activeTabView.setText("有效任务" + "(" + pageState.getReadcount() + ")");
		} else if (tabType == 0) {
			historyTabView
					.setText("历史任务" + "(" + pageState.getReadcount() + ")");
		}
	}

	/***
	 * 切换tab
	 * 
	 * @param tab 1 有效任务，0 历史任务
	 */
	private void switchTab(int tab) {
		// Selecting the tab that is already selected does nothing.
		if (tabType != tab) {
			if (tab == 1) {
				activeTabView.setTextColor(getResources().getColor(
						R.color.com_white));
				activeTabView
						.setBackgroundResource(R.drawable.tab_item_left_seleted);
				historyTabView.setTextColor(getResources().getColor(
						R.color.com_orange));
				historyTabView
						.setBackgroundResource(R.drawable.tab_item_right_unseleted);
			} else if (tab == 0) {
				activeTabView.setTextColor(getResources().getColor(
						R.color.com_orange));
				activeTabView
						.setBackgroundResource(R.drawable.tab_item_left_unseleted);
				historyTabView.setTextColor(getResources().getColor(
						R.color.com_white));
				historyTabView
						.setBackgroundResource(R.drawable.tab_item_right_seleted);
			}

			tabType = tab;
			// The new pageState means any later-page reply still pending for the old tab fails the
			// identity check in loadTasks and is dropped.
			resetPageState();
			taskList = new ArrayList<CorpTaskInfo>();
			refreshAdapter();

			// Shows the cached first page of the new tab with no request. If nothing has loaded
			// yet, the list stays empty until a refresh.
			if (corpDetail != null) {
				if (tabType == 1) {
					handleTaskPage(corpDetail.getActive());
				} else if (tabType == 0) {
					handleTaskPage(corpDetail.getHistory());
				}
			}
		}
	}

	/***
	 * 加载任务列表数据
	 * 
	 * @param showProgress 是否显示加载框
	 */
	private void loadTasks(final boolean showProgress) {
		// When offline it shows a toast and ends the load through onLoadFailed, without sending a
		// request.
		if (NetUtil.isConnected(this)) {

			requestTag = "getTaskList_" + System.currentTimeMillis();
			pageState.setRun(true);
			int pageindex = pageState.getPageindex();

			// For example, action 1 with index 2 requests page 3. Any other action requests page
			// 1.
			if (pageState.getAction() == 1) {
				pageindex = pageindex + 1;
			} else {
				pageindex = 1;
			}
			// A pull and a load-more can overlap; each reply is handled as the action that sent it.
			final int action = pageState.getAction();
			// A tab switch replaces pageState; a later page's reply for the tab before it is dropped.
			final HttpHelpInfo state = pageState;

			if (showProgress) {
				showLoading("");
			}

			// Page 1 always goes through the company-detail call, which takes no tab type and
			// returns both tabs' first pages.
			if (pageindex == 1) {
				CorpApi.getCorpDetail(corpId, pageState.getPagesize(),
						new HttpCallback() {

							@Override
							public void failure(Request request,
									Response response, IOException e) {
								// The reply is handled under the action that sent it, so
								// onLoadFailed knows whether to stop the pull indicator.
								pageState.setAction(action);
								if (showProgress)
									hideLoading();

								ApiErrorHandler.handleException(
										CorpDetailAct.this, e);
								onLoadFailed();
							}

							@Override
							public void success(Object o, Response response,
									String body) {
								pageState.setAction(action);
								Result<CorpInfoDetail> respResult = (Result<CorpInfoDetail>) o;

								if (showProgress)
									hideLoading();

								if (respResult != null) {
									if (respResult.success()) {
										// Caching the detail first lets showCorpInfo render the
										// header and hand the current tab's first page to
										// handleTaskPage.
										corpDetail = respResult.getEntity();
										showCorpInfo();
										pageState.setFirst(false);
									} else if (ApiErrorHandler.handleResult(
											respResult, CorpDetailAct.this, true)) {
										onLoadFailed();
									}
								} else {
									showToast(getString(R.string.error_do));
									onLoadFailed();
								}
							}

						}, requestTag);
			} else {
				// Later pages pass the computed index, the page size and the selected tab.
				CorpApi.getCorpTasks(corpId, pageindex,
						pageState.getPagesize(), tabType,
						new HttpCallback() {

							@Override
							public void failure(Request request,
									Response response, IOException e) {
								if (state != pageState)
									return;
								pageState.setAction(action);
								if (showProgress)
									hideLoading();

								ApiErrorHandler.handleException(
										CorpDetailAct.this, e);
								onLoadFailed();
							}

							@Override
							public void success(Object o, Response response,
									String body) {
								if (state != pageState)
									return;
								pageState.setAction(action);
								Result<ListPageData<CorpTaskInfo>> respResult = (Result<ListPageData<CorpTaskInfo>>) o;

								if (showProgress)
									hideLoading();

								if (respResult != null) {
									if (respResult.success()) {
										// Under action 1 this appends the page and advances
										// pageState's index.
										handleTaskPage(respResult.getEntity());
										pageState.setFirst(false);
									} else if (ApiErrorHandler.handleResult(
											respResult, CorpDetailAct.this, true)) {
										onLoadFailed();
									}
								} else {
									showToast(getString(R.string.error_do));
									onLoadFailed();
								}
							}

						}, requestTag);
			}
		} else {
			showToast(getString(R.string.error_unnet));
			onLoadFailed();
		}
	}

	private void copyAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A single-item dialog; it copies whatever the address view currently shows, which is
		// blank when no address was loaded.
		builder.setItems(new String[] { "复制地址" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(addressView.getText());
						showToast("复制成功");
					}
				});
		builder.show();
	}

	private void resetPageState() {
		// A new object every time, which keeps the stale-reply check in loadTasks working. Both
		// request kinds use a page size of 20.
		pageState = new HttpHelpInfo();
		pageState.setPageindex(1);
		pageState.setPagesize(20);
		pageState.setState(0);
		pageState.setAction(0);
		pageState.setRun(false);
	}

	// ------------------------------------页面数据渲染

	private void showCorpInfo() {
		// Blanks every field first, so values the new detail lacks show as empty or as the default
		// icon rather than as leftovers.
		nameView.setText("");
		addressView.setText("");
		telView.setText("");
		ratingBar.setRating(0);
		logoView.setImageResource(R.drawable.icon_default);
		// Emptied before handleTaskPage fills it from the cached first page of the current tab.
		taskList = new ArrayList<CorpTaskInfo>();
		refreshAdapter();

		if (corpDetail != null) {
			if (corpDetail.getCorp() != null) {
				if (!TextUtils.isEmpty(corpDetail.getCorp().getName())) {
					nameView.setText(corpDetail.getCorp().getName());
				}

				if (!TextUtils.isEmpty(corpDetail.getCorp().getAddr())) {
					addressView.setText(corpDetail.getCorp().getAddr());
				}

				if (!TextUtils.isEmpty(corpDetail.getCorp().getPhone())) {
					telView.setText(corpDetail.getCorp().getPhone());
				}

				if (!TextUtils.isEmpty(corpDetail.getCorp().getLogo())) {
					ImageLoader.getInstance().displayImage(
							corpDetail.getCorp().getLogo(), logoView,
							DensityUtil.getDisplayOptions());
				}

				float star = 0;

				try {
					// A null or non-numeric star value leaves the rating at 0.
					star = Float.valueOf(corpDetail.getCorp().getStar());
				} catch (Exception ex) {
				}

				ratingBar.setRating(star);
			}

			int taskCount = 0;

			// The current tab is filled from its cached page. The other tab's label uses its page
			// total; for example, a history total of "5" gives "历史任务(5)", and a parse failure
			// gives 0.
			if (tabType == 1) {
				handleTaskPage(corpDetail.getActive());

				try {
					taskCount = Integer
							.valueOf(corpDetail.getHistory().getTotal());
				} catch (Exception ex) {
				}

				historyTabView.setText("历史任务" + "(" + taskCount + ")");
			} else if (tabType == 0) {
				handleTaskPage(corpDetail.getHistory());

				try {
					taskCount = Integer
							.valueOf(corpDetail.getActive().getTotal());
				} catch (Exception ex) {
				}

				activeTabView.setText("有效任务" + "(" + taskCount + ")");
			}
		}
	}

	/***
	 * 刷新列表
	 */
	private void refreshAdapter() {
		// Created only once; after that it is pointed at whichever list taskList now holds.
		if (taskAdapter == null) {
			// 初始化adapter
			taskAdapter = new CorpTaskAdapter(this, taskList);
			taskListView.setAdapter(taskAdapter);
		} else {
			// 刷新adapter
			taskAdapter.setItems(taskList);
		}
	}

	/***
	 * 刷新数据出错处理
	 */
	private void onLoadFailed() {
		// Only a refresh stops the pull indicator. In every case the footer is set to show no more
		// pages, so load-more stays off until a successful page turns it back on.
		if (pageState.getAction() == 0) {
			refreshLayout.refreshComplete();
		}

		pageState.setRun(false);
		loadMoreContainer.loadMoreFinish(false, false);
		refreshLayout.setInterceptEventWhileWorking(false);
	}
}
