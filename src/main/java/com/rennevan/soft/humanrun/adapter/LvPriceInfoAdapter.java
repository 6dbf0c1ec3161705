/*
 * Lists price entries from lv_item_priceinfo, each with a name and a signed, coloured price, in a
 * normal mode or an edit mode chosen by setEdit. In edit mode each row's flag container grows to
 * 40 dp, becomes visible and reports taps to the OnListener with the entry and its position.
 * Otherwise the container shrinks to 15 dp and stays invisible. setEdit only stores the flag, so
 * the caller must call notifyDataSetChanged before shown rows change.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.PriceInfo;

import java.util.List;

public class LvPriceInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<PriceInfo> mData;
	/**
	 * Flag container sizes in pixels, 40 dp and 15 dp; for example, 120 and 45 px at density 3.
	 */
	private int edit_wh;
	private int unedit_wh;
	private boolean isEdit;
	private OnListener mListener;
	
	
	public LvPriceInfoAdapter(Context context, List<PriceInfo> data,OnListener listener) {
		mData = data;
		mContext = context;
		mListener = listener;
		edit_wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		unedit_wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
	}
	
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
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
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PriceInfo item = mData.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_priceinfo, null);

			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.fl_flag_container = (ViewGroup) convertView.findViewById(R.id.fl_flag_container);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(item.getName());
		
		// A null or unparsable price stays 0 and is treated like any non-positive price.
		double price = 0;
		try {
			price = Double.valueOf(item.getPrice());
		} catch (Exception e) {
		}
		// Positive prices get light red and a leading plus, so "12.5" shows as "+12.5"; zero or
		// negative prices keep their raw text in green, so "-3" stays "-3".
		if(price > 0) {
			viewHolder.tv_price.setTextColor(mContext.getResources().getColor(R.color.com_light_red));
			viewHolder.tv_price.setText("+" + item.getPrice());
		} else {
			viewHolder.tv_price.setTextColor(mContext.getResources().getColor(R.color.com_green));
			viewHolder.tv_price.setText(item.getPrice());
		}
		
		if(isEdit) {
			// Both modes set width, height and visibility, because a recycled row may come from
			// the other mode.
			viewHolder.fl_flag_container.getLayoutParams().width = edit_wh;
			viewHolder.fl_flag_container.getLayoutParams().height = edit_wh;
			viewHolder.fl_flag_container.setVisibility(View.VISIBLE);
			
			// Non-focusable, so the clickable container does not stop the ListView row from taking
			// item clicks.
			viewHolder.fl_flag_container.setFocusable(false);
			viewHolder.fl_flag_container.setFocusableInTouchMode(false);
			// A fresh listener on each bind captures this row's item and position. In normal mode
			// the old listener is left set, but an invisible view takes no touches.
			viewHolder.fl_flag_container.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mListener != null) {
						mListener.itemClick(item,position);
					}
				}
			});
		} else {
			viewHolder.fl_flag_container.getLayoutParams().width = unedit_wh;
			viewHolder.fl_flag_container.getLayoutParams().height = unedit_wh;
			viewHolder.fl_flag_container.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		private TextView tv_title;
		private TextView tv_price;
		private ViewGroup fl_flag_container;
	}
	
	/**
	 * Receives taps on a row's flag container in edit mode.
	 */
	public interface OnListener {
		public void itemClick(PriceInfo item,int position);
	}
}
