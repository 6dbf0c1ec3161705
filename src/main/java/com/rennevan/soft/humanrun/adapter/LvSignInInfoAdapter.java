/*
 * Shows sign-in days from lv_item_signininfo, each row with the day and two buttons for the start
 * and end check-ins. Each side's status code picks the button's text and style through setBtn:
 * code 1 gives an active orange button, codes 2 and 3 give gray with a done or expired text, and
 * null gives gray and blank. A click reaches the OnListener only while the button shows the active
 * text, so the text acts as the enabled state. Separators follow the first-row top line and
 * last-row full-width bottom line used by the other list adapters.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.SignInInfo;

import java.util.List;

public class LvSignInInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<SignInInfo> mData;
	private int leftMargin;
	private OnListener mListener;
	
	public LvSignInInfoAdapter(Context context, List<SignInInfo> data,OnListener listener) {
		mData = data;
		mContext = context;
		leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
		mListener = listener;
	}
	
	public void setData(List<SignInInfo> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, while getView and getItem index it directly, so those
		// are reached only with a non-null list.
		return mData == null ? 0 : mData.size();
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
		final SignInInfo item = mData.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_signininfo, null);

			viewHolder.btn_left = (Button) convertView.findViewById(R.id.btn_left);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.btn_right = (Button) convertView.findViewById(R.id.btn_right);
			viewHolder.v_line = convertView.findViewById(R.id.v_line);
			viewHolder.v_line_top = convertView.findViewById(R.id.v_line_top);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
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
		viewHolder.tv_title.setText(item.getDay());
		// A non-null code other than 1, 2 or 3 leaves the button as this recycled row was last
		// set.
		if(item.getStartTimeStatus() != null) {
			if(item.getStartTimeStatus().equals("1")) {
				//上班打卡按钮
				setBtn(viewHolder.btn_left, "上班打卡", true);
			}else if(item.getStartTimeStatus().equals("2")) {
				//上班已打卡
				setBtn(viewHolder.btn_left, "上班已打卡", false);
			}else if(item.getStartTimeStatus().equals("3")) {
				//上班过期未打卡
				setBtn(viewHolder.btn_left, "过期未打卡", false);
			}
		} else {
			// No start status: the button is gray with empty text, so its click handler never
			// calls back.
			setBtn(viewHolder.btn_left, "", false);
		}
		if(item.getEndTimeStatus() != null) {
			if(item.getEndTimeStatus().equals("1")) {
				//下班打卡按钮
				setBtn(viewHolder.btn_right, "下班打卡", true);
			}else if(item.getEndTimeStatus().equals("2")) {
				//下班已打卡
				setBtn(viewHolder.btn_right, "下班已打卡", false);
			}else if(item.getEndTimeStatus().equals("3")) {
				//下班过期未打卡
				setBtn(viewHolder.btn_right, "过期未打卡", false);
			}
		} else {
			setBtn(viewHolder.btn_right, "", false);
		}
		
		// mListener is set only in the constructor, so with null no click handler is ever
		// attached. Otherwise the buttons are made non-focusable so the row itself can still take
		// list item clicks.
		if(mListener != null) {
			viewHolder.btn_left.setFocusable(false);
			viewHolder.btn_left.setFocusableInTouchMode(false);
			
			viewHolder.btn_right.setFocusable(false);
			viewHolder.btn_right.setFocusableInTouchMode(false);
			
			// The button stays clickable in every state; the text check makes taps on status 2, 3
			// or null do nothing.
			viewHolder.btn_left.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(((TextView)v).getText().equals("上班打卡")) {
						mListener.clickLeft(item,position);
					}
				}
				
			});
			viewHolder.btn_right.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(((TextView)v).getText().equals("下班打卡")) {
						mListener.clickRight(item,position);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Maps the active flag to the orange border and text or to the gray border and sub-title
	 * colour. The text set here is what the click handlers compare against.
	 */
	private void setBtn(Button btn,String title,boolean isClickable) {
		btn.setBackgroundResource(isClickable ? R.drawable.bg_border_orange : R.drawable.bg_border_gray2);
		btn.setTextColor(mContext.getResources().getColor(isClickable ? R.color.com_orange : R.color.com_sub_title));
		btn.setText(title);
	}
	
	public class ViewHolder{
		private Button btn_left;
		private TextView tv_title;
		private Button btn_right;
		private View v_line;
		private View v_line_top; //仅第一条数据显示顶部线条
	}
	
	/**
	 * clickLeft fires for an active start button and clickRight for an active end button, each
	 * with the row's entry and position.
	 */
	public interface OnListener {
		public void clickLeft(SignInInfo item,int position);
		public void clickRight(SignInInfo item,int position);
	}

}
