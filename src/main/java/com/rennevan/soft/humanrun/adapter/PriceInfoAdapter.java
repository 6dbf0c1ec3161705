/*
 * Binds price entries to list rows showing a name, a signed, colored price and an optional flag
 * area. setSelectable switches rows between a clickable 40 dp flag and a hidden 15 dp placeholder.
 * It does not notify the list, so the change appears on rows as they are next bound. Flag clicks
 * go to the listener given at construction, together with the entry and its row position.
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

public class PriceInfoAdapter extends BaseAdapter
{
	private List<PriceInfo> items;
	private Context context;
	private OnPriceFlagClickListener flagListener;
	
	private boolean selectable;
	private int flagSize;
	private int flagHiddenSize;
	
	public PriceInfoAdapter(Context context,List<PriceInfo> items,OnPriceFlagClickListener flagListener)
	{
		this.items = items;
		this.context = context;
		this.flagListener = flagListener;
		// Both sizes are dp converted to pixels at the screen density; at density 2.0 they become
		// 80 px and 30 px.
		flagSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		flagHiddenSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
	}
	
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	@Override
	public int getCount()
	{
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		PriceViewHolder holder;
		final PriceInfo priceInfo = items.get(position);
		if (convertView == null)
		{
			holder = new PriceViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lv_item_priceinfo, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.flagContainer = (ViewGroup) convertView.findViewById(R.id.fl_flag_container);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PriceViewHolder)convertView.getTag();
		}
		holder.name.setText(priceInfo.getName());
		
		// The price string is parsed only to choose the sign and color. Any parse failure,
		// including a null string, leaves 0.
		double price = 0;
		try{
			price = Double.valueOf(priceInfo.getPrice());
		}
		catch(Exception e){
		}
		// Positive prices show in light red with a plus sign, so "5" shows as "+5". Zero, negative
		// and unparsable values show in green unchanged, such as "-3" or "abc".
		if(price > 0){
			holder.price.setTextColor(context.getResources().getColor(R.color.com_light_red));
			holder.price.setText("+"+priceInfo.getPrice());
		}
		else{
			holder.price.setTextColor(context.getResources().getColor(R.color.com_green));
			holder.price.setText(priceInfo.getPrice());
		}
		if(selectable){
			holder.flagContainer.getLayoutParams().width = flagSize;
			holder.flagContainer.getLayoutParams().height = flagSize;
			holder.flagContainer.setVisibility(View.VISIBLE);
			// Keeping the flag non-focusable lets the row itself still receive ListView item
			// clicks.
			holder.flagContainer.setFocusable(false);
			holder.flagContainer.setFocusableInTouchMode(false);
			holder.flagContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(flagListener != null){
						flagListener.onFlagClick(priceInfo,position);
					}
				}
			});
		}
		else{
			// The hidden flag keeps a 15 dp invisible box, so the row keeps a small gap where the
			// flag would be.
			holder.flagContainer.getLayoutParams().width = flagHiddenSize;
			holder.flagContainer.getLayoutParams().height = flagHiddenSize;
			holder.flagContainer.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Receives the tapped entry and its row position.
	 */
	public interface OnPriceFlagClickListener
	{
		public void onFlagClick(PriceInfo priceInfo, int position);
	}
	
	public class PriceViewHolder
	{
		private TextView name;
		private TextView price;
		private ViewGroup flagContainer;
	}
}
