/*
 * Binds transaction log entries to lv_item_transactionlog rows, reusing row views through a
 * ViewHolder kept in the view tag. Each row shows the charge type name, the time, the order number
 * and a signed amount colored by its sign. The bottom divider is indented by 15dp on every row but
 * the last, where it is hidden and not indented, and a top divider shows only on the first row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.TransactionLog;

import java.util.List;

public class LvTransactionLogAdapter extends BaseAdapter {

    /**
     * Must be non-null whenever rows are requested, since getCount calls size() on it directly.
     */
    private List<TransactionLog> mData;
    private Context mContext;
    /**
     * 15dp in pixels, for example 45 at density 3.0, used as the divider's left indent.
     */
    private int leftMargin;

    public class ViewHolder {
        private TextView tv_title;
        private TextView tv_addtime;
        private TextView tv_cash;
        private TextView tv_orderno;
        private View v_line;
        private View v_line_top;
    }

    public LvTransactionLogAdapter(Context mContext, List<TransactionLog> mData) {
        this.mData = mData;
        this.mContext = mContext;
        leftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the list and redraws; the last-row check in getView follows the new size.
     */
    public void setData(List<TransactionLog> mData) {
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
        // The position serves as the id, so ids are not tied to a particular transaction.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionLog item = mData.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.lv_item_transactionlog, null);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_addtime = (TextView) convertView
                    .findViewById(R.id.tv_addtime);
            viewHolder.tv_cash = (TextView) convertView
                    .findViewById(R.id.tv_cash);
            viewHolder.tv_orderno = (TextView) convertView
                    .findViewById(R.id.tv_orderno);
            viewHolder.v_line = convertView.findViewById(R.id.v_line);
            viewHolder.v_line_top = convertView.findViewById(R.id.v_line_top);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 修改左边距
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.v_line
                .getLayoutParams();
        // The last row is found from getCount; with 5 entries, position 4 hides its divider with
        // INVISIBLE, which keeps the divider's space in the layout.
        if (this.getCount() - 1 == position) {
            viewHolder.v_line.setVisibility(View.INVISIBLE);
            params.leftMargin = 0;
        } else {
            viewHolder.v_line.setVisibility(View.VISIBLE);
            params.leftMargin = leftMargin;
        }

        viewHolder.tv_title.setText(item.getChargeTypeName());
        viewHolder.tv_addtime.setText(item.getCtime());
        viewHolder.tv_orderno.setText("订单号：" + item.getOrderNo());

        // Stays 0 when the amount is null, empty or not a number, so such rows fall into the zero
        // branch below.
        float amount = 0.0f;

        if (!TextUtils.isEmpty(item.getAmount())) {
            try {
                amount = Float.valueOf(item.getAmount());
            } catch (Exception e) {

            }

        }

        if (amount > 0) {
            // Float formatting gives no plus sign, so one is added: an amount of 12.5 shows as
            // +12.5 in orange.
            viewHolder.tv_cash.setText("+" + amount);
            viewHolder.tv_cash.setTextColor(mContext.getResources().getColor(
                    R.color.com_orange));
        } else if (amount < 0) {
            // The minus sign comes from the float itself; -3 shows as -3.0 in green.
            viewHolder.tv_cash.setText("" + amount);
            viewHolder.tv_cash.setTextColor(mContext.getResources().getColor(
                    R.color.com_green));
        } else {
            // Zero is written as 0 rather than the float's 0.0.
            viewHolder.tv_cash.setText("0");
            viewHolder.tv_cash.setTextColor(mContext.getResources().getColor(
                    R.color.com_title));
        }

        // Only the first row shows the top divider; every other row hides it with GONE, so it
        // takes no space.
        if (position == 0) {
            viewHolder.v_line_top.setVisibility(View.VISIBLE);
        } else {
            viewHolder.v_line_top.setVisibility(View.GONE);
        }

        return convertView;
    }

}
