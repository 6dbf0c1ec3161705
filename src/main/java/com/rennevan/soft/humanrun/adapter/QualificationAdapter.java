/*
 * Binds qualification entries to grid cells showing a name and a status label, caching both views
 * in a holder kept as the cell's tag. The label text comes from the entry's status name, and its
 * color comes from the status code. Success is green, while failure and UP_PASS_EXAM are red.
 * Waiting, HAVE_TRAIN and PASS_EXAM are orange, and NO_APPLY or any unlisted code keeps the title
 * color. setItems replaces the list and asks the grid to redraw.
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

import com.rennevan.soft.humanrun.entity.QualificationInfo;

import java.util.List;

public class QualificationAdapter extends BaseAdapter
{
	private List<QualificationInfo> items;
	private Context context;
	
	public QualificationAdapter(Context context,List<QualificationInfo> items)
	{
		this.items = items;
		this.context = context;
	}
	
	public void setItems(List<QualificationInfo> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list reads as empty.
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
		QualificationViewHolder holder;
		QualificationInfo qualificationInfo = items.get(position);
		if (convertView == null)
		{
			holder = new QualificationViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.gv_item_qualificationinfo, null);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (QualificationViewHolder)convertView.getTag();
		}
		holder.nameText.setText(qualificationInfo.getName());
		holder.statusText.setText(qualificationInfo.getStatusName());
		// The title color is set first on every bind, so a recycled cell does not keep an earlier
		// status color, and codes without a branch below keep it.
		holder.statusText.setTextColor(context.getResources().getColor(R.color.com_title));
		// The status must be non-null, since equals is called on it. Codes match exactly and
		// case-sensitively, so "success_auth" falls through and keeps the title color.
		if(qualificationInfo.getStatus().equals("SUCCESS_AUTH")){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.com_green));
		}
		else if(qualificationInfo.getStatus().equals("NO_APPLY")){
			// keeps the default title color
		}
		else if(qualificationInfo.getStatus().equals("FAIL_AUTH")){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.com_red));
		}
		else if(qualificationInfo.getStatus().equals("WAIT_AUTH")){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.com_orange));
		}
		else if(qualificationInfo.getStatus().equals("UP_PASS_EXAM")){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.com_red));
		}
		else if(qualificationInfo.getStatus().equals("HAVE_TRAIN")){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.com_orange));
		}
		else if(qualificationInfo.getStatus().equals("PASS_EXAM")){
			holder.statusText.setTextColor(context.getResources().getColor(R.color.com_orange));
		}
		return convertView;
	}
	
	public class QualificationViewHolder
	{
		private TextView statusText;
		private TextView nameText;
	}
}
