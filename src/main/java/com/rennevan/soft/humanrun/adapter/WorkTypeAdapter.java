/*
 * Binds work types to grid cells with an icon and a title. The list is padded with null entries up
 * to a multiple of three on construction and in setItems, so the last grid row fills with blank
 * cells. Icons load asynchronously through the shared ImageLoader, and a bundled default icon
 * shows when the icon URL is empty.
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
import com.rennevan.soft.humanrun.entity.WorkType;

import java.util.List;

public class WorkTypeAdapter extends BaseAdapter
{
	private List<WorkType> items;
	private Context context;
	
	public WorkTypeAdapter(Context context,List<WorkType> items)
	{
		this.items = items;
		this.context = context;
		padToColumns();
	}
	
	/**
	 * Adds nulls to the passed list itself, so that list must be modifiable. For example, 4 items
	 * give 4 % 3 = 1 and left = 2, so two nulls make 6. With 3 items, left is 3 and nothing is
	 * added. An empty or null list is skipped.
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
	public List<WorkType> getItems()
	{
		return items;
	}
	
	public void setItems(List<WorkType> items)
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
		WorkTypeViewHolder holder;
		WorkType workType = items.get(position);
		if (convertView == null)
		{
			holder = new WorkTypeViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.gv_item_tasktype_image, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (WorkTypeViewHolder)convertView.getTag();
		}
		if(workType != null){
			// The title must be non-null; every literal "(个)" marker is removed from it before
			// display.
			holder.title.setText(workType.getTitle().replace("(个)", ""));
			// Visibility is restored because a recycled cell may have been drawn as a blank one.
			holder.icon.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(workType.getIcon())){
				ImageLoader.getInstance().displayImage(workType.getIcon(), holder.icon,DensityUtil.getImageOptions());
			}
			else{
				holder.icon.setImageResource(R.drawable.icon_default);
			}
		}
		else{
			// Padding nulls draw as empty cells with no icon and no text.
			holder.icon.setVisibility(View.GONE);
			holder.title.setText("");
		}
		return convertView;
	}
	
	public class WorkTypeViewHolder
	{
		private ImageView icon;
		private TextView title;
	}
}
