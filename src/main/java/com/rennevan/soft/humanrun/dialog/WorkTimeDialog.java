/*
 * Prices an absence or overtime duration entered as days, hours and minutes. setOrderInfo has to
 * run first: it parses the order's numbers, picks unit and rate by the overtime flag, and builds
 * the option lists that showUnitPicker offers. Each pick stores its value and calls
 * recalculateCash, which keeps the rounded amount in cash and displays it. setDuration and
 * setTotalCash preset the fields without recalculating. OK checks cash against the order's limits
 * for absences only, then hands duration and cash to the listener and leaves dismissal to it. The
 * context must be a BaseActivity for messages.
 */
package com.rennevan.soft.humanrun.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.OrderInfo;

/*
 * 缺勤、加班对话框
 * 
 * */
public class WorkTimeDialog extends Dialog implements View.OnClickListener {

	private ViewGroup contentView;
	private TextView totalCashView;
	private TextView hourView;
	private TextView dayView;
	private TextView minuteView;
	private TextView unitView;
	private TextView titleView;

	private String[] hourOptions;
	private String[] dayOptions;
	private String[] minuteOptions;
	private int hours;
	private int days;
	private int minutes;

	private OnWorkTimeConfirmListener listener;
	private boolean overtime;
	private float cash;
	private float unitSalary;
	private int totalWorkDays;
	private float workDuration;
	/**
	 * A value of -1 turns off the remaining-cost check in onClick. Left at its default of 0, any
	 * positive absence cash is rejected.
	 */
	private float maxCost;
	private float expectedExpenses;

	private String unit;
	private Context context;

	public interface OnWorkTimeConfirmListener {
		void onConfirm(Dialog dialog, int day, int hour, int minute, float totalCash);
	}

	public WorkTimeDialog(Context context) {
		super(context, R.style.RoundProgressDialog_Theme);
		this.context = context;
		initView(context);
	}

	public static WorkTimeDialog create(Context context) {
		WorkTimeDialog dialog = new WorkTimeDialog(context);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(wl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setSize((int) (AppContext.getScreen().getWidthPixels() / 7.0f * 6),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185,
						context.getResources().getDisplayMetrics()));
		return dialog;
	}

	private void recalculateCash() {
		if (!TextUtils.isEmpty(unit)) {
			if (unit.equals("DAY")) {
				// At a rate of 100 per DAY with an 8-hour workDuration, 2 days 4 hours 30 minutes
				// gives 200 + 4 / 8 * 100 + 30 / 60 / 8 * 100 = 256.25.
				cash = days * unitSalary + hours / workDuration * unitSalary + minutes / 60f / workDuration
						* unitSalary;
			} else if (unit.equals("HOUR")) {
				// At 20 per HOUR with an 8-hour workDuration, 1 day 2 hours 15 minutes gives 1 * 8
				// * 20 + 2 * 20 + 15 / 60 * 20 = 160 + 40 + 5 = 205.
				cash = days * workDuration * unitSalary + hours * unitSalary + minutes / 60f * unitSalary;
			}
		}

		// With an empty or unknown unit, cash keeps its last value but is still rounded and shown.
		cash = DensityUtil.roundMoney(cash);
		totalCashView.setText(cash + "元");
	}

