/*
 * Shows a qualification's description and submits an application for it, optionally with an
 * interview time slot. Intent extras read in initParams drive the screen: the qualification object
 * supplies the title, description, status and work type id. An interview flag of "1" adds a date
 * row whose options come from a passed list of strings. Tapping the row opens a choice dialog that
 * writes the picked slot into the date text. Tapping submit checks that slot and connectivity,
 * calls the qualification API and finishes with RESULT_OK after success.
 */
package com.rennevan.soft.humanrun.act.qualification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.QualificationApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.QualificationInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;
import java.util.List;

public class ApplyCommonAct extends BaseActivity {
	private ImageView arrowView;
	private TextView dateView;
	private TextView descView;
	private TextView remarkView;
	private Button submitButton;
	private AlertDialog timeDialog;
	private ViewGroup dateLayout;

	private String interviewType;
	private List<String> interviewTimes;
	private QualificationInfo qualificationInfo;

	/**
	 * When an interview is required, the date text must be neither empty nor the fixed prompt
	 * string, so an untouched row blocks submission. Otherwise date stays empty and is sent that
	 * way. Only the work type id and the date are filled in the request; every other field is an
	 * empty string.
	 */
	private void submit() {
		String date = "";
		if ("1".equals(interviewType)) {
			date = dateView.getText().toString().trim();
			if (TextUtils.isEmpty(date)
					|| date.equals("请选择工作日时间段")) {
				showToast("请选择面试预约时间");
				return;
			}
		}
		if (NetUtil.isNetworkAvailable(this)) {
			showLoading("");
			QualificationApi.submitQualification("",
					qualificationInfo.getWorkTypeId(), "",
					"", "", date,
					"", new HttpCallback() {
						// Handles the parsed server reply. A null result means no Result could be
						// obtained and shows the generic error. A non-success result is handed to
						// ApiErrorHandler together with this activity.
						public void onResult(Result<Object> result,
								Response response, String text) {
							hideLoading();
							if (result != null) {
								if (result.success()) {
									showToast("提交成功");
									finishWithResult();
								} else {
									ApiErrorHandler.handleResult(result,
											ApplyCommonAct.this, true);
								}
							} else {
								showToast(getString(R.string.error_do));
							}
						}

						@Override
						public void success(Object t, Response response, String rawText) {
							onResult((Result<Object>) t, response, rawText);
						}

						@Override
						public void failure(Request request, Response response, IOException e) {
							// Transport failures also hide the loading indicator, so the screen is
							// not left blocked.
							hideLoading();
							ApiErrorHandler.handleException(ApplyCommonAct.this, e);
						}
					});
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * Waits 300 ms after the success toast is shown, then sets RESULT_OK and closes the screen.
	 */
	private void finishWithResult() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, 300);
	}

	private void showTimeDialog() {
		// The dialog is built once and reused, so its items are the contents of interviewTimes at
		// the first tap. A null list yields a dialog with no items.
		if (timeDialog == null) {
			String[] items = new String[0];
			if (interviewTimes != null) {
				items = new String[interviewTimes.size()];
				interviewTimes.toArray(items);
			}
			timeDialog = new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cancel() also fires the cancel listener below, so the arrow turns
							// grey after a pick as well as on dismissal.
							dialog.cancel();
							dateView.setText(interviewTimes.get(which));
							dateView.setTextColor(getResources().getColor(
									R.color.com_title));
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					arrowView.setImageResource(R.drawable.icon_arrowsequencegrey);
				}
			}).create();
		}

		// An orange arrow marks the open dialog; the cancel listener is what turns it grey again.
		arrowView.setImageResource(R.drawable.icon_arrowsequenceorange);
		timeDialog.show();
	}

	@Override
	public void initParams() {
		// interviewTimes is read only when interview is "1"; otherwise it stays null and
		// showTimeDialog uses an empty item list.
		qualificationInfo = (QualificationInfo) getIntent().getSerializableExtra("data");
		interviewType = getIntent().getStringExtra("interview");
		if ("1".equals(interviewType)) {
			interviewTimes = (List<String>) getIntent().getSerializableExtra("interviewTimes");
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_apply_common;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, 0, 0, -1, this);
		((TextView) findViewById(R.id.tv_top_title)).setText(qualificationInfo.getName()
				+ getString(R.string.authentication));
	}

	@Override
	public void initView() {
		submitButton = (Button) findViewById(R.id.btn_post);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		descView = (TextView) findViewById(R.id.tv_desc);
		dateView = (TextView) findViewById(R.id.tv_date);
		arrowView =(ImageView) findViewById(R.id.iv_arrow);
		dateLayout = (ViewGroup) findViewById(R.id.ll_date);
	}

	@Override
	public void initListener() {
		submitButton.setOnClickListener(this);
		dateLayout.setOnClickListener(this);

		remarkView.setVisibility(View.GONE);
		remarkView.setText("");
		// A failed audit takes precedence over the interview case. The rejection reason is shown
		// and the button reads as a resubmit, even when an interview is required.
		if (qualificationInfo.getStatus().equals("FAIL_AUTH")) {
			remarkView.setVisibility(View.VISIBLE);
			remarkView.setText("审核未通过" + "\n" + "原因：" + qualificationInfo.getRemark());
			submitButton.setText("重新提交审核");
		} else if ("1".equals(interviewType)) {
			// 需要面试
			submitButton.setText("面试时间预约");
		} else {
			submitButton.setText("提交审核");
		}
	}

	@Override
	public void initData() {
		if (qualificationInfo != null
				&& !TextUtils.isEmpty(qualificationInfo.getDesc())) {
			descView.setText(qualificationInfo.getDesc());
		} else {
			descView.setText("");
		}
		if ("1".equals(interviewType)) {
			dateLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_post) {
			submit();
		} else if (v.getId() == R.id.ll_date) {
			showTimeDialog();
		}
	}
}
