/*
 * Displays the cost breakdown of an order passed as a serializable "data" extra. initData picks a
 * label from the order status, budget wording for the confirmation and judging states and final
 * wording for FINISH. When the order carries amount info, its name overwrites that label and its
 * value is shown as the total. The amount list, when present, fills the list view through
 * OrderAmountAdapter.
 */
package com.rennevan.soft.humanrun.act.task;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.adapter.OrderAmountAdapter;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.OrderInfo;

public class TaskCashDetailAct extends BaseActivity {

	private ListView listView;
	private TextView cashFlagText;
	private TextView incomeText;

	private OrderInfo order;

	@Override
	public void initParams() {
		order = (OrderInfo) getIntent().getSerializableExtra("data");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_task_cashdetail;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, R.string.task_cashdetail, R.drawable.icon_whiteback, -1, this);
		TopBarHelper.setTopBarColors(this, null, R.color.com_light_orange, R.color.com_white);
	}

	@Override
	public void initView() {
		cashFlagText = (TextView) findViewById(R.id.tv_totalcash_flag);
		listView = (ListView) findViewById(R.id.lv_container);
		incomeText = (TextView) findViewById(R.id.tv_totalIncome);

	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
		if (order != null) {
			// Any other status leaves the layout's own label text unless amount info replaces it
			// below.
			if (order.getStatus().equals("USER_CONFIRM") || order.getStatus().equals("JUDGE") || order.getStatus().equals("CORP_CONFIRM")) {
				cashFlagText.setText("预算费用");
			} else if (order.getStatus().equals("FINISH")) {
				cashFlagText.setText("最终费用");
			}
			if (order.getAmountInfo() != null) {
				incomeText.setText(order.getAmountInfo().getValue());
				// The server-supplied name takes precedence over the status-based label set above.
				cashFlagText.setText(order.getAmountInfo().getName());
			}
			if (order.getAmountList() != null) {
				listView.setAdapter(new OrderAmountAdapter(this, order.getAmountList()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

}
