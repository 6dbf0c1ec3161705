/*
 * Shows named items as single text rows; each row layout's root is a TextView that is reused as
 * the convertView without a holder. getItems and setItems expose and replace the backing list.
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

public class FilterAdapter extends BaseAdapter
{
	private List<ItemInfo> items;
	private Context context;
	
	public FilterAdapter(Context context,List<ItemInfo> items)
	{
		this.items = items;
		this.context = context;
	}

	public List<ItemInfo> getItems()
	{
		return items;
	}

	public void setItems(List<ItemInfo> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list reads as empty; getItem and getView still expect a list whenever they are
		// called.
		if (items != null)
			return items.size();
		else 
			return 0;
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
		ItemInfo item = items.get(position);
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// The layout's root must be a TextView, since the cast below applies to the whole row
			// view.
			convertView = inflater.inflate(R.layout.lv_item_filterinfo, null);
		}
		((TextView)convertView).setText(item.getName());
		return convertView;
	}
}
