/*
 * Lists account transactions, each row showing a type name, a time, an order number and a
 * color-coded signed amount. The amount is parsed from a string: a positive value shows in orange
 * with a plus sign, a negative one in green, and zero or unparsable text as "0" in the title
 * color. The last row hides its divider, and the first row shows a top line. Rows are recycled
 * through a holder stored as the view's tag.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.TransactionLog;

import java.util.List;

/**
 * 交易流水列表适配器
 */
public class TransactionLogAdapter extends BaseAdapter {
	private List<TransactionLog> items;
	private Context context;
	private int itemMargin;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            当前上下文
	 * @param items
	 *            数据源
	 */
	public TransactionLogAdapter(Context context, List<TransactionLog> items) {
		this.items = items;
		this.context = context;
		// 15 dp converted to pixels, used to indent the divider on every row except the last.
		this.itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
	}
	
	public void setItems(List<TransactionLog> items){
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null, including after setItems, because there is no null check
		// here.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		TransactionLog info = items.get(position);
		TransactionViewHolder holder;
		if (contentView == null) {
			holder = new TransactionViewHolder();

			contentView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_transactionlog, null);
			holder.titleView = (TextView) contentView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) contentView.findViewById(R.id.tv_addtime);
			holder.cashView = (TextView) contentView.findViewById(R.id.tv_cash);
			holder.orderNoView = (TextView) contentView.findViewById(R.id.tv_orderno);
			
			holder.lineView = contentView.findViewById(R.id.v_line);
			holder.topLineView = contentView.findViewById(R.id.v_line_top);
			
			contentView.setTag(holder);
		} else {
			holder = (TransactionViewHolder) contentView.getTag();
		}
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.lineView.getLayoutParams();
		// The last row's divider is made INVISIBLE, which keeps its space, and set to margin 0.
		// Other rows show an indented divider. With 3 items, only position 2 hides it.
		if(getCount() - 1 == position){
			holder.lineView.setVisibility(View.INVISIBLE);
			p.leftMargin = 0;
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
			p.leftMargin = this.itemMargin;
		}
		
		holder.titleView.setText(info.getChargeTypeName());
		holder.timeView.setText(info.getCtime());
		holder.orderNoView.setText("订单号："+info.getOrderNo());

		// Empty or unparsable amounts stay 0. "12.50" parses to 12.5 and prints as "+12.5", while
		// "-3" prints as "-3.0".
		float cash = 0;
		if (!TextUtils.isEmpty(info.getAmount())) {
			try {
				cash = Float.valueOf(info.getAmount());
			} catch (Exception ex) {

			}
		}

		if (cash > 0) {
			holder.cashView.setText("+" + cash);
			holder.cashView.setTextColor(context.getResources().getColor(
					R.color.com_orange));
		} else if (cash < 0) {
			holder.cashView.setText("" + cash);
			holder.cashView.setTextColor(context.getResources().getColor(
					R.color.com_green));
		} else {
			// Zero prints as "0" rather than the float form "0.0".
			holder.cashView.setText(0 + "");
			holder.cashView.setTextColor(context.getResources().getColor(
					R.color.com_title));
		}
		
		if(position==0){
			holder.topLineView.setVisibility(View.VISIBLE);
		}else{
			holder.topLineView.setVisibility(View.GONE);
		}

		return contentView;
	}

	/**
	 * 交易流水ViewHolder
	 */
	public class TransactionViewHolder {
		/**流水类型*/
		private TextView titleView;
		/**流水时间*/
		private TextView timeView;
		/**流水订单编号*/
		private TextView orderNoView;
		/**金额*/
		private TextView cashView;
		
		/**
		 * Bottom divider, hidden on the last row and indented on the others. The top line below it
		 * is shown on the first row only.
		 */
		private View lineView;
		
		private View topLineView;
	}
}
