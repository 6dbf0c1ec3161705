/*
 * Hosts the app's four main tabs in a FragmentTabHost and keeps the user's chosen province and
 * city. It also resolves that location from LBS results, the logged-in user or the area list, and
 * tells fragments about changes through sticky EventBus events. The base-class hooks must run in
 * order: initParams fills the arrays and static currentTab, initView builds the tabs from them,
 * initListener attaches onTabChanged, and initData selects the starting tab. onTabChanged keeps
 * lastTab and currentTab in step so navigateTo("last") can return to the previous tab.
 */
package com.rennevan.soft.humanrun.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.App;
import com.rennevan.soft.humanrun.ad.UpdateChecker;
import com.rennevan.soft.humanrun.api.AreaApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseFragmentActivity;
import com.rennevan.soft.humanrun.entity.Area;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.event.IndexRefreshDataEvent;
import com.rennevan.soft.humanrun.entity.event.LookTaskEvent;
import com.rennevan.soft.humanrun.entity.event.TaskRefreshDataEvent;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.fragment.HomeFragment;
import com.rennevan.soft.humanrun.fragment.MoreFragment;
import com.rennevan.soft.humanrun.fragment.MyWalletFragment;
import com.rennevan.soft.humanrun.fragment.TaskFragment;
import com.rennevan.soft.humanrun.location.LocationService;
import com.rennevan.soft.humanrun.service.InitService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * 首页
 * 
 */
