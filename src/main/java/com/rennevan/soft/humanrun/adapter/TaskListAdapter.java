/*
 * Shows either job postings (viewType 0) or orders (viewType 1) through one adapter, with the row
 * layout and the binding both chosen by a viewType that is fixed at construction. Items are stored
 * as Object and cast to TaskInfo, and in order mode further to OrderInfo. Order rows take their
 * status text, visible buttons and info-area anchor from the status and start time, and pass
 * button clicks to a TaskClickListener. Task rows style the salary, load the logo, build a detail
 * line, and gray out finished tasks or flag full ones. In both modes the top divider shows only on
 * the first row.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 任务（职位）列表适配器，任务和订单共用
 */
public class TaskListAdapter extends BaseAdapter {
	/**
	 * Every element must be a TaskInfo, and in order mode an OrderInfo, because getView casts
	 * without checking.
	 */
	private List<Object> items;
	private Context context;
	private TaskClickListener clickListener;
	/**
	 * Fixed for the adapter's life, so a recycled row always carries a holder that was filled from
	 * the matching layout.
	 */
	private int viewType;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            当前Context
	 * @param items
	 *            数据集
	 * @param viewType
	 *            列表项样式，0：任务型  1：订单型
	 * @param listener
	 *            操作点击监听
	 */
	public TaskListAdapter(Context context, List<Object> items,
                           int viewType, TaskClickListener listener) {
		this.items = items;
		this.context = context;
		this.clickListener = listener;
		this.viewType = viewType;
	}

	public void setItems(List<Object> items){
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		// The cast runs before viewType is checked, so it applies to both modes.
		final TaskInfo info = (TaskInfo) items.get(position);

		TaskViewHolder holder;
		if (contentView == null) {
			holder = new TaskViewHolder();
			// Only the holder fields present in the inflated layout are filled, and the rest stay
			// null. Each binding branch below therefore touches only its own mode's fields.
			if (viewType == 1) {
				contentView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_orderinfo, null);
				holder.addressView = (TextView) contentView
						.findViewById(R.id.tv_address);
				holder.titleView = (TextView) contentView
						.findViewById(R.id.tv_type);
				holder.infoContainer = (ViewGroup) contentView
						.findViewById(R.id.vg_info);
				holder.dateView = (TextView) contentView
						.findViewById(R.id.tv_date);
				holder.remarkView = (TextView) contentView
						.findViewById(R.id.tv_remark);
				holder.remark2View = (TextView) contentView
						.findViewById(R.id.tv_remark2);
				holder.leftButton = (Button) contentView
						.findViewById(R.id.btn_left_do);
				holder.rightButton = (Button) contentView
						.findViewById(R.id.btn_right_do);
				holder.topLineView = contentView.findViewById(R.id.v_line_top);
				holder.ratingBar = (RatingBar) contentView.findViewById(R.id.rb_creditAssess);
			} else if (viewType == 0) {
				contentView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_taskinfo, null);
				holder.logoView = (ImageView) contentView.findViewById(R.id.tv_image);
				holder.dateView = (TextView) contentView.findViewById(R.id.tv_date);
				holder.addressView = (TextView) contentView.findViewById(R.id.tv_address);
				holder.remarkView = (TextView) contentView.findViewById(R.id.tv_remark);
				holder.titleView = (TextView) contentView.findViewById(R.id.tv_name);
				holder.iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
				holder.topLineView = contentView.findViewById(R.id.v_line_top);
			}
			
