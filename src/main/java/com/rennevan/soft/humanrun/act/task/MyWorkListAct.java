/*
 * Shows a list of work items in a pull-to-refresh list with load-more paging, and opens a web
 * detail page for a tapped item. Both gestures set paging's action (0 refresh, 1 load more) and
 * call fetchWorkList, which requests a page of 20 rows and on reply routes to applyPage or
 * onFetchFailed. applyPage either replaces works with page one or appends the next page, updates
 * the page counters in paging, and pushes works to the adapter through refreshAdapter. paging and
 * works are state shared by the gesture handlers, the request callbacks and the adapter.
 */
package com.rennevan.soft.humanrun.act.task;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.HttpRequestUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.adapter.WorkListAdapter;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.Work;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的作品
 */
public class MyWorkListAct extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;
    private WorkListAdapter adapter;

    /**
     * Rows shown by the list; applyPage may replace it with a new list object, so refreshAdapter
     * hands the adapter the current reference each time.
     */
    private List<Work> works;
    /**
     * Paging state shared by the gesture handlers, the request and its callbacks: action (0
     * refresh, 1 load more), last loaded page index, page size, page count, total and a running
     * flag.
     */
    private HttpHelpInfo paging;

    private String requestTag;

    /**
     * Builds the currentPage and pageSize query parameters and issues a GET to the work-list URL;
     * the TypeToken carries the generic type Result<ListPageInfo<Work>> so the reply can be parsed
     * into it.
     */
    public static void requestWorkList(int pageindex, int pagesize, HttpCallback<Result<ListPageInfo<Work>>> callback, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "" + pageindex);
        params.put("pageSize", "" + pagesize);
        Type type = new TypeToken<Result<ListPageInfo<Work>>>() {
        }.getType();
        HttpRequestUtil.getWithParamsAndTag(ApiUrls.myWorkListUrl, params, callback, type, tag);
    }

    /**
     * Runs only on a successful reply, after the callback has restored the action that sent the
     * request.
     */
    private void applyPage(ListPageInfo<Work> pageInfo) {
        // Refresh replaces the list with page one; if the reply has no data, works stays the
        // cleared list, and if its list is null a fresh empty list is used, so works is never null
        // after this branch.
        if (paging.getAction() == 0) {
            works.clear();
            paging.setPageindex(1);
            if (pageInfo.getData() != null)
                works = pageInfo.getData().getList();
            if (works == null)
                works = new ArrayList<Work>();
            refreshLayout.refreshComplete();
        } else if (paging.getAction() == 1) {
            // Load more appends and advances the page index only when the reply carries a list;
            // otherwise the index stays, so the next load-more asks for the same page again.
            if (pageInfo.getData() != null && pageInfo.getData().getList() != null) {
                works.addAll(pageInfo.getData().getList());
                paging.setPageindex(paging.getPageindex() + 1);
            }
        }
        boolean isempty = (works == null || works.size() == 0);
        // Any exception while reading or converting the counts, including null data, sets both to
        // 0, which makes hasMore false.
        try {
            paging.setPagecount(Integer.valueOf(pageInfo.getData().getPageNo()));
            paging.setReadcount(Integer.valueOf(pageInfo.getData().getTotal()));
        } catch (Exception e) {
            paging.setPagecount(0);
            paging.setReadcount(0);
        }
        // Example: page count 3 and index 1 means more can be loaded; after two appends the index
        // is 3 and loading stops.
        boolean hasMore = paging.getPagecount() > paging.getPageindex();
        loadMoreContainer.loadMoreFinish(isempty, hasMore);
        // Touch handling and the running flag are released on this path as in onFetchFailed, so
        // the list never stays locked after a reply.
        refreshLayout.setInterceptEventWhileWorking(false);
        paging.setRun(false);
        refreshAdapter();
    }

    /**
     * 请求服务器，获取列表
     */
    private void fetchWorkList(final boolean showLoading) {
        // Without a network no request is sent, and onFetchFailed still ends any refresh or
        // load-more indicator.
        if (NetUtil.isNetworkAvailable(this)) {
            // Each request gets a new tag built from the current time in milliseconds.
            requestTag = "getWorkList_" + System.currentTimeMillis();
            paging.setRun(true);
            // Refresh always asks for page 1; load more asks for the page after the last loaded
            // one, e.g. index 2 requests page 3.
            int pageindex = 1;
            if (paging.getAction() == 1)
                pageindex = paging.getPageindex() + 1;
            // A pull and a load-more can overlap; each reply is handled as the action that sent it.
            final int action = paging.getAction();
            if (showLoading)
                showLoadingDialog("");

            requestWorkList(pageindex, paging.getPagesize(), new HttpCallback<Result<ListPageInfo<Work>>>() {

                @Override
                public void success(Result<ListPageInfo<Work>> result, Response response, String body) {
                    paging.setAction(action);
                    if (showLoading)
                        dismissLoadingDialog();
                    if (result != null) {
                        if (result.success()) {
                            applyPage(result.getEntity());
                            // first is cleared only once a page has actually been applied.
                            paging.setFirst(false);
                        } else {
                            // onFetchFailed runs here only when handleResult returns true;
                            // otherwise the indicators are left as they are.
                            if (ApiErrorHandler.handleResult(result, MyWorkListAct.this, true))
                                onFetchFailed();
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                        onFetchFailed();
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    paging.setAction(action);
                    if (showLoading)
                        dismissLoadingDialog();
                    ApiErrorHandler.handleException(MyWorkListAct.this, e);
                    onFetchFailed();
                }
            }, requestTag);
        } else {
            showToast(getString(R.string.error_unnet));
            onFetchFailed();
        }
    }

    private void initPaging() {
        paging = new HttpHelpInfo();
        paging.setPageindex(1);
        paging.setPagesize(20);
        paging.setState(0);
        paging.setAction(0);
        paging.setRun(false);
    }

    /**
     * Stops load-more (no more, not empty) and unlocks touch events; refreshLayout.refreshComplete() is called
     * only on the refresh path, as in applyPage.
     */
    private void onFetchFailed() {
        if (paging.getAction() == 0) {
            refreshLayout.refreshComplete();
        }
        paging.setRun(false);
        loadMoreContainer.loadMoreFinish(false, false);
        refreshLayout.setInterceptEventWhileWorking(false);
    }

    @Override
    public void initParams() {
        initPaging();
        paging.setFirst(true);
        // Runs before initData, so paging and works exist when the first fetch starts.
        works = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mywork_list;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBarMirrored(this, R.string.mywork_list_title, 0, -1, this);
    }

    @Override
    public void initView() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pfl_container);
        listView = (ListView) findViewById(R.id.lv_container);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.lvc_container);

    }

    @Override
    public void initListener() {
        // Keeps the refresh header shown for at least 1000 ms.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the list itself, so a pull starts a refresh only when the list is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                paging.setAction(0);
                fetchWorkList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the index into works.
                Work work = works.get(position);
                // Example: taskId 42 gives the task page URL followed by ?tid=42; the same URL is
                // passed both as url and as needshare.
                String url = String.format("%s?tid=%s", ApiUrls.taskPageUrl, work.getTaskId());
                Intent intent = new Intent(MyWorkListAct.this, WebDetailAct.class);
                intent.putExtra("url", url);
                intent.putExtra("needshare", url);
                intent.putExtra("shareTitle", work.getShareWords());
                intent.putExtra("shareContent", work.getShareContent());
                startActivityForResult(intent, 10000);
            }
        });

        loadMoreContainer.useDefaultHeader();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                paging.setAction(1);
                fetchWorkList(false);
            }
        });
    }

    @Override
    public void initData() {
        // initParams set action 0, so the first load is a refresh of page 1, and it is the only
        // fetch that shows the loading dialog.
        fetchWorkList(true);
    }

    /**
     * The adapter is made once on first use; later calls give it the current works reference,
     * which applyPage may have replaced.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new WorkListAdapter(this, works);
            listView.setAdapter(adapter);
        } else {
            adapter.setWorks(works);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        default:
            break;
        }
    }

}
