/*
 * Builds list rows from Work items, each showing the task name, the ctime inside a formatted label
 * and a status button. getView inflates a row only when no recycled view is given, caching its
 * children in a ViewHolder stored as the view's tag, then rebinds every text and style on each
 * call.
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

import com.rennevan.soft.humanrun.entity.Work;

import java.util.List;

public class WorkListAdapter extends BaseAdapter
{
    private Context context;
    private List<Work> works;
    /**
     * 30dp converted to pixels once, at construction; at a density of 2.0 this is 60, and the int
     * cast drops any fraction.
     */
    private int marginPx;

    public WorkListAdapter(Context context, List<Work> works) {
        this.works = works;
        this.context = context;
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the given list itself, not a copy, then makes the attached view query the adapter
     * again.
     */
    public void setWorks(List<Work> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return works.size();
    }

    @Override
    public Object getItem(int position) {
        return works.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Work work = works.get(position);
        // Inflation and child lookups happen only for a fresh row; a recycled row already carries
        // its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_work, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_addtime);
            holder.lineView = convertView.findViewById(R.id.v_line);
            holder.topLineView = convertView.findViewById(R.id.v_line_top);
            holder.statusButton = (Button) convertView.findViewById(R.id.btn_right_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so both branches must set the margin: with 5 items, position 4 gets 0
        // and positions 0 to 3 get marginPx.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
        if (getCount() - 1 == position) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = marginPx;
        }

        // A recycled row that was once first must have its top line hidden again, hence the
        // explicit GONE.
        if (position == 0) {
            holder.topLineView.setVisibility(View.VISIBLE);
        } else {
            holder.topLineView.setVisibility(View.GONE);
        }

        holder.titleView.setText(work.getTaskName());
        holder.timeView.setText(String.format("申请时间:%s", work.getCtime()));
        holder.statusButton.setText(work.getStatusName());
        // Statuses 1 and 8 get the gray border and text, all others the orange pair; one branch
        // runs on every call so no row keeps a previous item's style.
        if (work.getStatus() == 1 || work.getStatus() == 8) {
            holder.statusButton.setBackgroundResource(R.drawable.bg_border_gray);
            holder.statusButton.setTextColor(context.getResources().getColor(R.color.com_gray));
        } else {
            holder.statusButton.setBackgroundResource(R.drawable.bg_border_orange);
            holder.statusButton.setTextColor(context.getResources().getColor(R.color.com_orange));
        }

        return convertView;

    }

    public class ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private View lineView;
        private View topLineView;
        private Button statusButton;
    }
}
