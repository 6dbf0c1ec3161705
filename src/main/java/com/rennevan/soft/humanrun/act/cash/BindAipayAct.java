/*
 * Binds or edits the user's Alipay real name and account. When started with "isEdit" true, it
 * fetches the current account to prefill the two fields. Submitting checks that both trimmed
 * fields are non-empty, builds an AipayInfo and posts it with WalletApi.bindAlipay. On success it
 * sets RESULT_OK after 300 ms, which ApplyCashByAipayAct uses to reload the account for requests
 * 10002 and 10003.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.WalletApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.AipayInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;

/**
 * 绑定支付宝界面
 * 
 */
public class BindAipayAct extends BaseActivity {
	private EditText realNameEdit;// 支付宝认证姓名
	private EditText cardNumberEdit;// 支付宝号码输入框
	/**
	 * Defaults to false when the extra is absent, so a plain bind starts with empty fields and
	 * makes no request.
	 */
	private boolean isEdit;// 是否是编辑模式
	private AipayInfo aipayInfo;// 支付宝信息

	@Override
	public void initParams() {
		isEdit = getIntent().getBooleanExtra("isEdit", false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bind_aipay;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, R.string.bindaipay, 0, -1, this);
	}

	@Override
	public void initView() {
		realNameEdit = (EditText) findViewById(R.id.et_realName);
		cardNumberEdit = (EditText) findViewById(R.id.et_cardNumber);
	}

	@Override
	public void initListener() {
		findViewById(R.id.btn_post).setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (isEdit) {// 获取支付宝信息
			loadAipayInfo();
		}
	}

	/**
	 * 获取支付宝信息
	 */
	private void loadAipayInfo() {
		if (NetUtil.isNetworkAvailable(this)) {
			showLoading("");
			WalletApi.getAlipayInfo(new HttpCallback() {
				public void onSuccessResult(Result<AipayInfo> result, Response response, String body) {
					hideLoading();
					if (result != null) {
						if (result.success()) {
							// A null entity leaves the fields empty and shows nothing. The
							// withdrawal screen opens its bind dialog in the same case.
							if (result.getEntity() != null) {
								aipayInfo = result.getEntity();
								showAipayInfo();// 显示支付宝信息
							}
						} else {
							ApiErrorHandler.handleResult(result, BindAipayAct.this, true);
						}
					} else {
						showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request request, Response response, IOException throwable) {
					hideLoading();
					ApiErrorHandler.handleException(BindAipayAct.this, throwable);
				}

				@Override
				public void success(Object o, Response response, String body) {
					onSuccessResult((Result) o, response, body);
				}
			}, "getAipayInfo");
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * 显示支付宝账号信息
	 */
	private void showAipayInfo() {
		cardNumberEdit.setText(aipayInfo.getCardNumber());
		realNameEdit.setText(aipayInfo.getRealName());
	}

	/**
	 * 提交绑定信息
	 */
	private void submitBind() {
		String realName = realNameEdit.getText().toString().trim();
		String cardNumber = cardNumberEdit.getText().toString().trim();
		// Checked in order, name first, then account. The first empty field gets focus and the
		// request is not sent.
		if (TextUtils.isEmpty(realName)) {
			realNameEdit.requestFocus();
			showToast("请输入支付宝认证姓名");
		} else if (TextUtils.isEmpty(cardNumber)) {
			cardNumberEdit.requestFocus();
			showToast("请输入支付宝登陆手机号或邮箱");
		} else {
			// aipayInfo is replaced with the form values before the network check, so with no
			// network it holds values that were never sent.
			aipayInfo = new AipayInfo();
			aipayInfo.setCardNumber(cardNumber);
			aipayInfo.setRealName(realName);
			if (NetUtil.isNetworkAvailable(this)) {// 提交绑定数据
				if (getKeyboardHelper().isShowing())
					getKeyboardHelper().hide();
				showLoading("");
				WalletApi.bindAlipay(aipayInfo, new HttpCallback() {
					public void onSuccessResult(Result<Object> result, Response response, String body) {
						hideLoading();
						if (result != null) {
							if (result.success()) {
								showToast("绑定成功");
								finishAfterBind();
							} else {
								ApiErrorHandler.handleResult(result, BindAipayAct.this, true);
							}
						} else {
							showToast(getString(R.string.error_do));
						}
					}

					@Override
					public void failure(Request request, Response response, IOException throwable) {
						hideLoading();
						ApiErrorHandler.handleException(BindAipayAct.this, throwable);
					}

					@Override
					public void success(Object o, Response response, String body) {
						onSuccessResult((Result) o, response, body);
					}
				});
			} else {
				showToast(getString(R.string.error_unnet));
			}
		}
	}

	/**
	 * 绑定成功之后
	 */
	private void finishAfterBind() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The keyboard is checked again here, after the delay, before finishing with
				// RESULT_OK.
				if (getKeyboardHelper().isShowing())
					getKeyboardHelper().hide();
				setResult(RESULT_OK);
				finish();
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setResult, so the caller does not get RESULT_OK. The withdrawal
		// screen then closes for 10003 and skips the reload for 10002.
		if (v.getId() == R.id.btn_left) {
			if (getKeyboardHelper().isShowing())
				getKeyboardHelper().hide();
			finish();
		} else if (v.getId() == R.id.btn_post) {
			submitBind();// 提交绑定
		}
	}
}
