/*
 * Shows order amount groups, one row each, with a name, an amount in yuan and a checked or
 * unchecked icon chosen by the isFinal flag. When a group has sub-items, the row also shows a
 * nested list backed by a new ItemInfoAdapter, and its divider is indented. The indent is a 15dp
 * margin converted to pixels once, in the constructor. Rows are recycled through a holder tag, so
 * each bind resets the divider margin and the visibility of the divider and the nested list.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.OrderAmountInfo;
import com.rennevan.soft.humanrun.view.MaxHeightListView;

import java.util.List;

/**
 * 订单金额列表适配器
 */
public class OrderAmountAdapter extends BaseAdapter {

	private List<OrderAmountInfo> items;
	private Context context;
	private int itemMargin;

	public OrderAmountAdapter(Context context, List<OrderAmountInfo> items) {
		this.items = items;
		this.context = context;
		// Converts 15 dp to pixels for the current screen density, so a density of 2.0 gives 30
		// px. The cast truncates any fraction.
		this.itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		OrderAmountInfo info = items.get(position);
		OrderAmountViewHolder holder;
		if (contentView == null) {
			holder = new OrderAmountViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_taskcash_detail, null);
			holder.subListView = (ListView) contentView.findViewById(R.id.lv_container);
			// No cap: the nested list is as tall as all the items of its group.
			((MaxHeightListView) holder.subListView).setListViewHeight(Integer.MAX_VALUE >> 2);
			holder.nameView = (TextView) contentView.findViewById(R.id.tv_title);
			holder.cashView = (TextView) contentView.findViewById(R.id.tv_cash);
			holder.lineView = contentView.findViewById(R.id.v_line);
			holder.checkIcon = (ImageView)contentView.findViewById(R.id.iv_checked);

			contentView.setTag(holder);
		} else {
			holder = (OrderAmountViewHolder) contentView.getTag();
		}
		
		// The divider's layout params are changed in place, which requires v_line to sit inside a
		// RelativeLayout.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.lineView.getLayoutParams();
		// With sub-items, the row indents and shows the divider and attaches a fresh
		// ItemInfoAdapter on every bind. With a null or empty list, both views are hidden and the
		// margin is set back to 0, so a recycled row does not keep the previous group's sub-list.
		if(info.getList()!=null && info.getList().size()!=0){
			p.leftMargin = this.itemMargin;
			holder.lineView.setVisibility(View.VISIBLE);
			holder.subListView.setVisibility(View.VISIBLE);
			holder.subListView.setAdapter(new ItemInfoAdapter(context, info.getList()));
		}else{
			p.leftMargin = 0;
			holder.lineView.setVisibility(View.GONE);
			holder.subListView.setVisibility(View.GONE);
		}

		holder.nameView.setText(info.getName());
		holder.cashView.setText(info.getValue() + "元");
		
		// isFinal must be non-null. A value other than "YES" or "NO" leaves whatever image the
		// recycled icon already had.
		if(info.getIsFinal().equals("YES"))
		{
			holder.checkIcon.setImageResource(R.drawable.icon_checked);
		}else if(info.getIsFinal().equals("NO"))
		{
			holder.checkIcon.setImageResource(R.drawable.icon_unchecked);
		}

		return contentView;
	}

	/**
	 * 订单金额列表项ViewHolder
	 */
	public class OrderAmountViewHolder {
		/**
		 * 子结构列表
		 */
		private ListView subListView;
		/**
		 * 子结构名称
		 */
		private TextView nameView;
		/**
		 * 子结构金额
		 */
		private TextView cashView;
		/**
		 * Divider under the row header, indented by itemMargin only while the nested list is
		 * shown.
		 */
		private View lineView;
		/**
		 * 是否最终打款
		 */
		private ImageView checkIcon;
	}
}
