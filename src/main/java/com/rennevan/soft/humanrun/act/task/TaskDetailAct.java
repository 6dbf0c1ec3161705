/*
 * Shows one task's details and lets the user claim it, apply for the qualification it needs, share
 * it to WeChat or QQ, or navigate to its address. The task comes from a deep-link id or a
 * serialized extra; initData starts location and calls loadTaskDetail, which fetches the full task
 * from OrderApi, and bindTaskInfo then fills the views and sets btnPost's text and tag. Clicking
 * btnPost branches on login, auth and qualification status into the login, personal info, exam or
 * application screens, or into takeOrder; onActivityResult reloads the task or continues that
 * chain by request code. EventBus events, received between onResume and onPause, supply the user's
 * location and resume a share that is waiting on configuration.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.qualification.ApplyCommonAct;
import com.rennevan.soft.humanrun.act.qualification.ApplyFoodPackAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.qualification.StartExamLearnAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.api.ConfigApi;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.MapNavigator;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.dialog.ShareDialog;
import com.rennevan.soft.humanrun.entity.QualificationInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.ShareInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.location.LocationService;
import com.rennevan.soft.humanrun.service.InitService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the BaseActivity hooks initParams, getLayoutId, initToolbar, initView, initListener and
 * initData, and is passed as the click listener for its own views.
 */
public class TaskDetailAct extends BaseActivity {
    private ScrollView scrollView;
    private TextView tvTitle;//标题
    private TextView tvDesc;
    private TextView tvDate;//日期
    private TextView tvAddress;//地址
    private TextView tvSalary;
    private TextView tvWorkTypeName;//工种名称
    private Button btnPost;//大按钮
    private TextView tvCompany;//公司名称
    private TextView tvWorkDate;//日期
    private TextView tvWorkTime;//时间
    private TextView tvWorkDuty;//工作内容
    private TextView tvRemark;
    private TextView tvOvertimeWages;//加班工资
    private TextView tvTotalWorkDays;//预计工期
    private TextView tvNumber;//需要人数
    /**
     * Starts as the intent's copy or as a bare object holding only the id; loadTaskDetail replaces
     * it with the server's full entity, and every later handler reads from that.
     */
    private TaskInfo taskInfo;
    private RatingBar ratingBar;
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Zero marks a coordinate that is not yet known: the navigation dialog refuses to start while
     * either of the user's own values is 0. bindTaskInfo sets the dest values, and location events
     * set the my values.
     */
    private double myLatitude = 0, myLongitude = 0, destLatitude = 0, destLongitude = 0;
    /**
     * Platform picked in the share dialog, as shareWithPlatform maps it: 1 WeChat chat, 2 WeChat
     * timeline, 3 QQ, 4 QZone. It is a field because the share may resume later from
     * onEventMainThread.
     */
    private int shareType;

