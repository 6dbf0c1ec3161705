/*
 * Binds settings entries to list rows with a title plus either a right-hand remark or an arrow,
 * chosen by the entry's type. Child views are looked up once per inflated row and cached in a
 * holder kept as the row's tag, so recycled rows reuse them.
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
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.SettingInfo;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
	private List<SettingInfo> items;
	private Context context;

	private int itemMargin;

	public SettingAdapter(Context context, List<SettingInfo> items) {
		this.items = items;
		this.context = context;
		itemMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, this.context.getResources()
						.getDisplayMetrics());
	}

	@Override
	public int getCount() {
		// Requires a non-null list.
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingViewHolder holder;
		SettingInfo settingInfo = items.get(position);
		if (convertView == null) {
			holder = new SettingViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lv_item_setting, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		} else {
			holder = (SettingViewHolder) convertView.getTag();
		}
		holder.title.setText(settingInfo.getTitle());
		// Type 2 shows the value stored under "tel" in the entry's params map as the remark and
		// hides the arrow. That value must be a CharSequence or null, or the cast throws. Type 1
		// hides the remark and shows the arrow. Any other type changes neither view's visibility,
		// so the row keeps whatever the view last showed.
		if(settingInfo.getType() == 2){
			holder.remark.setText((CharSequence)settingInfo.getParams().get("tel"));
			holder.remark.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
		}
		else if(settingInfo.getType() == 1){
			holder.remark.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Row child views, looked up once per inflated row and reused through the view's tag.
	 */
	public class SettingViewHolder {
		private TextView title;
		private TextView remark;
		private ImageView arrow;
	}
}
