/*
 * Shows the worker's wallet screen. On every resume it runs three chained requests: wallet totals,
 * then the Alipay binding, then the bank card binding. It fills five text views from the totals
 * and routes clicks to the log lists, the binding screens and the two cash-out screens. mData and
 * the two binding flags are shared between the load callbacks, onActivityResult and onClick, and
 * the cash-out clicks read them only after the task queue reports completion. isFlagInit stays
 * true until the first full run finishes, so only loads up to then show the loading dialog.
 * onDestroy cancels any request still pending by its tag.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.task.Tasks;
import com.rennevan.applib.task.TaskAction;
import com.rennevan.applib.task.TaskQueue;
import com.rennevan.applib.task.TaskListener;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.data.CashData;
import com.rennevan.soft.humanrun.entity.AipayInfo;
import com.rennevan.soft.humanrun.entity.BankCard;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.WalletInfo;

import java.io.IOException;

/**
 * 描述：我的钱包
 */
public class MyWalletAct extends BaseActivity{
    /**支付宝绑定RequestCode*/
    private final static int REQUESTCODE_BINDAIPAYCARD = 10001;
    /**银行卡绑定RequestCode*/
    private final static int REQUESTCODE_BINDBANKCARD = 10002;
    
    /**
     * Filled by bindData; total income and cash are shown as received, the other three get a "元"
     * suffix.
     */
    private TextView tv_totalIncome,tv_surplus,tv_deduct,tv_totalCash,tv_cash;
    
    /**是否绑定支付宝*/
    private boolean isBindAipay;
    /**是否绑定银行卡*/
    private boolean isBindBank;
    /**任务管理器*/
    private TaskQueue mTasksManager;
    /**是否显示Dialog*/
    private boolean isShowDialog;
    /**标记是否初始化数据*/
    private boolean isFlagInit;
    /**钱包数据*/
    private WalletInfo mData;
    
