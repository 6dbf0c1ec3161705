/*
 * Binds messages to list rows with an unread marker, a title and a time, caching child views in a
 * holder kept as the row's tag. The unread marker, the divider inset and the top divider are set
 * on every bind from the message status and the row position, so a recycled row does not keep an
 * earlier row's state. setItems replaces the list and asks the list to redraw.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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

public class MessageAdapter extends BaseAdapter
{
	private List<Message> items;
	private Context context;
	
	private int itemMargin;
	
	public MessageAdapter(Context context,List<Message> items)
	{
		this.items = items;
		this.context = context;
		// 30 dp in pixels for the screen density, e.g. 60 px at density 2.0, used as the bottom
		// divider's left inset on all rows except the last.
		itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.context.getResources().getDisplayMetrics());
	}
	
	public void setItems(List<Message> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Requires a non-null list.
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageViewHolder holder;
		Message message = items.get(position);
		if (convertView == null)
		{
			holder = new MessageViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lv_item_message, null);
			holder.readIcon = (ImageView)convertView.findViewById(R.id.iv_isreader);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.addTime = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.divider = convertView.findViewById(R.id.v_line);
			holder.topDivider = convertView.findViewById(R.id.v_line_top);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MessageViewHolder)convertView.getTag();
		}
		// The status must be non-null. Only the exact code HAVE_READ hides the marker, and any
		// other code shows it. INVISIBLE keeps the marker's space, so titles stay aligned.
		if(message.getStatus().equals("HAVE_READ")){
			holder.readIcon.setVisibility(View.INVISIBLE);
		}
		else{
			holder.readIcon.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
		// The last row's divider runs at full width, while the others are inset by itemMargin.
		if(getCount() - 1 == position){
			dividerParams.leftMargin = 0;
		}
		else{
			dividerParams.leftMargin = itemMargin;
		}
		if(position == 0){
			holder.topDivider.setVisibility(View.VISIBLE);
		}
		else{
			holder.topDivider.setVisibility(View.GONE);
		}
		// A message with an empty or null title shows its content instead.
		if(!TextUtils.isEmpty(message.getTitle())){
			holder.title.setText(message.getTitle());
		}
		else{
			holder.title.setText(message.getContent());
		}
		holder.addTime.setText(message.getCtime());
		return convertView;
	}
	
	public class MessageViewHolder
	{
		private ImageView readIcon;
		private TextView title;
		private TextView addTime;
		private View divider;
		private View topDivider;
	}
}
