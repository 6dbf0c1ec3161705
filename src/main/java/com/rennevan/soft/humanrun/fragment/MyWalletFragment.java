/*
 * Shows the user's wallet totals and lets them bind an Alipay account or a bank card and apply to
 * cash out through either. On each resume while logged in, loadAll runs a TaskQueue of three
 * requests in a fixed order: wallet info, then Alipay binding, then bank card binding. Each
 * response handler calls loader.next() to move the chain along. The loading spinner appears only
 * on the first load; the wallet step opens it and the later steps close it. Responses fill
 * walletInfo and the two bound flags, which the click handlers read, and errorMessage is what a
 * bind or apply click shows while the queue has not completed. onDestroy cancels the requests of
 * the current and later steps by their tags.
 */
package com.rennevan.soft.humanrun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.HttpClientProvider;
import com.rennevan.applib.task.TaskAction;
import com.rennevan.applib.task.TaskListener;
import com.rennevan.applib.task.TaskQueue;
import com.rennevan.applib.task.Tasks;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.cash.ApplyCashAct;
import com.rennevan.soft.humanrun.act.cash.ApplyCashByAipayAct;
import com.rennevan.soft.humanrun.act.cash.BindAipayAct;
import com.rennevan.soft.humanrun.act.cash.BindBankCardAct;
import com.rennevan.soft.humanrun.act.cash.CashLogListAct;
import com.rennevan.soft.humanrun.act.cash.TransactionLogListAct;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.api.WalletApi;
import com.rennevan.soft.humanrun.base.BaseFragment;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.AipayInfo;
import com.rennevan.soft.humanrun.entity.BankCard;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.WalletInfo;

import java.io.IOException;

/**
 * 
 * 我的钱包页
 */
public class MyWalletFragment extends BaseFragment {

    /**
     * Balance views filled by showWalletInfo from the matching WalletInfo fields.
     */
    private TextView totalIncomeView;
    private TextView surplusView;
    private TextView deductView;
    private TextView totalCashView;
    private TextView cashView;

    /**
     * Null until the wallet request succeeds; showWalletInfo and both apply-cash clicks read its
     * values.
     */
    private WalletInfo walletInfo;

    // 是否已绑定支付宝
    private boolean aipayBound;

    // 是否已绑定银行卡
    private boolean bankBound;

    // 加载器
    private TaskQueue loader;

    // 是否展示加载进度条
    private boolean showProgress;

    // 是否第一次加载数据
    private boolean firstLoad;

    // 加载错误时的通用提示信息
    private String errorMessage;

    // 是否已初始化状态
    private boolean initialized = false;

    /**
     * The ids must exist in activity_mywallet, the layout returned by getLayoutId.
     */
    private void bindViews(ViewGroup rootView) {
        totalIncomeView = (TextView) rootView.findViewById(R.id.tv_totalIncome);
        surplusView = (TextView) rootView.findViewById(R.id.tv_surplus);
        deductView = (TextView) rootView.findViewById(R.id.tv_deduct);

        totalCashView = (TextView) rootView.findViewById(R.id.tv_totalCash);
        cashView = (TextView) rootView.findViewById(R.id.tv_cash);
    }// end method

    /**
     * All seven clickable views route to onClick, which tells them apart by id.
     */
    private void setClickListeners(ViewGroup rootView) {
        rootView.findViewById(R.id.rl_totalCash_container)
                .setOnClickListener(this);
        rootView.findViewById(R.id.rl_cash_container).setOnClickListener(this);

        rootView.findViewById(R.id.rl_log_container).setOnClickListener(this);

        rootView.findViewById(R.id.btn_bindaipay).setOnClickListener(this);
        rootView.findViewById(R.id.btn_applycash).setOnClickListener(this);

        rootView.findViewById(R.id.tv_bindbank).setOnClickListener(this);
        rootView.findViewById(R.id.tv_applycashbybank).setOnClickListener(this);
    }// end method

    /**
     * Sets the text that gated clicks show before any load fails, and marks the next load as the
     * first so onResume turns the spinner on.
     */
    private void initState() {
        errorMessage = "加载数据失败";
        aipayBound = false;
        firstLoad = true;
    }// end method

