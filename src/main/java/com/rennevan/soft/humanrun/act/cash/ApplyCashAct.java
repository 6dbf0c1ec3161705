/*
 * Android screen for requesting a withdrawal of the wallet balance to the user's bank card.
 * initParams takes the balance from the "cash" intent extra. initData then queues a wallet load
 * (only when that balance is 0) ahead of a bank card load. Each load advances the queue only on
 * success, so the card is fetched only after any needed wallet load works. A text watcher keeps
 * the typed amount within two decimals and the balance, and the "all" switch fills in the whole
 * balance. Submitting checks the card, balance and amount, sends the withdrawal, and closes with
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
import com.rennevan.soft.humanrun.entity.BankCard;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.WalletInfo;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.CardNumberWatcher;
import com.rennevan.soft.humanrun.error.TopBarHelper;

import java.io.IOException;

/**
 * 申请提现
 */
public class ApplyCashAct extends BaseActivity {
    private ImageView allSwitch;
    private EditText cashInput;
    private TextView cashView;//闲置金额
    private TextView realNameView;//真实姓名
    private EditText cardNumberInput;//银行卡号
    private TextView bankNameView;//银行名称

    /**
     * Available balance in yuan. 0 means the balance is empty or could not be read; it blocks
     * submitting and the "all" switch, and is the input watcher's upper bound.
     */
    private float balance;
    private BankCard bankCard;//银行卡信息

    /**
     * Set to true only when the card request succeeds with a card entity; submitCash refuses to go
     * on while it is false.
     */
    private boolean hasBankCard;//是否加载到银行卡信息

    /**
     * Runs the loads one after another; a callback that does not advance it leaves the later loads
     * unstarted.
     */
    private TaskQueue taskQueue;

