/*
 * Shows the user's cash withdrawal requests as a pull-to-refresh list that pages in 20 at a time.
 * One HttpHelpInfo holds the paging state that every step shares: action 0 for refresh or 1 for
 * load-more, the last loaded page index, the page count from the server and a running flag. The
 * refresh and load-more handlers set the action and call requestList. Its callback passes the page
 * to handleResult on success, which updates the list, the paging state and the adapter, or calls
 * finishLoading on failure. Tapping or long-pressing a failed request shows its error text.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.CashLogAdapter;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.CashLog;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Result;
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
 * 申请提现记录
 */

public class CashLogListAct extends BaseActivity {
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;

    private List<CashLog> cashLogs;
    private CashLogAdapter adapter;

    /**
     * Paging state, created in initData by initPageInfo, so nothing may read it before that call.
     */
    private HttpHelpInfo pageInfo;

    /**
     * Tag of the most recent request, made unique per call by the current time; cancelRequest
     * cancels only this one.
     */
    private String requestTag;

    /**
     * Opens a dialog only for an entry whose status is "CASH_ERROR" and whose error text is
     * non-empty, titled with its status name; any other entry is ignored. The position is used
     * directly as an index into cashLogs.
     */
    private void showErrorDialog(int pos) {
        CashLog cashLog = cashLogs.get(pos);
        if (cashLog.getStatus() != null && cashLog.getStatus().equals("CASH_ERROR")
                && !TextUtils.isEmpty(cashLog.getErrorinfo())) {
            new AlertDialog.Builder(this)
                    .setTitle(cashLog.getStatusName())
                    .setMessage(cashLog.getErrorinfo())
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * On refresh the page replaces the list and the index resets to 1, with a null list swapped
     * for an empty one. On load-more the items are appended, and the index moves up by one only
     * when the page carried a list, so an empty reply leaves the index where it was.
     */
    private void handleResult(ListPageInfo<CashLog> pageData) {
        // action: 0 刷新, 1 加载更多
        if (pageInfo.getAction() == 0) {
            cashLogs.clear();

            pageInfo.setPageindex(1);
            if (pageData.getData() != null)
                cashLogs = pageData.getData().getList();
            if (cashLogs == null)
                cashLogs = new ArrayList<>();
            refreshLayout.refreshComplete();
        } else if (pageInfo.getAction() == 1) {
            if (pageData.getData() != null && pageData.getData().getList() != null) {
                cashLogs.addAll(pageData.getData().getList());

                pageInfo.setPageindex(pageInfo.getPageindex() + 1);
            }
        }

        // 刷新UI
        boolean isEmpty = cashLogs == null || cashLogs.size() == 0;
        boolean hasMore = true;

        // The page count and the total are parsed from the getPageNo and getTotal texts. Null data
        // or text that is not a number sets both to zero, which then means there are no more
        // pages.
        try {
            pageInfo.setPagecount(Integer.valueOf(pageData.getData().getPageNo()));
            pageInfo.setReadcount(Integer.valueOf(pageData.getData().getTotal()));
        } catch (Exception e) {
            pageInfo.setPagecount(0);
            pageInfo.setReadcount(0);
        }

        // More pages exist only while the count is above the loaded index. With a count of 3,
        // index 2 keeps load-more on and index 3 turns it off.
        if (pageInfo.getPagecount() <= pageInfo.getPageindex()) {
            hasMore = false;
        }

        // Reports emptiness and whether more pages remain to the load-more footer, then clears the
        // running flag before redrawing.
        loadMoreContainer.loadMoreFinish(isEmpty, hasMore);
        refreshLayout.setInterceptEventWhileWorking(false);

        pageInfo.setRun(false);
        refreshAdapter();
    }

    /**
     * Sends page 1 for a refresh, and the page after pageindex for a load-more. With pageindex 2,
     * a load-more asks for page 3, and handleResult raises the index to 3 only after that reply
     * arrives. showDialog decides whether a blocking loading dialog covers the request; it is true
     * only for the first load from initData.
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
            WalletApi.getCashLogs(pageIndex, pageInfo.getPagesize(), new HttpCallback() {
                @Override
                public void success(Object result, Response response, String body) {
                    onResult((Result) result, response, body);
                }

                public void onResult(Result<ListPageInfo<CashLog>> result, Response response, String body) {
                    // handleResult and finishLoading both branch on pageInfo's action, so it is
                    // set back to this request's value before either one runs.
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
                            if (ApiErrorHandler.handleResult(result, CashLogListAct.this, true)) {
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

                    ApiErrorHandler.handleException(CashLogListAct.this, e);
                    finishLoading();
                }
            }, requestTag);
        } else {
            showToast(getString(R.string.error_unnet));
            // Without network nothing is sent, but the toast and finishLoading still end any pull
            // or load-more animation in progress.
            finishLoading();
        }
    }

    /**
     * 初始化PageInfo
     */
    private void initPageInfo() {
        pageInfo = new HttpHelpInfo();
        pageInfo.setPageindex(1);
        // Page size 20 is sent with every request; first is cleared after the first successful
        // reply.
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
        // Closes the pull header only for a refresh, clears the running flag, and reports no
        // further pages to the load-more container, so a failed load does not leave spinners
        // running.
        if (pageInfo.getAction() == 0) {
            refreshLayout.refreshComplete();
        }

        pageInfo.setRun(false);

        loadMoreContainer.loadMoreFinish(false, false);
        refreshLayout.setInterceptEventWhileWorking(false);
    }

    @Override
    public void initParams() {
        cashLogs = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pull_list;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.applycashlog, 0, -1, this);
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
                // A pull starts a refresh only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageInfo.setAction(0);
                requestList(false);
            }
        });

        // Both click and long click go to showErrorDialog; the long click returns true to consume
        // the event.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showErrorDialog(position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showErrorDialog(position);
                return true;
            }
        });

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
        // pageInfo must exist before requestList reads it.
        initPageInfo();

        requestList(true);
    }

    /**
     * 刷新列表UI
     */
    public void refreshAdapter() {
        // The adapter is created once. Later calls hand it the current list through setItems,
        // which is needed because a refresh replaces cashLogs with a new list object.
        if (adapter == null) {
            adapter = new CashLogAdapter(this, cashLogs);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(cashLogs);
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        // Cancels only while a request is running, and only the one under the latest tag.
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

        // A request still pending when the screen is destroyed is cancelled here.
        cancelRequest();
    }
}
