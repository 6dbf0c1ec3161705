/*
 * Runs the Alipay withdrawal screen. It takes a starting balance from the "cash" extra, then runs
 * a TaskQueue that may fetch the wallet and then looks up the bound Alipay account. Each step
 * moves to the next only by calling taskQueue.next() on success, so an error or a missing network
 * stops the chain. If no account is bound, a dialog opens BindAipayAct with request 10003, or
 * closes this screen. The text watcher keeps the typed amount within two decimals and within
 * balance, and the switch fills in the whole balance. Submitting sends the amount and closes with
 * RESULT_OK.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.task.TaskAction;
import com.rennevan.applib.task.TaskQueue;
import com.rennevan.applib.task.Tasks;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.WalletApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.AipayInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.WalletInfo;

import java.io.IOException;

/**
 * 支付宝体现界面
 * 
 */
public class ApplyCashByAipayAct extends BaseActivity {
	/**
	 * Its tag records the full-balance mode: "0" means off and the field is editable, "1" means on
	 * and the field holds the whole balance and is locked.
	 */
	private ImageView switchImage;// 余额切换按钮
	private EditText cashEdit;// 提现金额输入框
	private TextView cashText;// 可用余额展示

	private TextView realNameText;// 支付宝实名
	private EditText cardNumberEdit;// 支付宝号码输入框

	/**
	 * Comes from the extra or the wallet surplus. A value of 0 blocks both submitting and the
	 * full-balance switch.
	 */
	private float balance;// 可用余额
	private TaskQueue taskQueue;// 任务队列
	private AipayInfo aipayInfo;// 支付宝信息
	/**
	 * Set to true only when the Alipay lookup returns an entity. submitCash refuses to send until
	 * then.
	 */
	private boolean aipayBound;// 是否绑定了支付宝

