/*
 * Binds a list to one of two row layouts chosen by the type fixed at construction: order rows from
 * lv_item_orderinfo or task rows from lv_item_taskinfo. getView casts every element to TaskInfo,
 * and in order mode further to OrderInfo, so the list must hold those types. In order mode the
 * status string decides which remark label and action buttons show. It also re-anchors the info
 * block with RelativeLayout rules, and for WORK and RECEIVE it compares the current time with the
 * entry's end or start time through DateUtil.getDiffDays. Button and icon taps go to the
 * OnListener along with the item and its position.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import com.rennevan.applib.image.ImageOptions;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One adapter instance serves one layout only, because type never changes after construction and
 * the row recycling relies on every row sharing that layout.
 */
public class LvTaskInfoAdapter extends BaseAdapter {

    /**
     * The two accepted values of type; each picks both the layout to inflate and the binding
     * branch in getView.
     */
    public static final int TYPE_TASKINFO = 0;
    public static final int TYPE_ORDERINFO = 1;

    private List<Object> mData;
    private Context mContext;
    /**
     * May be null, in which case no click handlers are attached to any row.
     */
    private OnListener mListener;
    private int type;

    /**
     * Shared by both layouts; in task mode tv_date, tv_remark2, both buttons, vg_info and
     * rb_creditAssess stay null, so only the order branch may touch them.
     */
    public class ViewHolder {
        private TextView tv_address;
        private TextView tv_type;
        private TextView tv_date;
        private TextView tv_remark;
        private TextView tv_remark2;
        private Button btn_left_do;
        private Button btn_right_do;
        private ImageView iv_icon;
        private ViewGroup vg_info;
        private RatingBar rb_creditAssess;
        private View v_line_top;
    }

    /**
     * In order mode the two callbacks come from the left and right buttons. In task mode only the
     * icon tap exists, and it reports through itemDoLeftClick.
     */
    public interface OnListener {
        void itemDoLeftClick(Object o, int position);

        void itemDoRightClick(Object o, int position);
    }

    /**
     * The type passed here must be TYPE_TASKINFO or TYPE_ORDERINFO, since getView inflates a
     * layout only for those two values.
     */
    public LvTaskInfoAdapter(Context mContext, List<Object> mData, int type, OnListener mListener) {
        this.mData = mData;
        this.mContext = mContext;
        this.mListener = mListener;
        this.type = type;
    }

