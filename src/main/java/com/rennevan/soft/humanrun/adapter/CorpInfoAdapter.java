/*
 * Binds company entries to grid cells showing a logo and a name. The list is padded with null
 * entries up to a multiple of three on construction and in setItems. getView draws each null as an
 * empty cell with the icon gone and a blank title, so the last grid row is filled out with blanks.
 * Logos load asynchronously through the shared ImageLoader, with a bundled default icon when the
 * logo URL is empty.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.entity.CorpInfo;

import java.util.List;

public class CorpInfoAdapter extends BaseAdapter
{
	private List<CorpInfo> items;
	private Context context;
	
	public CorpInfoAdapter(Context context,List<CorpInfo> items)
	{
		this.items = items;
		this.context = context;
		padToColumns();
	}
	
	/**
	 * Appends nulls to the given list itself, so that list must be modifiable and the caller's
	 * list grows. For example, 7 items give 7 % 3 = 1 and left = 2, so two nulls make 9. With 6
	 * items, left equals 3 and nothing is added. An empty or null list is skipped, and an already
	 * padded list is left unchanged.
	 */
	private void padToColumns()
	{
		int len = getCount();
		if(len > 0){
			int columns = 3;
			int left = columns - len % columns;
			if(left != columns)
			{
				for(int i=0;i<left;i++)
				{
					items.add(null);
				}
			}
		}
	}
	
	/**
	 * The returned list includes any padding nulls.
	 */
	public List<CorpInfo> getItems()
	{
		return items;
	}
	
	public void setItems(List<CorpInfo> items)
	{
		this.items = items;
		padToColumns();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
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
		CorpInfoViewHolder holder;
		CorpInfo corpInfo = items.get(position);
		if (convertView == null)
		{
			holder = new CorpInfoViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.gv_item_tasktype_image, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CorpInfoViewHolder)convertView.getTag();
		}
		if(corpInfo != null){
			holder.title.setText(corpInfo.getName());
			// Visibility is restored because a recycled cell may have been drawn as a blank one.
			holder.icon.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(corpInfo.getLogo())){
				ImageLoader.getInstance().displayImage(corpInfo.getLogo(), holder.icon,DensityUtil.getImageOptions());
			}
			else{
				holder.icon.setImageResource(R.drawable.icon_default);
			}
		}
		else{
			holder.icon.setVisibility(View.GONE);
			// Padding nulls show as empty cells.
			holder.title.setText("");
		}
		return convertView;
	}
	
	public class CorpInfoViewHolder
	{
		private ImageView icon;
		private TextView title;
	}
}