	private void showUnitPicker(final int type) {
		// Checking both counts first means that a dialog whose setOrderInfo never ran, or parsed
		// these values as 0, shows a message instead of opening a list.
		if (totalWorkDays == 0) {
			((BaseActivity) context).showMessage("总工作天数不能为0");
			return;
		} else if (workDuration == 0) {
			((BaseActivity) context).showMessage("每日工作小时数不能为0");
			return;
		}

		String[] options = null;
		String title = "";
		// Type 1 is days, 2 is hours and 3 is minutes, matching the calls in onClick.
		if (type == 1) {
			options = dayOptions;
			title = "选择天";
		} else if (type == 2) {
			options = hourOptions;
			title = "选择小时";
		} else if (type == 3) {
			options = minuteOptions;
			title = "选择分";
		}

		new AlertDialog.Builder(getContext()).setTitle(title)
				.setItems(options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (type == 1) {
							// The labels are plain numbers, so the tapped one parses straight back
							// into the count.
							days = Integer.valueOf(dayOptions[which]);
							dayView.setText(days + " 天");
						} else if (type == 2) {
							hours = Integer.valueOf(hourOptions[which]);
							hourView.setText(hours + " 小时");
						} else if (type == 3) {
							minutes = Integer.valueOf(minuteOptions[which]);
							minuteView.setText(minutes + " 分");
						}

						recalculateCash();

						dialog.dismiss();
					}
				}).create().show();
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_worktime, null);
		titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		dayView = (TextView) contentView.findViewById(R.id.tv_day);
		hourView = (TextView) contentView.findViewById(R.id.tv_hour);
		minuteView = (TextView) contentView.findViewById(R.id.tv_minute);
		totalCashView = (TextView) contentView.findViewById(R.id.tv_totalCash);
		unitView = (TextView) contentView.findViewById(R.id.tv_unit);

		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		dayView.setOnClickListener(this);
		hourView.setOnClickListener(this);
		minuteView.setOnClickListener(this);

		setContentView(contentView);
	}

	public WorkTimeDialog setMaxCost(float maxCost) {
		this.maxCost = maxCost;
		return this;
	}

	public WorkTimeDialog setSize(int width, int height) {
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (width != 0) {
			params.width = width;
		}
		if (height != 0) {
			params.height = height;
		}

		return this;
	}

	/**
	 * Only the fields and labels change here; cash is not recalculated, and setTotalCash sets the
	 * amount separately.
	 */
	public WorkTimeDialog setDuration(int days, int hours, int miniutes) {
		this.days = days;
		this.hours = hours;
		this.minutes = miniutes;

		dayView.setText(days + " 天");
		hourView.setText(hours + " 时");
		minuteView.setText(miniutes + " 分");
		return this;
	}

	public WorkTimeDialog setListener(OnWorkTimeConfirmListener listener) {
		this.listener = listener;
		return this;
	}

	public WorkTimeDialog setOrderInfo(boolean overtime, OrderInfo info) {
		if (info != null) {
			this.overtime = overtime;

			float lateWages = 0.0f;
			float overtimeWages = 0.0f;
			// Each value is parsed on its own. A blank or non-numeric one keeps its previous value,
			// 0 on a fresh dialog, and the others are still read.
			try { expectedExpenses = Float.valueOf(info.getExpectedExpenses()); } catch (Exception e) { }
			try { overtimeWages = Float.valueOf(info.getOvertimeWages()); } catch (Exception e) { }
			try { lateWages = Float.valueOf(info.getPerUnitSalary()); } catch (Exception e) { }
			try { totalWorkDays = Integer.valueOf(info.getTotalWorkDays()); } catch (Exception e) { }
			try { workDuration = Float.valueOf(info.getWorkDuration()); } catch (Exception e) { }

			String workTypeName = "";
			// Overtime is priced with the overtime unit and wage. An absence uses the order's unit
			// and the perUnitSalary value held in lateWages.
			if (overtime) {
				workTypeName = "加班工时";
				unit = info.getOvertimeUnit();
				unitSalary = overtimeWages;
			} else {
				workTypeName = "缺勤工时";
				unit = info.getUnit();
				unitSalary = lateWages;
			}
			titleView.setText(workTypeName);

			// Units other than DAY and HOUR leave the rate label as the layout set it.
			if (!TextUtils.isEmpty(unit)) {
				if (unit.equals("DAY")) {
					unitView.setText(workTypeName + "：" + unitSalary + "/天");
				} else if (unit.equals("HOUR")) {
					unitView.setText(workTypeName + "：" + unitSalary + "/小时");
				}
			}

			if (totalWorkDays != 0) {
				// Offers 0 to totalWorkDays inclusive, so 5 working days gives six choices, "0" to
				// "5".
				dayOptions = new String[totalWorkDays + 1];
				dayOptions[0] = "0";
				for (int i = 1; i <= totalWorkDays; i++) {
					dayOptions[i] = i + "";
				}
			} else {
				dayOptions = new String[1];
				dayOptions[0] = "0";
			}

			if (workDuration != 0) {
				// Offers 0 up to one below the truncated day length. An 8-hour workDuration gives
				// "0" to "7" and 7.5 gives "0" to "6", so a full day is picked as a day.
				hourOptions = new String[(int) workDuration];
				hourOptions[0] = "0";
				for (int i = 1; i < (int) workDuration; i++) {
					hourOptions[i] = i + "";
				}
			} else {
				hourOptions = new String[1];
				hourOptions[0] = "0";
			}

			minuteOptions = new String[60];
			for (int i = 0; i < 60; i++) {
				minuteOptions[i] = i + "";
			}
		}

		return this;
	}

	/**
	 * cash is taken as given, without rounding, until the next pick recalculates it.
	 */
	public WorkTimeDialog setTotalCash(float totalCash) {
		this.cash = totalCash;
		totalCashView.setText(totalCash + "元");
		return this;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_cancel) {
			WorkTimeDialog.this.dismiss();
		} else if (view.getId() == R.id.btn_ok) {
			if (!overtime) { // 缺勤
				// Absence cash may not exceed expectedExpenses. Then, unless maxCost is -1,
				// maxCost - cash must not drop below 0, so maxCost 100 with cash 120 is rejected.
				// Overtime skips both checks.
				if (cash > expectedExpenses) {
					((BaseActivity) context).showMessage("缺勤费用不能大于预计费用");
					return;
				} else if (maxCost != -1) {
					if (maxCost + (cash * -1) < 0) {
						((BaseActivity) context).showMessage("不能提交少于零的费用报单");
						return;
					}
				}
			}

			if (listener != null) {
				listener.onConfirm(WorkTimeDialog.this, days, hours, minutes, cash);
			}
		} else if (view.getId() == R.id.tv_day) {
			showUnitPicker(1);
		} else if (view.getId() == R.id.tv_hour) {
			showUnitPicker(2);
		} else if (view.getId() == R.id.tv_minute) {
			showUnitPicker(3);
		}
	}
}
