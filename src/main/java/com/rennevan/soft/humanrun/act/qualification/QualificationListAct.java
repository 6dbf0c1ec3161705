/*
 * Shows the user's job qualification applications in a grid and sends each tapped item to the next
 * screen its status calls for. initData loads the list through QualificationApi if the user is
 * logged in, and opens login first if not. Each screen launched from here reports back through
 * onActivityResult, keyed by request code, which usually reloads the list. A QualificationEvent
 * received while the screen is resumed cancels the latest request and reloads. The qualifications
 * and interviewTimes fields are replaced on each successful load and read by the click and result
 * handlers.
 */
package com.rennevan.soft.humanrun.act.qualification;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.adapter.QualificationAdapter;
import com.rennevan.soft.humanrun.api.QualificationApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.QualificationInfo;
import com.rennevan.soft.humanrun.entity.QualificationListInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.event.QualificationEvent;
import com.rennevan.soft.humanrun.push.NotificationHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资质申请列表
 */
public class QualificationListAct extends BaseActivity {
	private GridView gridView;

	private QualificationAdapter adapter;
	/**
	 * Replaced as a whole by each successful load; grid positions and the position returned from
	 * the exam screen index into it.
	 */
	private List<QualificationInfo> qualifications; // 资质列表
	/**
	 * Interview time slots from the last successful load, passed to ApplyCommonAct; an empty list
	 * is sent while this is still null.
	 */
	private List<String> interviewTimes; 

	/**
	 * Set when a load is sent and cleared in either callback; it stays unchanged when there is no
	 * network because no request goes out.
	 */
	private boolean requesting; // 是否正在请求数据
	private String requestTag; // HTTP请求标识
	/**
	 * Appended to requestTag so each load gets its own tag, e.g. the first load is tagged
	 * getQualificationLis0 and leaves the count at 1.
	 */
	private int requestCount; // 请求计数

