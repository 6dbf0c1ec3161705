/*
 * Binds a list of cash withdrawal records to list rows, caching each row's child views in a holder
 * stored as the row's tag so recycled rows skip the lookups. Each bind sets the title as a fixed
 * prefix before the method name, then the time, the amount with a currency suffix, and a status
 * whose color and text depend on the status code. Divider handling depends on row position: only
 * the first row shows a top line, and the last row hides its bottom line. setItems replaces the
 * list and asks the list to redraw.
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

public class CashLogAdapter extends BaseAdapter
{
	private List<CashLog> items;
	private Context context;
	private int itemMargin;
	
	public CashLogAdapter(Context context,List<CashLog> items)
	{
		this.items = items;
		this.context = context;
		// 15 dp converted to pixels for the screen density, e.g. 30 px at density 2.0, used as the
		// bottom divider's left inset.
		itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.context.getResources().getDisplayMetrics());
	}
	
	public void setItems(List<CashLog> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// The list must be non-null, since size is called on it directly.
		return items.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CashLogViewHolder holder;
		CashLog cashLog = items.get(position);
		if (convertView == null)
		{
			holder = new CashLogViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lv_item_cashlog, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.addTime = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_cash);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.divider = convertView.findViewById(R.id.v_line);
			holder.topDivider = convertView.findViewById(R.id.v_line_top);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CashLogViewHolder)convertView.getTag();
		}
		RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
		// The last row hides its bottom divider and clears the inset, while every other row shows
		// an inset divider. Both branches set both values because a recycled row may carry the
		// other state.
		if(getCount() - 1 == position){
			holder.divider.setVisibility(View.INVISIBLE);
			dividerParams.leftMargin = 0;
		}
		else{
			holder.divider.setVisibility(View.VISIBLE);
			dividerParams.leftMargin = itemMargin;
		}
		holder.title.setText("提现到"+cashLog.getMethodName());
		holder.addTime.setText(cashLog.getCtime());
		// Gray is reset on each bind so a recycled row does not keep the orange of an earlier
		// record.
		holder.status.setTextColor(context.getResources().getColor(R.color.com_gray));
		holder.status.setText(cashLog.getStatusName());
		// A null status code keeps the gray color and the plain status name.
		if(cashLog.getStatus() != null){
			if(cashLog.getStatus().equals("CASH_PROCESS")){
				holder.status.setTextColor(context.getResources().getColor(R.color.com_orange));
			}
			else if(cashLog.getStatus().equals("CASH_ERROR")){
				holder.status.setTextColor(context.getResources().getColor(R.color.com_orange));
				// With error text present, the status reads as the status name, a full-width
				// colon, then the error text. Otherwise the status name alone stays.
				if(!TextUtils.isEmpty(cashLog.getErrorinfo())){
					holder.status.setText(cashLog.getStatusName()+"："+cashLog.getErrorinfo());
				}
			}
		}
		holder.amount.setText(cashLog.getAmount()+"元");
		// Only the first row shows the top divider, so the list gets a single line above it.
		if(position == 0){
			holder.topDivider.setVisibility(View.VISIBLE);
		}
		else{
			holder.topDivider.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds a row's child views; one is created per inflated row and reused through the view's
	 * tag.
	 */
	public class CashLogViewHolder
	{
		private TextView title;
		private TextView addTime;
		private TextView amount; //提现
		private TextView status;
		private View divider;
		private View topDivider;
	}
}
