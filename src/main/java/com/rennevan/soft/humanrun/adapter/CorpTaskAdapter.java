/*
 * Binds a list of corporate tasks to a ListView, with one row per task showing its title and
 * salary. The caller's list is held by reference, and setItems swaps it and asks the list to
 * redraw. getView inflates a row only when no recycled view is passed in. It stores the row's two
 * text views in a holder set as the view's tag, so a recycled row only has its text replaced.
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

import com.rennevan.soft.humanrun.entity.CorpTaskInfo;

import java.util.List;

/**
 * 企业任务列表适配器
 */
public class CorpTaskAdapter extends BaseAdapter {
	private List<CorpTaskInfo> items;
	private Context context;
	/**
	 * 构造方法
	 * 
	 * @param context 当前上下文
	 * @param items 数据源
	 */
	public CorpTaskAdapter(Context context, List<CorpTaskInfo> items) {
		this.items = items;
		this.context = context;
	}
	
	/**
	 * Replaces the backing list and notifies observers so the attached ListView reloads. Passing
	 * null makes getCount report zero rows.
	 */
	public void setItems(List<CorpTaskInfo> items){
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter created with null shows an empty list.
		return items!=null ? items.size() : 0;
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
		CorpTaskInfo info = items.get(position);
		CorpTaskViewHolder holder;
		if(contentView==null){
			holder = new CorpTaskViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.lv_item_taskinfo_corp, null);
			holder.titleView = (TextView)contentView.findViewById(R.id.tv_name);
			holder.salaryView = (TextView)contentView.findViewById(R.id.tv_remark);
			
			contentView.setTag(holder);
		}else{
			holder = (CorpTaskViewHolder)contentView.getTag();
		}
		
		holder.titleView.setText(info.getTitle());
		holder.salaryView.setText(info.getSalary());
		
		return contentView;
	}
	
	/**
	 * 企业任务ViewHolder
	 */
	public class CorpTaskViewHolder {
		/**
		 * 任务名称
		 */
		private TextView titleView;
		/**
		 * 任务薪资
		 */
		private TextView salaryView;
	}
}
