/*
 * Lists clock-in days, each row showing a date with a start-of-work button on the left and an
 * end-of-work button on the right. The status strings "1", "2" and "3" map to a label and an
 * enabled or disabled look through updateButton. Clicks reach the SignInClickListener only while a
 * button carries its active label. The divider margin and the top line depend on the row's
 * position, so a row's place in the list decides part of its look.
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

/**
 * 打卡信息列表适配器
 */
public class SignInInfoAdapter extends BaseAdapter {
	private List<SignInInfo> items;// 列表项
	private Context context;
	/**
	 * 15 dp in pixels, used to indent the divider of every row except the last.
	 */
	private int itemMargin;
	/**
	 * May be null, in which case the buttons get no click handlers.
	 */
	private SignInClickListener listener;

	public SignInInfoAdapter(Context context, List<SignInInfo> items,
			SignInClickListener listener) {
		this.items = items;
		this.context = context;
		this.itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		this.listener = listener;
	}

	public void setItems(List<SignInInfo> items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	/**
	 * 更新按钮状态
	 * 
	 * @param btn 按钮
	 * @param txt 按钮文字
	 * @param enabled 是否可打卡
	 */
	private void updateButton(Button btn, String txt, boolean enabled) {
		// Enabled gives an orange border and orange text, and disabled gives a gray border and the
		// sub-title color. Only the look changes, because the buttons stay clickable and the click
		// handlers check the label instead.
		btn.setBackgroundResource(enabled ? R.drawable.bg_border_orange
				: R.drawable.bg_border_gray2);
		btn.setTextColor(context.getResources().getColor(
				enabled ? R.color.com_orange : R.color.com_sub_title));
		btn.setText(txt);
	}

	@Override
	public int getCount() {
		// A null list, either from the constructor or from setItems, shows zero rows.
		return this.items == null ? 0 : this.items.size();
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final SignInInfo info = items.get(position);

		SignInViewHolder holder;
		if (convertView == null) {
			holder = new SignInViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_signininfo, null);

			holder.leftButton = (Button) convertView.findViewById(R.id.btn_left);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.rightButton = (Button) convertView.findViewById(R.id.btn_right);
			
			holder.lineView = convertView.findViewById(R.id.v_line);
			holder.topLineView = convertView.findViewById(R.id.v_line_top);

			convertView.setTag(holder);
		} else {
			holder = (SignInViewHolder) convertView.getTag();
		}
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.lineView.getLayoutParams();
		// The last row's divider spans the full width with margin 0, and every other row is
		// indented. With 5 items, only position 4 gets margin 0.
		if(getCount() - 1 == position){
			p.leftMargin = 0;
		}else{
			p.leftMargin = this.itemMargin;
		}
		
		// The top divider shows only on the first row, drawing the list's upper edge.
		if(position==0){
			holder.topLineView.setVisibility(View.VISIBLE);
		}else{
			holder.topLineView.setVisibility(View.GONE);
		}

		holder.titleView.setText(info.getDay());

		// 上班时间是否打卡
		if (info.getStartTimeStatus() != null) {
			if (info.getStartTimeStatus().equals("1")) {
				updateButton(holder.leftButton, "上班打卡", true);
			} else if (info.getStartTimeStatus().equals("2")) {
				updateButton(holder.leftButton, "上班已打卡", false);
			} else if (info.getStartTimeStatus().equals("3")) {
				updateButton(holder.leftButton, "过期未打卡", false);
			}
		} else {
			updateButton(holder.leftButton, "", false);
		}

		// 下班时间是否打卡
		if (info.getEndTimeStatus() != null) {
			if (info.getEndTimeStatus().equals("1")) {
				updateButton(holder.rightButton, "下班打卡", true);
			} else if (info.getEndTimeStatus().equals("2")) {
				updateButton(holder.rightButton, "下班已打卡", false);
			} else if (info.getEndTimeStatus().equals("3")) {
				updateButton(holder.rightButton, "过期未打卡", false);
			}
		} else {
			updateButton(holder.rightButton, "", false);
		}
		// Focusable children in a ListView row keep the row from receiving item clicks, so both
		// buttons are made unfocusable.
		if(listener!=null)
		{
			holder.leftButton.setFocusable(false);
			holder.leftButton.setFocusableInTouchMode(false);
			holder.rightButton.setFocusable(false);
			holder.rightButton.setFocusableInTouchMode(false);
			// A new handler is set on every bind so it captures this row's info and position. It
			// calls onClockIn only when the label is "上班打卡", which updateButton sets only for
			// status "1", so a gray button does nothing.
			holder.leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((TextView) v).getText().equals("上班打卡")) {
						listener.onClockIn(info, position);
					}
				}
			});
			// Fires onClockOut only when the label is "下班打卡", which is set only for an end status
			// of "1".
			holder.rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((TextView) v).getText().equals("下班打卡")) {
						listener.onClockOut(info, position);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * 打卡事件接口
	 */
	public interface SignInClickListener {
		/**
		 * 上班打卡
		 * 
		 * @param info 打卡信息
		 * @param position 列表项索引
		 */
		public void onClockIn(SignInInfo info, int position);

		/**
		 * 下班打卡
		 * 
		 * @param info 打卡信息
		 * @param position 列表项索引
		 */
		public void onClockOut(SignInInfo info, int position);
	}

	/**
	 * 打卡列表项ViewHolder
	 */
	public class SignInViewHolder {
		/**
		 * 上班打卡
		 */
		private Button leftButton;
		/**
		 * 日期
		 */
		private TextView titleView;
		/**
		 * 下班打卡
		 */
		private Button rightButton;
		
		
		/**
		 * lineView is the bottom divider, and topLineView is shown on the first row only.
		 */
		private View lineView,topLineView;
	}

}
