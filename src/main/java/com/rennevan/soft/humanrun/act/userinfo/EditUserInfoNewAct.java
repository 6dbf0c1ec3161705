/*
 * Shows and edits the signed-in user's profile (face photo, real name, ID number, sex, area,
 * education, school, student status and card photos, ID card photos, education photo) and sends it
 * with UserApi.updateUserInfo. initData sends a signed-out user to the login screen first.
 * Otherwise it fills the form from the intent's "data" UserInfo, a restored one, or a server
 * fetch. The userInfo field is shared by every step: pickers write area and school straight into
 * it, while photos and the student flag live in ImageView tags that submitUserInfo and
 * onSaveInstanceState copy back before use. fillUserInfo sets the locked flag and button state
 * from the review status, and finishAfterSave decides where to go after a save. EventBus is
 * registered sticky only between onResume and onPause, so a UserInfoDetailEvent reloads the
 * profile while the screen is in front.
 */
package com.rennevan.soft.humanrun.act.userinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.cache.Cache;
import com.rennevan.applib.cache.CacheUtil;
import com.rennevan.applib.cache.SystemCache;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.http.GsonHelper;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.image.ImageOptions;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.ValidateUtil;
import com.rennevan.soft.humanrun.api.AreaApi;
import com.rennevan.soft.humanrun.api.IndexApi;
import com.rennevan.soft.humanrun.api.ItemApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.Area;
import com.rennevan.soft.humanrun.entity.ItemInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.UserInfo;
import com.rennevan.soft.humanrun.entity.event.UserInfoDetailEvent;
import com.rennevan.soft.humanrun.image.ImagePicker;
import com.rennevan.soft.humanrun.push.NotificationHelper;
import com.rennevan.soft.humanrun.service.InitService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class EditUserInfoNewAct extends BaseActivity {

	/**
	 * Created in initParams and anchored and initialised in initData. Each photo click calls
	 * bindViews to choose which image and placeholder take the next picked picture. Results that
	 * onActivityResult does not handle itself are forwarded to it.
	 */
	private ImagePicker photoPicker;

	private ScrollView scrollView;
	private ImageView ivUserFace;
	private EditText etRealName, etIdNumber;
	private TextView tvSex, tvCity, tvAddress, tvCityLeft, tvEducation, tvSchool;
	private ImageView ivStudent, ivStudentCardLeftDef, ivStudentCardLeft, ivStudentCardRightDef, ivStudentCardRight, ivLeftDef, ivLeft, ivRightDef, ivRight, ivEducationDef, ivEducation;
	private LinearLayout llStudentCardContainer;
	private TextView tvStudentCardTitle;
	private Button btnRightTitle,btnPost;
	private TextView tvRemark;

	private UserInfo userInfo;

	/**
	 * Filled from the "key_cache_educations" cache or from ItemApi. showEducationDialog turns it
	 * into dialog items the first time it is shown.
	 */
	private List<ItemInfo> educations; // 学历
	/**
	 * Set in initToolbar. In mode 1 the review status appears in the right title. In mode 2 the
	 * submit button is always shown, the city error asks for the household register location, and
	 * a detailed address is required.
	 */
	private int mode; // 1:默认 2:传入isneedBack时

	/**
	 * True only while a loadUserInfo request is in flight. onEventMainThread reads it to decide
	 * whether to cancel that request first.
	 */
	private boolean loading;
	private String requestTag;
	/**
	 * Appended to requestTag and then incremented, so each user-info request gets its own tag. For
	 * example, the first call uses "getUserInfo0" and leaves this at 1, so the last tag is always
	 * requestTag + (requestSeq - 1).
	 */
	private int requestSeq;
	/**
	 * Set to true by fillUserInfo only for the UPDATE_WAIT_AUTH status. Every picker and toggle
	 * click checks it, but btn_post and btn_left do not.
	 */
	private boolean locked;

	@Override
	public void initParams() {
		this.loading = false;
		this.requestTag = "getUserInfo";
		this.photoPicker = new ImagePicker(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_userinfo_new;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBarMirrored(this, R.string.edit_userinfo_edit, 0, 0, this);
		this.btnRightTitle = (Button) this.findViewById(R.id.btn_right_title);
		// Mode comes only from the "isneedBack" extra, which defaults to false and therefore to
		// mode 1.
		if (getIntent().getBooleanExtra("isneedBack", false)) {
			mode = 2;
		}else {
			mode = 1;
		}
	}

	@Override
	public void initView() {
		this.scrollView = (ScrollView) this.findViewById(R.id.sv_container);
		this.ivUserFace = (ImageView) this.findViewById(R.id.iv_userface);
		this.etRealName = (EditText) this.findViewById(R.id.et_realName);
		this.etIdNumber = (EditText) this.findViewById(R.id.et_idNumber);
		this.tvSex = (TextView) this.findViewById(R.id.tv_sex);
		this.tvCity = (TextView) this.findViewById(R.id.tv_city);
		this.tvCityLeft = (TextView) this.findViewById(R.id.tv_cityleft);
		this.tvEducation = (TextView) this.findViewById(R.id.tv_education);
		this.tvSchool = (TextView) this.findViewById(R.id.tv_school);
		this.ivStudent = (ImageView) this.findViewById(R.id.iv_student);
		this.tvStudentCardTitle = (TextView) this.findViewById(R.id.tv_studentcard_title);
		this.llStudentCardContainer = (LinearLayout) this.findViewById(R.id.ll_studentcard_container);
		this.ivStudentCardLeftDef = (ImageView) this.findViewById(R.id.iv_studentcard_left_img_def);
		this.ivStudentCardLeft = (ImageView) this.findViewById(R.id.iv_studentcard_left_img);
		this.ivStudentCardRightDef = (ImageView) this.findViewById(R.id.iv_studentcard_right_img_def);
		this.ivStudentCardRight = (ImageView) this.findViewById(R.id.iv_studentcard_right_img);
		this.ivLeftDef = (ImageView) this.findViewById(R.id.iv_left_img_def);
		this.ivLeft = (ImageView) this.findViewById(R.id.iv_left_img);
		this.ivRightDef = (ImageView) this.findViewById(R.id.iv_right_img_def);
		this.ivRight = (ImageView) this.findViewById(R.id.iv_right_img);
		this.ivEducationDef = (ImageView) this.findViewById(R.id.iv_education_img_def);
		this.ivEducation = (ImageView) this.findViewById(R.id.iv_education_img);
		this.btnPost = (Button) this.findViewById(R.id.btn_post);
		this.tvRemark = (TextView) this.findViewById(R.id.tv_remark);
		this.tvAddress = (TextView) this.findViewById(R.id.tv_address);
	}

	@Override
	public void initListener() {
		findViewById(R.id.ll_userface).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.ll_education).setOnClickListener(this);
		findViewById(R.id.ll_school).setOnClickListener(this);
		findViewById(R.id.ll_student).setOnClickListener(this);
		findViewById(R.id.fl_studentcard_left_img).setOnClickListener(this);
		findViewById(R.id.fl_studentcard_right_img).setOnClickListener(this);
		findViewById(R.id.fl_left_img).setOnClickListener(this);
		findViewById(R.id.fl_right_img).setOnClickListener(this);
		findViewById(R.id.fl_education_img).setOnClickListener(this);
		findViewById(R.id.btn_post).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Clear the right title until fillUserInfo can show the status name there.
		this.btnRightTitle.setText("");
		this.photoPicker.setAnchorView(this.scrollView);
		this.photoPicker.init();
		// Give ivStudent a "0" tag and hide the student card section before any data arrives. The
		// ll_student click and submitUserInfo call equals on that tag, so it must already be set.
		this.updateStudentState(false);
		if (!UserApi.isLoggedIn()) { // 跳转登陆页
			// The login result comes back to onActivityResult as request 10010. RESULT_OK loads
			// the profile, and any other result closes this screen.
			startActivityForResult(new Intent(this, LoginAct.class).putExtra("type", 1), 10010);
			this.overridePendingTransition(R.anim.login_anim_in, R.anim.in_login_anim_out);
		} else {
			// An intent "data" extra replaces a userInfo restored in onCreate. Only when neither
			// exists is the profile fetched from the server.
			if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("data")) {
				this.userInfo = (UserInfo) getIntent().getSerializableExtra("data");
			}
			if (this.userInfo == null) {
				this.loadUserInfo();
			} else {
				this.fillUserInfo();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 20001 is the school picker started from the ll_school click. Its extras are written into
		// userInfo and the school label.
		if ((requestCode == 20001) && (resultCode == RESULT_OK)) {
			this.userInfo.setSchoolName(data.getStringExtra("schoolName"));
			this.userInfo.setSchoolId(data.getStringExtra("schoolId"));
			this.tvSchool.setText(this.userInfo.getSchoolName());
		} else {
			// Result of the login screen started from initData.
			if (requestCode == 10010) {
				if (resultCode == RESULT_OK) {
					this.loadUserInfo();
				} else {
					this.finish();
				}
			}
			// Every result except a successful school pick goes here, including both login
			// outcomes, so the photo picker can consume its own requests.
			this.photoPicker.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The top-bar back button. When "isFlag" is set, LauncherAct is started before finishing.
		// Unlike the hardware back key, no result is set here.
		if (v.getId() == R.id.btn_left) {
			if (getIntent().getBooleanExtra("isFlag", false)) {
				startActivity(new Intent(EditUserInfoNewAct.this, LauncherAct.class));
			}
			finish();
		} else if (v.getId() == R.id.ll_sex) {
			if (!this.locked) {
				this.showGenderDialog();
			}
		} else if (v.getId() == R.id.ll_city) {
			if (!this.locked) {
				// Areas are looked up in memory first, then in the cache, then over the network. A
				// cache entry older than 86400000 ms (24 h) is removed and reloaded. For example,
				// an entry saved 25 hours ago triggers loadAreas(true), which opens the picker
				// itself when it succeeds.
				if ((AreaApi.getAreas() == null) || (AreaApi.getAreas().size() == 0)) {
					Cache cache = SystemCache.getCache().get("key_cache_area");
					if (cache != null) {
						if (CacheUtil.isExpired(cache.getDate(), 86400000L)) { // 缓存过期
							SystemCache.getCache().remove("key_cache_area");
							this.loadAreas(true);
						} else { // 未过期
							// Parse the cached JSON back into the shared AreaApi list so later
							// clicks skip the cache.
							AreaApi.setAreas(GsonHelper.getGson().<List<Area>> fromJson(cache.getContent(), new TypeToken<List<Area>>() {
							}.getType()));
							this.showAreaPicker(AreaApi.getAreas(), -1, 1);
						}
					} else {
						this.loadAreas(true);
					}
				} else {
					this.showAreaPicker(AreaApi.getAreas(), -1, 1);
				}
			}
		} else if (v.getId() == R.id.ll_education) {
			if (!this.locked) {
				// Same three-step lookup as areas, using the "key_cache_educations" entry and the
				// same 24-hour limit. Here the list is kept on this activity.
				if ((this.educations == null) || (this.educations.size() == 0)) {
					Cache cache = SystemCache.getCache().get("key_cache_educations");
					if (cache != null) {
						if (CacheUtil.isExpired(cache.getDate(), 86400000L)) { // 缓存过期
							SystemCache.getCache().remove("key_cache_educations");
							this.loadEducations();
						} else { // 未过期
							this.educations = GsonHelper.getGson().<List<ItemInfo>> fromJson(cache.getContent(), new TypeToken<List<ItemInfo>>() {
							}.getType());
							this.showEducationDialog();
						}
					} else {
						this.loadEducations();
					}
				} else {
					this.showEducationDialog();
				}
			}
		} else if (v.getId() == R.id.fl_left_img) {
			if (!this.locked) {
				// The placeholder view is passed along with the photo view so the picker can swap
				// between them. The face photo passes null because it has no placeholder.
				this.photoPicker.bindViews(ivLeft, ivLeftDef);
			}
		} else if (v.getId() == R.id.fl_right_img) {
			if (!this.locked) {
				this.photoPicker.bindViews(ivRight, ivRightDef);
			}
		} else if (v.getId() == R.id.fl_education_img) {
			if (!this.locked) {
				this.photoPicker.bindViews(ivEducation, ivEducationDef);
			}
		} else if (v.getId() == R.id.btn_post) {
			// Not gated on locked. In the UPDATE_WAIT_AUTH state the button is hidden, except in
			// mode 2, where fillUserInfo shows it again.
			this.submitUserInfo();
		} else if (v.getId() == R.id.ll_userface) {
			if (!this.locked) {
				this.photoPicker.bindViews(ivUserFace, null);
			}
		} else if (v.getId() == R.id.ll_school) {
			if (!this.locked) {
				// The current school name is sent so the picker can show it. The choice returns as
				// request 20001.
				startActivityForResult(new Intent(this, EditSchoolAct.class).putExtra("schoolname", userInfo.getSchoolName()), 20001);
			}
		} else if (v.getId() == R.id.ll_student) {
			if (!this.locked) {
				// Flip the flag: a "0" tag turns the student state on, and any other tag turns it
				// off.
				this.updateStudentState(ivStudent.getTag().equals("0"));
			}
		} else if (v.getId() == R.id.fl_studentcard_left_img) {
			if (!this.locked) {
				this.photoPicker.bindViews(ivStudentCardLeft, ivStudentCardLeftDef);
			}
		} else if (v.getId() == R.id.fl_studentcard_right_img) {
			if (!this.locked) {
				this.photoPicker.bindViews(ivStudentCardRight, ivStudentCardRightDef);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate. initData keeps a non-null userInfo unless the intent
		// carries "data", and fills the form from it instead of loading.
		if (savedInstanceState != null) {
			this.userInfo = (UserInfo) savedInstanceState.getSerializable("data");
			if (CacheConfig.debugEnabled) {
				this.showToast("刚才页面销毁，恢复了...");
			}
		}
		startService(new Intent(this, InitService.class).putExtra("action", 1));
		super.onCreate(savedInstanceState);
	}

	/**
	 * EventBus delivers this on the main thread while the activity is registered. The event is
	 * removed as a sticky event so the next registerSticky in onResume does not deliver it again.
	 */
	public void onEventMainThread(UserInfoDetailEvent ev) {
		NotificationHelper.getInstance(this).cancelNotification(ev.getMessage().getNotifyId());
		EventBus.getDefault().removeStickyEvent(ev); // 移除EventBus粘性事件
		if (this.loading) {
			// Cancel the request still in flight, which is the one tagged with the previous
			// sequence number, so an older response cannot overwrite the reload below.
			OkHttpUtils.getClient(this).cancel(this.requestTag + (this.requestSeq - 1));
		}
		this.loadUserInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Only the first press of the back key is handled here; repeats and other keys fall
		// through to super. Without "isFlag", the caller receives the current userInfo as "data".
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (getIntent().getBooleanExtra("isFlag", false)) {
				startActivity(new Intent(EditUserInfoNewAct.this, LauncherAct.class));
			} else {
				Intent intent = new Intent();
				intent.putExtra("data", this.userInfo);
				this.setResult(RESULT_OK, intent);
			}
			this.finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registerSticky in onResume. Events posted while paused stay sticky and
		// arrive on resume.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 保存实体
		if (this.userInfo != null) {
			this.userInfo.setRealName(this.etRealName.getText().toString().trim());
			// Sex is stored as "1" only when the label reads "男". Any other label, including an
			// empty one, is saved as "0".
			this.userInfo.setSex(this.tvSex.getText().toString().trim().equals("男") ? "1" : "0");
			this.userInfo.setEducation(this.tvEducation.getText().toString().trim());
			// Photo fields are overwritten only when a tag exists, so values already in userInfo
			// survive when no picture is shown.
			if (this.ivRight.getTag() != null) {
				this.userInfo.setPhotoBack(ivRight.getTag().toString());
			}
			if (this.ivLeft.getTag() != null) {
				this.userInfo.setPhotoFront(ivLeft.getTag().toString());
			}
			// 保存图片
			if (this.ivStudentCardLeft.getTag() != null) {
				this.userInfo.setStudentCard1(this.ivStudentCardLeft.getTag().toString());
			}
			if (this.ivStudentCardRight.getTag() != null) {
				this.userInfo.setStudentCard2(this.ivStudentCardRight.getTag().toString());
			}
			if (this.ivUserFace.getTag() != null) {
				this.userInfo.setPicture(this.ivUserFace.getTag().toString());
			}
			this.userInfo.setIdNumber(this.etIdNumber.getText().toString().trim());
			if (this.ivEducation.getTag() != null) {
				this.userInfo.setPhotoEducation(this.ivEducation.getTag().toString());
			}
			// Read back by onCreate before super.onCreate, so the form can be refilled without a
			// server call.
			outState.putSerializable("data", this.userInfo);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * The dialog's which index selects from this array, so the label shown is exactly one of these
	 * two strings.
	 */
	private static final String[] genderItems = { "男", "女" };

	private AlertDialog genderDialog;

	/**
	 * // 显示性别选择窗口
	 */
	private void showGenderDialog() {
		// Built once and reused for later clicks. It only sets the sex label, and the code is
		// derived from it on save.
		if (this.genderDialog == null) {
			this.genderDialog = new AlertDialog.Builder(this).setTitle("选择性别").setItems(genderItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditUserInfoNewAct.this.tvSex.setText(genderItems[which]);
				}
			}).create();
		}
		this.genderDialog.show();
	}

	/**
	 * 地区选择
	 */
	private void showAreaPicker(final List<Area> areas, final int index, final int level) {
		// Called once per level: 1 is province, 2 is city, 3 is district. Each pick stores its
		// name and id in userInfo and, if the chosen area has children, opens the next level with
		// them. The label is written only after a level-3 pick. For example, choosing item 2 at
		// level 1 stores province 2 and then shows its child list at level 2.
		String[] items = new String[areas.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = areas.get(i).getAreaName();
		}
		AlertDialog areaDialog = new AlertDialog.Builder(this).setTitle("选择所在城市").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (level == 1) {
					EditUserInfoNewAct.this.userInfo.setProvinceName(areas.get(which).getAreaName());
					EditUserInfoNewAct.this.userInfo.setProvinceId(areas.get(which).getId());
					if (areas.get(which).getChild() != null) {
						EditUserInfoNewAct.this.showAreaPicker(areas.get(which).getChild(), which, 2);
					}
				} else if (level == 2) {
					EditUserInfoNewAct.this.userInfo.setCityName(areas.get(which).getAreaName());
					EditUserInfoNewAct.this.userInfo.setCityId(areas.get(which).getId());
					if (areas.get(which).getChild() != null) {
						EditUserInfoNewAct.this.showAreaPicker(areas.get(which).getChild(), which, 3);
					}
				} else if (level == 3) {
					EditUserInfoNewAct.this.userInfo.setDistrictName(areas.get(which).getAreaName());
					EditUserInfoNewAct.this.userInfo.setDistrictId(areas.get(which).getId());
					EditUserInfoNewAct.this.tvCity.setText(EditUserInfoNewAct.this.userInfo.getProvinceName() + " " + EditUserInfoNewAct.this.userInfo.getCityName() + " " + EditUserInfoNewAct.this.userInfo.getDistrictName());
				}
			}
		}).create();
		areaDialog.show();
	}

	/***
	 * 加载行政区域列表
	 * 
	 * @param showLoading
	 *            是否显示加载框
	 */
	private void loadAreas(final boolean showLoading) {
		// On success with a non-empty list, the list is cached as JSON stamped with the current
		// time and the picker opens. An empty list clears the cache and shows a toast. A null
		// entity does nothing. The request is tagged "getAreaList".
		if (NetUtil.isConnected(this)) {
			if (showLoading) {
				this.showLoading("");
			}
			AreaApi.loadAreas(new HttpCallback<Result<List<Area>>>() {
				@Override
				public void success(Result<List<Area>> result, Response response, String body) {
					if (showLoading) {
						dismissLoading();
					}
					if (result != null) {
						if (result.success()) {
							if (result.getEntity() != null) {
								AreaApi.setAreas(result.getEntity());
								if ((AreaApi.getAreas() == null) || (AreaApi.getAreas().size() == 0)) {
									SystemCache.getCache().remove("key_cache_area");
									showToast("没有选择的地区");
								} else {
									SystemCache.getCache().put("key_cache_area", new Cache(GsonHelper.getGson().toJson(AreaApi.getAreas()), new Date()));
									EditUserInfoNewAct.this.showAreaPicker(AreaApi.getAreas(), -1, 1);
								}
							}
						} else {
							ApiErrorHandler.handleResult(result, EditUserInfoNewAct.this, true);
						}
					} else {
						EditUserInfoNewAct.this.showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					if (showLoading) {
						dismissLoading();
					}
					ApiErrorHandler.handleException(EditUserInfoNewAct.this, e);
				}
			}, "getAreaList");
		} else {
			this.showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// Hide the form while loading. It is shown again only after a successful response, so on
		// failure or with no network it stays hidden.
		this.tvRemark.setVisibility(View.GONE);
		this.scrollView.setVisibility(View.GONE);
		if (NetUtil.isConnected(this)) {
			this.loading = true;
			this.showLoading("");
			UserApi.getUserInfo(new HttpCallback<Result<UserInfo>>() {
				@Override
				public void success(Result<UserInfo> result, Response response, String body) {
					EditUserInfoNewAct.this.dismissLoading();
					if (result != null) {
						if (result.success()) {
							// The server entity replaces any local userInfo, including edits not
							// yet submitted.
							EditUserInfoNewAct.this.userInfo = result.getEntity();
							EditUserInfoNewAct.this.fillUserInfo();
							EditUserInfoNewAct.this.scrollView.setVisibility(View.VISIBLE);
						} else {
							ApiErrorHandler.handleResult(result, EditUserInfoNewAct.this, true);
						}
					} else {
						EditUserInfoNewAct.this.showToast(getString(R.string.error_do));
					}
					EditUserInfoNewAct.this.loading = false;
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					EditUserInfoNewAct.this.dismissLoading();
					ApiErrorHandler.handleException(EditUserInfoNewAct.this, e);
					EditUserInfoNewAct.this.loading = false;
				}
			}, this.requestTag + this.requestSeq++);
		} else {
			this.showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * 填写用户信息
	 */
	private void fillUserInfo() {
		// Does nothing when userInfo is null. locked is cleared first so that only the status
		// check below can set it again.
		if (this.userInfo != null) {
			this.locked = false;
			// 填充用户头像
			if (!TextUtils.isEmpty(this.userInfo.getPicture())) {
				ImageLoader.getInstance().displayImage(this.userInfo.getPicture(), this.ivUserFace, ImageOptions.getDefaultOptions());
				// The tag carries the picture URL. submitUserInfo and onSaveInstanceState treat a
				// non-null tag as "photo chosen".
				this.ivUserFace.setTag(this.userInfo.getPicture());
			}
			// 填充姓名
			if (!TextUtils.isEmpty(this.userInfo.getRealName())) {
				this.etRealName.setText(this.userInfo.getRealName());
				// Put the cursor after the filled text.
				this.etRealName.setSelection(this.userInfo.getRealName().length());
			} else {
				this.etRealName.setText("");
			}
			// 填充所在城市
			this.tvCity.setText(this.userInfo.getProvinceName() + " " + this.userInfo.getCityName() + " " + userInfo.getDistrictName());
			this.tvEducation.setText(this.userInfo.getEducation());
			// 填充身份证
			if (!TextUtils.isEmpty(this.userInfo.getIdNumber())) {
				this.etIdNumber.setText(this.userInfo.getIdNumber());
				this.etIdNumber.setSelection(this.userInfo.getIdNumber().length());
			} else {
				this.etIdNumber.setText("");
			}
			// 填充性别
			if (!TextUtils.isEmpty(this.userInfo.getSex())) {
				// Maps the server code back to a label: "1" becomes "男", "0" becomes "女", and any
				// other value is shown as it is.
				if (this.userInfo.getSex().equals("1")) {
					this.tvSex.setText("男");
				} else if (userInfo.getSex().equals("0")) {
					this.tvSex.setText("女");
				} else {
					this.tvSex.setText(userInfo.getSex());
				}
			} else {
				this.tvSex.setText("");
			}
			// 填充身份证正面照
			if (!TextUtils.isEmpty(this.userInfo.getPhotoFront())) {
				// Hide the placeholder and show the real image only when a URL exists. Otherwise
				// the layout's initial visibility is left as it is.
				this.ivLeftDef.setVisibility(View.GONE);
				this.ivLeft.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(this.userInfo.getPhotoFront(), this.ivLeft, ImageOptions.getDefaultOptions());
				this.ivLeft.setTag(this.userInfo.getPhotoFront());
			}
			// 填充身份证背面照
			if (!TextUtils.isEmpty(this.userInfo.getPhotoBack())) {
				this.ivRightDef.setVisibility(View.GONE);
				this.ivRight.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(this.userInfo.getPhotoBack(), this.ivRight, ImageOptions.getDefaultOptions());
				this.ivRight.setTag(this.userInfo.getPhotoBack());
			}
			// 填充学历照片
			if (!TextUtils.isEmpty(userInfo.getPhotoEducation())) {
				this.ivEducationDef.setVisibility(View.GONE);
				this.ivEducation.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(this.userInfo.getPhotoEducation(), this.ivEducation, ImageOptions.getDefaultOptions());
				this.ivEducation.setTag(this.userInfo.getPhotoEducation());
			}
			if (this.mode == 1) {
				this.btnRightTitle.setText(this.userInfo.getStatusName());
			}
			// 默认没备注信息
			this.tvRemark.setVisibility(View.GONE);
			this.tvRemark.setText("");
			// 默认全部可编辑
			this.etIdNumber.setEnabled(true);
			this.etRealName.setEnabled(true);
			this.btnPost.setVisibility(View.VISIBLE);
			// Status decides the button text, the remark and whether the form is editable.
			// UPDATE_WAIT_AUTH hides the button and locks the form. A status not listed here keeps
			// the defaults set just above: editable fields and a visible button with its current
			// text.
			if (this.userInfo.getStatus().equals("SUCCESS_AUTH")) { // 审核通过
				this.btnPost.setText("更新资料");
			} else if (this.userInfo.getStatus().equals("FAIL_AUTH")) { // 审核失败
				this.tvRemark.setVisibility(View.VISIBLE);
				this.tvRemark.setText("审核未通过\n原因：" + userInfo.getRemark());
				this.btnPost.setText("再次提交审核");
			} else if (this.userInfo.getStatus().equals("NO_APPLY")) { // 未提交审核
				this.btnPost.setText("提交审核");
			} else if (this.userInfo.getStatus().equals("WAIT_AUTH")) { // 待审核
				this.btnPost.setText("更新资料");
			} else if (this.userInfo.getStatus().equals("UPDATE_WAIT_AUTH")) { // 更新待审核
				this.btnPost.setVisibility(View.GONE); // 隐藏提交按钮
				locked = true; // 锁住不许编辑
				this.etIdNumber.setEnabled(false);
				this.etRealName.setEnabled(false);
			} else if (this.userInfo.getStatus().equals("UPDATE_FAIL_AUTH")) { // 更新审核不通过
				this.btnPost.setText("更新资料");
				this.tvRemark.setVisibility(View.VISIBLE);
				this.tvRemark.setText("审核未通过\n原因：" + userInfo.getRemark());
			}
			if (!TextUtils.isEmpty(this.userInfo.getAddrExtend())) {
				this.tvAddress.setText(this.userInfo.getAddrExtend());
			}
			// Mode 2 overrides the status: the button is shown with its own text even when the
			// form is locked.
			if (mode == 2) {
				this.btnPost.setText("提交资料");
				this.btnPost.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(this.userInfo.getSchoolName())) {
				this.tvSchool.setText(this.userInfo.getSchoolName());
			} else {
				this.tvSchool.setText("选填");
			}
			// Sets the student tag and section visibility from the server flag, which counts as a
			// student only when it equals "1".
			this.updateStudentState(this.userInfo.getStudent().equals("1"));
			// 填充学生证正面
			if (!TextUtils.isEmpty(this.userInfo.getStudentCard1())) {
				this.ivStudentCardLeftDef.setVisibility(View.GONE);
				this.ivStudentCardLeft.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(this.userInfo.getStudentCard1(), this.ivStudentCardLeft, ImageOptions.getDefaultOptions());
				this.ivStudentCardLeft.setTag(this.userInfo.getStudentCard1());
			}
			// 填充学生证背面
			if (!TextUtils.isEmpty(this.userInfo.getStudentCard2())) {
				this.ivStudentCardRightDef.setVisibility(View.GONE);
				this.ivStudentCardRight.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(this.userInfo.getStudentCard2(), this.ivStudentCardRight, ImageOptions.getDefaultOptions());
				this.ivStudentCardRight.setTag(this.userInfo.getStudentCard2());
			}
		}
	}

	private AlertDialog educationDialog;

	/**
	 * 显示学历
	 */
	private void showEducationDialog() {
		// The items are taken from educations only when the dialog is first built. Later changes
		// to the list do not rebuild it.
		if (this.educationDialog == null) {
			String[] array = new String[educations.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = educations.get(i).getName();
			}
			this.educationDialog = new AlertDialog.Builder(this).setTitle("选择学历").setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ItemInfo educationInfo = EditUserInfoNewAct.this.educations.get(which);
					// The tag holds the item value and the label holds its name. submitUserInfo
					// and onSaveInstanceState save the label text as education.
					EditUserInfoNewAct.this.tvEducation.setTag(educationInfo.getValue());
					EditUserInfoNewAct.this.tvEducation.setText(educationInfo.getName());
				}
			}).create();
		}
		this.educationDialog.show();
	}

	/**
	 * 加载学历字典
	 */
	private void loadEducations() {
		if (NetUtil.isConnected(this)) {
			this.showLoading("");
			// Same success handling as loadAreas, but for the education cache key, and with no
			// request tag.
			ItemApi.getItems(new HttpCallback<Result<List<ItemInfo>>>() {
				@Override
				public void success(Result<List<ItemInfo>> result, Response response, String body) {
					EditUserInfoNewAct.this.dismissLoading();
					if (result != null) {
						if (result.success()) {
							if (result.getEntity() != null) {
								EditUserInfoNewAct.this.educations = result.getEntity();
								if ((EditUserInfoNewAct.this.educations == null) || (EditUserInfoNewAct.this.educations.size() == 0)) {
									SystemCache.getCache().remove("key_cache_educations");
									showToast("没有选择的学历");
								} else {
									SystemCache.getCache().put("key_cache_educations", new Cache(GsonHelper.getGson().toJson(EditUserInfoNewAct.this.educations), new Date()));
									EditUserInfoNewAct.this.showEducationDialog();
								}
							}
						} else {
							ApiErrorHandler.handleResult(result, EditUserInfoNewAct.this, true);
						}
					} else {
						EditUserInfoNewAct.this.showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					EditUserInfoNewAct.this.dismissLoading();
					ApiErrorHandler.handleException(EditUserInfoNewAct.this, e);
				}
			});
		} else {
			this.showToast(getString(R.string.error_unnet));
		}
	}

	/**
	 * 提交用户信息
	 */
	private void submitUserInfo() {
		// 校验头像
		if (this.ivUserFace.getTag() == null) {
			this.showToast("请选择头像照片");
			return;
		}
		// 校验姓名
		if (TextUtils.isEmpty(this.etRealName.getText().toString().trim())) {
			this.showToast("请输入姓名");
			return;
		}
		if (TextUtils.isEmpty(this.etIdNumber.getText().toString().trim())) {
			this.showToast("请输入身份证号");
			return;
		} else if (!ValidateUtil.isIdNumber(this.etIdNumber.getText().toString().trim())) {
			this.showToast("身份证号格式不正确");
			return;
		}
		// 校验性别
		if (TextUtils.isEmpty(this.tvSex.getText().toString().trim())) {
			this.showToast("请选择性别");
			return;
		}
		if (TextUtils.isEmpty(this.tvCity.getText().toString().trim())) {
			if (this.mode == 1) {
				this.showToast("请选择所在城市");
			} else if (this.mode == 2) {
				this.showToast("请选择户籍所在地");
			}
			return;
		}
		if ((mode == 2) && TextUtils.isEmpty(this.tvAddress.getText().toString().trim())) {
			this.showToast("请填写详细地址");
			return;
		}
		// Student card photos are required only while the student tag is "1". The education photo
		// is never required.
		if (this.ivStudent.getTag().equals("1") && ((this.ivStudentCardLeft.getTag() == null) || (this.ivStudentCardRight.getTag() == null))) {
			this.showToast("请选择学生证");
			return;
		}
		if (TextUtils.isEmpty(this.tvEducation.getText().toString().trim())) {
			this.showToast("请选择学历");
			return;
		}
		if ((this.ivLeft.getTag() == null) || (this.ivRight.getTag() == null)) {
			this.showToast("请选择身份证照片");
			return;
		}
		// 赋值
		this.userInfo.setRealName(this.etRealName.getText().toString().trim());
		this.userInfo.setSex(this.tvSex.getText().toString().trim().equals("男") ? "1" : "0");
		this.userInfo.setEducation(this.tvEducation.getText().toString().trim());
		this.userInfo.setPicture(ivUserFace.getTag().toString());
		this.userInfo.setPhotoBack(this.ivRight.getTag().toString());
		this.userInfo.setPhotoFront(this.ivLeft.getTag().toString());
		this.userInfo.setAddrExtend(tvAddress.getText().toString());
		// Card fields are set only for students, so a non-student keeps whatever card values
		// userInfo already held.
		if (ivStudent.getTag().equals("1")) {
			this.userInfo.setStudentCard2(ivStudentCardRight.getTag().toString());
			this.userInfo.setStudentCard1(ivStudentCardLeft.getTag().toString());
		}
		this.userInfo.setStudent(ivStudent.getTag().toString());
		this.userInfo.setIdNumber(this.etIdNumber.getText().toString().trim());
		// 学历照片可不传
		if (this.ivEducation.getTag() != null) {
			this.userInfo.setPhotoEducation(this.ivEducation.getTag().toString());
		}
		if (NetUtil.isConnected(this)) {
			// Dismiss any loading dialog still showing before opening a new one.
			if (getLoadingDialog().isShowing()) {
				getLoadingDialog().dismiss();
			}
			this.showLoading("");
			UserApi.updateUserInfo(this.userInfo, new HttpCallback<Result<Object>>() {
				@Override
				public void success(Result<Object> result, Response response, String body) {
					EditUserInfoNewAct.this.dismissLoading();
					if (result != null) {
						if (result.success()) {
							boolean isUpdate = true;
							int passLaborWorkTypeNum = 0;
							// A missing or non-numeric count leaves 0. For example, "3" gives
							// isUpdate true, a toast and a return with data, while "" or "0" gives
							// false and the mode-dependent path in finishAfterSave.
							try {
								passLaborWorkTypeNum = Integer.valueOf(userInfo.getPassLaborWorkTypeNum());
							} catch (Exception e) {

							}
							if (passLaborWorkTypeNum <= 0) {
								isUpdate = false;
							}
							if (isUpdate) {
								EditUserInfoNewAct.this.showToast("更新成功");
							}
							EditUserInfoNewAct.this.finishAfterSave(isUpdate);
						} else {
							ApiErrorHandler.handleResult(result, EditUserInfoNewAct.this, true);
						}
					} else {
						EditUserInfoNewAct.this.showToast(getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					EditUserInfoNewAct.this.dismissLoading();
					ApiErrorHandler.handleException(EditUserInfoNewAct.this, e);
				}
			});
		} else {
			this.showToast(getString(R.string.error_unnet));
		}
	}

	/***
	 * 保存成功后的界面跳转操作
	 * 
	 * @param withData
	 *            是否带资料返回
	 */
	private void finishAfterSave(final boolean withData) {
		// Runs 300 ms later on the main thread. It first sets RESULT_OK without data; the branches
		// below may replace that with a result carrying userInfo.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EditUserInfoNewAct.this.setResult(RESULT_OK);
				if (getIntent().getBooleanExtra("isFlag", false)) {
					// With "isFlag" set, the launcher is started and none of the user or status
					// updates below happen.
					startActivity(new Intent(EditUserInfoNewAct.this, LauncherAct.class));
				} else {
					// Keep the in-memory current user's name in step with the submitted one.
					UserApi.getCurrentUser().setRealName(EditUserInfoNewAct.this.etRealName.getText().toString().trim());
					if ((IndexApi.getIndexInfo() != null) && UserApi.isLoggedIn()) {
						// A first submission moves the cached user from NO_APPLY to WAIT_AUTH
						// without refetching it, and only when index info is loaded and the user
						// is logged in.
						if ((InitService.currentUser != null) && InitService.currentUser.getStatus().equals("NO_APPLY")) {
							InitService.currentUser.setStatus("WAIT_AUTH");
						}
					}
					if (withData) { // 带资料返回
						Intent intent = new Intent();
						intent.putExtra("data", EditUserInfoNewAct.this.userInfo);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// Mode 2 closes with the data-less RESULT_OK set above. Mode 1 instead
						// asks whether to go on to the qualification list or return home with the
						// saved userInfo.
						if (2 == mode) {
							EditUserInfoNewAct.this.finish();
						} else {
							new AlertDialog.Builder(EditUserInfoNewAct.this).setTitle("提示").setMessage("提交岗位资质并审核通过才能正常接单").setPositiveButton("补全资质", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(EditUserInfoNewAct.this, QualificationListAct.class));
									EditUserInfoNewAct.this.finish();
								}
							}).setNegativeButton("回首页", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra("data", EditUserInfoNewAct.this.userInfo);
									setResult(RESULT_OK, intent);
									EditUserInfoNewAct.this.finish();
								}
							}).show();
						}
					}
				}
			}
		}, 300);
	}

	/**
	 * 更新界面学生证状态
	 * 
	 * @param isStudent
	 */
	private void updateStudentState(boolean isStudent) {
		// The "1"/"0" tag is the only store of the student flag. The onClick toggle,
		// submitUserInfo and the saved userInfo all read it, and the switch icon and card section
		// follow it.
		this.ivStudent.setTag(isStudent ? "1" : "0");
		this.ivStudent.setImageResource(isStudent ? R.drawable.icon_switchon : R.drawable.icon_switchoff);
		this.tvStudentCardTitle.setVisibility(isStudent ? View.VISIBLE : View.GONE);
		this.llStudentCardContainer.setVisibility(isStudent ? View.VISIBLE : View.GONE);
	}
}