    @Override
    public void initParams() {
        isBindAipay = false;
        // Makes the first onResume show the loading dialog; it stays true until a full three-task
        // run reaches onFinish.
        isFlagInit = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mywallet;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.mywallet, R.drawable.icon_whiteback, -1, this);
        TopBarHelper.setTopBarColors(this, null, R.color.com_light_orange, R.color.com_white);
    }

    @Override
    public void initView() {
        tv_totalIncome = (TextView)findViewById(R.id.tv_totalIncome);
        tv_surplus = (TextView)findViewById(R.id.tv_surplus);
        tv_deduct = (TextView)findViewById(R.id.tv_deduct);
        tv_totalCash = (TextView)findViewById(R.id.tv_totalCash);
        tv_cash = (TextView)findViewById(R.id.tv_cash);
    }

    @Override
    public void initListener() {
        findViewById(R.id.rl_totalCash_container).setOnClickListener(this);
        findViewById(R.id.rl_cash_container).setOnClickListener(this);
        findViewById(R.id.rl_log_container).setOnClickListener(this);
        findViewById(R.id.btn_bindaipay).setOnClickListener(this);
        findViewById(R.id.btn_applycash).setOnClickListener(this);
        
        findViewById(R.id.tv_bindbank).setOnClickListener(this);
        findViewById(R.id.tv_applycashbybank).setOnClickListener(this);
    }

    /**
     * Left empty because loading happens in onResume, so the screen refreshes each time it returns
     * from the binding or cash-out screens.
     */
    @Override
    public void initData() {
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Copied on each resume so the dialog choice is fixed for the whole run. Once one run has
        // finished, later resumes refresh without a dialog.
        isShowDialog = isFlagInit;
        loadData();
    }
    
    @Override
    public void onClick(View v) {
        // btn_left is the top bar back button registered by TopBarHelper with this listener.
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.rl_totalCash_container || v.getId() == R.id.rl_cash_container) {//已提成
            // Both the total-cash row and the cash row open the same cash log list.
            startActivity(new Intent(MyWalletAct.this, CashLogListAct.class));
        } else if (v.getId() == R.id.btn_bindaipay) {//绑定支付宝
            // mData and the binding flags are only read once all three tasks have finished. After
            // a failed load, the click shows a toast instead of using stale or null data.
            if (!mTasksManager.isCompleted()) {
                showToast("加载数据失败");
                return;
            }
            
            // isEdit tells the binding screen whether an account is already bound; a successful
            // return is handled in onActivityResult.
            startActivityForResult(new Intent(MyWalletAct.this, BindAipayAct.class).putExtra("isEdit", isBindAipay), REQUESTCODE_BINDAIPAYCARD);
        } else if (v.getId() == R.id.btn_applycash) {//申请提现
            if (!mTasksManager.isCompleted()) {
                showToast("加载数据失败");
                return;
            }
            
            if (!isBindAipay) {
                showToast("请您先绑定支付宝");
                return;
            }
            // An empty or unparsable balance stays 0 and is refused. For example, "12.50" parses
            // to 12.5 and opens the cash-out screen, while "abc" throws, the exception is
            // swallowed and the toast shows.
            float surplus = 0;
            if (!TextUtils.isEmpty(mData.getSurplus().getValue())) {
                try {
                    surplus = Float.valueOf(mData.getSurplus().getValue());
                } catch (Exception e) {
                }
            }
            if (surplus != 0) {
                // Passes the raw balance string, not the parsed float, so the next screen gets the
                // server's formatting, e.g. "12.50" rather than 12.5.
                startActivity(new Intent(MyWalletAct.this, ApplyCashByAipayAct.class).putExtra("cash", mData.getSurplus().getValue()));
            } else {
                showToast("您的余额为0元，不能提现");
            }
        } else if (v.getId() == R.id.rl_log_container) {//交易记录
            startActivity(new Intent(MyWalletAct.this, TransactionLogListAct.class));
        } else if (v.getId() == R.id.tv_bindbank) {//绑定银行卡       
            if (!mTasksManager.isCompleted()) {
                showToast("加载数据失败");
                return;
            }        
            
            startActivityForResult(new Intent(MyWalletAct.this, BindBankCardAct.class).putExtra("isEdit", isBindBank), REQUESTCODE_BINDBANKCARD);
        } else if (v.getId() == R.id.tv_applycashbybank) {//银行卡提现
            if (!mTasksManager.isCompleted()) {
                showToast("加载数据失败");
                return;
            }
            
            // Same checks as the Alipay path, but requires a bound bank card and opens the bank
            // cash-out screen.
            if (!isBindBank) {
                showToast("请您先绑定银行卡");
                return;
            }
            float surplus = 0;
            if (!TextUtils.isEmpty(mData.getSurplus().getValue())) {
                try {
                    surplus = Float.valueOf(mData.getSurplus().getValue());
                } catch (Exception e) {
                }
            }
            if (surplus != 0) {
                startActivity(new Intent(MyWalletAct.this, ApplyCashAct.class).putExtra("cash", mData.getSurplus().getValue()));
            } else {
                showToast("您的余额为0元，不能提现");
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only sets the flags to true. The load callbacks likewise only set them to true, so
        // nothing in this class clears a binding once seen.
        if (requestCode == REQUESTCODE_BINDAIPAYCARD && resultCode == RESULT_OK) {
            isBindAipay = true;
        } else if (requestCode == REQUESTCODE_BINDBANKCARD && resultCode == RESULT_OK) {
            isBindBank = true;
        }
    }
    
    /**
     * 描述：加载数据
     */
    private void loadData() {
        // The manager and its three tasks are built once. They run in order: wallet info, then
        // Alipay binding, then bank card binding. Each later task starts only when the one before
        // calls next() on success. Any failure stops the chain, so isCompleted() stays false
        // until the next resume.
        if (mTasksManager == null) {
            // Created once and kept for the activity's life, so its listener and tasks are reused
            // on every resume.
            mTasksManager = new TaskQueue(new TaskListener() {
                
                @Override
                public void onStart() {
                }
                
                @Override
                public void onFinish() {
                    // After the first complete run, later resumes load without showing the dialog.
                    isFlagInit = false;
                }
                
                @Override
                public void onProgress() {
                }
            });
            
            mTasksManager.add(new Tasks(new TaskAction() {
                
                @Override
                public void execute() {
                    loadDataByWalletInfo();
                }
            }));
            
            //检查支付宝信息
            mTasksManager.add(new Tasks(new TaskAction() {
                
                @Override
                public void execute() {
                    loadDataByBindAipay();
                }
            }));
            
            //检查银行卡信息
            mTasksManager.add(new Tasks(new TaskAction() {
                
                @Override
                public void execute() {
                    loadDataByBindBank();
                }
            }));
        }
        // Runs on every resume, so returning to the screen repeats the whole chain and replaces
        // the shown values.
        mTasksManager.reset();
        mTasksManager.start();
    }
    
    /**
     * 描述：数据绑定
     */
    private void bindData() {
        // Needs mData and its five fields to be set, which holds only after a successful wallet
        // response. Example: a deduct value of "30.00" shows as "30.00元".
        tv_totalIncome.setText(mData.getTotalIncome().getValue());        
        tv_cash.setText(mData.getCash().getValue());
        tv_deduct.setText(mData.getDeduct().getValue() + "元");
        tv_surplus.setText(mData.getSurplus().getValue() + "元");
        tv_totalCash.setText(mData.getTotalCash().getValue() + "元");        
    } 
    
    /**
     * 描述：加载绑定支付宝信息
     */
    private void loadDataByBindAipay() {
        //判断网络
        if (!NetUtil.isNetworkAvailable(this)) {
            // The wallet task has already opened the dialog, so this task closes it before giving
            // up.
            if (isShowDialog) {
                dismissLoading();
            }
            showToast(getString(R.string.error_unnet));
            return;
        }
        
        // The tag must match the one used in cancelHttp.
        CashData.getAipayInfo(new OkHttpCallback<Result<AipayInfo>>() {

            @Override
            public void success(Result<AipayInfo> data, Response rep, String content) {
                // The dialog opened by the wallet task stays up after the wallet response and is
                // closed here, when the Alipay response arrives.
                if (isShowDialog) {
                    dismissLoading();
                }
                if (data !=  null) {
                    if (data.success()) {
                        // Counts as bound only when the entity has both a card number and a real
                        // name; anything less leaves the flag unchanged.
                        if (data.getEntity() != null && !TextUtils.isEmpty(data.getEntity().getCardNumber()) && !TextUtils.isEmpty(data.getEntity().getRealName())) {
                            isBindAipay = true;
                        }
                    } else {
                        ApiErrorHandler.handleResult(data, MyWalletAct.this, false);
                    }
                    
                    // Reached even after a server-side error, so a refused Alipay check does not
                    // stop the chain. Only a null result or a transport failure does.
                    mTasksManager.next();
                } else {
                    // A null result stops the chain here; the dialog was already closed above.
                    showToast(getString(R.string.error_do));
                }
            }

            @Override
            public void failure(Request req, Response rep, IOException e) {
                if (isShowDialog) {
                    dismissLoading();
                }
                ApiErrorHandler.handleException(MyWalletAct.this, e);
            }
        }, "loadDataByBindAipay");
    }    
    
    /**
     * 描述：加载绑定银行卡信息
     */
    private void loadDataByBindBank() {
        //判断网络
        if (!NetUtil.isNetworkAvailable(this)) {
            if (isShowDialog) {
                dismissLoading();
            }
            showToast(getString(R.string.error_unnet));
            return;
        }
        
        // The tag must match the one used in cancelHttp.
        CashData.getBankCard(new OkHttpCallback<Result<BankCard>>() {

            @Override
            public void success(Result<BankCard> data, Response rep, String content) {
                if (isShowDialog) {
                    dismissLoading();
                }
                if (data !=  null) {
                    if (data.success()) {
                        // The bank entity's name field is getUserRealName, not getRealName as on
                        // the Alipay entity. Both it and the card number must be non-empty.
                        if (data.getEntity() != null && !TextUtils.isEmpty(data.getEntity().getCardNumber()) && !TextUtils.isEmpty(data.getEntity().getUserRealName())) {
                            isBindBank = true;
                        }
                    } else {
                        // As in the Alipay task, a server error still falls through to next(), so
                        // the chain can finish with the flag unset.
                        ApiErrorHandler.handleResult(data, MyWalletAct.this, false);
                    }
                    
                    // This is the last task. Advancing here lets the manager reach onFinish(), which
                    // clears isFlagInit.
                    mTasksManager.next();
                } else {
                    showToast(getString(R.string.error_do));
                }
            }

            @Override
            public void failure(Request req, Response rep, IOException e) {
                if (isShowDialog) {
                    dismissLoading();
                }
                ApiErrorHandler.handleException(MyWalletAct.this, e);
            }
        }, "loadDataByBindBank");
    }
    
    /**
     * 描述：加载钱包信息
     */
    private void loadDataByWalletInfo() {
        //判断网络
        if (!NetUtil.isNetworkAvailable(this)) {
            // Returns before showLoading, so there is no dialog to close on this path.
            showToast(getString(R.string.error_unnet));
            return;
        }
        
        if (isShowDialog) {
            // The dialog stays open across this request and the Alipay request; the Alipay
            // callback closes it.
            showLoading("");
        }
        CashData.getWalletInfo(new OkHttpCallback<Result<WalletInfo>>() {

            @Override
            public void success(Result<WalletInfo> data, Response rep, String content) {
                if (data !=  null) {
                    if (data.success()) {                                                                       
                        //更新视图
                        mData = data.getEntity();
                        bindData();
                        // Advances only on success. A server error or null result here stops the
                        // chain, unlike in the two binding tasks.
                        mTasksManager.next();
                    } else {
                        dismissLoading();
                        // The true flag differs from the false used by the binding tasks. The
                        // wallet data is the primary content of the screen.
                        ApiErrorHandler.handleResult(data, MyWalletAct.this, true);
                    }
                } else {
                    if (isShowDialog) {
                        dismissLoading();
                    }
                    showToast(getString(R.string.error_do));
                }
            }

            @Override
            public void failure(Request req, Response rep, IOException e) {
                if (isShowDialog) {
                    dismissLoading();
                }
                ApiErrorHandler.handleException(MyWalletAct.this, e);
            }
        }, "getWalletInfo");
    }
        
    /**
     * 描述：取消Http
     */
    private void cancelHttp() {
        // getCurrentIndex() counts the tasks that have finished. Only the later requests still in
        // flight are cancelled, e.g. 1 finished leaves the Alipay and bank requests. At 3 nothing
        // is cancelled. The tags must match the ones passed to the CashData calls.
        if (mTasksManager.getCurrentIndex() == 0) {
            // Nothing has finished yet, so all three tags may still be pending.
            OkHttpUtils.getClient(this).cancel("getWalletInfo");
            OkHttpUtils.getClient(this).cancel("loadDataByBindAipay");
            OkHttpUtils.getClient(this).cancel("loadDataByBindBank");
        } else if (mTasksManager.getCurrentIndex() == 1) {
            OkHttpUtils.getClient(this).cancel("loadDataByBindAipay");
            OkHttpUtils.getClient(this).cancel("loadDataByBindBank");
        } else if (mTasksManager.getCurrentIndex() == 2) {
            OkHttpUtils.getClient(this).cancel("loadDataByBindBank");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops requests still pending for this screen when it is destroyed, based on how far the
        // task chain got.
        cancelHttp();
    }

}