			contentView.setTag(holder);
		} else {
			holder = (TaskViewHolder) contentView.getTag();
		}

		if (viewType == 1) {
			final OrderInfo orderInfo = (OrderInfo) info;
			
			// A null or empty status skips all of the status handling, leaving the buttons,
			// remarks and container anchor as they were bound for the previous item in this
			// recycled row.
			if(!TextUtils.isEmpty(orderInfo.getStatus())){
				// 通过状态控制布局
				if(orderInfo.getStatus().equals("CANCEL") || orderInfo.getStatus().equals("REFUSE") || orderInfo.getStatus().equals("USER_CONFIRM")
						|| orderInfo.getStatus().equals("JUDGE") || orderInfo.getStatus().equals("FINISH")){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.infoContainer
							.getLayoutParams();
					// addRule overwrites the LEFT_OF anchor left on this recycled row, so the info
					// area ends at whichever right-hand view is currently visible.
					params.addRule(RelativeLayout.LEFT_OF, R.id.tv_remark);
					
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					holder.remark2View.setVisibility(View.GONE);
					holder.remarkView.setVisibility(View.VISIBLE);
					holder.remarkView.setText(orderInfo
							.getStatusName());
					
				}else{
					// Non-terminal statuses show the status name in remark2View and start with
					// both buttons hidden before the branches below pick one.
					holder.remark2View.setText(orderInfo
							.getStatusName());
					holder.remark2View.setVisibility(View.VISIBLE);
					holder.remarkView.setVisibility(View.GONE);
					// A recycled row keeps its buttons; a status with none below shows neither.
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);

					// CORP_CONFIRM shows only the right button, labelled 核实, with the info area
					// anchored to its left.
					if (orderInfo.getStatus().equals("CORP_CONFIRM")) {
						holder.leftButton.setVisibility(View.GONE);
						holder.rightButton.setVisibility(View.VISIBLE);
						holder.rightButton.setText("核实");
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.infoContainer
								.getLayoutParams();
						params.addRule(RelativeLayout.LEFT_OF,
								R.id.btn_right_do);
					}
					// 待到岗或已到岗
					else if (orderInfo.getStatus().equals("RECEIVE")
							|| orderInfo.getStatus().equals("WORK")) {
						// The start and end times are parsed as epoch milliseconds from strings.
						// If either parse fails, for example on null or non-numeric text, both
						// fall back to the current time.
						Calendar cal = Calendar.getInstance();
						Date startTime;
						Date endTime;
						try {
							startTime = new Date(Long.valueOf(info
									.getStartTime()));
							endTime = new Date(Long.valueOf(info.getEndTime()));
						} catch (Exception ex) {
							startTime = new Date();
							endTime = new Date();
						}

						// A positive day count shows a rounded-up wait and a left button labelled
						// 取消, so 1.2 displays "2天后到岗". Otherwise the right button, labelled 报单, is
						// shown.
						double days = DateUtil.daysBetween(cal.getTime(),
								startTime);
						DateUtil.daysBetween(cal.getTime(), endTime);
						if (days>0) {
							holder.remark2View.setText((int)Math.ceil(days) + "天后到岗");

							holder.leftButton.setVisibility(View.VISIBLE);
							holder.rightButton.setVisibility(View.GONE);

							RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) holder.leftButton
									.getLayoutParams();
							// The left button is moved to the right edge because the right button
							// is hidden. The rule stays on this view's params when the row is
							// recycled.
							leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);

							holder.leftButton.setText("取消");

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.infoContainer
									.getLayoutParams();

							params.addRule(RelativeLayout.LEFT_OF,
									R.id.btn_left_do);
						} else {
							holder.leftButton.setVisibility(View.GONE);
							holder.rightButton.setVisibility(View.VISIBLE);
							holder.rightButton.setText("报单");

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.infoContainer
									.getLayoutParams();
							params.addRule(RelativeLayout.LEFT_OF,
									R.id.btn_right_do);
						}
					} 
				}
			}
			
			
			
			// Order rows use the title view for the corporation name.
			holder.titleView.setText(orderInfo.getCorpName());
			holder.dateView.setText(info.getWorkDate());
			holder.addressView.setText(info.getWorkAddr());

			// Handlers are rebound on every bind to capture this row's order and position. The
			// listener decides what each button means for the current status.
			if (clickListener != null) {
				holder.leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onLeftButtonClick(v, orderInfo, position);
					}
				});
				holder.rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener
								.onRightButtonClick(v, orderInfo, position);
					}
				});
			}

			// creditAssess is parsed as a float. A null or unparsable value is caught and leaves
			// the rating at 0.
			float creditAssess = 0;
			try
			{
				creditAssess =  Float.valueOf(orderInfo.getCreditAssess());
			}
			catch(Exception e)
			{}
			holder.ratingBar.setRating(creditAssess);
		} else if (viewType == 0) {
			// The text before the first "元" keeps its normal size, and from "元" to the end is set
			// to 13dp, so "150元/天" shows "150" large and "元/天" small. Without "元", indexOf returns
			// -1, setSpan throws, the exception is caught, and the text shows unstyled.
			String salary = info.getSalary();
			SpannableString spannableString = new SpannableString(salary);
			try
			{
				int index = salary.indexOf("元");
				spannableString.setSpan(new RelativeSizeSpan(1f), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new AbsoluteSizeSpan((int)DensityUtil.dpToPx(13)), index, salary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch(Exception e)
			{}
			
			holder.logoView.setVisibility(View.VISIBLE);
			// Universal Image Loader loads the logo asynchronously, and the URL is also stored as
			// the view's tag.
			ImageLoader.getInstance().displayImage(info.getCorpLogo(), holder.logoView, DensityUtil.getDisplayOptions());
			holder.logoView.setTag(info.getCorpLogo());
			
			StringBuilder sb = new StringBuilder();
			// For taskType "1", the non-blank values of address, education, experience and time
			// limit are joined with " | ". An address "A" and an experience "3年" alone give "A |
			// 3年". Other task types show the work date. taskType must be non-null.
			if(info.getTaskType().equals("1"))
			{
				boolean isFirstComplete = false; 
				if(info.getWorkAddr()!=null && !TextUtils.isEmpty(info.getWorkAddr().toString().trim()) && 
						info.getWorkAddr().toString().length() > 0)
				{
					isFirstComplete = true;
					sb.append(info.getWorkAddr());
				}
				
				if(info.getRequireEducation()!=null && !TextUtils.isEmpty(info.getRequireEducation().toString().trim()) && 
						info.getRequireEducation().toString().length() > 0) {
					if(isFirstComplete)
					{
						sb.append(" | ");
					}
					isFirstComplete = true;
					sb.append(info.getRequireEducation());
				}
				
				if(info.getRequireExperience()!=null && !TextUtils.isEmpty(info.getRequireExperience().toString().trim()) && 
						info.getRequireExperience().toString().length() > 0) {
					if(isFirstComplete)
					{
						sb.append(" | ");
					}
					isFirstComplete = true;
					sb.append(info.getRequireExperience());
				}
				
				if(info.getWorkTimeLimit()!=null && !TextUtils.isEmpty(info.getWorkTimeLimit().toString().trim()) && 
						info.getWorkTimeLimit().toString().length() > 0) {
					if(isFirstComplete)
					{
						sb.append(" | ");
					}
					sb.append(info.getWorkTimeLimit());
				}
			}
			else
			{
				sb.append(info.getWorkDate());
			}
			holder.dateView.setText(sb);
			
			holder.addressView.setText(info.getCorpName());
			
			// Colors are reset on every bind so that a recycled row previously grayed for FINISH
			// gets its normal colors back.
			holder.remarkView.setTextColor(context.getResources().getColor(
					R.color.com_orange));
			holder.remarkView.setText(spannableString);
			
			holder.titleView.setText(info.getTitle());
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.com_title));

			// The full-staff flag is hidden by default and shown only when number equals
			// currentNumber, so "10" and "10" show it.
			holder.iconView.setVisibility(View.GONE);
			// Of all the statuses, only FINISH grays the title and salary text.
			if(info.getTaskStatus()!=null && !info.getTaskStatus().equals("PUBLISH ")){
				if(info.getTaskStatus().equals("FINISH")){
					holder.titleView.setTextColor(context.getResources().getColor(R.color.com_gray));
					holder.remarkView.setTextColor(context.getResources().getColor(R.color.com_gray));
				}
			}
			
			if(info.getNumber()!=null && info.getCurrentNumber()!=null){
				if(info.getNumber().equals(info.getCurrentNumber())){
					holder.iconView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// The top divider is shown only for position 0 and hidden on every other row, including
		// recycled ones.
		if(position==0){
			holder.topLineView.setVisibility(View.VISIBLE);
		}else{
			holder.topLineView.setVisibility(View.GONE);
		}

		return contentView;
	}

	/**
	 * 订单操作监听接口
	 */
	public interface TaskClickListener {
		/**
		 * 右侧按钮点击事件
		 * 
		 * @param v
		 *            点击的View
		 * @param info
		 *            订单信息
		 * @param position
		 *            条目索引
		 */
		public void onRightButtonClick(View v, Object info, int position);

		/**
		 * 左侧按钮点击事件
		 * 
		 * @param v
		 *            点击的View
		 * @param info
		 *            订单信息
		 * @param position
		 *            条目索引
		 */
		public void onLeftButtonClick(View v, Object info, int position);
	}

	/**
	 * 订单条目ViewHolder
	 */
	public class TaskViewHolder {
		/**
		 * 企业LOGO
		 */
		private ImageView logoView;
		
		/**
		 * 工作地点或企业名称
		 */
		private TextView addressView;
		/**
		 * 标题
		 */
		private TextView titleView;
		
		/**
		 * 信息区域
		 */
		private ViewGroup infoContainer;
		/**
		 * 用工日期
		 */
		private TextView dateView;
		/**
		 * 备注，包括用工时薪和订单状态
		 */
		private TextView remarkView;
		/**
		 * 备注2，订单状态或到岗天数
		 */
		private TextView remark2View;
		/**
		 * 左侧按钮，取消
		 */
		private Button leftButton;
		/**
		 * 右侧按钮，核实或报单
		 */
		private Button rightButton;
		/**
		 * 上方分割线
		 */
		private View topLineView;
		
		/**
		 * 企业信誉
		 */
		private RatingBar ratingBar;
		
		/**
		 * 已满员标志
		 */
		private ImageView iconView;
	}
}
