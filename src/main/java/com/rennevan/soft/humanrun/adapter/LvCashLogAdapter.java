/*
 * Binds cash log entries to ListView rows inflated from lv_item_cashlog, reusing rows through a
 * ViewHolder kept in the view tag. getView fills in the title, time, amount and a status text
 * whose colour and wording depend on the status code. It also places row separators by position: a
 * top line only on the first row, and an inset bottom line on every row but the last. setData
 * swaps the whole list and redraws.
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

import com.rennevan.soft.humanrun.entity.CashLog;

import java.util.List;

public class LvCashLogAdapter extends BaseAdapter {

	private Context mContext;
	private List<CashLog> mData;
	/**
	 * Separator inset of 15 dp, converted to pixels once; for example, 45 px at density 3.
	 */
	private int leftMargin;
	
	
	public LvCashLogAdapter(Context context, List<CashLog> data) {
		mData = data;
		mContext = context;
		leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
	}
	
	/**
	 * Keeps the caller's list as given and redraws the visible rows.
	 */
	public void setData(List<CashLog> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CashLog item = mData.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_cashlog, null);

			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			viewHolder.tv_cash = (TextView) convertView.findViewById(R.id.tv_cash);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.v_line = convertView.findViewById(R.id.v_line);
			viewHolder.v_line_top = convertView.findViewById(R.id.v_line_top);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The params object is edited in place, and rows are recycled, so both branches set
		// visibility and margin; no earlier row's state carries over.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.v_line.getLayoutParams();
		// Last row: the bottom line is hidden and its inset dropped; for example, with 5 entries
		// this is position 4.
		if(getCount() - 1 == position) {
			viewHolder.v_line.setVisibility(View.INVISIBLE);
			
			params.leftMargin = 0;
		} else {
			viewHolder.v_line.setVisibility(View.VISIBLE);
			
			params.leftMargin = leftMargin;
		}
		
		viewHolder.tv_title.setText("提现到" + item.getMethodName());
		viewHolder.tv_addtime.setText(item.getCtime());
		// Gray is set first because a recycled row may still carry orange from a pending or error
		// entry.
		viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.com_gray));
		viewHolder.tv_status.setText(item.getStatusName());

		// Only CASH_PROCESS and CASH_ERROR turn orange. CASH_ERROR with a non-empty error text
		// shows the status name, a full-width colon and the error text.
		if(item.getStatus() != null) {
			if(item.getStatus().equals("CASH_PROCESS")) {
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.com_orange));
			} else if(item.getStatus().equals("CASH_ERROR")) {
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.com_orange));
				
				if(!TextUtils.isEmpty(item.getErrorinfo())) {
					viewHolder.tv_status.setText(item.getStatusName() + "：" + item.getErrorinfo());
				}
			}
		}
		
		// The amount is shown as returned, followed by 元, with no number formatting.
		viewHolder.tv_cash.setText(item.getAmount() + "元");
		if(position == 0) {
			viewHolder.v_line_top.setVisibility(View.VISIBLE);
		} else {
			viewHolder.v_line_top.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class ViewHolder{
		private TextView tv_title;
		private TextView tv_addtime;
		private TextView tv_cash;
		private TextView tv_status;
		private View v_line;
		private View v_line_top; //仅第一条数据显示顶部线条
	}

}