	@Override
	public void initParams() {
		requesting = false;
		requestTag = "getQualificationLis";
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_qualification_list;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, R.string.qualification_list, 0, -1, this);
	}

	@Override
	public void initView() {
		gridView = (GridView) findViewById(R.id.gv_container);
	}

	@Override
	public void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemClick(position);
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press does the same as a tap; returning true consumes it.
				handleItemClick(position);
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// A cancelled login (request code 10010) finishes this screen in onActivityResult.
		if (UserApi.isLoggedIn()) {
			// 已登录【请求岗位资质申请列表】
			loadQualificationList();

		} else {
			// 未登录【跳转：登录】
			startActivityForResult(new Intent(this, LoginAct.class).putExtra("type", 3), 10010);
			overridePendingTransition(R.anim.login_anim_in, R.anim.in_login_anim_out);
		}
	}

	/**
	 * Request codes: 10001 food pack form, 10002 common application form, 10003 personal info
	 * edit, 10004 exam/learn screen, 10010 login. The first three reload only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// [答题]/[申请]成功，【重新请求岗位资质申请列表】
		if (requestCode == 10001 || requestCode == 10002 || requestCode == 10003) {
			if (resultCode == RESULT_OK) {
				loadQualificationList();
			}

		} else if (requestCode == 10010) {
			// 取消登录，退出本界面；否则，【请求岗位资质申请列表】
			if (resultCode == RESULT_OK) {
				loadQualificationList();

			} else {
				finish();
			}
			
		} else if(requestCode == 10004){
			if (resultCode == RESULT_OK && data != null) {
				// These extras come from the exam screen's result intent, which StartExamLearnAct
				// passes on with position added only when examPass is "1".
				String examPass = data.getStringExtra("examPass");
				String interview = data.getStringExtra("interview");
				String auditType = data.getStringExtra("auditType");
				String needBaseAuth = data.getStringExtra("needBaseAuth");
				int postion = data.getIntExtra("position", 0);
				QualificationInfo item = qualifications.get(postion);
				// Only audit type 3 with a passed exam goes straight on to an application, e.g.
				// examPass "1" and workTypeId "1" open ApplyFoodPackAct. Any path without an early
				// return, including a cancelled or empty result, ends in a list reload.
				if(auditType != null && auditType.equals("3")){
					if(!TextUtils.isEmpty(examPass) && examPass.equals("1")){
						if(item.getUserStatus() == null || item.getUserStatus().equals("NO_APPLY")){
			            	showToast("完成个人信息提交才能提交岗位申请");
			            	new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
					            	startActivityForResult(new Intent(QualificationListAct.this, EditUserInfoNewAct.class), 10003);
								}
							}, 200);
			            	return;
			    			
			            } else {
			            	if(item.getWorkTypeId().equals("1")){
								startActivityForResult(new Intent(this, ApplyFoodPackAct.class)
								.putExtra("isUpdate", item.getStatus().equals("FAIL_AUTH") || item.getStatus().equals("PASS_EXAM")? true : false)
								.putExtra("data", item), 10001);
								return;
							} else {
								// Unlike handleItemClick, the base-auth flag here is read from the
								// result extra; when it is absent nothing opens and the list
								// reloads.
								if (needBaseAuth != null && needBaseAuth.equals("NEED_BASE_AUTH_YES")) {
									List<String> list = new ArrayList<String>();
									list = interviewTimes != null ? interviewTimes : list;
									startActivityForResult(new Intent(this, ApplyCommonAct.class).putExtra("interview", interview)
											.putExtra("interviewTimes", (Serializable) list).putExtra("data", item), 10002);
									return;
								}
							}
			            }
					}
				}
			}
			loadQualificationList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			// When the screen was opened with isFlag set, LauncherAct is started before finishing;
			// the back key does the same.
			if(getIntent().getBooleanExtra("isFlag", false)){
				startActivity(new Intent(this, LauncherAct.class));
			}
			finish();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(QualificationEvent event) {
		// 取消通知
		NotificationHelper.getInstance(this).cancelNotification(event.getMessage().getNotifyId());

		// 更新请求
		EventBus.getDefault().removeStickyEvent(event); // 移除粘性事件
		// requestCount is post-incremented when a request is sent, so requestCount - 1 is the tag
		// of the latest request.
		if (requesting) {
			OkHttpUtils.getClient(this).cancel(requestTag + (requestCount - 1));
		}
		loadQualificationList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(getIntent().getBooleanExtra("isFlag", false)){
				startActivity(new Intent(this, LauncherAct.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events are received only while resumed; a sticky QualificationEvent posted while paused
		// arrives when the screen resumes.
		EventBus.getDefault().registerSticky(this);
	}

	/**
	 * A null or NO_APPLY userStatus sends the user to personal info first (10003). Otherwise,
	 * status HAVE_TRAIN, UP_PASS_EXAM or NO_APPLY with audit type 2 or 3 opens the exam/learn
	 * screen (10004). Status NO_APPLY or FAIL_AUTH with type 1, or FAIL_AUTH or PASS_EXAM with
	 * type 3, opens an application form. E.g. NO_APPLY with type 3 goes to the exam, not the form;
	 * other combinations do nothing.
	 */
	private void handleItemClick(final int position){
		final QualificationInfo item = qualifications.get(position);

		if (item.getUserStatus() == null || item.getUserStatus().equals("NO_APPLY")) {
        	showToast("完成个人信息提交才能提交岗位申请");
        	
        	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
		        	startActivityForResult(new Intent(QualificationListAct.this, EditUserInfoNewAct.class), 10003);
				}
			}, 200);

        } else {
			// 跳转：培训/答题
			if ((item.getStatus().equals("HAVE_TRAIN")
					|| item.getStatus().equals("UP_PASS_EXAM")
					|| item.getStatus().equals("NO_APPLY"))
					&& !TextUtils.isEmpty(item.getAuditType())
					&& (item.getAuditType().equals("2") || item.getAuditType().equals("3"))) {
				// The position comes back in the result so onActivityResult can find the item
				// again.
				startActivityForResult(new Intent(this, StartExamLearnAct.class).putExtra("position", position)
						.putExtra("data", item), 10004);

			} else if (!TextUtils.isEmpty(item.getAuditType()) && (item.getStatus().equals("NO_APPLY") && item.getAuditType().equals("1")
					|| item.getStatus().equals("FAIL_AUTH") && item.getAuditType().equals("1")
					|| item.getStatus().equals("FAIL_AUTH") && item.getAuditType().equals("3")
					|| item.getStatus().equals("PASS_EXAM") && item.getAuditType().equals("3"))) {
				// Work type 1 uses the food pack form, with isUpdate true for FAIL_AUTH or
				// PASS_EXAM; other types open the common form only when base auth is needed.
				if (item.getWorkTypeId().equals("1")) {
					// 跳转：饭点申请
					startActivityForResult(new Intent(this, ApplyFoodPackAct.class)
							.putExtra("isUpdate", item.getStatus().equals("FAIL_AUTH") || item.getStatus().equals("PASS_EXAM")? true : false)
							.putExtra("data", item), 10001);
				} else {
					// 跳转：资质申请
					if(item.getNeedBaseAuth().equals("NEED_BASE_AUTH_YES")){
						List<String> list = new ArrayList<String>();
						list = interviewTimes != null ? interviewTimes : list;
						startActivityForResult(new Intent(this, ApplyCommonAct.class).putExtra("interview", item.getInterview())
								.putExtra("interviewTimes", (Serializable) list).putExtra("data", item), 10002);
					}
				}

			}
        }
	}

	private void loadQualificationList(){
		if(NetUtil.isNetworkAvailable(this)){
			requesting = true;
			// Any dialog still showing is dismissed before showProgress is called again.
			if (getProgressDialog().isShowing()) {
				getProgressDialog().dismiss();
			}
			showProgress("");
			QualificationApi.getQualifications(new HttpCallback<Result<QualificationListInfo>>() {
				@Override
				public void success(Result<QualificationListInfo> result, Response response, String body) {
					dismissProgress();
					if (result != null) {
						if (result.success()) {
							// Both fields are replaced together and then shown; a non-success
							// result keeps the previous list and goes to ApiErrorHandler.
							interviewTimes = result.getEntity().getInterviewTimeList();
							qualifications = result.getEntity().getData();

							refreshList();

						} else {
							ApiErrorHandler.handleResult(result, QualificationListAct.this, true);
						}

					} else {
						showToast(getString(R.string.error_do));
					}
					// 更新获取数据标识
					requesting = false;
				}
				@Override
				public void failure(Request request, Response response, IOException e) {
					dismissProgress();
					ApiErrorHandler.handleException(QualificationListAct.this, e);
					// 更新获取数据标识
					requesting = false;
				}
			}, requestTag + requestCount++);
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	// 刷新列表
	private void refreshList() {
		// The adapter is built on the first successful load; later loads pass it the new list
		// through setItems.
		if (adapter == null) {
			// 创建适配器
			adapter = new QualificationAdapter(this, qualifications);
			gridView.setAdapter(adapter);

		} else {
			// 刷新适配器
			adapter.setItems(qualifications);
		}

		if (qualifications != null) {
			for (int i = 0, l = qualifications.size(); i < l; i++) {
				if (qualifications.get(i).getStatus().equals("SUCCESS_AUTH")) {
					break;
				}
			}
		}
	}
}