    /**
     * 加载钱包账户信息
     */
    private void loadWalletInfo() {
        if (NetUtil.isNetworkAvailable(this)) {
            showLoading("");
            WalletApi.getWallet(new HttpCallback() {

                public void onResult(Result<WalletInfo> result, Response response, String responseString) {
                    if (result != null) {
                        if (result.success()) {// success
                            WalletInfo walletInfo = result.getEntity();
                            // If parsing fails, balance keeps its earlier value, which is 0 when
                            // reached from initData; the text is still shown.
                            if (walletInfo != null && !TextUtils.isEmpty(walletInfo.getSurplus().getValue())) {//可用余额
                                try {
                                    balance = Float.valueOf(walletInfo.getSurplus().getValue());
                                } catch (Exception e) {
                                }
                                cashView.setText(balance + "元");
                            }
                            // On success the loading indicator is left up here; the queued
                            // loadBankCard shows its own and dismisses it.
                            taskQueue.next();//完成任务
                        } else {
                            dismissLoading();
                            // An error result does not advance the queue, so the card is never
                            // loaded and hasBankCard stays false.
                            ApiErrorHandler.handleResult(result, ApplyCashAct.this, true);
                        }
                    } else {
                        dismissLoading();
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(ApplyCashAct.this, e);
                }

                @Override
                public void success(Object o, Response response, String responseString) {
                    onResult((Result<WalletInfo>) o, response, responseString);
                }
            }, "getWalletInfo");
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    private void fillBankCard() {
        bankNameView.setText(bankCard.getBankName());//银行名称
        cardNumberInput.setText(bankCard.getCardNumber());//银行卡号
        realNameView.setText(bankCard.getUserRealName());//真实姓名
    }

    //获取银行卡信息
    private void loadBankCard() {
        if (NetUtil.isNetworkAvailable(this)) {
            showLoading("");
            WalletApi.getBankCard(new HttpCallback() {

                public void onResult(Result<BankCard> result, Response response, String responseString) {
                    dismissLoading();
                    if (result != null) {
                        if (result.success()) {// success
                            // A successful reply with no entity means no card is bound, so the
                            // user is asked to bind one.
                            if (result.getEntity() != null) {
                                hasBankCard = true;
                                bankCard = result.getEntity();
                                fillBankCard();
                                taskQueue.next();//完成任务
                            } else {
                                showBindBankDialog();
                            }
                        } else {//error
                            // For an error result, the dialog is shown only when the handler
                            // returns true; otherwise the handler's own reaction stands.
                            if (ApiErrorHandler.handleResult(result, ApplyCashAct.this, false)) {
                                showBindBankDialog();
                            }
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(ApplyCashAct.this, e);
                }

                @Override
                public void success(Object o, Response response, String responseString) {
                    onResult((Result<BankCard>) o, response, responseString);
                }
            }, "getBankCard");
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * 显示绑定银行卡对话框
     */
    private void showBindBankDialog() {
        // Not cancelable, so the user must pick a button. "取消" closes this screen. "立即绑定" opens
        // the bind screen with request 10003, whose result onActivityResult uses to reload or
        // finish.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("请您先绑定银行卡").setCancelable(false)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ApplyCashAct.this.finish();
                    }
                })
                .setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startActivityForResult(new Intent(ApplyCashAct.this, BindBankCardAct.class), 10003);
                    }
                }).create().show();
    }

    //提交提现申请
    private void submitCash() {
        // Checks run in order: card loaded, nonzero balance, nonempty amount. Each failure shows a
        // toast and sends nothing.
        if (!hasBankCard) {
            showToast("加载银行卡信息失败");
            return;
        }
        if (balance == 0) {
            showToast("您的余额为0元，不能提现");
            return;
        }

        // The trimmed text is sent as typed; the input watcher has already kept it to two decimals
        // and at most the balance.
        String cash = cashInput.getText().toString().trim();
        if (TextUtils.isEmpty(cash)) {//输入为空
            cashInput.requestFocus();
            showToast("请输入转出金额");
            return;
        }

        if (NetUtil.isNetworkAvailable(this)) {
            if (getKeyboardHelper().isShowing()) {
                getKeyboardHelper().hide();
            }
            showLoading("");
            // "BANKCARD" is passed as the second argument with the amount; this request is not
            // part of the task queue.
            WalletApi.withdraw(cash, "BANKCARD", new HttpCallback() {

                public void onResult(Result<Object> result, Response response, String responseString) {
                    dismissLoading();
                    if (result != null) {
                        if (result.success()) {// success
                            showToast("提现申请已提交");
                            finishWithDelay();
                        } else {
                            ApiErrorHandler.handleResult(result, ApplyCashAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(ApplyCashAct.this, e);
                }

                @Override
                public void success(Object o, Response response, String responseString) {
                    onResult((Result<Object>) o, response, responseString);

                }
            });
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    private void finishWithDelay() {
        // After 300 ms, sets RESULT_OK so the opening screen can tell a withdrawal was submitted,
        // then closes. new Handler() posts to the calling thread's looper, which here is the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 300);
    }

    @Override
    public void initParams() {
        // A missing or unparsable "cash" extra leaves balance at 0, which makes initData queue a
        // wallet load.
        balance = 0f;
        if (!TextUtils.isEmpty(getIntent().getStringExtra("cash"))) {
            try {
                balance = Float.valueOf(getIntent().getStringExtra("cash"));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applycash;
    }

    @Override
    public void initToolbar() {
        // Passes this activity as the click listener, so the bar's buttons are handled in onClick.
        TopBarHelper.setupTopBarMirrored(this, R.string.applycash, 0, R.string.updatebankinfo, this);
    }

    @Override
    public void initView() {
        allSwitch = (ImageView) findViewById(R.id.iv_all);
        cashInput = (EditText) findViewById(R.id.et_cash);
        cashView = (TextView) findViewById(R.id.tv_cash);
        realNameView = (TextView) findViewById(R.id.tv_realName);
        cardNumberInput = (EditText) findViewById(R.id.et_cardNumber);
        bankNameView = (TextView) findViewById(R.id.tv_bankName);
    }

    @Override
    public void initListener() {
        cardNumberInput.addTextChangedListener(new CardNumberWatcher(cardNumberInput));
        findViewById(R.id.btn_post).setOnClickListener(this);
        allSwitch.setOnClickListener(this);

        cashInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Example: typing "12.345" gives a dot at index 2 and 6 - 1 - 2 = 3 digits
                    // after it, more than 2, so the text becomes "12.34". That setText calls this
                    // watcher again with the shorter text.
                    int dotPosition = s.toString().lastIndexOf(".");
                    if (dotPosition != -1 && s.toString().length() - 1 - dotPosition > 2) {
                        cashInput.setText(s.toString().substring(0, s.length() - 1));
                        cashInput.setSelection(cashInput.getText().toString().length());
                        showToast("金额不能为超过两位小数");
                    } else if (s.toString().equals(".")) {
                        showToast("不能直接输入'.'");
                        cashInput.setText("");
                    } else {
                        // Text that fails to parse stays 0 and is cleared like a real zero. "0",
                        // "0." and "0.0" stay, as the start of an amount below one such as "0.05".
                        float fCash = 0;
                        try {
                            fCash = Float.valueOf(s.toString());
                        } catch (Exception e) {
                        }
                        if (fCash == 0 && !s.toString().matches("0\\.?0?")) {
                            showToast("转出金额不能为0");
                            cashInput.setText("");
                        } else if (fCash > balance) {
                            showToast("转出金额不能大于可用余额");
                            CharSequence seq = "";
                            if (fCash > 9) {
                                seq = s.subSequence(0, s.length() - 1);
                            }
                            cashInput.setText(seq);
                            cashInput.setSelection(seq.length());
                        }
                    }
                } else {
                    // When the field is emptied, the balance text is shown again.
                    cashView.setText(balance + "元");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void initData() {
        cashView.setText(balance + "元");
        // The tag tracks the "all" switch: "0" is off and "1" is on; onClick reads it back as a
        // String.
        allSwitch.setTag("0");
        allSwitch.setImageResource(R.drawable.icon_switchoff);
        taskQueue = new TaskQueue();
        // without a usable passed-in balance (missing or unparsable), load the wallet first
        if (balance == 0) {
            taskQueue.add(new Tasks(new TaskAction() {
                @Override
                public void execute() {
                    loadWalletInfo();
                }
            }));
        }
        // Always queued. When a wallet load is queued first, this runs only after that load
        // succeeds.
        taskQueue.add(new Tasks(new TaskAction() {
            @Override
            public void execute() {
                loadBankCard();
            }
        }));
        // Runs the first queued load; the rest depend on each callback advancing the queue.
        taskQueue.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10002 is the edit-card screen from the title bar; the card is reloaded only when
        // it returns RESULT_OK.
        if (requestCode == 10002 && resultCode == RESULT_OK) {//修改银行卡
            loadBankCard();
        } else if (requestCode == 10003) {
            //绑定银行卡
            if (resultCode == RESULT_OK) {
                loadBankCard();
            } else {
                // Leaving the bind screen without binding closes this screen, since a withdrawal
                // needs a card.
                finish();
            }
        }

        // Forwarded after handling so the base activity still gets every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            if (getKeyboardHelper().isShowing()) {
                getKeyboardHelper().hide();
            }
            finish();
        } else if (v.getId() == R.id.btn_right_title) {
            if (getKeyboardHelper().isShowing()) {
                getKeyboardHelper().hide();
            }
            Intent intent = new Intent(ApplyCashAct.this, BindBankCardAct.class).putExtra("isEdit", true);
            startActivityForResult(intent, 10002);
        } else if (v.getId() == R.id.btn_post) {//提交按钮
            submitCash();
        } else if (v.getId() == R.id.iv_all) {//全部按钮
            // The switch does nothing with a zero balance beyond this toast, and its tag stays as
            // it was.
            if (balance == 0) {
                showToast("您的余额为0元，不能提现");
                return;
            }
            String tag = (String) allSwitch.getTag();
            if (tag.equals("0")) {
                if (getKeyboardHelper().isShowing()) {
                    getKeyboardHelper().hide();
                }
                allSwitch.setTag("1");
                allSwitch.setImageResource(R.drawable.icon_switchon);
                // Fills the field with the balance as Float text, for example 120.5 gives "120.5".
                // The watcher lets it through, since it equals the balance. Turning off focus
                // keeps it from being edited while the switch is on.
                cashInput.setText("" + balance);
                cashInput.setFocusable(false);
                cashInput.setFocusableInTouchMode(false);
            } else {
                allSwitch.setTag("0");
                allSwitch.setImageResource(R.drawable.icon_switchoff);
                // Clearing the field runs the watcher's empty branch, which shows the balance
                // again, and focus is turned back on for typing.
                cashInput.setText("");
                cashInput.setFocusable(true);
                cashInput.setFocusableInTouchMode(true);
            }
        }
    }

}
