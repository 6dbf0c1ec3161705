/*
 * Lists the user's current tasks in a TaskView, loaded with show type 1 and flag 2, and handles
 * the buttons on each row. The right button opens the cash report for RECEIVE or WORK orders, or
 * verification for CORP_CONFIRM orders; the left button offers cancelling. Results from those
 * screens, from task detail and from login all return to onActivityResult, which reloads the list
 * through taskView.initData. Without login, the login screen opens first, and this screen closes
 * unless login returns RESULT_OK.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.TaskListAdapter;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.view.TaskView;

import java.io.IOException;

/**
 * 我的任务列表页面
 */
public class MyTaskListAct extends BaseActivity {

    public TaskView taskView;

    /**
     * Holds the order under verification so that, if verification ends with "flag" false, its cash
     * report can be opened. It is set only when a CORP_CONFIRM row's right button is clicked.
     */
    private OrderInfo confirmOrder;

    /**
     * Works like the detail screen's cancel, except that success reloads the list instead of
     * closing the screen. Without network it only shows a toast.
     */
    private void cancelTask(String id){
        if(NetUtil.isNetworkAvailable(this)){
            showLoading("");
            OrderApi.cancelOrder(id, new HttpCallback() {
                public void onResult(Result<Object> result, Response response, String payload) {
                    dismissLoading();
                    if (result != null) {
                        if (result.success()) {
                            showToast("取消成功");
                            reloadTasks();
                        } else {
                            ApiErrorHandler.handleResult(result, MyTaskListAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(MyTaskListAct.this, e);
                }

                @Override
                public void success(Object o, Response response, String payload) {
                    onResult((Result) o, response, payload);
                }
            });
        }else{
            showToast(getString(R.string.error_unnet));
        }
    }

    private void reloadTasks() {
        taskView.initData();
    }

    @Override
    public void initParams() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mytask_list;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBarMirrored(this, R.string.mytask_list_title, 0,
                R.string.mytask_historylist_title, this);
    }

    @Override
    public void initView() {
        taskView = (TaskView) findViewById(R.id.tkv_container);
        taskView.setShowType(1);
    }

    @Override
    public void initListener() {
        //设置列表项按钮点击
        taskView.setOnItemListener(new TaskListAdapter.TaskClickListener() {
            @Override
            public void onRightButtonClick(View v, Object obj, int position) {
                OrderInfo info = (OrderInfo) obj;
                if(info.getStatus().equals("RECEIVE") ||
                        info.getStatus().equals("WORK")){
                    startActivityForResult(new Intent(MyTaskListAct.this, PostTaskCashAct.class)
                            .putExtra("data", info), 10012);
                } else if(info.getStatus().equals("CORP_CONFIRM")) {
                    //核实(用工单位确认后)
                    confirmOrder = info;
                    startActivityForResult(new Intent(MyTaskListAct.this, ConfirmTaskCashAct.class)
                            .putExtra("orderId", info.getId()), 10013);
                }
            }

            @Override
            public void onLeftButtonClick(View v, Object obj, int position) {
                final OrderInfo info = (OrderInfo) obj;
                if(info.getStatus().equals("RECEIVE") ||
                        info.getStatus().equals("WORK")){
                    // Only the "取消" label acts here; any other left-button label on these
                    // statuses is ignored in the list.
                    if(((Button)v).getText().toString().equals("取消")) {
                        new AlertDialog.Builder(MyTaskListAct.this)
                                .setTitle("提示")
                                .setMessage("确认取消当前任务？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        cancelTask(info.getId());
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The flag is set before either path, so it is already in place when the list loads after
        // a login.
        taskView.setFlag(2);
        if(UserApi.isLoggedIn()){
            taskView.initData();
        } else {
            // The login result returns as 10010, which either loads the list or closes this
            // screen.
            startActivityForResult(new Intent(this, LoginAct.class).
                    putExtra("type", 4), 10010);
            overridePendingTransition(R.anim.login_anim_in, R.anim.in_login_anim_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen returns RESULT_OK after it cancels or reports an order.
        if (requestCode == TaskView.REQUESTCODE_TASKDETAIL && resultCode == Activity.RESULT_OK) {
            reloadTasks();
        } else if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            reloadTasks();
        } else if (requestCode == 10013 && resultCode == Activity.RESULT_OK) {
            // data must be present on RESULT_OK. "flag" false sends the user on to the cash report
            // for the order being verified, whose result arrives as 10012.
            boolean confirmed = data.getBooleanExtra("flag", false);
            if(confirmed){
                reloadTasks();
            }else{
                startActivityForResult(new Intent(this, PostTaskCashAct.class)
                        .putExtra("data", confirmOrder), 10012);
            }
        } else if(requestCode == 10010){
            if(resultCode == Activity.RESULT_OK){
                taskView.initData();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_left){
            finish();
        } else if(v.getId() == R.id.btn_right_title){
            startActivity(new Intent(this, HistoryTaskListAct.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending list requests are cancelled when the screen is destroyed.
        taskView.cancelHttp();
    }
}
