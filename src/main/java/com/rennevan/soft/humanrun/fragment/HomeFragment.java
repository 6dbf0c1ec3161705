/*
 * Renders the home screen from an index snapshot that IndexApi holds: earnings and qualification
 * figures, the avatar and login state, task and work counts, an ad pager with dot indicators, a
 * task-type grid and a company grid. onResume calls loadIndexInfo unless a request is already in
 * flight, then registers for sticky EventBus events. On success the callback stores the snapshot
 * with IndexApi.setIndexInfo, and refreshHomeData reads it back to fill every view. The fields
 * requesting and requestSeq track the single in-flight request and build the tag used to cancel
 * it. InitService.indexLoaded decides whether a load shows the blocking dialog or lets a cached
 * snapshot be drawn at once. Views and listeners are bound once per instance, and bindViews must
 * run before bindListeners and refreshHomeData because both read the bound fields.
 */
package com.rennevan.soft.humanrun.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.corp.CorpDetailAct;
import com.rennevan.soft.humanrun.act.msg.MessageListAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskListAct;
import com.rennevan.soft.humanrun.act.task.MyWorkListAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.adapter.AdImagePagerAdapter;
import com.rennevan.soft.humanrun.adapter.CorpInfoAdapter;
import com.rennevan.soft.humanrun.adapter.WorkTypeAdapter;
import com.rennevan.soft.humanrun.api.AreaApi;
import com.rennevan.soft.humanrun.api.IndexApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseFragment;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.entity.CorpInfo;
import com.rennevan.soft.humanrun.entity.IndexInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TopAdNode;
import com.rennevan.soft.humanrun.entity.WorkType;
import com.rennevan.soft.humanrun.entity.event.HomeMessageEvent;
import com.rennevan.soft.humanrun.entity.event.IndexRefreshDataEvent;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.entity.event.UserInfoEvent;
import com.rennevan.soft.humanrun.location.LocationService;
import com.rennevan.soft.humanrun.service.InitService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private GridView gvTaskContainer;
    private WorkTypeAdapter taskTypeAdapter;
    private ViewGroup vgContainer;
    private LinearLayout llCityContainer;
    private LinearLayout llMessageContainer;
    private TextView tvCity;
    private AdImagePagerAdapter adImagePagerAdapter;
    private FrameLayout flAdContainer;
    private ViewPager vpAdContainer;
    private LinearLayout llAdSelectFlag;

    private TextView tvTopLeftValue;
    private TextView tvTopLeftTitle;
    private TextView tvTopRightValue;
    private TextView tvTopRightTitle;
    private TextView tvTaskTitle;
    private TextView tvTaskCount;
    private TextView tvMsgTitle;
    private TextView tvMsgCount;
    private TextView tvMessageNew;
    private TextView tvTotalTaskTitle;
    private TextView tvTotalCount;
    private ImageView ivUserFace;
    private TextView tvUsername;
    /**
     * True from the start of an index request until its callback runs; it blocks duplicate loads
     * from onResume and HomeMessageEvent and tells onDestroy whether there is anything to cancel.
     */
    private boolean requesting;
    /**
     * Incremented before each request so that "Index_getIndexInfo" plus this number tags only the
     * latest call; cancellation always uses the current value.
     */
    private int requestSeq;
    /**
     * Built lazily on the first dot row and shared by every dot view after that.
     */
    private LinearLayout.LayoutParams dotLayoutParams;

    private View vLineTopGv, vLineBottomGv, vLineTopCorpGv, vLineBottomCorpGv, vLineAdTop, vLineAdBottom;
    private GridView gvCorpContainer;
    private CorpInfoAdapter corpListAdapter;
    /**
     * Image loader options for the avatar, created on first use in refreshHomeData and reused for
     * every later refresh.
     */
    private DisplayImageOptions displayOptions;
    private TextView tvCorpTitle;


    @Override
    protected boolean shouldLoad() {
        // Loading here is started directly by onResume and the event handlers through
        // loadIndexInfo.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Casts the host, so the fragment must be attached to a MainAct, or the cast throws
     * ClassCastException.
     */
    public MainAct getMainAct() {
        return (MainAct) getHostActivity();
    }


    /**
     * Guards onActivityCreated so that views are looked up and listeners attached only once for
     * this fragment instance.
     */
    private boolean initialized = false;

    /**
     * Rebuilds the ad indicator row from scratch each time it is called. Dots are drawn only when
     * the pager has more than one page, so for zero or one page the row is simply left empty. For
     * example, three images with cur = 1 give the drawables dot_2, dot_1, dot_2.
     */
    private void updateAdDots(int cur) {
        llAdSelectFlag.removeAllViews();
        if (adImagePagerAdapter != null
                && adImagePagerAdapter.getCount() > 1) {
            // The dots are 6dp squares with an 8dp left margin; the pixel sizes are computed once
            // from the screen density.
            if (dotLayoutParams == null) {
                int dotSize = (int) DensityUtil.dpToPx(6.0F);
                dotLayoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                dotLayoutParams.leftMargin = (int) DensityUtil.dpToPx(8.0F);
            }

            for (int i = 0; i < adImagePagerAdapter.getCount(); i++) {
                ImageView dot = new ImageView(getHostActivity());
                dot.setScaleType(ImageView.ScaleType.FIT_XY);
                dot.setLayoutParams(dotLayoutParams);
                if (i == cur) {
                    dot.setImageResource(R.drawable.dot_1);
                } else {
                    dot.setImageResource(R.drawable.dot_2);
                }
                llAdSelectFlag.addView(dot);
            }
            // The selected index is kept as the row's tag. onPageSelected and getCurrentAdIndex
            // read it back from there.
            llAdSelectFlag.setTag(cur);
        }
    }


    /**
     * Caches every view the fragment touches, using casts that assume the ids in fragment_home
     * have these widget types.
     */
    private void bindViews(ViewGroup container) {
        this.gvTaskContainer = (GridView) container.findViewById(R.id.gv_container);
        this.vgContainer = (ViewGroup) container.findViewById(R.id.vg_container);

        this.tvTopLeftValue = (TextView) container.findViewById(R.id.tv_top_left_value);
        this.tvTopLeftTitle = (TextView) container.findViewById(R.id.tv_top_left_title);

        this.ivUserFace = (ImageView) container.findViewById(R.id.iv_userface);
        this.tvUsername = (TextView) container.findViewById(R.id.tv_username);
        this.tvTopRightValue = (TextView) container.findViewById(R.id.tv_top_right_value);
        this.tvTopRightTitle = (TextView) container.findViewById(R.id.tv_top_right_title);

        this.tvTaskTitle = (TextView) container.findViewById(R.id.tv_task_title);
        this.tvTaskCount = (TextView) container.findViewById(R.id.tv_task_count);

        this.tvMsgTitle = (TextView) container.findViewById(R.id.tv_msg_title);
        this.tvMsgCount = (TextView) container.findViewById(R.id.tv_msg_count);
        this.tvMessageNew = (TextView) container.findViewById(R.id.message_new);

        this.tvTotalTaskTitle = (TextView) container.findViewById(R.id.tv_total_task_title);
        this.tvTotalCount = (TextView) container.findViewById(R.id.tv_totalcount);

        this.llCityContainer = (LinearLayout) container.findViewById(R.id.ll_city_container);
        this.llMessageContainer = (LinearLayout) container.findViewById(R.id.ll_message_container);
        this.tvCity = (TextView) container.findViewById(R.id.tv_city);

        this.vLineTopGv = container.findViewById(R.id.v_line_top_gv);
        this.vLineBottomGv = container.findViewById(R.id.v_line_bottom_gv);

        this.tvCorpTitle = (TextView) container.findViewById(R.id.tv_corp_title);
        this.gvCorpContainer = (GridView) container.findViewById(R.id.gv_corp_container);
        this.vLineTopCorpGv = container.findViewById(R.id.v_line_top_corp_gv);
        this.vLineBottomCorpGv = container.findViewById(R.id.v_line_bottom_corp_gv);

        this.vLineAdTop = container.findViewById(R.id.v_line_adtop);
        this.vLineAdBottom = container.findViewById(R.id.v_line_adbottom);
        this.flAdContainer = (FrameLayout) container.findViewById(R.id.fl_ad_container);
        this.vpAdContainer = (ViewPager) container.findViewById(R.id.vp_ad_container);
        this.llAdSelectFlag = (LinearLayout) container.findViewById(R.id.ll_ad_selectflag);
    }

    /**
     * Without a network connection it only shows a toast and leaves requesting unchanged. With
     * showLoading set, the content container is hidden and a dialog shown until the callback runs.
     * Only on that path does a successful load make the container visible again and set
     * InitService.indexLoaded, so later loads run silently over the content already on screen.
     */
    private void loadIndexInfo(final boolean showLoading) {
        if (NetUtil.isNetworkAvailable(getHostActivity())) {
            requesting = true;
            if (showLoading) {
                vgContainer.setVisibility(View.GONE);
                getHostActivity().showLoadingDialog("");
            }
            // Bumped before the call, so the tag passed below matches the value that onDestroy and
            // IndexRefreshDataEvent use to cancel it.
            ++requestSeq;
            IndexApi.loadIndex(new HttpCallback() {
                public void onIndexResult(Result<IndexInfo> result, Response response, String tag) {
                    // A callback that arrives after the fragment has lost its activity does
                    // nothing at all, including leaving the loading dialog and the flag alone.
                    if (getHostActivity() != null) {
                        if (showLoading) {
                            getHostActivity().dismissLoadingDialog();
                        }
                        if (result != null) {
                            if (result.success()) {
                                // The snapshot is stored first because refreshHomeData and
                                // refreshUserState read it only through IndexApi.getIndexInfo.
                                IndexApi.setIndexInfo(result.getEntity());
                                refreshHomeData();
                                if (showLoading) {
                                    vgContainer.setVisibility(View.VISIBLE);
                                    InitService.indexLoaded = true;
                                }
                            } else {
                                ApiErrorHandler.handleResult(result, getHostActivity(), true);
                            }
                        } else {
                            // A null result gets a generic error toast; a non-success result is
                            // passed to ApiErrorHandler instead.
                            getHostActivity().showToast(getString(R.string.error_do));
                        }
                        requesting = false;
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    if (getHostActivity() != null) {
                        if (showLoading) {
                            getHostActivity().dismissLoadingDialog();
                        }
                        ApiErrorHandler.handleException(getHostActivity(), e);
                        requesting = false;
                    }
                }

                @Override
                public void success(Object data, Response response, String tag) {
                    // The cast is unchecked, so the callback must deliver a Result of IndexInfo;
                    // any other payload fails only when its fields are used.
                    onIndexResult((Result<IndexInfo>) data, response, tag);
                }
            }, "Index_getIndexInfo" + requestSeq);
        } else {
            getHostActivity().showToast(getString(R.string.error_unnet));
        }
    }

    private void bindListeners(ViewGroup container) {
        gvTaskContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the adapter's current list directly, so the list
                // must not change between drawing and the click; a null entry is ignored.
                WorkType type = taskTypeAdapter.getItems().get(position);
                if (type != null) {
                    getMainAct().navigateTo("task", type.getId());
                }
            }
        });
        gvCorpContainer.setFocusable(false);
        gvCorpContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CorpInfo corp = corpListAdapter.getItems().get(position);
                if (corp != null) {
                    startActivity(new Intent(getHostActivity(), CorpDetailAct.class).putExtra("id", corp.getId()));
                }
            }
        });
        // These clicks are routed to onClick, which tells them apart by view id.
        container.findViewById(R.id.vg_totalcount_container).setOnClickListener(this);
        container.findViewById(R.id.rl_mytask).setOnClickListener(this);
        container.findViewById(R.id.rl_msg).setOnClickListener(this);
        container.findViewById(R.id.ll_top_left).setOnClickListener(this);
        container.findViewById(R.id.ll_top_right).setOnClickListener(this);
        ivUserFace.setOnClickListener(this);
        this.llCityContainer.setOnClickListener(this);
        this.llMessageContainer.setOnClickListener(this);


        this.vpAdContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the previously selected index from the tag that updateAdDots or
                // getCurrentAdIndex wrote. It then swaps only the two affected dots instead of
                // rebuilding the row, and skips any child that does not exist, as with a
                // single-page ad that has no dots.
                int lastIndex = Integer.valueOf(llAdSelectFlag.getTag().toString());
                if (llAdSelectFlag.getChildAt(lastIndex) != null) {
                    ImageView lastIv = (ImageView) llAdSelectFlag.getChildAt(lastIndex);
                    lastIv.setImageResource(R.drawable.dot_2);
                }
                if (llAdSelectFlag.getChildAt(position) != null) {
                    ImageView curIv = (ImageView) llAdSelectFlag.getChildAt(position);
                    curIv.setImageResource(R.drawable.dot_1);
                }
                // Stores the new selection so the next page change and the next refresh start from
                // it.
                llAdSelectFlag.setTag(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ViewGroup.LayoutParams lp = flAdContainer.getLayoutParams();
        // Keeps the ad area at a 320:70 width-to-height ratio of the screen width; for example,
        // 1080 px wide gives 1080 × 70 / 320 = 236.25, truncated to 236 px.
        lp.height = (int) (AppContext.getScreen().getWidthPixels() * 70 / 320F);
        tvUsername.setOnClickListener(this);
    }

    /**
     * Fills every section from the stored snapshot and hides the whole content container when
     * there is none yet.
     */
    private void refreshHomeData() {
        if (IndexApi.getIndexInfo() != null) {
            IndexInfo model = IndexApi.getIndexInfo();
            tvTopLeftValue.setText(model.getUserOverview().getIncome().getValue());
            tvTopLeftTitle.setText(model.getUserOverview().getIncome().getName());
            tvTopRightValue.setText(model.getUserOverview().getLaborPosition().getValue());
            // The right-hand label shows the position name unless a logged-in user whose status is
            // not NO_APPLY has a count of zero. The count is the number before the first "/" in
            // the value, so "0/5" gives 0 and the title becomes "资质". Any parse failure also
            // leaves the count at 0.
            boolean hasZZ = true;
            if (UserApi.isLoggedIn()
                    && InitService.currentUser != null
                    && !InitService.currentUser.getStatus().equals("NO_APPLY")) {
                int zzSum = 0;
                try {
                    String zz = model.getUserOverview().getLaborPosition().getValue();
                    zzSum = Integer.valueOf(zz.split("/")[0]);
                } catch (Exception e) {

                }
                if (zzSum == 0) {
                    hasZZ = false;
                    tvTopRightTitle.setText("资质");
                }
            }
            if (hasZZ) {
                tvTopRightTitle.setText(model.getUserOverview().getLaborPosition().getName());
                tvTopRightTitle.setBackgroundColor(0);
            }

            // An empty picture URL shows the default drawable directly. Otherwise any pending load
            // on the same ImageView is cancelled first, so an older request cannot finish later
            // and replace the new picture.
            if (!TextUtils.isEmpty(model.getUserOverview().getUserPic().getValue())) {
                if (displayOptions == null) {
                    displayOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.def_userimg)
                            .showImageForEmptyUri(R.drawable.def_userimg)
                            .showImageOnFail(R.drawable.def_userimg)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                }
                ImageLoader.getInstance().cancelDisplayTask(ivUserFace);
                ImageLoader.getInstance().displayImage(model.getUserOverview().getUserPic().getValue(),
                        ivUserFace, displayOptions);
            } else {
                ivUserFace.setImageResource(R.drawable.def_userimg);
            }

            // Runs after the avatar is set because a logged-out user gets the default avatar in
            // refreshUserState, which overrides the one just loaded.
            refreshUserState();
            this.tvTaskTitle.setText(model.getUserOverview().getTask().getName());
            this.tvTaskCount.setText(model.getUserOverview().getTask().getValue());
            this.tvMsgTitle.setText(model.getUserOverview().getWork().getName());
            this.tvMsgCount.setText(model.getUserOverview().getWork().getValue());
            this.tvTotalTaskTitle.setText(model.getTaskOverview().getTotal().getName());
            this.tvTotalCount.setText(model.getTaskOverview().getTotal().getValue());

            // The message value must be an integer string. INVISIBLE rather than GONE keeps the
            // badge's space in the layout.
            if (Integer.parseInt(model.getUserOverview().getMessage().getValue()) > 0) {
                this.tvMessageNew.setVisibility(View.VISIBLE);
            } else {
                tvMessageNew.setVisibility(View.INVISIBLE);
            }


            // the ad is shown only inside its time window and when it has images
            TopAdNode topAd = model.getTopAdNode();
            // The times are parsed as epoch milliseconds, and both ends of the window are
            // inclusive: with stime 1000 and etime 2000, a current time of exactly 2000 still
            // shows the ad.
            boolean showAd = topAd != null
                    && !TextUtils.isEmpty(topAd.getStime())
                    && !TextUtils.isEmpty(topAd.getEtime())
                    && !(Long.parseLong(topAd.getStime()) > System.currentTimeMillis())
                    && !(Long.parseLong(topAd.getEtime()) < System.currentTimeMillis())
                    && topAd.getImages() != null
                    && topAd.getImages().size() > 0;
            // Read before the adapter is replaced so the pager can return to the page the user was
            // on, clamped if the new image list is shorter.
            int cur = getCurrentAdIndex();

            if (showAd) {
                List<String> images = topAd.getImages();
                // The adapter is created once and then updated in place. When the ad is not to be
                // shown it is emptied and dropped, so the next valid ad creates a new adapter and
                // attaches it to the pager again.
                if (adImagePagerAdapter == null) {
                    adImagePagerAdapter = new AdImagePagerAdapter(images, getHostActivity());
                    vpAdContainer.setAdapter(adImagePagerAdapter);
                } else {
                    adImagePagerAdapter.setImageUrls(images);
                }
                vpAdContainer.setCurrentItem(cur);
            } else if (adImagePagerAdapter != null) {
                adImagePagerAdapter.setImageUrls(new ArrayList<String>());
                adImagePagerAdapter = null;
            }

            if (adImagePagerAdapter != null && adImagePagerAdapter.getCount() > 0) {
                flAdContainer.setVisibility(View.VISIBLE);
                vLineAdTop.setVisibility(View.VISIBLE);
                vLineAdBottom.setVisibility(View.VISIBLE);
            } else {
                flAdContainer.setVisibility(View.GONE);
                vLineAdTop.setVisibility(View.GONE);
                vLineAdBottom.setVisibility(View.GONE);
            }
            // Called whether or not an ad is showing, so with no adapter the old dots are cleared.
            updateAdDots(cur);


            // Same create-once, update-later pattern as the ads; the divider lines around the grid
            // are shown only when it has items.
            if (taskTypeAdapter == null) {
                taskTypeAdapter = new WorkTypeAdapter(getHostActivity(), model.getTaskOverview().getList());
                gvTaskContainer.setAdapter(taskTypeAdapter);
            } else {
                taskTypeAdapter.setItems(model.getTaskOverview().getList());
            }
            if (taskTypeAdapter.getCount() > 0) {
                vLineBottomGv.setVisibility(View.VISIBLE);
                vLineTopGv.setVisibility(View.VISIBLE);
            } else {
                vLineBottomGv.setVisibility(View.GONE);
                vLineTopGv.setVisibility(View.GONE);
            }

            // Company cards follow the same pattern, and the section title is hidden together with
            // the dividers when the list is empty.
            if (corpListAdapter == null) {
                corpListAdapter = new CorpInfoAdapter(getHostActivity(), model.getCorpList());
                gvCorpContainer.setAdapter(corpListAdapter);
            } else {
                corpListAdapter.setItems(model.getCorpList());
            }
            if (corpListAdapter.getCount() > 0) {
                vLineBottomCorpGv.setVisibility(View.VISIBLE);
                vLineTopCorpGv.setVisibility(View.VISIBLE);
                tvCorpTitle.setVisibility(View.VISIBLE);
            } else {
                vLineBottomCorpGv.setVisibility(View.GONE);
                vLineTopCorpGv.setVisibility(View.GONE);
                tvCorpTitle.setVisibility(View.GONE);
            }

        } else {
            vgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts at 0 when no tag has been set yet. If the stored index is not below the new image
     * count, it steps back by one; for example, tag 3 with three images becomes 2. The result is
     * written back to the tag so updateAdDots and onPageSelected see the same value.
     */
    private int getCurrentAdIndex() {
        int cur = 0;
        if (llAdSelectFlag.getTag() != null) {
            cur = Integer.valueOf(llAdSelectFlag.getTag().toString());
            if (cur != 0
                    && IndexApi.getIndexInfo() != null
                    && IndexApi.getIndexInfo().getTopAdNode() != null
                    && IndexApi.getIndexInfo().getTopAdNode().getImages() != null
                    && IndexApi.getIndexInfo().getTopAdNode().getImages().size() <= cur) {
                cur--;
            }
        }
        llAdSelectFlag.setTag(cur);
        return cur;
    }

    // username tag: "0" not logged in, "1" profile to complete, "2" profile complete
    public void refreshUserState() {
        // Does nothing until a snapshot exists. A logged-in user gets tag "2" when there is no
        // cached InitService user, when the status is not NO_APPLY, or when UserApi's user has a
        // real name. Only a NO_APPLY user without a real name gets "1", and that label is made
        // INVISIBLE even though its text and background are set.
        if (IndexApi.getIndexInfo() != null) {
            if (UserApi.isLoggedIn()) {
                if (InitService.currentUser == null
                        || !InitService.currentUser.getStatus().equals("NO_APPLY")
                        || (UserApi.getCurrentUser() != null
                        && !TextUtils.isEmpty(UserApi.getCurrentUser().getRealName()))) {
                    tvUsername.setTag("2");
                    tvUsername.setText(IndexApi.getIndexInfo().getUserOverview().getUserPic().getName());
                    tvUsername.setBackgroundColor(0);
                    tvUsername.setVisibility(View.VISIBLE);
                } else {
                    tvUsername.setTag("1");
                    tvUsername.setText("补全资料");
                    tvUsername.setBackgroundResource(R.drawable.bg_index_btn);
                    tvUsername.setVisibility(View.INVISIBLE);
                }
            } else {
                tvUsername.setText("点击登录");
                tvUsername.setTag("0");
                // A logged-out user always sees the default avatar, whatever the snapshot holds.
                ivUserFace.setImageResource(R.drawable.def_userimg);
                tvUsername.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding is skipped when the activity is created again for the same fragment instance,
        // because the fields already point at the root view.
        if (!initialized) {
            initialized = true;
            bindViews(getRootView());
            bindListeners(getRootView());
        }
        // Cleared here as well because a callback that arrived while no activity was attached
        // returns early without resetting it.
        requesting = false;
        String cityName = AppContext.getString("selector_city", "");
        if (!TextUtils.isEmpty(cityName)) {
            tvCity.setText(cityName);
        } else {
            // This placeholder text also works as a flag: onClick ignores taps on the city area
            // while it is shown.
            tvCity.setText("正在加载...");
        }
        // A snapshot that has already loaded is drawn at once from memory; onResume then refreshes
        // it over the network.
        if (InitService.indexLoaded) {
            refreshHomeData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vg_totalcount_container) {
            getMainAct().navigateTo("task", null);
        } else if (v.getId() == R.id.rl_mytask) {
            startActivity(new Intent(getHostActivity(), MyTaskListAct.class));
        } else if (v.getId() == R.id.ll_top_left) {
            getMainAct().navigateTo("wallet", null);
        } else if (v.getId() == R.id.ll_top_right) {
            startActivity(new Intent(getHostActivity(), QualificationListAct.class));
        } else if (v.getId() == R.id.rl_msg) {
            startActivity(new Intent(getHostActivity(), MyWorkListAct.class));
        } else if (v.getId() == R.id.ll_city_container) {
            // While the city is still loading, the tap does nothing. With no area list yet,
            // MainAct is asked to load one and the picker is not opened; otherwise the picker
            // opens with -1.
            if (!tvCity.getText().toString().equals("正在加载...")) {
                if (AreaApi.getAreas() == null || AreaApi.getAreas().size() == 0) {
                    getMainAct().loadAreaList(true);
                    return;
                }
                getMainAct().showAreaPicker(AreaApi.getAreas(), -1);
            }
        } else if (v.getId() == R.id.ll_message_container) {
            startActivity(new Intent(getHostActivity(), MessageListAct.class));
        } else if (v.getId() == R.id.tv_username || v.getId() == R.id.iv_userface) {
            if (tvUsername.getTag() != null) {
                if (tvUsername.getTag().equals("0")) {
                    startActivity(new Intent(getHostActivity(), LoginAct.class).putExtra("type", 7));
                    getHostActivity().overridePendingTransition(R.anim.login_anim_in, R.anim.in_login_anim_out);
                    return;
                } else if (tvUsername.getTag().equals("1")) {
                    getHostActivity().startActivityForResult(new Intent(getHostActivity(), EditUserInfoNewAct.class).putExtra("data", InitService.currentUser), 30005);
                    return;
                }
            }
            startActivity(new Intent(getHostActivity(), EditUserInfoNewAct.class).putExtra("isEdit", true));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight index call by its sequence tag so that its callback does not run
        // against a destroyed fragment.
        if (requesting) {
            OkHttpUtils.getClient(getHostActivity()).cancel("Index_getIndexInfo" + requestSeq);
        }
    }

    public void onEventMainThread(HomeMessageEvent event) {
        // Reloads unless a request is in flight, showing the dialog only if no index has loaded
        // yet.
        if (!requesting) {
            loadIndexInfo(!InitService.indexLoaded);
        }
    }

    public void onEventMainThread(IndexRefreshDataEvent event) {
        // The sticky copy is removed so that registerSticky in the next onResume does not deliver
        // the same event again.
        EventBus.getDefault().removeStickyEvent(event);
        tvCity.setText(getMainAct().city);
        if (event.isUpdateData()) {
            // The cancel must come before loadIndexInfo, because that call increments requestSeq
            // and the old tag could no longer be built.
            if (requesting) {
                OkHttpUtils.getClient(getHostActivity()).cancel("Index_getIndexInfo" + requestSeq);
            }
            Logger.log("加载信息---------------IndexRefreshDataEvent");
            loadIndexInfo(true);
        }
    }

    public void onEventMainThread(LoadDataEvent event) {
        // Type 3 is consumed and ignored. Type 1 also clears the copy kept by LocationService
        // before location resolution is requested from MainAct.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getType() == 3) {
            return;
        }
        if (event.getType() == 1) {
            LocationService.stickyLoadDataEvent = null;
        }
        getMainAct().resolveLbsLocation();
    }

    public void onEventMainThread(UserInfoEvent event) {
        // Besides resolving the location again, the username label and its tag are rebuilt from
        // the current login state.
        EventBus.getDefault().removeStickyEvent(event);
        getMainAct().resolveLbsLocation();
        refreshUserState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerSticky in onResume, so events reach this fragment only while it is
        // resumed; sticky events posted while it is paused are delivered on the next resume.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The load starts before registration, so a sticky IndexRefreshDataEvent delivered by
        // registerSticky can cancel this request and start a new one with the dialog.
        if (!requesting) {
            loadIndexInfo(!InitService.indexLoaded);
        }
        EventBus.getDefault().registerSticky(this);
    }
}
