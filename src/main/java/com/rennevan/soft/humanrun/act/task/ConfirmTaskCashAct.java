/*
 * Loads the settlement for one task order and lets the worker accept or decline it. initParams
 * reads orderId from the intent and creates the price list. initData hides the content and calls
 * loadSettlement; its reply is stored in settlementInfo and drawn by showSettlement, which feeds
 * extra charges into priceList and shows them through refreshList. The post button sends
 * OrderApi.confirmOrder when the agree option is checked; otherwise it returns at once with
 * RESULT_OK, flag false and the orderId. A confirmed order returns RESULT_OK with flag true after
 * a short delay.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.PriceInfoAdapter;
import com.rennevan.soft.humanrun.api.OrderApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.PriceInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.SettlementOtherInfo;
import com.rennevan.soft.humanrun.entity.SettlementResultInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务结算单确认
 */
public class ConfirmTaskCashAct extends BaseActivity {

  //任务单号
  private String orderId;

  /**
   * Set only from a successful reply and null until then; showSettlement draws nothing while it is
   * null.
   */
  private SettlementResultInfo settlementInfo;

  /**
   * The list is created once in initParams, and the adapter wraps this same list. Rows are appended
   * and never cleared, so a second successful load would add duplicate rows.
   */
  private List<PriceInfo> priceList;

  //容器
  private ScrollView scrollView;

  //应付金额
  private TextView totalAmountView;

  //实付金额
  private TextView realAmountView;

  //缺时
  private TextView topTimeView;

  //缺时单位
  private TextView topTimeUnitView;

  //缺时金额
  private TextView topPriceView;

  //加班时长
  private TextView bottomTimeView;

  //加班时长单位
  private TextView bottomTimeUnitView;

  //加班金额
  private TextView bottomPriceView;

  //其他结算项
  private ListView listView;

  //结算项数据配接器
  private PriceInfoAdapter adapter;

  //同意选项
  private RadioButton agreeRadio;

  /**
   * 获取结算单详细列表
   */
  private void loadSettlement() {
    // Offline, only a toast is shown. The scroll view stays hidden because initData set it to
    // GONE.
    if (!NetUtil.isNetworkAvailable(this)) {
      showToast(getString(R.string.error_unnet));
      return;
    }

    showLoading("");
    OrderApi.getSettlementResult(orderId, new HttpCallback() {
      public void onResult(Result<SettlementResultInfo> result, Response response, String payload) {
        dismissLoading();

        if (result != null) {
          if (result.success()) {
            // The entity is stored in the field first because showSettlement reads it from there,
            // not from a parameter.
            settlementInfo = result.getEntity();
            showSettlement();
          } else {
            ApiErrorHandler.handleResult(result, ConfirmTaskCashAct.this, true);
          }
        } else {
          showToast(getString(R.string.error_do));
        }
      }

      @Override
      public void failure(Request request, Response response, IOException e) {
        dismissLoading();
        ApiErrorHandler.handleException(ConfirmTaskCashAct.this, e);
      }

      @Override
      public void success(Object data, Response response, String payload) {
        onResult((Result) data, response, payload);
      }
    });
  }

