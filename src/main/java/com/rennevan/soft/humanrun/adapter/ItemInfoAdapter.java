/*
 * Binds payment sub-items to rows that show a name and an amount followed by "元". getView inflates
 * a row only when no recycled view is given and caches its two text views in a holder stored as
 * the view's tag.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.ItemInfo;

import java.util.List;

/**
 * 打款子结构列表适配器
 */
public class ItemInfoAdapter extends BaseAdapter {
	private List<ItemInfo> items;
	private Context context;

	public ItemInfoAdapter(Context context, List<ItemInfo> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must not be null here, because there is no null check as in the other adapters.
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
		ItemInfo info = items.get(position);
		ItemViewHolder holder;
		if (contentView == null) {
			holder = new ItemViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_taskcash_detail_sub, null);
			holder.nameView = (TextView) contentView.findViewById(R.id.tv_title);
			holder.cashView = (TextView) contentView.findViewById(R.id.tv_cash);

			contentView.setTag(holder);
		} else {
			holder = (ItemViewHolder) contentView.getTag();
		}

		holder.nameView.setText(info.getName());
		// The value is concatenated with the "元" suffix, so a value of "12.5" displays as "12.5元".
		holder.cashView.setText(info.getValue() + "元");

		return contentView;
	}

	/**
	 * 打款子结构列表项ViewHolder
	 */
	public class ItemViewHolder {
		/**
		 * 子结构名称
		 */
		private TextView nameView;
		/**
		 * 子结构金额
		 */
		private TextView cashView;
	}
}
