/*
 * Shows the user's transaction history as a pull-to-refresh list that loads 20 entries per page. A
 * single HttpHelpInfo holds the shared paging state: action 0 for refresh or 1 for load-more, the
 * last loaded page index, the server's page count and a running flag. The pull and load-more
 * handlers set the action and call requestList. On success its callback passes the page to
 * handleResult, which rebuilds or extends the list and redraws through refreshAdapter; every
 * failure path ends in finishLoading.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.TransactionLogAdapter;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TransactionLog;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.api.WalletApi;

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

/**
 * 交易记录
 */

public class TransactionLogListAct extends BaseActivity {
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;

    private List<TransactionLog> transactionLogs;
    private TransactionLogAdapter adapter;

    /**
     * Paging state, only present after initData has called initPageInfo.
     */
    private HttpHelpInfo pageInfo;

    /**
     * Tag of the latest request, made unique per call by the current time and used by
     * cancelRequest.
     */
    private String requestTag;

    /**
     * For a refresh the page replaces the list and the index returns to 1, with a null list
     * swapped for an empty one. For a load-more the items are appended and the index rises by one
     * only when the page carried a list.
     */
    private void handleResult(ListPageInfo<TransactionLog> pageData) {
        // action: 0 刷新, 1 加载更多
        if (pageInfo.getAction() == 0) {
            transactionLogs.clear();

            pageInfo.setPageindex(1);
            if (pageData.getData() != null)
                transactionLogs = pageData.getData().getList();
            if (transactionLogs == null)
                transactionLogs = new ArrayList<>();
            refreshLayout.refreshComplete();
        } else if (pageInfo.getAction() == 1) {
            if (pageData.getData() != null && pageData.getData().getList() != null) {
                transactionLogs.addAll(pageData.getData().getList());

                pageInfo.setPageindex(pageInfo.getPageindex() + 1);
            }
        }

        // 刷新UI
        boolean isEmpty = transactionLogs == null || transactionLogs.size() == 0;
        boolean hasMore = true;

        // The count and total are parsed from the getPageNo and getTotal texts. Null data or a
        // non-numeric value sets both to zero, which ends paging.
        try {
            pageInfo.setPagecount(Integer.valueOf(pageData.getData().getPageNo()));
            pageInfo.setReadcount(Integer.valueOf(pageData.getData().getTotal()));
        } catch (Exception e) {
            pageInfo.setPagecount(0);
            pageInfo.setReadcount(0);
        }

        // With a page count of 4, index 3 still allows load-more and index 4 stops it.
        if (pageInfo.getPagecount() <= pageInfo.getPageindex()) {
            hasMore = false;
        }

        // Tells the footer whether the list is empty and whether more pages remain, then clears
        // the running flag.
        loadMoreContainer.loadMoreFinish(isEmpty, hasMore);
        refreshLayout.setInterceptEventWhileWorking(false);

        pageInfo.setRun(false);
        refreshAdapter();
    }

    /**
     * Computes the page to send: 1 for a refresh, pageindex plus one for a load-more. For example,
     * pageindex 1 requests page 2, and the index becomes 2 only inside handleResult. showDialog
     * adds a blocking loading dialog; it is true only for the first load.
     */
    private void requestList(final boolean showDialog) {
        if (NetUtil.isNetworkAvailable(this)) {
            requestTag = "getApplyCashLog_" + System.currentTimeMillis();

            pageInfo.setRun(true);
            int pageIndex = pageInfo.getPageindex();
            if (pageInfo.getAction() == 1) {
                pageIndex++;
            } else {
                pageIndex = 1;
            }
            // A pull and a load-more can overlap; each reply is handled as the action that sent it.
            final int action = pageInfo.getAction();

            if (showDialog) {
                showLoadingDialog("");
            }
            WalletApi.getTransactionLogs(pageIndex, pageInfo.getPagesize(), new HttpCallback() {
                @Override
                public void success(Object result, Response response, String body) {
                    onResult((Result) result, response, body);
                }

                public void onResult(Result<ListPageInfo<TransactionLog>> result, Response response, String body) {
                    // Both handleResult and finishLoading read pageInfo's action, so this
                    // request's value is restored first.
                    pageInfo.setAction(action);
                    if (showDialog) {
                        dismissLoadingDialog();
                    }

                    if (result != null) {
                        if (result.success()) {
                            handleResult(result.getEntity());
                            pageInfo.setFirst(false);
                        } else {
                            // finishLoading runs only when ApiErrorHandler.handleResult returns
                            // true.
                            if (ApiErrorHandler.handleResult(result, TransactionLogListAct.this, true)) {
                                finishLoading();
                            }
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                        finishLoading();
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    pageInfo.setAction(action);
                    if (showDialog) {
                        dismissLoadingDialog();
                    }

                    ApiErrorHandler.handleException(TransactionLogListAct.this, e);
                    finishLoading();
                }
            }, requestTag);
        } else {
            showToast(getString(R.string.error_unnet));
            // With no network, nothing is sent, but any running pull or load-more animation is
            // still ended.
            finishLoading();
        }
    }

    /**
     * 初始化PageInfo
     */
    private void initPageInfo() {
        pageInfo = new HttpHelpInfo();
        pageInfo.setPageindex(1);
        // Page size 20 goes with every request; first is cleared after the first successful reply.
        pageInfo.setPagesize(20);
        pageInfo.setState(0);
        pageInfo.setAction(0);
        pageInfo.setRun(false);
        pageInfo.setFirst(true);
    }

    /**
     * 刷新结束
     */
    private void finishLoading() {
        // Closes the pull header only for a refresh, clears the running flag and reports no
        // further pages to the load-more footer.
        if (pageInfo.getAction() == 0) {
            refreshLayout.refreshComplete();
        }

        pageInfo.setRun(false);

        loadMoreContainer.loadMoreFinish(false, false);
        refreshLayout.setInterceptEventWhileWorking(false);
    }

    @Override
    public void initParams() {
        transactionLogs = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pull_list;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.transactionlog, 0, -1, this);
    }

    @Override
    public void initView() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pfl_container);
        listView = (ListView) findViewById(R.id.lv_container);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.lvc_container);
    }

    @Override
    public void initListener() {
        // Keeps the refresh header visible for at least 1000 ms.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageInfo.setAction(0);
                requestList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Reaching the end of the list sets action 1 and requests the next page without a dialog.
        loadMoreContainer.useDefaultHeader();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pageInfo.setAction(1);
                requestList(false);
            }
        });
    }

    @Override
    public void initData() {
        // pageInfo has to exist before requestList reads it.
        initPageInfo();

        requestList(true);
    }

    /**
     * 刷新列表UI
     */
    public void refreshAdapter() {
        // The adapter is built once. Later calls pass the current list through setItems, because a
        // refresh swaps transactionLogs for a new list object.
        if (adapter == null) {
            adapter = new TransactionLogAdapter(this, transactionLogs);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(transactionLogs);
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        // Cancels only the latest tagged request, and only while the running flag is set.
        if (pageInfo.isRun()) {
            OkHttpUtils.getClient(this).cancel(requestTag);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelRequest();
    }
}