    public void setData(List<Object> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Treats a null list as empty, though getItem and getView still index mData directly.
        return mData != null ? mData.size() : 0;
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
        // Held final so the click listeners below capture the element bound at this position.
        final TaskInfo item = (TaskInfo) mData.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if (type == TYPE_ORDERINFO) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_orderinfo, null);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.vg_info = (ViewGroup) convertView.findViewById(R.id.vg_info);
                viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                viewHolder.tv_remark2 = (TextView) convertView.findViewById(R.id.tv_remark2);
                viewHolder.btn_left_do = (Button) convertView.findViewById(R.id.btn_left_do);
                viewHolder.btn_right_do = (Button) convertView.findViewById(R.id.btn_right_do);
                viewHolder.v_line_top = convertView.findViewById(R.id.v_line_top);
                viewHolder.rb_creditAssess = (RatingBar) convertView.findViewById(R.id.rb_creditAssess);
            } else if (type == TYPE_TASKINFO) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_taskinfo, null);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                // The task layout has no tv_type view, so this holder field points at tv_name,
                // which shows the task title.
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.v_line_top = convertView.findViewById(R.id.v_line_top);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Order mode: the status branches below set visibility and layout rules, then the common
        // fields and the rating are bound.
        if (type == TYPE_ORDERINFO) {
            OrderInfo orderInfo = (OrderInfo) item;

            // A null or empty status skips every visibility and rule change, leaving whatever
            // state the recycled row had.
            if (!TextUtils.isEmpty(orderInfo.getStatus())) {
                // These five statuses all get the same look: no buttons, just the status name in
                // tv_remark with the info block placed left of it.
                if (orderInfo.getStatus().equals("CANCEL") || orderInfo.getStatus().equals("REFUSE") || orderInfo.getStatus().equals("USER_CONFIRM") || orderInfo.getStatus().equals("JUDGE") || orderInfo.getStatus().equals("FINISH")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.vg_info.getLayoutParams();
                    params.addRule(RelativeLayout.LEFT_OF, R.id.tv_remark);

                    viewHolder.btn_left_do.setVisibility(View.GONE);
                    viewHolder.btn_right_do.setVisibility(View.GONE);
                    viewHolder.tv_remark2.setVisibility(View.GONE);
                    viewHolder.tv_remark.setVisibility(View.VISIBLE);
                    viewHolder.tv_remark.setText(orderInfo.getStatusName());

                } else {

                    // Any other status starts by showing the name in tv_remark2; the WORK,
                    // CORP_CONFIRM and RECEIVE cases below then add buttons or switch back to
                    // tv_remark.
                    viewHolder.tv_remark2.setText(orderInfo.getStatusName());
                    viewHolder.tv_remark2.setVisibility(View.VISIBLE);
                    viewHolder.tv_remark.setVisibility(View.GONE);

                    if (orderInfo.getStatus().equals("WORK")) {
                        Calendar now = Calendar.getInstance();
                        Date endtime = null;
                        try {
                            // The end time is read as a number of epoch milliseconds in string
                            // form; if it can't be parsed, the current time is used in its place.
                            endtime = new Date(Long.valueOf(item.getEndTime()));
                        } catch (Exception e) {
                            endtime = new Date();
                        }

                        double t = DateUtil.getDiffDays(now.getTime(), endtime);
                        // A result of zero or less shows only the right button, carrying the WORK
                        // label, and the info block is placed left of it. A positive result falls
                        // through to the same plain-remark look as the five statuses above.
                        if (t <= 0) {
                            viewHolder.btn_left_do.setVisibility(View.GONE);
                            viewHolder.btn_right_do.setVisibility(View.VISIBLE);
                            viewHolder.btn_right_do.setText("报单");

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.vg_info.getLayoutParams();
                            params.addRule(RelativeLayout.LEFT_OF, R.id.btn_right_do);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.vg_info.getLayoutParams();
                            params.addRule(RelativeLayout.LEFT_OF, R.id.tv_remark);

                            viewHolder.btn_left_do.setVisibility(View.GONE);
                            viewHolder.btn_right_do.setVisibility(View.GONE);
                            viewHolder.tv_remark2.setVisibility(View.GONE);
                            viewHolder.tv_remark.setVisibility(View.VISIBLE);
                            viewHolder.tv_remark.setText(orderInfo.getStatusName());
                        }

                    } else if (orderInfo.getStatus().equals("CORP_CONFIRM")) {
                        viewHolder.btn_left_do.setVisibility(View.GONE);
                        viewHolder.btn_right_do.setVisibility(View.VISIBLE);
                        // CORP_CONFIRM always offers the right button with its own label, whatever
                        // the dates are.
                        viewHolder.btn_right_do.setText("核实");

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.vg_info.getLayoutParams();
                        params.addRule(RelativeLayout.LEFT_OF, R.id.btn_right_do);
                    } else if (orderInfo.getStatus().equals("RECEIVE")) {

                        Calendar now = Calendar.getInstance();
                        Date startTime = null;
                        try {
                            // Parsed the same way as the end time above, with the current time as
                            // the fallback.
                            startTime = new Date(Long.valueOf(item.getStartTime()));
                        } catch (Exception e) {
                            startTime = new Date();
                        }
                        double t = DateUtil.getDiffDays(now.getTime(), startTime);

                        if (t > 0) {
                            // The day count is rounded up, so a diff of 1.2 days shows 2 in the
                            // label.
                            viewHolder.tv_remark2.setText((int) Math.ceil(t) + "天后到岗");

                            viewHolder.btn_left_do.setVisibility(View.VISIBLE);
                            viewHolder.btn_right_do.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.btn_left_do.getLayoutParams();
                            // The right button is hidden, so the lone cancel button is pinned
                            // to the parent's right edge.
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            viewHolder.btn_left_do.setText("取消");

                            params = (RelativeLayout.LayoutParams) viewHolder.vg_info.getLayoutParams();
                            params.addRule(RelativeLayout.LEFT_OF, R.id.btn_left_do);
                        } else {
                            viewHolder.tv_remark2.setText("今天上岗");

                            viewHolder.btn_left_do.setVisibility(View.VISIBLE);
                            viewHolder.btn_right_do.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.btn_left_do.getLayoutParams();
                            // Passing 0 removes the ALIGN_PARENT_RIGHT rule that the positive
                            // branch may have left on this recycled button, now that the right
                            // button is visible again.
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                            viewHolder.btn_right_do.setText("点击到岗");
                            viewHolder.btn_left_do.setText("取消");

                            params = (RelativeLayout.LayoutParams) viewHolder.vg_info.getLayoutParams();
                            params.addRule(RelativeLayout.LEFT_OF, R.id.btn_left_do);
                        }

                    }

                }
            }

            // In order mode the company name goes into tv_type, and the date and address fill
            // their own views.
            viewHolder.tv_type.setText(item.getCorpName());
            viewHolder.tv_date.setText(item.getWorkDate());
            viewHolder.tv_address.setText(item.getWorkAddr());

            // Listeners are recreated on every bind, so a recycled row reports its current item
            // and position rather than those of the row it last showed.
            if (mListener != null) {
                viewHolder.btn_left_do.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.itemDoLeftClick(item, position);
                    }
                });
                viewHolder.btn_right_do.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.itemDoRightClick(item, position);
                    }
                });
            }

            float creditAssess = 0f;
            try {
                // A null or non-numeric credit value throws here and leaves the rating at 0.
                creditAssess = Float.valueOf(item.getCreditAssess());
            } catch (Exception e) {

            }
            viewHolder.rb_creditAssess.setRating(creditAssess);
        } else if (type == TYPE_TASKINFO) {

            // Task mode shows salary in tv_remark, title in the tv_name view and the work address.
            viewHolder.tv_remark.setText(item.getSalary());
            viewHolder.tv_type.setText(item.getTitle());
            viewHolder.tv_address.setText(item.getWorkAddr());

            // A non-empty logo is loaded through ImageLoader; otherwise the default drawable is
            // set, which also clears a logo left over from a recycled row.
            if (!TextUtils.isEmpty(item.getCorpLogo())) {
                ImageLoader.getInstance().displayImage(item.getCorpLogo(),
                        viewHolder.iv_icon, ImageOptions.getDefaultOptions());
            } else {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_default);
            }

            if (mListener != null) {
                // In task mode the only tap target is the icon, and it reports through
                // itemDoLeftClick.
                viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.itemDoLeftClick(item, position);
                    }
                });
            }

        }

        // Only the first row shows the top divider, in both modes, so the list gets a single line
        // above its first item.
        if (position == 0) {
            viewHolder.v_line_top.setVisibility(View.VISIBLE);
        } else {
            viewHolder.v_line_top.setVisibility(View.GONE);
        }

        return convertView;
    }

}