public class MainAct extends BaseFragmentActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * Static, so the last selected tab is shared across instances. It is seeded from the "index"
	 * extra in initParams, applied in initData, and then tracked by onTabChanged.
	 */
	public static int currentTab;

	/**
	 * fragmentClasses, tabIcons and tabTitles are parallel arrays indexed by tab position 0 to 3,
	 * and the tab tags "TAB_TAG_i" use the same index.
	 */
	private Class<?> fragmentClasses[] = { HomeFragment.class,
			TaskFragment.class, MyWalletFragment.class, MoreFragment.class, };
	private int[] tabIcons = { R.drawable.tab_home_icon,
			R.drawable.tab_task_icon, R.drawable.tab_wallet_icon,
			R.drawable.tab_more_icon };

	private String[] tabTitles = null;

	/**
	 * Filled by initParams with one false per title, so no tab shows its tip icon unless an entry
	 * is set true before createTabView runs.
	 */
	private boolean[] tabTips = null;

	private LayoutInflater inflater;

	private FragmentTabHost tabHost;

	private Context context;
	private long lastBackPressTime = 0;

	/**
	 * Set equal to currentTab in initParams, then updated by onTabChanged to the tab shown before
	 * the latest switch.
	 */
	public int lastTab;

	/**
	 * Loaded from the saved "selector_province" and "selector_city" values with "" as default, so
	 * they are never null, which updateLocation's equals calls rely on; updateLocation writes them
	 * back.
	 */
	public String province;
	public String city;

	private boolean messageCheckActive;
	private String messageTag;
	/**
	 * Counts resolveLbsLocation calls from 0; only initParams resets it.
	 */
	private int lbsCounter;
	private int requestId;

	private IndexRefreshDataEvent indexRefreshEvent;
	private TaskRefreshDataEvent taskRefreshEvent;

	/**
	 * Holds the top-level area name picked in the first picker dialog, which the second dialog
	 * passes to updateLocation as the province.
	 */
	private String selectedCity;

	/**
	 * position must be valid for tabIcons, tabTitles and tabTips, and initParams must already have
	 * set up inflater and the arrays.
	 */
	@SuppressLint("InflateParams")
	private View createTabView(int position) {
		View v = inflater.inflate(R.layout.tab_item_view, null);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
		icon.setImageResource(tabIcons[position]);
		TextView title = (TextView) v.findViewById(R.id.tv_title);
		title.setText(tabTitles[position]);
		// 提示
		if (tabTips[position]) {
			v.findViewById(R.id.iv_tip).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.iv_tip).setVisibility(View.GONE);
		}
		return v;
	}

	private void gotoWalletTab() {
		// Guests go to LoginAct with request code 10010; onActivityResult opens tab 2 only when
		// that login returns RESULT_OK.
		if (!UserApi.isLoggedIn()) {
			startActivityForResult(
					new Intent(MainAct.this, LoginAct.class).putExtra("type",
							2), 10010);
			overridePendingTransition(R.anim.login_anim_in,
					R.anim.in_login_anim_out);
		} else {
			try {
				tabHost.setCurrentTab(2);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * target must be non-null; unknown targets do nothing. "task" posts a sticky LookTaskEvent so
	 * the task fragment gets param even if it registers after the tab switch.
	 */
	public void navigateTo(String target, String param) {
		if (target.equals("wallet")) {
			gotoWalletTab();
		} else if (target.equals("task")) {
			tabHost.setCurrentTab(1);
			EventBus.getDefault().postSticky(new LookTaskEvent(param));
		} else if (target.equals("last")) {
			// Nothing happens when lastTab equals currentTab, which is the case before any tab
			// change, since initParams sets both to the "index" extra.
			if (lastTab != currentTab) {
				tabHost.setCurrentTab(lastTab);
			}
		} else if (target.equals("index")) {
			tabHost.setCurrentTab(0);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initParams() {
		lbsCounter = 0;
		province = AppContext.getString("selector_province", "");
		city = AppContext.getString("selector_city", "");

		messageCheckActive = false;
		messageTag = "checkUnReaderMessage";
		// Static, so it overwrites the value seen by every instance; the default 0 opens the home
		// tab.
		currentTab = getIntent().getIntExtra("index", 0);
		lastTab = currentTab;
		context = this;
		tabTitles = new String[] { getString(R.string.tab_home),
				getString(R.string.tab_task), getString(R.string.tab_wallet),
				getString(R.string.tab_more) };
		tabTips = new boolean[tabTitles.length];

		inflater = LayoutInflater.from(context);

		// Location updates start here and are released in onDestroy.
		LocationService.getInstance().startLocating();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_mian;
	}

	@Override
	public void initToolbar() {
	}

	@Override
	public void initView() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// realtabcontent is the container that receives each tab's fragment.
		tabHost.setup(context, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < fragmentClasses.length; i++) {
			// The tag "TAB_TAG_" + i is what onActivityResult uses to find the home fragment at
			// index 0.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("TAB_TAG_" + i)
					.setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, fragmentClasses[i], null);
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_bg_selector);
		}
		// Replacing the click handler on the wallet tab's view sends clicks through gotoWalletTab,
		// so guests get the login screen instead of the wallet.
		tabHost.getTabWidget().getChildAt(2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoWalletTab();
					}
				});
	}

	@Override
	public void initListener() {
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void initData() {
		// Needs tabHost from initView, and its listener from initListener has already run, so
		// onTabChanged fires when the tab differs from the current one.
		tabHost.setCurrentTab(MainAct.currentTab);

		new UpdateChecker(this).checkForUpdate();
	}

	/**
	 * level -1 marks the top-level list. Picking an entry there stores its name and opens a second
	 * picker over its children, passing the index as level; if it has no children, nothing more
	 * happens. Any level other than -1 treats the pick as the city and calls updateLocation with
	 * selectedCity as the province.
	 */
	public void showAreaPicker(final List<Area> areas, final int level) {
		String[] items = new String[areas.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = areas.get(i).getAreaName();
		}
		new AlertDialog.Builder(this).setTitle("选择所在城市")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (level == -1) {
							selectedCity = areas.get(which).getAreaName();
							if (areas.get(which).getChild() != null) {
								showAreaPicker(areas.get(which).getChild(),
										which);
							}
						} else {
							updateLocation(
									false,
									areas.get(which).getAreaName(),
									selectedCity);
						}
					}
				}).create().show();
	}

	/**
	 * The argument order is city, then province. Data is dirty when forced or when either value
	 * differs from the stored one. For example, with province "A" and city "B" stored,
	 * updateLocation(false, "B", "A") is not dirty, but the same call with true is.
	 */
	public void updateLocation(boolean forceRefresh, String city,
			String province) {
		boolean isDataDirty = false;
		if (!forceRefresh) {
			isDataDirty = !this.province.equals(province)
					|| !this.city.equals(city);
		} else {
			isDataDirty = true;
		}

		if (isDataDirty) {
			this.province = province;
			this.city = city;
			AppContext.putString("selector_city", this.city);
			AppContext.putString("selector_province", this.province);
		}
		// Only the event this activity posted last is removed, then a fresh sticky event is
		// posted. Fragments that register later still get the latest dirty flag, even when it is
		// false.
		if (indexRefreshEvent != null) {
			EventBus.getDefault().removeStickyEvent(indexRefreshEvent);
		}
		indexRefreshEvent = new IndexRefreshDataEvent(isDataDirty);
		EventBus.getDefault().postSticky(indexRefreshEvent);

		if (taskRefreshEvent != null) {
			EventBus.getDefault().removeStickyEvent(taskRefreshEvent);
		}
		taskRefreshEvent = new TaskRefreshDataEvent(isDataDirty);
		EventBus.getDefault().postSticky(taskRefreshEvent);

		Logger.log("定位----发送更新数据广播");
	}

	/**
	 * The loading dialog is shown only when needLoadingDlg is set, and each callback path
	 * dismisses it under the same flag. A successful load stores the areas in AreaApi and opens
	 * the top-level picker.
	 */
	public void loadAreaList(final boolean needLoadingDlg) {
		if (NetUtil.isNetworkAvailable(this)) {
			if (needLoadingDlg) {
				showLoadingDialog("");
			}
			AreaApi.loadAreas(new HttpCallback() {

				public void onResult(Result<List<Area>> result,
						Response response, String body) {
					if (needLoadingDlg) {
						dismissLoadingDialog();
					}
					if (result != null) {
						if (result.success()) {
							// A successful result with a null entity ends silently, with no picker
							// and no toast.
							if (result.getEntity() != null) {
								AreaApi.setAreas(result.getEntity());
								if (AreaApi.getAreas() != null
										&& AreaApi.getAreas().size() != 0) {
									showAreaPicker(AreaApi.getAreas(), -1);
								} else {
									showToast("没有选择的地区");
								}
							}
						} else {
							ApiErrorHandler.handleResult(result,
									MainAct.this, true);
						}
					} else {
						showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void success(Object data, Response response, String body) {
					// The raw data is cast to a list-of-areas Result and handled in onResult.
					onResult((Result<List<Area>>) data, response, body);
				}

				@Override
				public void failure(Request request, Response response,
						IOException e) {
					if (needLoadingDlg) {
						dismissLoadingDialog();
					}
					ApiErrorHandler.handleException(MainAct.this, e);
				}
			}, "getAreaList");
		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * Acts only when the call count equals exactly 2 for guests or 3 for logged-in users. For
	 * example, when logged in, calls 1 and 2 only count and call 3 resolves. Later calls do
	 * nothing until initParams resets the counter.
	 */
	public void resolveLbsLocation() {
		lbsCounter++;
		int stopCount = 2;
		if (UserApi.isLoggedIn()) {
			stopCount = 3;
			Logger.log("用户登录后，重新计算lbs信息");
		} else {
			Logger.log("游客计算lbs信息");
		}
		if (lbsCounter == stopCount) {
			String userCity = city;
			String userProvince = province;
			String lbsCity = AppContext.getString("lbs_city", "");
			String lbsProvince = AppContext.getString("lbs_province", "");
			String current_city = "";
			String current_province = "";
			if (InitService.currentUser != null) {
				current_city = InitService.currentUser.getCityName();
				current_province = InitService.currentUser.getProvinceName();
			}
			String defaultCity = "";
			String defaultProvince = "";
			// The default is the first area and its first child. If the first area has no
			// children, defaultProvince is cleared so both defaults stay empty.
			if (AreaApi.getAreas() != null && AreaApi.getAreas().size() > 0) {
				defaultProvince = AreaApi.getAreas().get(0).getAreaName();
				if (AreaApi.getAreas().get(0).getChild() != null
						&& AreaApi.getAreas().get(0).getChild().size() > 0) {
					defaultCity = AreaApi.getAreas().get(0).getChild().get(0)
							.getAreaName();
				} else {
					defaultProvince = "";
				}
			}

			// With a saved province or city, an LBS result is only offered in a dialog once "省"
			// and "市" are stripped and it differs from the saved values. Choosing it forces
			// updateLocation with the stripped values.
			if (!TextUtils.isEmpty(userProvince)
					|| !TextUtils.isEmpty(userCity)) {
				if (!TextUtils.isEmpty(lbsProvince)
						&& !TextUtils.isEmpty(lbsCity)) {
					String lbsProvinceFormat = lbsProvince.replace("省", "")
							.replace("市", "");
					final String lbsCityFormat = lbsCity.replace("市", "");
					if (!lbsProvinceFormat.equals(userProvince)
							|| !lbsCityFormat.equals(userCity)) {
						new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage(
										"发现您在" + lbsCity + "，是否切换到"
												+ lbsCity + "？")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												updateLocation(true,
														lbsCityFormat,
														lbsProvinceFormat);
											}
										}).create().show();
					}
				}
			} else {
				// With no saved selection, the checks below pick from the LBS values (stripped as
				// above), then InitService.currentUser, then the first area-list entry.
				if (!TextUtils.isEmpty(lbsProvince)
						&& !TextUtils.isEmpty(lbsCity)) {
					userCity = lbsCity.replace("市", "");
					userProvince = lbsProvince.replace("省", "").replace("市", "");
				} else {
					if (!TextUtils.isEmpty(current_province)
							&& !TextUtils.isEmpty(current_city)) {
						userCity = current_city;
						userProvince = current_province;
					} else {
						userCity = defaultCity;
						userProvince = defaultProvince;
					}
				}
			}
			// Runs on both branches. With a saved selection it passes the same values back, so the
			// refresh events carry false and go out before the user answers the dialog.
			updateLocation(false, userCity, userProvince);

			// 清空lbs
			AppContext.putString("lbs_city", "");
			AppContext.putString("lbs_province", "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10010 && resultCode == RESULT_OK) {
			tabHost.setCurrentTab(2);
		} else if (requestCode == 30005 && resultCode == RESULT_OK) {
			// Finds the home fragment by the tag given in initView, and assumes that fragment
			// exists.
			HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag("TAB_TAG_0");
			home.refreshUserState();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationService.getInstance().release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// getRepeatCount() == 0 ignores the auto-repeat from a held key. A press sets the time and
		// shows a toast, and a second press within 2000 ms exits. For example, presses at t and
		// t+1500 exit, while a press at t+2500 only restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (lastBackPressTime == 0
					|| System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
				showToast("再按一次退出" + getString(R.string.app_name));
			} else {
				App.exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The request is cancelled by the tag messageTag + requestId, and only while
		// messageCheckActive is set; initParams sets it false.
		if (messageCheckActive) {
			OkHttpUtils.getClient(MainAct.this).cancel(
					messageTag + requestId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		// The old currentTab must be saved before it is overwritten, or navigateTo("last") would
		// have nothing to return to.
		lastTab = currentTab;
		currentTab = tabHost.getCurrentTab();
	}

}
