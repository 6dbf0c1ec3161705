/*
 * Shows one task order the worker has taken and lets them act on it. initParams takes the order
 * from a view link (login required) or from the "data" extra, and initData hides the content,
 * starts locating and calls loadOrderDetail. loadOrderDetail fetches the full order, and
 * bindOrderInfo fills the views and picks the action buttons from the status and start time.
 * Button clicks start the cash report, verification, sign-in list or cancel flows, and their
 * results come back through onActivityResult, which leaves through finishWithResult. Sticky
 * EventBus events, received only between onResume and onPause, supply the device position for map
 * navigation and reload the order when a push for it arrives.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.phone.PhoneUtil;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.MapNavigator;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.entity.event.MyTaskInfoDetailEvent;
import com.rennevan.soft.humanrun.location.LocationService;
import com.rennevan.soft.humanrun.push.NotificationHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * 任务详情页
 */
public class MyTaskDetailAct extends BaseActivity {

    private ScrollView contentScroll;

    private Button rightTitleButton;

    private TextView titleView;

    private TextView statusView;

    private TextView dateView;

    private TextView addressView;

    private ViewGroup callContainer;

    private TextView publisherView;

    private TextView workTypeView;

    private Button leftActionButton;

    private Button rightActionButton;

    private TextView companyView;

    private TextView workDateView;

    private TextView workTimeView;

    private TextView workDutyView;

    private TextView remarkView;

    private TextView salaryView;

    private TextView overtimeWagesView;

    private TextView totalWorkDaysView;

    private TextView numberView;

    private RatingBar creditRatingBar;

    private OrderInfo orderInfo;

    /**
     * True while a detail request is in flight, so the push handler knows there is a request to
     * cancel before it reloads.
     */
    private boolean requesting;
    /**
     * requestTag plus requestSeq tags each detail request. requestSeq is incremented after it is
     * read, so requestSeq - 1 is always the latest tag: the first call sends "getMyTaskInfo0" and
     * leaves requestSeq at 1.
     */
    private String requestTag;
    private int requestSeq;

    /**
     * Device position from location events. 0 means not known yet, and navigation will not start
     * while either value is 0.
     */
    private double lbsLatitude = 0.0, lbsLongitude = 0.0;
    /**
     * Work-site coordinates parsed in bindOrderInfo. They keep their previous values, 0 at first,
     * when parsing fails.
     */
    private double taskLatitude = 0.0, taskLongitude = 0.0;

    /**
     * Static and set in initParams to the id of the order being shown. It is not cleared anywhere
     * in this class.
     */
    public static String currentOrderId;

