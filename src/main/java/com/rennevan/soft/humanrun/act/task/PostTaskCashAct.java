/*
 * Collects a cash report for an order passed in the Intent and submits it with a rating and
 * comment. The running total in totalCash starts at the order's expected expenses and is rebuilt
 * by updateTotal from confirmInfo after every change: absence time (stored as a negative amount),
 * overtime (positive) and a list of extra items, with expenses prefixed by '-'. The two dialog
 * helpers write their results into confirmInfo as strings and then reach updateTotal, directly or
 * through refreshPriceList. submitOrder sends confirmInfo only when validateInput accepts a
 * non-negative total and a rating.
 */
package com.rennevan.soft.humanrun.act.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.PriceInfoAdapter;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.dialog.PriceInfoDialog;
import com.rennevan.soft.humanrun.dialog.WorkTimeDialog;
import com.rennevan.soft.humanrun.entity.ConfirmOrderInfo;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.PriceInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;
import java.util.Locale;

public class PostTaskCashAct extends BaseActivity {

    /**
     * Order read from the Intent extra data; initParams reads its id at once, so the extra must be
     * present.
     */
    private OrderInfo order;
    /**
     * Everything submitted: oid, amounts and durations as strings, price items, score and comment;
     * an empty string marks an item as unset and updateTotal skips it.
     */
    private ConfirmOrderInfo confirmInfo;
    /**
     * Parsed expected expenses of the order; stays 0 when missing or unparseable.
     */
    private float expectedExpenses;
    /**
     * Sum shown to the user and checked before submit; it is also handed to both dialogs.
     */
    private float totalCash;

    private TextView expectedView;
    private TextView totalCashView;
    private TextView absenceTimeView;
    private TextView absencePriceView;
    private TextView overtimeTimeView;
    private TextView overtimePriceView;
    private ListView priceList;
    private RatingBar ratingBar;
    private EditText commentEdit;
    private PriceInfoAdapter priceAdapter;