  /**
   * 显示详细数据
   */
  private void showSettlement() {
    // A null entity leaves the content hidden; only a non-null one makes the scroll view visible
    // at the end.
    if (settlementInfo != null) {
      totalAmountView.setText(settlementInfo.getTotalAmount());
      realAmountView.setText(settlementInfo.getRealAmount());

      // Bottom views hold overtime and top views hold absence. A unit of "DAY" shows 天 and any
      // other value shows 小时. A null absence unit throws NullPointerException.
      if (settlementInfo.getSettlement() != null) {
        //加班金额
        bottomPriceView.setText(settlementInfo.getSettlement().getOvertimeAmount());

        //加班时长
        bottomTimeView.setText(settlementInfo.getSettlement().getOvertime());

        //加班时间单位
        bottomTimeUnitView.setText("DAY".equals(
            settlementInfo.getSettlement().getOvertimeUnit()) ? "天" : "小时");

        //缺时金额
        topPriceView.setText(settlementInfo.getSettlement().getAbsenceAmount());

        //缺时
        topTimeView.setText(settlementInfo.getSettlement().getAbsence());

        //缺时单位
        topTimeUnitView.setText(settlementInfo.getSettlement().getAbsenceUnit().equals(
            "DAY") ? "天" : "小时");

        // Each extra item becomes one PriceInfo row with its name and amount, in server order. For
        // example, two items give two rows and a visible list.
        if (settlementInfo.getSettlement().getOtherInfo() != null) {
          int len = settlementInfo.getSettlement().getOtherInfo().size();
          for (int i = 0; i < len; i++) {
            SettlementOtherInfo item = settlementInfo.getSettlement().getOtherInfo().get(i);
            priceList.add(new PriceInfo(item.getName(), item.getAmount()));
          }
        }

        // Runs even when there are no extra items, so an empty list still gets hidden.
        refreshList();
      }

      // The content is shown even when the settlement part is null; in that case only the two
      // totals are filled.
      scrollView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 刷新列表
   */
  private void refreshList() {
    // The adapter is made once over priceList itself, so later calls only need
    // notifyDataSetChanged to show rows added to that list.
    if (adapter == null) {
      adapter = new PriceInfoAdapter(this, priceList, null);
      listView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }

    // With no rows the list takes no space; otherwise it is shown.
    if (priceList.size() == 0) {
      listView.setVisibility(View.GONE);
    } else {
      listView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 提交确认结算单
   */
  private void submitConfirm() {
    // Offline, only a toast is shown and the screen stays open.
    if (NetUtil.isNetworkAvailable(this)) {
      showLoading("");
      OrderApi.confirmOrder(orderId,
          new HttpCallback() {
            public void onResult(Result<Object> result, Response response, String payload) {
              dismissLoading();

              // A server error or a null result leaves the screen open, so the worker can press
              // post again.
              if (result != null) {
                if (result.success()) {
                  onConfirmSuccess();
                } else {
                  ApiErrorHandler.handleResult(result, ConfirmTaskCashAct.this, true);
                }
              } else {
                showToast(getString(R.string.error_do));
              }
            }

            @Override
            public void failure(Request request, Response response, IOException e) {
              dismissLoading();
              ApiErrorHandler.handleException(ConfirmTaskCashAct.this, e);
            }

            @Override
            public void success(Object data, Response response, String payload) {
              onResult((Result) data, response, payload);
            }
          });
    } else {
      showToast(getString(R.string.error_unnet));
    }
  }

  /**
   * 确认成功
   */
  private void onConfirmSuccess() {
    showToast("确定成功");

    //关闭页面并刷新前页
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Runs 300 ms later. Flag true tells the caller the order was confirmed, as against the
        // decline branch in onClick, which sends flag false.
        Intent data = new Intent();
        data.putExtra("flag", true);
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    }, 300);
  }

  @Override
  public void initParams() {
    // orderId comes from the "orderId" extra; if that extra is absent the value is null and is
    // passed to both API calls as it stands.
    orderId = getIntent().getStringExtra("orderId");
    priceList = new ArrayList<PriceInfo>();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_confirm_taskcash;
  }

  @Override
  public void initToolbar() {
    TopBarHelper.setupTopBar(this, R.string.confirm_taskcash_title, 0, -1, this);
  }

  @Override
  public void initView() {
    scrollView = (ScrollView) findViewById(R.id.sv_container);
    totalAmountView = (TextView) findViewById(R.id.tv_totalAmount);
    realAmountView = (TextView) findViewById(R.id.tv_realAmount);
    topTimeView = (TextView) findViewById(R.id.tv_top_time);
    topTimeUnitView = (TextView) findViewById(R.id.tv_top_time_unit);
    topPriceView = (TextView) findViewById(R.id.tv_top_price);
    bottomTimeView = (TextView) findViewById(R.id.tv_bottom_time);
    bottomTimeUnitView = (TextView) findViewById(R.id.tv_bottom_time_unit);
    bottomPriceView = (TextView) findViewById(R.id.tv_bottom_price);
    listView = (ListView) findViewById(R.id.lv_container);
    agreeRadio = (RadioButton) findViewById(R.id.rb_yes);
  }

  @Override
  public void initListener() {
    findViewById(R.id.btn_post).setOnClickListener(this);
  }

  @Override
  public void initData() {
    // Relies on the views found in initView; the content stays hidden until showSettlement fills
    // it.
    scrollView.setVisibility(View.GONE);
    loadSettlement();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_post) {
      // Declining sends no request. The result carries flag false together with the orderId, so
      // the caller receives both.
      if (agreeRadio.isChecked()) {
        submitConfirm();
      } else {
        Intent data = new Intent();
        data.putExtra("flag", false);
        data.putExtra("orderId", orderId);
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    } else if (v.getId() == R.id.btn_left) {
      // Back finishes without setResult, so the caller gets the platform's default canceled
      // result.
      finish();
    }
  }
}
