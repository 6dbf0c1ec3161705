/*
 * Binds message entries to ListView rows from lv_item_message, reusing rows through a ViewHolder
 * kept in the view tag. Each row shows the content and time, plus an unread marker that is hidden
 * only for status HAVE_READ. A top line appears only on the first row. The bottom line is inset by
 * 30 dp on every row except the last, where it runs full width. setData replaces the list and
 * redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.Message;

import java.util.List;

public class LvMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Message> mData;
	private int leftMargin;
	
	public LvMessageAdapter(Context context, List<Message> data) {
		mData = data;
		mContext = context;
		// 30 dp in pixels; for example, 60 px at density 2.
		leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
	}
	
	public void setData(List<Message> mData) {
		this.mData = mData;
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Message item = mData.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_message, null);

			viewHolder.iv_isreader = (ImageView) convertView.findViewById(R.id.iv_isreader);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			viewHolder.v_line = convertView.findViewById(R.id.v_line);
			viewHolder.v_line_top = convertView.findViewById(R.id.v_line_top);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any status other than HAVE_READ, including unknown codes, shows the marker; equals is
		// called on the status, so each message needs a non-null status.
		if(item.getStatus().equals("HAVE_READ")) {
			viewHolder.iv_isreader.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_isreader.setVisibility(View.VISIBLE);
		}
		// Unlike the cash log rows, the line stays visible on the last row and only loses its
		// inset.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.v_line.getLayoutParams();
		if(getCount() - 1 == position) {
			params.leftMargin = 0;
		} else {
			params.leftMargin = leftMargin;
		}
		
		if(position == 0) {
			viewHolder.v_line_top.setVisibility(View.VISIBLE);
		} else {
			viewHolder.v_line_top.setVisibility(View.GONE);
		}
		viewHolder.tv_title.setText(item.getContent());
		viewHolder.tv_addtime.setText(item.getCtime());
		return convertView;
	}
	
	public class ViewHolder{
		private ImageView iv_isreader;
		private TextView tv_title;
		private TextView tv_addtime;
		private View v_line;
		private View v_line_top; //仅第一条数据显示顶部线条
	}

}