    /**
     * Opens the duration dialog for overtime (true) or absence (false). Fields left empty count as
     * 0; amount is this item's amount, while the field totalCash is passed as the
     * maximum cost.
     */
    private void showPriceDialog(final boolean overtime) {
        // The dialog is prefilled from any earlier confirm; fields still empty stay 0.
        int day = 0;
        int hr = 0;
        int min = 0;
        float amount = 0;
        if (overtime) {
            if (!TextUtils.isEmpty(confirmInfo.getOvertimeAmount()))
                amount = Float.valueOf(confirmInfo.getOvertimeAmount());
            if (!TextUtils.isEmpty(confirmInfo.getOvertimeDay()))
                day = Integer.valueOf(confirmInfo.getOvertimeDay());
            if (!TextUtils.isEmpty(confirmInfo.getOvertimeHr()))
                hr = Integer.valueOf(confirmInfo.getOvertimeHr());
            if (!TextUtils.isEmpty(confirmInfo.getOvertimeMin()))
                min = Integer.valueOf(confirmInfo.getOvertimeMin());
        } else {
            if (!TextUtils.isEmpty(confirmInfo.getAbsenceAmount()))
                amount = Float.valueOf(confirmInfo.getAbsenceAmount());
            if (!TextUtils.isEmpty(confirmInfo.getAbsenceDay()))
                day = Integer.valueOf(confirmInfo.getAbsenceDay());
            if (!TextUtils.isEmpty(confirmInfo.getAbsenceHr()))
                hr = Integer.valueOf(confirmInfo.getAbsenceHr());
            if (!TextUtils.isEmpty(confirmInfo.getAbsenceMin()))
                min = Integer.valueOf(confirmInfo.getAbsenceMin());
        }
        WorkTimeDialog.create(this).setOrderInfo(overtime, order).setMaxCost(PostTaskCashAct.this.totalCash).setDuration(day, hr, min)
                .setTotalCash(Math.abs(amount)).setListener(new WorkTimeDialog.OnWorkTimeConfirmListener() {

                    @Override
                    public void onConfirm(Dialog dialog, int dy, int h, int mi, float total) {
                        String tc = "";
                        if (overtime) {
                            // A zero total clears every overtime field to an empty string, so
                            // updateTotal ignores the item.
                            if (total != 0) {
                                confirmInfo.setOvertimeHr("" + h);
                                confirmInfo.setOvertimeMin("" + mi);
                                confirmInfo.setOvertimeDay("" + dy);
                                confirmInfo.setOvertimeAmount("" + total);
                                confirmInfo.setOvertimeUnit(order.getOvertimeUnit());
                            } else {
                                confirmInfo.setOvertimeHr("");
                                confirmInfo.setOvertimeMin("");
                                confirmInfo.setOvertimeDay("");
                                confirmInfo.setOvertimeAmount("");
                                confirmInfo.setOvertimeUnit("");
                            }
                            tc = total != 0 ? "+" + total : "0";
                            overtimePriceView.setText(tc);
                            // The time text is set even when the total is 0, e.g. 0天2小时30分 for 2
                            // hours 30 minutes.
                            overtimeTimeView.setText(dy + "天" + h + "小时" + mi + "分");
                        } else {
                            if (total != 0) {
                                confirmInfo.setAbsenceDay("" + dy);
                                confirmInfo.setAbsenceHr("" + h);
                                confirmInfo.setAbsenceMin("" + mi);
                                // Absence is a deduction: total 30.5 is stored as "-30.5" and
                                // lowers the sum in updateTotal.
                                confirmInfo.setAbsenceAmount("-" + total);
                                // Absence takes the order's unit, while overtime takes its
                                // overtime unit.
                                confirmInfo.setAbsenceUnit(order.getUnit());
                            } else {
                                confirmInfo.setAbsenceDay("");
                                confirmInfo.setAbsenceHr("");
                                confirmInfo.setAbsenceMin("");
                                confirmInfo.setAbsenceAmount("");
                                confirmInfo.setAbsenceUnit("");
                            }
                            tc = total != 0 ? "-" + total : "0";
                            absencePriceView.setText(tc);
                            absenceTimeView.setText(dy + "天" + h + "小时" + mi + "分");
                        }
                        // The total is rebuilt before the dialog closes.
                        updateTotal();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * flag true opens the extra-income dialog and false the extra-expense dialog. The flag comes
     * back as income and sets the sign of the stored price.
     */
    private void showExtraPriceDialog(final boolean flag) {
        String title = flag ? "额外收入" : "额外支出";
        PriceInfoDialog.create(this).setFlag(flag).setTitle(title).setRatio(totalCash).setConfirmListener(new PriceInfoDialog.OnConfirmListener() {

            @Override
            @SuppressLint("DefaultLocale")
            public void onConfirm(Dialog dialog, String itemName, String price, boolean income) {
                // Only input containing "." is reformatted to two decimals, e.g. "3.456" becomes
                // "3.46"; input that won't parse becomes "0.00". Locale.US keeps the '.' that
                // updateTotal parses, whatever the device's decimal separator.
                if (price.indexOf(".") != -1) {
                    double v = 0;
                    try {
                        v = Double.valueOf(price);
                    } catch (Exception e) {

                    }
                    price = String.format(Locale.US, "%.2f", v);
                }
                // Expenses get a leading '-', e.g. "12.50" becomes "-12.50", so updateTotal can
                // add every item as stored.
                confirmInfo.getPriceInfos().add(new PriceInfo(itemName, (income ? "" : "-") + price));
                refreshPriceList();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Rebuilds the total from scratch on each call, so removed or edited items leave no trace.
     * Example: expected 100, absence "-20.0", overtime "15.0" and items "-12.50" and "5" give 100
     * - 20 + 15 - 12.5 + 5 = 87.5, shown as 87.5元.
     */
    private void updateTotal() {
        totalCash = 0;
        totalCash += expectedExpenses;
        if (!TextUtils.isEmpty(confirmInfo.getAbsenceAmount()))
            totalCash += Float.valueOf(confirmInfo.getAbsenceAmount());
        if (!TextUtils.isEmpty(confirmInfo.getOvertimeAmount()))
            totalCash += Float.valueOf(confirmInfo.getOvertimeAmount());
        if (confirmInfo.getPriceInfos() != null && confirmInfo.getPriceInfos().size() != 0) {
            int len = confirmInfo.getPriceInfos().size();
            for (int i = 0; i < len; i++)
                totalCash += Float.valueOf(confirmInfo.getPriceInfos().get(i).getPrice());
        }
        totalCash = DensityUtil.round(totalCash);
        totalCashView.setText(totalCash + "元");
    }

    private void refreshPriceList() {
        // The adapter wraps confirmInfo's own price list, so adds and removals on that list appear
        // after notifyDataSetChanged.
        if (priceAdapter == null) {
            priceAdapter = new PriceInfoAdapter(this, confirmInfo.getPriceInfos(), new PriceInfoAdapter.OnPriceFlagClickListener() {

                @Override
                public void onFlagClick(PriceInfo priceInfo, int position) {
                    // Tapping an item's flag removes it; the recursive call takes the notify
                    // branch because the adapter now exists.
                    confirmInfo.getPriceInfos().remove(priceInfo);
                    refreshPriceList();
                }
            });
            priceAdapter.setSelectable(true);
            priceList.setAdapter(priceAdapter);
        } else {
            priceAdapter.notifyDataSetChanged();
        }
        // The list is hidden when no items remain, and the total is recalculated after every
        // change.
        if (confirmInfo.getPriceInfos().size() == 0)
            priceList.setVisibility(View.GONE);
        else
            priceList.setVisibility(View.VISIBLE);
        updateTotal();
    }

    private void submitOrder() {
        if (validateInput()) {
            // The comment is trimmed and stored only after validation passes.
            confirmInfo.setComment(commentEdit.getText().toString().trim());
            if (NetUtil.isNetworkAvailable(this)) {
                showLoadingDialog("");
                OrderApi.evaluateOrder(confirmInfo, new HttpCallback<Result<Object>>() {

                    @Override
                    public void success(Result<Object> result, Response response, String body) {
                        dismissLoadingDialog();
                        if (result != null) {
                            if (result.success()) {
                                showToast("报单成功");
                                // On success the screen closes after a short delay; a failed
                                // result or an exception leaves it open for another try.
                                finishWithDelay();
                            } else {
                                ApiErrorHandler.handleResult(result, PostTaskCashAct.this, true);
                            }
                        } else {
                            showToast(getString(R.string.error_do));
                        }
                    }

                    @Override
                    public void failure(Request request, Response response, IOException e) {
                        dismissLoadingDialog();
                        ApiErrorHandler.handleException(PostTaskCashAct.this, e);
                    }
                });
            } else {
                showToast(getString(R.string.error_unnet));
            }
        }
    }

    private void finishWithDelay() {
        // The Handler posts to the calling thread's Looper; after 300 ms the caller receives
        // RESULT_OK and the screen finishes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 300);
    }

    private boolean validateInput() {
        // A net deduction is refused, e.g. expected 50 with absence "-80.0" gives -30.
        if (totalCash < 0) {
            showToast("不能提交少于零的费用报单");
            return false;
        }
        // score is set only by the rating bar listener, so the rating must change at least once
        // before submit.
        if (TextUtils.isEmpty(confirmInfo.getScore())) {
            showToast("请您给雇主评价");
            return false;
        }
        return true;
    }

    @Override
    public void initParams() {
        totalCash = 0;
        // data must hold a serializable OrderInfo; its id becomes the report's oid.
        order = (OrderInfo) getIntent().getSerializableExtra("data");
        confirmInfo = new ConfirmOrderInfo();
        confirmInfo.setOid(order.getId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_taskcash;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.post_taskcash_title, 0, -1, this);
    }

    @Override
    public void initView() {
        expectedView = (TextView) findViewById(R.id.tv_expectedExpenses);
        totalCashView = (TextView) findViewById(R.id.tv_totalCash);
        absenceTimeView = (TextView) findViewById(R.id.tv_top_time);
        absencePriceView = (TextView) findViewById(R.id.tv_top_price);
        overtimeTimeView = (TextView) findViewById(R.id.tv_bottom_time);
        overtimePriceView = (TextView) findViewById(R.id.tv_bottom_price);
        priceList = (ListView) findViewById(R.id.lv_container);
        ratingBar = (RatingBar) findViewById(R.id.rb_star);
        commentEdit = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void initListener() {
        findViewById(R.id.rl_top_price).setOnClickListener(this);
        findViewById(R.id.rl_bottom_price).setOnClickListener(this);
        findViewById(R.id.ll_price_left).setOnClickListener(this);
        findViewById(R.id.ll_price_right).setOnClickListener(this);
        findViewById(R.id.btn_post).setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stores the rating as text, e.g. 4.5 becomes "4.5".
                confirmInfo.setScore("" + rating);
            }
        });
    }

    @Override
    public void initData() {
        expectedExpenses = 0;
        // The raw text is shown even if parsing fails, in which case expectedExpenses stays 0.
        if (!TextUtils.isEmpty(order.getExpectedExpenses())) {
            expectedView.setText(order.getExpectedExpenses() + "元");
            try {
                expectedExpenses = Float.valueOf(order.getExpectedExpenses());
            } catch (Exception e) {
            }
        }
        // Shows the starting total, which is the expected expenses alone.
        updateTotal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Top row edits absence and bottom row overtime; the left control adds an expense and the
        // right an income item.
        case R.id.rl_top_price:
            showPriceDialog(false);
            break;
        case R.id.rl_bottom_price:
            showPriceDialog(true);
            break;
        case R.id.ll_price_left:
            showExtraPriceDialog(false);
            break;
        case R.id.ll_price_right:
            showExtraPriceDialog(true);
            break;
        case R.id.btn_post:
            submitOrder();
            break;
        case R.id.btn_left:
            // Closes any loading dialog still showing before leaving.
            if (getLoadingDialog().isShowing()) {
                getLoadingDialog().dismiss();
            }
            finish();
            break;
        default:
            break;
        }
    }
}