    /**
     * Needs initView to have run and orderInfo to be non-null with a non-null status, since every
     * status check calls equals on it. It runs again after each reload, so every button property
     * it may change is first reset to a default.
     */
    private void bindOrderInfo() {
        salaryView.setText(orderInfo.getSalary());
        titleView.setText(orderInfo.getTitle());
        dateView.setText(orderInfo.getWorkDate());
        addressView.setText(orderInfo.getWorkAddr());
        statusView.setText(orderInfo.getStatusName());
        workTypeView.setText(orderInfo.getWorkTypeName());
        publisherView.setText(orderInfo.getPublishName());
        companyView.setText(orderInfo.getCorpName());
        workDateView.setText(orderInfo.getWorkDate());
        workTimeView.setText(orderInfo.getWorkTime());
        workDutyView.setText(orderInfo.getWorkDuty());
        remarkView.setText(orderInfo.getRemark());

        // A non-empty unit of "DAY" shows 天 and any other shows 小时. An empty or null unit leaves
        // the text ending in "/".
        String unit = "";
        if (!TextUtils.isEmpty(orderInfo.getOvertimeUnit())) {
            unit = orderInfo.getOvertimeUnit().equals("DAY") ? "天" : "小时";
        }

        // For example, wages "50" with unit "DAY" shows "50/天".
        overtimeWagesView.setText(orderInfo.getOvertimeWages() + "/" + unit);
        totalWorkDaysView.setText(orderInfo.getTotalWorkDays());
        // For example, 3 of 10 places filled shows "3/10".
        numberView.setText(orderInfo.getCurrentNumber() + "/" + orderInfo.getNumber());

        //默认隐藏所有按钮
        leftActionButton.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) leftActionButton.getLayoutParams()).weight = 2.5f;
        // The right button is made gray and hidden here because an earlier bind may have turned it
        // into the orange clock-in button.
        rightActionButton.setVisibility(View.GONE);
        rightActionButton.setTextColor(getResources().getColor(R.color.com_light_gray));
        rightActionButton.setBackgroundResource(R.drawable.btn_light_gray);
        ((LinearLayout.LayoutParams) rightActionButton.getLayoutParams()).weight = 1f;

        //取消、拒绝、用户确认、评价、完成状态下不显示操作按钮
        if (orderInfo.getStatus().equals("CANCEL") ||
                orderInfo.getStatus().equals("REFUSE") ||
                orderInfo.getStatus().equals("USER_CONFIRM") ||
                orderInfo.getStatus().equals("JUDGE") ||
                orderInfo.getStatus().equals("FINISH")) {
            //隐藏按钮
        } else if (orderInfo.getStatus().equals("RECEIVE") ||
                orderInfo.getStatus().equals("WORK")){
            //上岗前显示取消按钮，状态描述显示为[*天后到岗]
            //上岗后显示报单按钮，需要考勤时同时显示打卡按钮
            Calendar calendar = Calendar.getInstance();
            // Start and end times arrive as millisecond strings. If either fails to parse, both
            // fall back to now, which gives a difference of about zero and so takes the
            // after-start branch.
            Date startDate, endDate;
            try {
                startDate = new Date(Long.valueOf(orderInfo.getStartTime()));
                endDate = new Date(Long.valueOf(orderInfo.getEndTime()));
            } catch (Exception e) {
                startDate = new Date();
                endDate = new Date();
            }
            // A positive difference is treated as the start still lying ahead, and only that case
            // offers cancelling.
            double startDiffDay = DateUtil.getDiffDays(calendar.getTime(), startDate);
            DateUtil.getDiffDays(calendar.getTime(), endDate);
            if (startDiffDay > 0) {
                leftActionButton.setVisibility(View.GONE);
                rightActionButton.setVisibility(View.VISIBLE);
                // The count is rounded up, so a start 1.2 days away reads "2天后到岗".
                statusView.setText(((int) Math.ceil(startDiffDay)) + "天后到岗");
                rightActionButton.setText("取消");
            } else {
                leftActionButton.setVisibility(View.VISIBLE);
                leftActionButton.setText("报单");
                // A null tag is what lets onClick open the cash report from this button.
                leftActionButton.setTag(null);
                // When needWorkTime is "1", an orange clock-in button is added and both buttons
                // get weight 1, so they share the row equally instead of 2.5 to 1.
                if (orderInfo.getNeedWorkTime() != null && orderInfo.getNeedWorkTime().equals("1")) {
                    rightActionButton.setBackgroundResource(R.drawable.btn_orange);
                    rightActionButton.setTextColor(getResources().getColor(R.color.com_white));
                    rightActionButton.setVisibility(View.VISIBLE);
                    rightActionButton.setText("打卡");
                    ((LinearLayout.LayoutParams) leftActionButton.getLayoutParams()).weight = 1f;
                    ((LinearLayout.LayoutParams) rightActionButton.getLayoutParams()).weight = 1f;
                }
            }
        } else if (orderInfo.getStatus().equals("CORP_CONFIRM")) {
            //核实(用工单位确认后)
            leftActionButton.setVisibility(View.VISIBLE);
            leftActionButton.setText("核实");
        }

        // The cash-detail title button shows only for statuses after a confirmation.
        if (orderInfo.getStatus().equals("USER_CONFIRM") ||
                orderInfo.getStatus().equals("JUDGE") ||
                orderInfo.getStatus().equals("FINISH") ||
                orderInfo.getStatus().equals("CORP_CONFIRM")) {
            rightTitleButton.setVisibility(View.VISIBLE);
        }else{
            rightTitleButton.setVisibility(View.GONE);
        }

        // A missing or non-numeric credit assessment leaves the rating at 0.
        float rating = 0f;
        try {
            rating = Float.valueOf(orderInfo.getCreditAssess());
        } catch (Exception ignore) {
        }
        creditRatingBar.setRating(rating);

        // If the latitude fails to parse, the longitude is skipped as well, so both keep their
        // earlier values.
        try {
            taskLatitude = Double.parseDouble(orderInfo.getLatitude());
            taskLongitude = Double.parseDouble(orderInfo.getLongitude());
        } catch (Exception e) {
        }
    }

    /**
     * With no network it only shows a toast, and requesting is left unchanged. The content view
     * becomes visible only after a successful response, so it stays hidden on any error.
     */
    private void loadOrderDetail() {
        if (NetUtil.isNetworkAvailable(this)) {
            requesting = true;
            showLoading("");
            OrderApi.getOrderDetail(orderInfo.getId(), new HttpCallback() {
                // onResult is not part of the callback interface. success casts the parsed object
                // and routes it here.
                public void onResult(Result<OrderInfo> result, Response response, String payload) {
                    dismissLoading();
                    if (result != null) {
                        if (result.success()) {
                            // The server copy replaces the order, so status, times and coordinates
                            // are refreshed before bindOrderInfo runs.
                            orderInfo = result.getEntity();
                            bindOrderInfo();
                            contentScroll.setVisibility(View.VISIBLE);
                        } else {
                            ApiErrorHandler.handleResult(result, MyTaskDetailAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                    // Cleared on every outcome, so a later push does not try to cancel a request
                    // that has already finished.
                    requesting = false;
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(MyTaskDetailAct.this, e);
                    requesting = false;
                }

                @Override
                public void success(Object o, Response response, String payload) {
                    onResult((Result) o, response, payload);
                }
            }, requestTag + (requestSeq++));
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * Sends the cancel request without a tag, so the push handler cannot cancel it. On success the
     * screen closes with a result.
     */
    private void cancelOrder() {
        if (NetUtil.isNetworkAvailable(this)) {
            showLoading("");
            OrderApi.cancelOrder(orderInfo.getId(), new HttpCallback() {
                public void onResult(Result<Object> result, Response response, String payload) {
                    dismissLoading();
                    if (result != null) {
                        if (result.success()) {
                            showToast("取消成功");
                            finishWithResult();
                        } else {
                            ApiErrorHandler.handleResult(result, MyTaskDetailAct.this,
                                    true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(MyTaskDetailAct.this, e);
                }

                @Override
                public void success(Object o, Response response, String payload) {
                    onResult((Result) o, response, payload);
                }
            });
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * After 300 ms, returns RESULT_OK with the caller's "position" extra (-1 when absent) so the
     * list can refresh. When "isFlag" is set, it opens the launcher before finishing, so back
     * leads to the app's home screen rather than out of the app.
     */
    private void finishWithResult() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                setResult(RESULT_OK, intent);

                if (getIntent().getBooleanExtra("isFlag", false)) {
                    startActivity(new Intent(MyTaskDetailAct.this, LauncherAct.class));
                }
                finish();
            }
        }, 300);
    }

    @Override
    public void initParams() {
        //外部链接打开处理
        String id = "";
        // A view link needs both the VIEW action and a data URI. Without login, the login screen
        // replaces the whole task and this screen closes.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                if (UserApi.isLoggedIn()) {
                    // If the link has no "id" parameter, id becomes null, TextUtils.isEmpty treats
                    // it as empty, and the "data" extra is used instead.
                    id = uri.getQueryParameter("id");
                } else {
                    showToast("请先登录");
                    Intent intent = new Intent(this, LoginAct.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAct(true);
                    return;
                }
            }
        }

        // Without a link id, the order comes as the "data" extra. With neither there is nothing
        // to show, and the screen closes.
        if (TextUtils.isEmpty(id)) {
            orderInfo = (OrderInfo) getIntent().getSerializableExtra("data");
        } else {
            // A link provides only the id. Every other field comes from loadOrderDetail.
            orderInfo = new OrderInfo();
            orderInfo.setId(id);
        }
        requesting = false;
        requestTag = "getMyTaskInfo";
        if (orderInfo == null) {
            finishAct(true);
            return;
        }

        currentOrderId = orderInfo.getId();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_mydetail;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBarMirrored(this, R.string.task_mydetail_title, 0,
                R.string.task_cashdetail, this);
    }

    @Override
    public void initView() {
        contentScroll = (ScrollView) findViewById(R.id.sv_container);
        rightTitleButton = (Button) findViewById(R.id.btn_right_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        statusView = (TextView) findViewById(R.id.tv_desc);
        dateView = (TextView) findViewById(R.id.tv_date);
        addressView = (TextView) findViewById(R.id.tv_address);
        callContainer = (ViewGroup) findViewById(R.id.ll_call_container);
        publisherView = (TextView) findViewById(R.id.tv_name);
        workTypeView = (TextView) findViewById(R.id.tv_workTypeName);
        leftActionButton = (Button) findViewById(R.id.btn_big_left);
        rightActionButton = (Button) findViewById(R.id.btn_big_right);
        companyView = (TextView) findViewById(R.id.tv_company);
        workDateView = (TextView) findViewById(R.id.tv_workDate);
        workTimeView = (TextView) findViewById(R.id.tv_workTime);
        workDutyView = (TextView) findViewById(R.id.tv_workDuty);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        salaryView = (TextView) findViewById(R.id.tv_salary);
        overtimeWagesView = (TextView) findViewById(R.id.tv_overtimeWages);
        totalWorkDaysView = (TextView) findViewById(R.id.tv_totalWorkDays);
        numberView = (TextView) findViewById(R.id.tv_number);
        creditRatingBar = (RatingBar) findViewById(R.id.rb_creditAssess);
    }

    @Override
    public void initListener() {
        leftActionButton.setOnClickListener(this);
        rightActionButton.setOnClickListener(this);
        callContainer.setOnClickListener(this);
        findViewById(R.id.ll_address_container).setOnClickListener(this);
    }

    /**
     * The title button and the content stay hidden until the first detail response. Locating
     * starts here so that a type-1 LoadDataEvent can later fill lbsLatitude and lbsLongitude.
     */
    @Override
    public void initData() {
        // Nothing to load when initParams closed the screen without an order.
        if (orderInfo == null) {
            return;
        }
        rightTitleButton.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        LocationService.getInstance().startLocating();
        loadOrderDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10012 means the cash report was submitted. For 10013, "flag" true closes this screen,
        // otherwise the cash report opens for this order and its result comes back as
        // 10012. data must be present on RESULT_OK.
        if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        } else if (requestCode == 10013 && resultCode == Activity.RESULT_OK) {
            boolean confirmed = data.getBooleanExtra("flag", false);
            if (confirmed) {
                finishWithResult();
            } else {
                startActivityForResult(new Intent(this, PostTaskCashAct.class)
                        .putExtra("data", orderInfo), 10012);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toolbar back works like the back key: it does not set a result, and it opens the
        // launcher first when "isFlag" is set.
        if (v.getId() == R.id.btn_left) {
            if (getIntent().getBooleanExtra("isFlag", false)) {
                startActivity(new Intent(this, LauncherAct.class));
            }
            finish();
        } else if (v.getId() == R.id.btn_big_left) {
            if (orderInfo.getStatus().equals("RECEIVE") ||
                    orderInfo.getStatus().equals("WORK")) {
                // The report opens only while bindOrderInfo has left the tag null.
                if (leftActionButton.getTag() == null) {
                    startActivityForResult(new Intent(this, PostTaskCashAct.class)
                            .putExtra("data", orderInfo), 10012);
                }
            } else if (orderInfo.getStatus().equals("CORP_CONFIRM")) {
                startActivityForResult(new Intent(this, ConfirmTaskCashAct.class)
                        .putExtra("orderId", orderInfo.getId()), 10013);
            }
        } else if (v.getId() == R.id.btn_big_right) {
            if (orderInfo.getStatus().equals("RECEIVE") ||
                    orderInfo.getStatus().equals("WORK")) {
                // The action is chosen by the button label that bindOrderInfo set, either "打卡" or
                // "取消".
                if (rightActionButton.getText() != null) {
                    if (rightActionButton.getText().equals("打卡")) {
                        // Missing coordinates are sent as empty strings, never null.
                        String lat = !TextUtils.isEmpty(orderInfo.getLatitude()) ?
                                orderInfo.getLatitude() : "";
                        String lon = !TextUtils.isEmpty(orderInfo.getLongitude()) ?
                                orderInfo.getLongitude() : "";
                        startActivityForResult(new Intent(this, SignInInfoListAct.class)
                                .putExtra("id", orderInfo.getId())
                                .putExtra("latitude", lat)
                                .putExtra("longitude", lon), 10014);
                    } else if (rightActionButton.getText().equals("取消")) {
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("确认取消当前任务？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        cancelOrder();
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
        } else if (v.getId() == R.id.ll_call_container) {
            PhoneUtil.dial(this, orderInfo.getPublishPhone(), false);
        } else if (v.getId() == R.id.btn_right_title) {
            startActivity(new Intent(this, TaskCashDetailAct.class)
                    .putExtra("data", orderInfo));
        } else if (v.getId() == R.id.ll_address_container) {
            // Items 0 to 2 choose a map app and item 3 only closes the dialog. The task
            // coordinates are passed before the device's, each longitude first, together with the
            // work address.
            new AlertDialog.Builder(this).setTitle("选择导航").setItems(new String[]{"百度地图", "高德地图", "腾讯地图", "取消"},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (which == 0 || which == 1 || which == 2) {
                                // The check covers only the device position. The task coordinates
                                // may still be 0 if they failed to parse.
                                if (lbsLatitude == 0 || lbsLongitude == 0) {
                                    showToast("定位中...");
                                } else {
                                    if (which == 0) {
                                        MapNavigator.navigateBaidu(MyTaskDetailAct.this, taskLongitude, taskLatitude,
                                                lbsLongitude, lbsLatitude, orderInfo.getWorkAddr());
                                    } else if (which == 1) {
                                        MapNavigator.navigateAmap(MyTaskDetailAct.this, taskLongitude, taskLatitude,
                                                lbsLongitude, lbsLatitude, orderInfo.getWorkAddr());
                                    } else if (which == 2) {
                                        MapNavigator.navigateQQMap(MyTaskDetailAct.this, taskLongitude, taskLatitude,
                                                lbsLongitude, lbsLatitude, orderInfo.getWorkAddr());
                                    }
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * The sticky event is removed so the next registerSticky in onResume does not deliver it
     * again. Type 1 reads the stored position, and a parse failure keeps the previous values.
     */
    public void onEventMainThread(LoadDataEvent loadData) {
        EventBus.getDefault().removeStickyEvent(loadData);
        if (loadData.getType() == 1) {
            LocationService.stickyLoadDataEvent = null;
            try {
                lbsLatitude = Double.parseDouble(AppContext.getString("lbs_latitude", "0"));
                lbsLongitude = Double.parseDouble(AppContext.getString("lbs_longitude", "0"));
            } catch (Exception e) {
                //如果转换失败，说明就为0，就不用管了
            }
        }
    }

    /**
     * A push about a task clears its notification. It cancels the in-flight detail request by its
     * latest tag so the old response cannot overwrite the new one, then reloads the order.
     */
    public void onEventMainThread(MyTaskInfoDetailEvent event) {
        //清除通知信息
        NotificationHelper.getInstance(this).cancelNotification(event.getMessage().getNotifyId());

        EventBus.getDefault().removeStickyEvent(event);
        if (requesting) {
            OkHttpUtils.getClient(this).cancel(requestTag + (requestSeq - 1));
        }
        loadOrderDetail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (getIntent().getBooleanExtra("isFlag", false)) {
                startActivity(new Intent(this, LauncherAct.class));
            }
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, events are only kept as sticky, and they arrive when onResume
        // registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
    }
}