    private void loadAll() {
        // The queue and its three tasks are built only on the first call; later calls reuse them.
        if (loader == null) {
            loader = new TaskQueue(new TaskListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress() {
                }

                @Override
                public void onFinish() {
                    // After the first full pass, onResume sets showProgress to false, so later
                    // reloads run without a spinner.
                    firstLoad = false;
                }
            });

            // Tasks are added as wallet, Alipay, bank; cancelRequests relies on this order for
            // indexes 0, 1 and 2.
            loader.add(new Tasks(new TaskAction() {

                @Override
                public void execute() {
                    loadWalletInfo();
                }// end method
            }));

            loader.add(new Tasks(new TaskAction() {

                @Override
                public void execute() {
                    loadAipayInfo();
                }// end method
            }));

            loader.add(new Tasks(new TaskAction() {

                @Override
                public void execute() {
                    loadBankCardInfo();
                }// end method
            }));
        }
        // Resetting before start lets a reload on a later resume run the same tasks again from the
        // beginning.
        loader.reset();
        loader.start();
    }// end method

    /**
     * Expects every WalletInfo field to be non-null. Deduct, surplus and total cash get the 元
     * (yuan) suffix while total income and cash show the raw value, so a surplus of "12.50" shows
     * as "12.50元".
     */
    private void showWalletInfo() {
        totalIncomeView.setText(walletInfo.getTotalIncome().getValue());
        cashView.setText(walletInfo.getCash().getValue());
        deductView.setText(walletInfo.getDeduct().getValue() + "元");

        surplusView.setText(walletInfo.getSurplus().getValue() + "元");
        totalCashView.setText(walletInfo.getTotalCash().getValue() + "元");
    }// end method

    /**
     * Second step. The spinner opened by loadWalletInfo is still showing, so this step closes it
     * whether the result succeeds or fails.
     */
    private void loadAipayInfo() {
        if (NetUtil.isNetworkAvailable(getHostActivity())) {
            WalletApi.getAlipayInfo(new HttpCallback() {

                public void onResult(Result<AipayInfo> result, Response response,
                                      String entityString) {
                    if (getHostActivity() != null) {
                        if (showProgress) {
                            getHostActivity().dismissLoading();
                        }
                        if (result != null) {
                            if (result.success()) {
                                // Counts as bound only when the entity has both a non-empty card
                                // number and a non-empty real name; otherwise aipayBound keeps its
                                // earlier value.
                                if (result.getEntity() != null
                                        && !TextUtils.isEmpty(result.getEntity()
                                                .getCardNumber())
                                        && !TextUtils.isEmpty(result.getEntity()
                                                .getRealName())) {
                                    // 已绑定支付宝
                                    aipayBound = true;
                                }
                            } else {
                                // 仅展示错误消息
                                ApiErrorHandler.handleResult(result,
                                        getHostActivity(), false);
                            }
                            // Reached for both success and an error result, so a failed binding
                            // lookup does not stop the chain. A null result or a network failure
                            // skips next() and leaves the queue on this step, and gated clicks
                            // keep showing errorMessage until the next resume reloads.
                            loader.next();
                        } else {
                            getHostActivity().showToast(
                                    getString(R.string.error_do));
                        }
                    }
                }// end method

                @Override
                public void failure(Request request, Response response,
                                    IOException e) {
                    if (getHostActivity() != null) {
                        if (showProgress) {
                            getHostActivity().dismissLoading();
                        }
                        ApiErrorHandler.handleException(getHostActivity(), e);
                    }
                }// end method

                @Override
                public void success(Object data, Response response,
                                    String entityString) {
                    onResult((Result) data, response, entityString);
                }// end method
            }, "loadDataByBindAipay");
        } else {
            // No request is sent and next() is not called, so the queue stops at this step.
            if (showProgress) {
                getHostActivity().dismissLoading();
            }
            getHostActivity().showToast(
                    getString(R.string.error_unnet));
        }
    }// end method

    /**
     * Third step, handled the same way as loadAipayInfo but checking the bank card's card number
     * and user real name under the "loadDataByBindBank" tag.
     */
    private void loadBankCardInfo() {
        if (NetUtil.isNetworkAvailable(getHostActivity())) {
            WalletApi.getBankCard(new HttpCallback() {

                public void onResult(Result<BankCard> result, Response response,
                                      String entityString) {
                    if (getHostActivity() != null) {
                        if (showProgress) {
                            getHostActivity().dismissLoading();
                        }
                        if (result != null) {
                            if (result.success()) {
                                if (result.getEntity() != null
                                        && !TextUtils.isEmpty(result.getEntity()
                                                .getCardNumber())
                                        && !TextUtils.isEmpty(result.getEntity()
                                                .getUserRealName())) {
                                    // 已绑定银行卡
                                    bankBound = true;
                                }
                            } else {
                                // 仅展示错误消息
                                ApiErrorHandler.handleResult(result,
                                        getHostActivity(), false);
                            }
                            // As in the Alipay step, an error result still advances the queue.
                            loader.next();
                        } else {
                            getHostActivity().showToast(
                                    getString(R.string.error_do));
                        }
                    }
                }// end method

                @Override
                public void failure(Request request, Response response,
                                    IOException e) {
                    if (getHostActivity() != null) {
                        if (showProgress) {
                            getHostActivity().dismissLoading();
                        }
                        ApiErrorHandler.handleException(getHostActivity(), e);
                    }
                }// end method

                @Override
                public void success(Object data, Response response,
                                    String entityString) {
                    onResult((Result) data, response, entityString);
                }// end method
            }, "loadDataByBindBank");
        } else {
            if (showProgress) {
                getHostActivity().dismissLoading();
            }
            getHostActivity().showToast(
                    getString(R.string.error_unnet));
        }
    }// end method

    /**
     * First step. It opens the spinner when showProgress is set and leaves it open on success,
     * because the following steps close it.
     */
    private void loadWalletInfo() {
        if (NetUtil.isNetworkAvailable(getHostActivity())) {
            if (showProgress) {
                getHostActivity().showLoading("");
            }
            WalletApi.getWallet(new HttpCallback() {

                public void onResult(Result<WalletInfo> result,
                                      Response response, String entityString) {
                    if (getHostActivity() != null) {
                        if (result != null) {
                            // Only a success stores walletInfo, refreshes the views and advances.
                            // An error result stops the chain here, so the binding lookups do not
                            // run and bind and apply clicks stay refused.
                            if (result.success()) {
                                walletInfo = result.getEntity();
                                showWalletInfo();
                                loader.next();
                            } else {
                                getHostActivity().dismissLoading();
                                // 显示错误消息
                                ApiErrorHandler.handleResult(result,
                                        getHostActivity(), true);
                                // Code "3006" with a non-empty message makes the server's message
                                // the text that gated clicks show; any other error sets the
                                // default 加载数据失败 again.
                                if (result != null
                                        && "3006".equals(result.getCode())
                                        && !TextUtils.isEmpty(result.getMsg())) {
                                    errorMessage = result.getMsg();
                                } else {
                                    errorMessage = "加载数据失败";
                                }
                            }
                        } else {
                            if (showProgress) {
                                getHostActivity().dismissLoading();
                            }
                            getHostActivity().showToast(
                                    getString(R.string.error_do));
                        }
                    }
                }// end method

                @Override
                public void failure(Request request, Response response,
                                    IOException e) {
                    if (getHostActivity() != null) {
                        if (showProgress) {
                            getHostActivity().dismissLoading();
                        }
                        ApiErrorHandler.handleException(getHostActivity(), e);
                    }
                }// end method

                @Override
                public void success(Object data, Response response,
                                    String entityString) {
                    onResult((Result) data, response, entityString);
                }// end method
            }, "getWalletInfo");
        } else {
            // No spinner has been opened yet at this point, so only the toast is shown, and the
            // queue does not advance.
            getHostActivity().showToast(
                    getString(R.string.error_unnet));
        }
    }// end method

    /**
     * Cancels the request of the current step and every later one, since earlier steps have
     * already finished. Index 0 cancels all three tags, 1 cancels the Alipay and bank requests,
     * and 2 cancels only the bank one. The tags must match those passed to the WalletApi calls.
     */
    private void cancelRequests() {
        if (loader != null) {
            if (loader.getCurrentIndex() == 0) {
                HttpClientProvider.getClient(getHostActivity()).cancel(
                        "getWalletInfo");

                HttpClientProvider.getClient(getHostActivity()).cancel(
                        "loadDataByBindAipay");

                HttpClientProvider.getClient(getHostActivity()).cancel(
                        "loadDataByBindBank");
            } else if (loader.getCurrentIndex() == 1) {
                HttpClientProvider.getClient(getHostActivity()).cancel(
                        "loadDataByBindAipay");

                HttpClientProvider.getClient(getHostActivity()).cancel(
                        "loadDataByBindBank");
            } else if (loader.getCurrentIndex() == 2) {
                HttpClientProvider.getClient(getHostActivity()).cancel(
                        "loadDataByBindBank");
            }
        }
    }// end method

    @Override
    protected boolean shouldLoad() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mywallet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One-time setup only; loading is left to onResume, which follows this callback and also
        // runs on every later resume.
        if (!initialized) {
            initialized = true;
            initState();

            TopBarHelper.setupTopBar(getHostActivity(), R.string.mywallet, -1,
                    -1, null);

            TopBarHelper.setTopBarColors(getHostActivity(), null,
                    R.color.com_light_orange, R.color.com_white);

            bindViews(getRootView());

            setClickListeners(getRootView());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 and 10002 are the request codes onClick passes when it opens BindAipayAct and
        // BindBankCardAct. A RESULT_OK return marks that account as bound right away, before the
        // reload on resume.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            // 支付宝更新成功
            aipayBound = true;
        } else if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            // 银行卡更新成功
            bankBound = true;
        }
    }

    @Override
    public void onClick(View view) {
        // The cash log and transaction log views open at any time. The bind and apply actions
        // below are refused with errorMessage until loader is null or completed.
        if (view.getId() == R.id.rl_totalCash_container
                || view.getId() == R.id.rl_cash_container) {
            // 跳转
            startActivity(new Intent(getHostActivity(), CashLogListAct.class));
        } else if (view.getId() == R.id.btn_bindaipay) {
            // loader is null only if loadAll has never run, which happens when no user was logged
            // in on any resume so far. "isEdit" passes whether an account is already bound.
            if (loader == null || loader.isCompleted()) {
                startActivityForResult(new Intent(getHostActivity(),
                        BindAipayAct.class).putExtra("isEdit", aipayBound), 10001);
            } else {
                getHostActivity().showToast(errorMessage);
            }
        } else if (view.getId() == R.id.btn_applycash) {
            if (loader == null || loader.isCompleted()) {
                if (aipayBound) {
                    // The surplus string is parsed as a float, and empty or unparsable text stays
                    // 0. For example, "12.50" gives 12.5 and opens ApplyCashByAipayAct with the
                    // original "12.50" string as the "cash" extra, while "0.00" gives 0 and shows
                    // the zero-balance toast.
                    float cash = 0;
                    if (!TextUtils.isEmpty(walletInfo.getSurplus().getValue())) {
                        try {
                            cash = Float.valueOf(walletInfo.getSurplus().getValue());
                        } catch (Exception e) {
                            // an unparsable balance counts as zero
                        }
                    }
                    if (cash != 0) {
                        startActivity(new Intent(getHostActivity(),
                                ApplyCashByAipayAct.class).putExtra("cash",
                                walletInfo.getSurplus().getValue()));
                    } else {
                        getHostActivity().showToast("您的余额为0元，不能提现");
                    }
                } else {
                    getHostActivity().showToast("请您先绑定支付宝");
                }
            } else {
                getHostActivity().showToast(errorMessage);
            }
        } else if (view.getId() == R.id.rl_log_container) {
            startActivity(new Intent(getHostActivity(), TransactionLogListAct.class));
        } else if (view.getId() == R.id.tv_bindbank) {
            if (loader == null || loader.isCompleted()) {
                startActivityForResult(new Intent(getHostActivity(),
                        BindBankCardAct.class).putExtra("isEdit", bankBound), 10002);
            } else {
                getHostActivity().showToast(errorMessage);
            }
        } else if (view.getId() == R.id.tv_applycashbybank) {
            if (loader == null || loader.isCompleted()) {
                if (bankBound) {
                    // Same balance check as the Alipay branch; it opens ApplyCashAct when a bank
                    // card is bound.
                    float cash = 0;
                    if (!TextUtils.isEmpty(walletInfo.getSurplus().getValue())) {
                        try {
                            cash = Float.valueOf(walletInfo.getSurplus().getValue());
                        } catch (Exception e) {
                            // an unparsable balance counts as zero
                        }
                    }
                    if (cash != 0) {
                        startActivity(new Intent(getHostActivity(),
                                ApplyCashAct.class).putExtra("cash",
                                walletInfo.getSurplus().getValue()));
                    } else {
                        getHostActivity().showToast("您的余额为0元，不能提现");
                    }
                } else {
                    getHostActivity().showToast("请您先绑定银行卡");
                }
            } else {
                getHostActivity().showToast(errorMessage);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever part of the load chain is still pending, after the base class's own
        // teardown.
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stays true only until the first full pass finishes, so only the first load shows the
        // spinner.
        showProgress = firstLoad;

        // Reloads on every resume while logged in, so returning from a bind or cash screen
        // refreshes the balances and binding state.
        if (UserApi.isLoggedIn()) {
            loadAll();
        }
    }

}// end class