    @Override
    public void initParams() {
        // Deep links (ACTION_VIEW) carry the task id in the uri's "id" query parameter;
        // getQueryParameter returns null when the parameter is absent, and isEmpty treats that as
        // empty.
        String id = "";
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                id = uri.getQueryParameter("id");
            }
        }

        // A link id wins over the extra; the bare TaskInfo holds only the id until loadTaskDetail
        // fills in the rest.
        if (TextUtils.isEmpty(id)) {
            taskInfo = (TaskInfo) getIntent().getSerializableExtra("data");
        } else {
            taskInfo = new TaskInfo();
            taskInfo.setId(id);
        }
        // With neither a link id nor a "data" extra there is nothing to show.
        if (taskInfo == null) {
            finishAct(true);
            return;
        }

        // The WeChat API object is registered with the app id here, before shareWithPlatform calls
        // sendReq; the Tencent instance is released in onDestroy.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBarMirrored(this, R.string.task_detail_title, 0, R.string.share, this);
    }

    @Override
    public void initView() {
        scrollView = (ScrollView) findViewById(R.id.sv_container);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvSalary = (TextView) findViewById(R.id.tv_salary);
        tvWorkTypeName = (TextView) findViewById(R.id.tv_workTypeName);
        btnPost = (Button) findViewById(R.id.btn_big_post);

        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvWorkDate = (TextView) findViewById(R.id.tv_workDate);
        tvWorkTime = (TextView) findViewById(R.id.tv_workTime);
        tvWorkDuty = (TextView) findViewById(R.id.tv_workDuty);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvOvertimeWages = (TextView) findViewById(R.id.tv_overtimeWages);
        tvTotalWorkDays = (TextView) findViewById(R.id.tv_totalWorkDays);
        tvNumber = (TextView) findViewById(R.id.tv_number);

        ratingBar = (RatingBar) findViewById(R.id.rb_creditAssess);
    }

    @Override
    public void initListener() {
        // Both views route to onClick below, which dispatches on the view id.
        btnPost.setOnClickListener(this);
        findViewById(R.id.ll_address_container).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // initParams has already called finishAct when no task was given, so nothing is loaded.
        if (taskInfo == null) {
            return;
        }
        // The position is read later from AppContext, when a type 1 LoadDataEvent reaches
        // onEventMainThread.
        LocationService.getInstance().startLocating();
        loadTaskDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These are the request codes this activity uses for the application forms, personal info,
        // the qualification list and login; on RESULT_OK the task is reloaded, so bindTaskInfo
        // redraws the button from the server's current statuses.
        if ((requestCode == 10001
                || requestCode == 10002
                || requestCode == 10003
                || requestCode == 10010
                || requestCode == 10005)
                && resultCode == RESULT_OK) {
            loadTaskDetail();
        } else if (requestCode == 10004) {
            if (resultCode == RESULT_OK && data != null) {
                String examPass = data.getStringExtra("examPass");
                String interview = data.getStringExtra("interview");
                String auditType = data.getStringExtra("auditType");
                String needBaseAuth = data.getStringExtra("needBaseAuth");
                // The qualification node comes from the current taskInfo, the one loaded before
                // the exam screen opened.
                QualificationInfo qualification = taskInfo.getLaborWorkTypeMinNode();
                // Only an auditType of "3" together with examPass "1" goes on to an application
                // form. Any other result goes to the qualification list with 10005: for example,
                // auditType "2" with examPass "1" does.
                if (auditType != null && auditType.equals("3") && !TextUtils.isEmpty(examPass) && examPass.equals("1")) {  //1是通过考试
                    //个人信息
                    if (qualification.getUserStatus() == null || qualification.getUserStatus().equals("NO_APPLY")) {
                        showToast("完成个人信息提交才能提交岗位申请");

                        // The personal info screen opens 200 ms after the toast is shown;
                        // returning from it with RESULT_OK (10003) reloads the task.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startActivityForResult(new Intent(TaskDetailAct.this, EditUserInfoNewAct.class), 10003);
                            }
                        }, 200);
                    } else {
                        // Work type "1" uses ApplyFoodPackAct. isUpdate is true when the
                        // qualification status is FAIL_AUTH or PASS_EXAM.
                        if (qualification.getWorkTypeId().equals("1")) {
                            startActivityForResult(new Intent(this, ApplyFoodPackAct.class).putExtra("isUpdate", qualification.getStatus().equals("FAIL_AUTH")
                                    || qualification.getStatus().equals("PASS_EXAM")).putExtra("data", qualification), 10001);

                        } else {
                            // Other work types open ApplyCommonAct only when the returned
                            // needBaseAuth is NEED_BASE_AUTH_YES. An empty list replaces missing
                            // interview times, so the extra is never null.
                            if (needBaseAuth != null && needBaseAuth.equals("NEED_BASE_AUTH_YES")) {
                                List interviewTimes = new ArrayList();
                                if (qualification.getInterviewTimeList() != null) {
                                    interviewTimes = qualification.getInterviewTimeList();
                                }
                                startActivityForResult(new Intent(this, ApplyCommonAct.class).putExtra("interview", interview).putExtra("interviewTimes", (Serializable) interviewTimes)
                                        .putExtra("data", qualification), 10002);
                            } else {
                                startActivityForResult(new Intent(this, QualificationListAct.class), 10005);
                            }
                        }
                    }

                } else {
                    startActivityForResult(new Intent(this, QualificationListAct.class), 10005);
                }
                // The return skips super.onActivityResult for this branch only; every other branch
                // falls through to it.
                return;

            } else {
                // An exam result that is not RESULT_OK, or that comes without data, still reloads
                // the task.
                loadTaskDetail();
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            // These two codes go to the Tencent SDK, which reports the outcome through
            // qqShareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            // isFlag opens the launcher screen before this one closes, the same as the back key in
            // onKeyDown.
            if (getIntent().getBooleanExtra("isFlag", false)) {
                startActivity(new Intent(this, LauncherAct.class));
            }
            finish();
        } else if (v.getId() == R.id.btn_big_post) {
            // Tag "0" makes the button inert. bindTaskInfo sets it for full, finished, already
            // claimed or unlabelled states.
            if (!"0".equals(btnPost.getTag())) {
                // The login check comes first, so a logged-out user's click goes to login whatever
                // the statuses are; request 10010 reloads the task after a successful login.
                if (!UserApi.isLoggedIn()) {
                    startActivityForResult(new Intent(this, LoginAct.class).putExtra("type", 6), 10010);
                    overridePendingTransition(R.anim.login_anim_in, R.anim.in_login_anim_out);
                } else if (taskInfo.getAuthStatus() != null) {
                    if (taskInfo.getAuthStatus().equals("FAIL_AUTH") || taskInfo.getAuthStatus().equals("NO_APPLY")) {
                        QualificationInfo qualification = taskInfo.getLaborWorkTypeMinNode();
                        if (qualification != null) {
                            //个人信息
                            if (qualification.getUserStatus() == null || qualification.getUserStatus().equals("NO_APPLY")) {
                                // Personal info must be submitted first. A null or NO_APPLY user
                                // status sends the user to EditUserInfoNewAct (10003) after 200
                                // ms.
                                showToast("完成个人信息提交才能提交岗位申请");
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        startActivityForResult(new Intent(TaskDetailAct.this, EditUserInfoNewAct.class), 10003);
                                    }
                                }, 200);
                            } else {
                                if (qualification.getStatus() != null) {
                                    // The statuses HAVE_TRAIN, UP_PASS_EXAM and NO_APPLY with
                                    // audit type 2 or 3 need the exam first; StartExamLearnAct
                                    // comes back to onActivityResult as 10004.
                                    if ((qualification.getStatus().equals("HAVE_TRAIN") || qualification.getStatus().equals("UP_PASS_EXAM") || qualification.getStatus().equals("NO_APPLY")) && !TextUtils.isEmpty(qualification.getAuditType())
                                            && (qualification.getAuditType().equals("2") || qualification.getAuditType().equals("3"))) {
                                        startActivityForResult(new Intent(this, StartExamLearnAct.class).putExtra("position", 0).putExtra("data", qualification), 10004);
                                    } else if (qualification.getStatus() != null && !TextUtils.isEmpty(qualification.getAuditType())
                                            && (qualification.getStatus().equals("NO_APPLY") && qualification.getAuditType().equals("1")
                                            || qualification.getStatus().equals("FAIL_AUTH") && qualification.getAuditType().equals("1") || qualification.getStatus().equals("FAIL_AUTH") && qualification.getAuditType().equals("3") || qualification.getStatus().equals("PASS_EXAM") && qualification.getAuditType().equals("3"))) {// 检查是否需要重申

                                        // This branch is reached for NO_APPLY or FAIL_AUTH with
                                        // audit type 1, and for FAIL_AUTH or PASS_EXAM with audit
                                        // type 3. For example, FAIL_AUTH with type 1 and work type
                                        // "1" reopens ApplyFoodPackAct with isUpdate true.
                                        if (qualification.getWorkTypeId() != null && qualification.getWorkTypeId().equals("1")) {
                                            startActivityForResult(new Intent(this, ApplyFoodPackAct.class).putExtra("isUpdate", qualification.getStatus().equals("FAIL_AUTH")
                                                    || qualification.getStatus().equals("PASS_EXAM")).putExtra("data", qualification), 10001);

                                        } else {
                                            // If getNeedBaseAuth is anything other than
                                            // NEED_BASE_AUTH_YES, nothing is started here.
                                            if (qualification.getNeedBaseAuth() != null && qualification.getNeedBaseAuth().equals("NEED_BASE_AUTH_YES")) {
                                                List interviewTimes = new ArrayList();
                                                if (taskInfo.getLaborWorkTypeMinNode() != null && taskInfo.getLaborWorkTypeMinNode().getInterviewTimeList() != null) {
                                                    interviewTimes = taskInfo.getLaborWorkTypeMinNode().getInterviewTimeList();
                                                }
                                                startActivityForResult(new Intent(this, ApplyCommonAct.class).putExtra("interview", qualification.getInterview()).putExtra("interviewTimes", (Serializable) interviewTimes)
                                                        .putExtra("data", qualification), 10002);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } else if (taskInfo.getAuthStatus().equals("WAIT_AUTH")) {
                        // 审核中，不做处理
                    } else if (taskInfo.getAuthStatus().equals("SUCCESS_AUTH")) {
                        // Only a SUCCESS_AUTH task is claimed directly; clicks while the task is
                        // WAIT_AUTH are ignored.
                        takeOrder();
                    }
                }
            }
        } else if (v.getId() == R.id.btn_right_title) {
            ShareDialog.create(this).setListener(new ShareDialog.OnShareListener() {

                @Override
                public void onShareSelected(int mode) {
                    shareType = mode;
                    // Without loaded configuration, the share waits: a loading dialog is shown and
                    // InitService is started with action 4. The share then goes on when a type 3
                    // LoadDataEvent reaches onEventMainThread, and prepareAndShare hides the
                    // dialog.
                    if (!InitService.configLoaded) {
                        showLoadingDialog("");
                        startService(new Intent(TaskDetailAct.this, InitService.class).putExtra("action", 4));
                    } else {
                        prepareAndShare();
                    }
                }
            }).show();
        } else if (v.getId() == R.id.ll_address_container) {
            // Items 0 to 2 map to navigateBaidu, navigateAmap and navigateQQMap; item 3 only
            // closes the dialog.
            new AlertDialog.Builder(this).setTitle("选择导航").setItems(new String[]{"百度地图", "高德地图", "腾讯地图", "取消"}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (which == 0 || which == 1 || which == 2) {
                        // A 0 in either of the user's own coordinates means no fix has been read
                        // yet, so only a toast is shown. The destination is not checked; it keeps
                        // its last value, which starts at 0.
                        if (myLatitude == 0 || myLongitude == 0) {
                            showToast("定位中...");
                        } else {
                            if (which == 0) {
                                // Longitude is passed before latitude, and the destination before
                                // the origin, followed by the address.
                                MapNavigator.navigateBaidu(TaskDetailAct.this, destLongitude,
                                        destLatitude, myLongitude, myLatitude, taskInfo.getWorkAddr());
                            } else if (which == 1) {
                                MapNavigator.navigateAmap(TaskDetailAct.this, destLongitude,
                                        destLatitude, myLongitude, myLatitude, taskInfo.getWorkAddr());
                            } else if (which == 2) {
                                MapNavigator.navigateQQMap(TaskDetailAct.this, destLongitude,
                                        destLatitude, myLongitude, myLatitude, taskInfo.getWorkAddr());
                            }
                        }
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tencent is null if initParams finished early without a task.
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is handled (repeat count 0); repeats from a held key
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (getIntent().getBooleanExtra("isFlag", false)) {
                startActivity(new Intent(this, LauncherAct.class));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EventBus calls this on the main thread while the activity is registered. Type 3 resumes a
     * pending share, and type 1 refreshes the user's position.
     */
    public void onEventMainThread(LoadDataEvent event) {
        int what = event.getType();
        if (what == 3) {// 分享
            prepareAndShare();
        } else if (what == 1) {
            LocationService.stickyLoadDataEvent = null;
            try {
                // The coordinates are read as strings from AppContext, and a missing key gives
                // "0". An unparsable value throws, and the throw is swallowed, so the old value
                // stays and navigation keeps refusing while it is 0.
                myLatitude = Double.parseDouble(AppContext.getString("lbs_latitude",
                        "0"));
                myLongitude = Double.parseDouble(AppContext.getString("lbs_longitude",
                        "0"));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers the latest sticky event of each subscribed type at once, so
        // a sticky event posted while paused is still received.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Used by both the QQ and QZone shares and by Tencent.onActivityResultData; each outcome only
     * shows a toast.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            showToast(getString(R.string.errcode_cancel));
        }

        @Override
        public void onComplete(Object arg0) {
            showToast(getString(R.string.errcode_success));
        }

        @Override
        public void onError(UiError arg0) {
            showToast(getString(R.string.errcode_deny));
        }
    };

    /**
     * Sends the prepared title, text, link and thumbnail to the platform chosen in shareType;
     * other values do nothing.
     */
    private void shareWithPlatform(String title, String content, String url,
                                   Bitmap thumb) {
        if (shareType == 1 || shareType == 2) {//微信图文
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            msg.thumbData = DensityUtil.bitmapToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // shareType 2 posts to the timeline scene, and 1 posts to a chat session.
            req.scene = shareType == 2 ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else if (shareType == 3 || shareType == 4) {
            // QQ takes the image as a single URL string plus the app name, while QZone takes a
            // list of image URLs. Both use the configured share image, not the thumb bitmap.
            final Bundle params = new Bundle();
            if (shareType == 3) {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", content);
                params.putString("targetUrl", url);
                if (ConfigApi.getConfig() != null
                        && ConfigApi.getConfig().getTaskShare() != null) {
                    params.putString("imageUrl", ConfigApi.getConfig()
                            .getTaskShare().getImg());
                }
                params.putString("appName", getString(R.string.app_name));
            } else {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", content);
                params.putString("targetUrl", url);
                if (ConfigApi.getConfig() != null
                        && ConfigApi.getConfig().getTaskShare() != null) {
                    ArrayList<String> imgUrl = new ArrayList<String>();
                    imgUrl.add(ConfigApi.getConfig().getTaskShare().getImg());
                    params.putStringArrayList("imageUrl", imgUrl);
                }
            }
            // The SDK share calls are posted to ThreadManager's main handler.
            ThreadManager.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (shareType == 3)
                        tencent.shareToQQ(TaskDetailAct.this, params, qqShareListener);
                    else
                        tencent.shareToQzone(TaskDetailAct.this, params, qqShareListener);
                }
            });
        }
    }

    private void prepareAndShare() {
        // && binds tighter than ||, so any type other than 1 and 2 goes ahead. WeChat types need
        // the WeChat app installed; without it, a toast is shown.
        if (shareType != 1 && shareType != 2 || wxApi.isWXAppInstalled()) {
            final ShareInfo shareInfo = new ShareInfo();
            // The fields start empty, so the isEmpty checks below pick defaults when there is no
            // configured taskShare.
            shareInfo.setTitle("");
            shareInfo.setContent("");
            shareInfo.setImg("");
            shareInfo.setUrl("");
            if (ConfigApi.getConfig() != null
                    && ConfigApi.getConfig().getTaskShare() != null) {
                ShareInfo taskShare = ConfigApi.getConfig().getTaskShare();
                shareInfo.setTitle(taskShare.getTitle());
                shareInfo.setContent(taskShare.getContent());
                shareInfo.setImg(taskShare.getImg());
                shareInfo.setUrl(taskShare.getUrl());
            }

            // An empty configured title becomes corp name + work type name + a fixed suffix.
            // Otherwise the placeholders are filled in: for example, "{corpName} hiring
            // {workTypeName}" with corp "A" and type "B" becomes "A hiring B".
            if (TextUtils.isEmpty(shareInfo.getTitle())) {
                shareInfo.setTitle(taskInfo.getCorpName() + taskInfo.getWorkTypeName()
                        + "，马上入职");
            } else {
                shareInfo.setTitle(shareInfo.getTitle()
                        .replace("{workTypeName}", taskInfo.getWorkTypeName())
                        .replace("{corpName}", taskInfo.getCorpName()));
            }

            // The default content labels the salary by overtimeUnit: DAY gives daily wording, any
            // other non-empty unit gives hourly wording, and an empty unit gives plain wage
            // wording. For example, corp "A", type "B", DAY and salary "200" give "AB，日薪200，马上入职".
            if (TextUtils.isEmpty(shareInfo.getContent())) {
                String unit = "";
                if (!TextUtils.isEmpty(taskInfo.getOvertimeUnit())) {
                    if (taskInfo.getOvertimeUnit().equals("DAY")) {
                        unit = "日薪";
                    } else {
                        unit = "时薪";
                    }
                } else {
                    unit = "工资";
                }
                shareInfo.setContent(taskInfo.getCorpName() + taskInfo.getWorkTypeName() + "，"
                        + unit + taskInfo.getSalary() + "，马上入职");
            } else {
                shareInfo.setContent(shareInfo.getContent()
                        .replace("{corpName}", taskInfo.getCorpName())
                        .replace("{workTypeName}", taskInfo.getWorkTypeName())
                        .replace("{salary}", taskInfo.getSalary()));
            }

            // The configured URL gets {tid} replaced by the task id and {ticket} replaced by the
            // stored user_key, which is empty if none is stored.
            if (TextUtils.isEmpty(shareInfo.getUrl())) {
                shareInfo.setUrl("http://m.sharehost.example/");
            } else {
                shareInfo.setUrl(shareInfo.getUrl().replace("{tid}", taskInfo.getId())
                        .replace("{ticket}", AppContext.getString("user_key", "")));
            }

            // With no image URL, the bundled def_share drawable is shared straight away. Otherwise
            // the image is loaded with memory and disk caching, RGB_565 and integer in-sample
            // scaling, and the share happens in onLoadingComplete; failure or cancel only shows an
            // error toast.
            if (TextUtils.isEmpty(shareInfo.getImg())) {
                hideLoadingDialog();
                Bitmap icon = BitmapFactory.decodeResource(
                        getResources(), R.drawable.def_share);
                shareWithPlatform(shareInfo.getTitle(), shareInfo.getContent(),
                        shareInfo.getUrl(), icon);
            } else {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.bitmapConfig(Bitmap.Config.RGB_565);
                builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
                builder.cacheOnDisk(true);
                ImageLoader.getInstance().loadImage(shareInfo.getImg(),
                        builder.build(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {
                                showShareImageError();
                            }

                            @Override
                            public void onLoadingComplete(String arg0,
                                                          View arg1, Bitmap loadedImage) {
                                // If compressBitmap throws, the uncompressed bitmap is shared
                                // instead.
                                try {
                                    loadedImage = DensityUtil.compressBitmap(loadedImage);
                                } catch (Exception e) {
                                }
                                hideLoadingDialog();
                                shareWithPlatform(shareInfo.getTitle(),
                                        shareInfo.getContent(),
                                        shareInfo.getUrl(), loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String arg0,
                                                           View arg1) {
                                showShareImageError();
                            }
                        });
            }
        } else {
            hideLoadingDialog();
            showToast("没有安装微信");
        }
    }

    private void showShareImageError() {
        hideLoadingDialog();
        showToast("获取分享图片失败");
    }

    /**
     * Fills every view from taskInfo and decides btnPost's label and tag: tag "1" is clickable,
     * and tag "0" is inert and drawn gray.
     */
    private void bindTaskInfo() {
        tvTitle.setText(taskInfo.getTitle());
        tvDate.setText(taskInfo.getWorkDate());

        tvAddress.setText(taskInfo.getWorkAddr());
        tvSalary.setText(taskInfo.getSalary());
        tvWorkTypeName.setText(taskInfo.getWorkTypeName());

        tvCompany.setText(taskInfo.getCorpName());
        tvWorkDate.setText(taskInfo.getWorkDate());
        tvWorkTime.setText(taskInfo.getWorkTime());

        tvWorkDuty.setText(taskInfo.getWorkDuty());
        tvRemark.setText(taskInfo.getRemark());

        String unit = "";
        if (!TextUtils.isEmpty(taskInfo.getOvertimeUnit())) {
            if (taskInfo.getOvertimeUnit().equals("DAY")) {
                unit = "天";
            } else {
                unit = "小时";
            }
        }

        // For example, overtimeWages "50" with DAY shows "50/天", and other units show "/小时"; an
        // empty unit leaves "50/".
        tvOvertimeWages.setText(taskInfo.getOvertimeWages() + "/" + unit);
        tvTotalWorkDays.setText(taskInfo.getTotalWorkDays());
        // Shown as current over required, for example "3/10".
        tvNumber.setText(taskInfo.getCurrentNumber() + "/" + taskInfo.getNumber());

        // The description is reset first because bindTaskInfo runs again on every reload.
        tvDesc.setVisibility(View.GONE);
        tvDesc.setText("");
        if (taskInfo.getStatus().equals("HAVE_RECEIVE")) {
            tvDesc.setText("（" + taskInfo.getStatusName() + "）");
            tvDesc.setVisibility(View.VISIBLE);
        }

        // A null or unparsable credit score falls back to 0 stars.
        float score = 0;
        try {
            score = Float.valueOf(taskInfo.getCreditAssess());
        } catch (Exception e) {

        }
        ratingBar.setRating(score);

        // If parsing fails, any coordinate not yet assigned keeps its earlier value, which starts
        // at 0.
        try {
            destLatitude = Double.parseDouble(taskInfo.getLatitude());
            destLongitude = Double.parseDouble(taskInfo.getLongitude());
        } catch (Exception e) {
        }

        // The defaults are orange, enabled and empty text; each check below may set the text and
        // the tag.
        btnPost.setTextColor(getResources().getColor(R.color.com_white));
        btnPost.setBackgroundResource(R.drawable.btn_orange);
        btnPost.setText("");
        btnPost.setTag("1");// 失效为0
        if (taskInfo.getTaskStatus() != null) {
            if (taskInfo.getTaskStatus().trim().equals("PUBLISH")) {
                // A PUBLISH task counts as full when number equals currentNumber, for example 10
                // and 10.
                if (taskInfo.getNumber() != null && taskInfo.getCurrentNumber() != null
                        && taskInfo.getNumber().equals(taskInfo.getCurrentNumber())) {
                    btnPost.setTag("0");
                    btnPost.setText("任务已满员");
                }
            } else if (taskInfo.getTaskStatus().equals("FINISH")) {
                btnPost.setTag("0");
                btnPost.setText("任务已结束");
            }
        }
        // Only a button that is still enabled gets a status label: logged out, already claimed
        // (which also sets tag "0"), or labelled by the qualification status.
        if (btnPost.getTag().equals("1")) {
            if (!UserApi.isLoggedIn()) {
                btnPost.setText("登录领取");
            } else if (taskInfo.getStatus().equals("HAVE_RECEIVE")) {
                btnPost.setText("已领取");
                btnPost.setTag("0");
            } else {
                if (taskInfo.getLaborWorkTypeMinNode() != null
                        && taskInfo.getLaborWorkTypeMinNode().getStatus() != null) {
                    String status = taskInfo.getLaborWorkTypeMinNode().getStatus();
                    if (status.equals("NO_APPLY")) {
                        btnPost.setText("申请岗位资质");
                    } else if (status.equals("WAIT_AUTH")) {
                        btnPost.setText("岗位资质申请正在审核中");
                    } else if (status.equals("SUCCESS_AUTH")) {
                        btnPost.setText("领取任务");
                    } else if (status.equals("FAIL_AUTH")) {
                        btnPost.setText("重新申请岗位资质");
                    } else if (status.equals("HAVE_TRAIN")) {
                        btnPost.setText("申请岗位资质");
                    } else if (status.equals("PASS_EXAM")) {
                        // PASS_EXAM with audit type 2 can be claimed, while types 1 and 3 still
                        // need the application; any other type leaves the text empty.
                        if (taskInfo.getLaborWorkTypeMinNode().getAuditType() != null) {
                            if (taskInfo.getLaborWorkTypeMinNode().getAuditType().equals("2")) {
                                btnPost.setText("领取任务");
                            } else if (taskInfo.getLaborWorkTypeMinNode().getAuditType().equals("1") || taskInfo.getLaborWorkTypeMinNode().getAuditType().equals("3")) {
                                btnPost.setText("提交岗位资质申请");
                            }
                        }
                    } else if (status.equals("UP_PASS_EXAM")) {
                        btnPost.setText("重新申请岗位资质");
                    }
                }
            }
        }
        // Any case that no branch labels ends here with an error label and a disabled button, for
        // example an unknown qualification status or a null qualification node.
        if (btnPost.getText().equals("")) {
            btnPost.setText("状态信息错误");
            btnPost.setTag("0");
        }
        if (btnPost.getTag().equals("0")) {
            btnPost.setTextColor(getResources().getColor(R.color.com_gray));
            btnPost.setBackgroundResource(R.drawable.bg_border_gray);
        }
    }

    /**
     * 加载任务详情
     */
    private void loadTaskDetail() {
        // Without a network, only a toast appears and the views stay as they are.
        if (NetUtil.isNetworkAvailable(this)) {
            showLoadingDialog("");
            // The content stays hidden until a successful response has been bound.
            scrollView.setVisibility(View.GONE);

            // success casts the parsed object to Result and hands it to handleTaskInfo; failure
            // goes to ApiErrorHandler.
            OrderApi.getTaskInfo(taskInfo.getId(), new HttpCallback() {
                public void handleTaskInfo(Result<TaskInfo> result,
                                           Response response, String content) {
                    dismissLoadingDialog();
                    if (result != null) {
                        if (result.success()) {
                            // The server's entity replaces taskInfo, including a deep-link object
                            // that held only an id.
                            taskInfo = result.getEntity();
                            bindTaskInfo();
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            ApiErrorHandler.handleResult(result,
                                    TaskDetailAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response,
                                    IOException exception) {
                    dismissLoadingDialog();
                    ApiErrorHandler.handleException(TaskDetailAct.this, exception);
                }

                @Override
                public void success(Object result, Response response,
                                    String content) {
                    handleTaskInfo((Result) result, response, content);
                }
            });
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * 领取任务
     */
    private void takeOrder() {
        // Follows the same pattern as loadTaskDetail but without hiding the content; only a
        // successful result reaches onTakeOrderSuccess.
        if (NetUtil.isNetworkAvailable(this)) {
            showLoadingDialog("");
            OrderApi.applyForTask(taskInfo.getId(), new HttpCallback() {

                public void handleApplyResult(Result<Object> result,
                                              Response response, String content) {
                    dismissLoadingDialog();
                    if (result != null) {
                        if (result.success()) {
                            onTakeOrderSuccess();
                        } else {
                            ApiErrorHandler.handleResult(result,
                                    TaskDetailAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response,
                                    IOException exception) {
                    dismissLoadingDialog();
                    ApiErrorHandler.handleException(TaskDetailAct.this, exception);
                }

                @Override
                public void success(Object result, Response response,
                                    String content) {
                    handleApplyResult((Result) result, response, content);
                }
            });
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    private void onTakeOrderSuccess() {
        showToast("接单成功");
        // After 300 ms the activity finishes with RESULT_OK, echoing the caller's "position"
        // extra, or -1 if it was absent.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("position",
                        getIntent().getIntExtra("position", -1));
                setResult(RESULT_OK, intent);
                finish();
            }
        }, 300);
    }
}