	@Override
	public void initParams() {
		balance = 0f;
		// The "cash" extra is the caller's balance text. If it is missing or fails to parse, the
		// balance stays 0, and initData then fetches it from the wallet instead.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("cash"))) {
			try {
				balance = Float.valueOf(getIntent().getStringExtra("cash"));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_applycash_aipay;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBarMirrored(this, R.string.applycash, 0, R.string.updateaipay, this);
	}

	@Override
	public void initView() {
		switchImage = (ImageView) findViewById(R.id.iv_all);
		cashEdit = (EditText) findViewById(R.id.et_cash);
		cashText = (TextView) findViewById(R.id.tv_cash);
		realNameText = (TextView) findViewById(R.id.tv_realName);
		cardNumberEdit = (EditText) findViewById(R.id.et_cardNumber);
	}

	@Override
	public void initListener() {
		findViewById(R.id.btn_post).setOnClickListener(this);
		switchImage.setOnClickListener(this);
		// 金额输入框监听器
		cashEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					int point = s.toString().lastIndexOf(".");
					// Drops the last character once more than two digits follow the last dot. For
					// example, "12.345" has the dot at index 2, and 6-1-2=3 > 2, so the text
					// becomes "12.34". setText runs this watcher again on the new text, which is
					// then rechecked.
					if (point != -1 && s.toString().length() - 1 - point > 2) {
						cashEdit.setText(s.toString().substring(0, s.length() - 1));
						cashEdit.setSelection(cashEdit.getText().toString().length());
						showToast("金额不能为超过两位小数");
					} else if (s.toString().equals(".")) {
						showToast("不能直接输入'.'");
						cashEdit.setText("");
					} else {
						// Text that fails to parse stays 0 and is cleared like a zero amount. "0",
						// "0." and "0.0" stay, as the start of an amount below one such as "0.05".
						float money = 0f;
						try {
							money = Float.valueOf(s.toString());
						} catch (Exception e) {
						}
						if (money == 0f && !s.toString().matches("0\\.?0?")) {
							showToast("转出金额不能为0");
							cashEdit.setText("");
						} else if (money > balance) {
							showToast("转出金额不能大于可用余额");
							CharSequence text = "";
							if (money > 9f)
								text = s.subSequence(0, s.length() - 1);
							cashEdit.setText(text);
							cashEdit.setSelection(text.length());
						}
					}
				} else {
					// Empty text, including the clear done by the switch or the checks above, puts
					// the balance back in the label.
					cashText.setText(balance + "元");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initData() {
		cashText.setText(balance + "元");
		switchImage.setTag("0");
		switchImage.setImageResource(R.drawable.icon_switchoff);
		taskQueue = new TaskQueue();
		// The wallet is fetched only when no usable balance was passed in (missing or unparsable),
		// and it is queued before the Alipay lookup.
		if (balance == 0f)
			taskQueue.add(new Tasks(new TaskAction() {
				@Override
				public void execute() {
					loadWalletInfo();// 获取钱包余额
				}
			}));
		taskQueue.add(new Tasks(new TaskAction() {
			@Override
			public void execute() {
				loadAipayInfo();// 获取支付宝信息
			}
		}));
		taskQueue.start();
	}

	/**
	 * 加载钱包信息
	 */
	private void loadWalletInfo() {
		// Without a network only a toast is shown and next() is never called, so the Alipay lookup
		// does not run.
		if (NetUtil.isNetworkAvailable(this)) {
			showLoading("");
			WalletApi.getWallet(new HttpCallback() {
				public void onSuccessResult(Result<WalletInfo> result, Response response, String body) {
					if (result != null) {
						if (result.success()) {
							WalletInfo walletInfo = result.getEntity();
							// If the surplus fails to parse, balance keeps its earlier value but
							// the label is still refreshed.
							if (walletInfo != null && !TextUtils.isEmpty(walletInfo.getSurplus().getValue())) {
								try {
									balance = Float.valueOf(walletInfo.getSurplus().getValue());
								} catch (Exception e) {
								}
								cashText.setText(balance + "元");
							}
							// The loading indicator stays up here. The next step, loadAipayInfo,
							// shows it again and hides it when done.
							taskQueue.next();
						} else {
							hideLoading();
							ApiErrorHandler.handleResult(result, ApplyCashByAipayAct.this, true);
						}
					} else {
						hideLoading();
						showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request request, Response response, IOException throwable) {
					hideLoading();
					ApiErrorHandler.handleException(ApplyCashByAipayAct.this, throwable);
				}

				@Override
				public void success(Object o, Response response, String body) {
					onSuccessResult((Result) o, response, body);
				}
			}, "getWalletInfo");
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * 显示支付宝账号信息
	 */
	private void showAipayInfo() {
		// Reads aipayInfo without a null check. It is only called right after aipayInfo is
		// assigned from a non-null entity.
		cardNumberEdit.setText(aipayInfo.getCardNumber());
		realNameText.setText(aipayInfo.getRealName());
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
							// A successful reply with no entity is taken as no bound account and
							// leads to the bind dialog.
							if (result.getEntity() != null) {
								aipayBound = true;
								aipayInfo = result.getEntity();
								showAipayInfo();// 显示支付宝信息
								taskQueue.next();
							} else {
								showBindDialog();
							}
						} else if (ApiErrorHandler.handleResult(result, ApplyCashByAipayAct.this, false)) {
							showBindDialog();
						}
					} else {
						showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request request, Response response, IOException throwable) {
					hideLoading();
					ApiErrorHandler.handleException(ApplyCashByAipayAct.this, throwable);
				}

				@Override
				public void success(Object o, Response response, String body) {
					onSuccessResult((Result) o, response, body);
				}
			}, "getBankCard");
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * 提示绑定支付宝
	 */
	private void showBindDialog() {
		// The dialog cannot be dismissed, so the user must pick a button. "取消" closes this screen.
		// "立即绑定" opens the bind form with request 10003, and onActivityResult reloads the account
		// on RESULT_OK or finishes otherwise.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("请您先绑定支付宝").setCancelable(false)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						startActivityForResult(new Intent(ApplyCashByAipayAct.this, BindAipayAct.class),
								10003);
					}
				}).create().show();
	}

	/**
	 * 提交提现申请
	 */
	private void submitCash() {
		if (!aipayBound) {
			showToast("加载支付宝信息失败");
		} else if (balance == 0f) {
			showToast("您的余额为0元，不能提现");
		} else {
			// The amount goes out as typed. The balance and two-decimal limits are enforced only by
			// the text watcher; a zero such as "0.0" left in the box is refused by the server.
			String cash = cashEdit.getText().toString().trim();
			if (TextUtils.isEmpty(cash)) {
				cashEdit.requestFocus();
				showToast("请输入转出金额");
			} else if (NetUtil.isNetworkAvailable(this)) {
				if (getKeyboardHelper().isShowing())
					getKeyboardHelper().hide();
				showLoading("");
				// The amount string is sent with the channel tag "ALI".
				WalletApi.withdraw(cash, "ALI", new HttpCallback() {
					public void onSuccessResult(Result<Object> result, Response response, String body) {
						hideLoading();
						if (result != null) {
							if (result.success()) {
								showToast("提现申请已提交");
								finishAfterSubmit();
							} else {
								ApiErrorHandler.handleResult(result, ApplyCashByAipayAct.this, true);
							}
						} else {
							showToast(getString(R.string.error_do));
						}
					}

					@Override
					public void failure(Request request, Response response, IOException throwable) {
						hideLoading();
						ApiErrorHandler.handleException(ApplyCashByAipayAct.this, throwable);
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
	 * 提现后处理
	 */
	private void finishAfterSubmit() {
		// A 300 ms delay after the success toast, then the screen closes with RESULT_OK.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 300);
	}

	/**
	 * 启动页面返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10002 comes from the top-bar edit button and reloads the account only on
		// RESULT_OK. Request 10003 comes from the bind dialog; leaving it without binding closes
		// this screen, because the withdrawal cannot go on without an account.
		if (requestCode == 10002 && resultCode == RESULT_OK) {// 更新支付宝信息
			loadAipayInfo();
		} else if (requestCode == 10003) {// 绑定支付宝
			if (resultCode == RESULT_OK)
				loadAipayInfo();// 获取支付宝信息
			else
				finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			if (getKeyboardHelper().isShowing())
				getKeyboardHelper().hide();
			finish();
		} else if (v.getId() == R.id.btn_right_title) {
			// 关闭键盘
			if (getKeyboardHelper().isShowing())
				getKeyboardHelper().hide();
			// 编辑支付宝信息
			startActivityForResult(new Intent(this, BindAipayAct.class).putExtra("isEdit", true),
					10002);
		} else if (v.getId() == R.id.btn_post) {// 申请
			submitCash();
		} else if (v.getId() == R.id.iv_all) {// 余额按钮
			// A zero balance blocks the switch in both directions.
			if (balance == 0f)
				showToast("您的余额为0元，不能提现");
			else {
				if (switchImage.getTag().equals("0")) {
					if (getKeyboardHelper().isShowing())
						getKeyboardHelper().hide();
					switchImage.setTag("1");
					switchImage.setImageResource(R.drawable.icon_switchon);
					// A float balance such as 100.0f becomes "100.0", which passes the two-decimal
					// check. It also equals balance, so the over-balance check keeps it.
					cashEdit.setText(balance + "");
					cashEdit.setFocusable(false);
					cashEdit.setFocusableInTouchMode(false);
				} else {
					switchImage.setTag("0");
					switchImage.setImageResource(R.drawable.icon_switchoff);
					// Clearing triggers the watcher's empty branch, which resets the balance
					// label.
					cashEdit.setText("");
					cashEdit.setFocusable(true);
					cashEdit.setFocusableInTouchMode(true);
				}
			}
		}
	}
}
