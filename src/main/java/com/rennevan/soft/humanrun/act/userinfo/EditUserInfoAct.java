/*
 * Shows the signed-in user's profile (name, sex, ID number, city, education, avatar, ID card
 * photos and education photo) and sends edits back to the server for review. On first creation,
 * initData fetches the profile through loadData. After the activity is recreated, initData redraws
 * the profile restored in onCreate. While the user edits, the views hold the current values:
 * TextViews hold the text and image views hold photo values in their tags. Both
 * onSaveInstanceState and postData copy these back into mData. The area and education lists are
 * fetched on first tap and then cached, and a sticky UserInfoDetailEvent received while the screen
 * is in front triggers a reload.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.image.ImageOptions;
import com.rennevan.soft.humanrun.config.DebugConfig;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.ValidateUtil;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.data.AreaData;
import com.rennevan.soft.humanrun.data.CommonData;
import com.rennevan.soft.humanrun.data.UserInfoData;
import com.rennevan.soft.humanrun.entity.Area;
import com.rennevan.soft.humanrun.entity.ItemInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.UserInfo;
import com.rennevan.soft.humanrun.entity.event.UserInfoDetailEvent;
import com.rennevan.soft.humanrun.push.NotificationHelper;
import com.rennevan.soft.humanrun.service.InitService;
import com.rennevan.soft.humanrun.uploadimg.UploadImage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class EditUserInfoAct extends BaseActivity{
	/**
	 * Each code is sent to EditFieldAct twice, as the "flag" extra and as the request code.
	 * onActivityResult uses it to pick which TextView receives the returned "value".
	 */
	public static final int REQUESTCODE_NAME=30001;
	public static final int REQUESTCODE_IDNUMBER=30002;
	/**
	 * Profile being edited; it is loaded from the server or restored from the saved state, and
	 * edits reach it only when views are copied back.
	 */
	private UserInfo mData;
	private ScrollView sv_container;
	/**
	 * Each photo view except the avatar has a _def placeholder that bindData hides once a URL is
	 * present; the view's tag carries the photo value that saving and posting read.
	 */
	private ImageView iv_left_img,iv_left_img_def,iv_right_img,iv_right_img_def,iv_education_img,iv_education_img_def,iv_userface;
	private Button btn_right_title,btn_post;
	private UploadImage mUploadImage;
	/**
	 * Both dialogs are built on first use and reused afterwards.
	 */
	private AlertDialog educationDialog,sexDialog;
	private List<ItemInfo> mEducations;
	/**
	 * isHttpRunning is true only while a loadData request is in flight, so the event handler knows
	 * whether there is a request to cancel.
	 */
	private boolean isHttpRunning,isEdit;
	/**
	 * http_tag plus count gives each profile request its own cancel tag, for example
	 * "getUserInfo0" for the first, after which count is 1.
	 */
	private String http_tag;
	private int count;
	private TextView tv_cardNo,tv_city,tv_education,tv_name,tv_sex,tv_remark;
	
	/**
	 * Index 0 corresponds to sex "1" and index 1 to "0" in bindData, onSaveInstanceState and
	 * postData.
	 */
	private static final String[] SEX_TITLES={"男","女"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mData is read back before super.onCreate; initData skips the network fetch whenever
		// mData is non-null.
		if(savedInstanceState!=null){
			mData=(UserInfo) savedInstanceState.getSerializable("data");
			if(DebugConfig.isDebug){
				showToast("刚才页面销毁，恢复了...");
			}
		}
		startService(new Intent(this, InitService.class).putExtra("action", 1));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		isHttpRunning=false;
		http_tag="getUserInfo";
		mUploadImage=new UploadImage(this);
		// isEdit only switches the title text in initData.
		isEdit=getIntent().getBooleanExtra("isEdit",false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_userinfo;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBarMirrored(this, R.string.edit_userinfo,R.drawable.icon_whiteback,0,this);
		TopBarHelper.setTopBarColors(this, null, R.color.com_blue,R.color.com_white);
		btn_right_title=(Button) findViewById(R.id.btn_right_title);
	}

	@Override
	public void initView() {
		iv_userface=(ImageView) findViewById(R.id.iv_userface);
		sv_container=(ScrollView) findViewById(R.id.sv_container);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_cardNo=(TextView) findViewById(R.id.tv_cardNo);
		tv_city=(TextView) findViewById(R.id.tv_city);
		tv_education=(TextView) findViewById(R.id.tv_education);
		iv_left_img_def=(ImageView) findViewById(R.id.iv_left_img_def);
		iv_left_img=(ImageView) findViewById(R.id.iv_left_img);
		iv_right_img_def=(ImageView) findViewById(R.id.iv_right_img_def);
		iv_right_img=(ImageView) findViewById(R.id.iv_right_img);
		iv_education_img_def=(ImageView) findViewById(R.id.iv_education_img_def);
		iv_education_img=(ImageView) findViewById(R.id.iv_education_img);
		btn_post=(Button) findViewById(R.id.btn_post);
		tv_remark=(TextView) findViewById(R.id.tv_remark);
	}

	@Override
	public void initListener() {
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_cardNo).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_education).setOnClickListener(this);
		findViewById(R.id.fl_left_img).setOnClickListener(this);
		findViewById(R.id.fl_right_img).setOnClickListener(this);
		findViewById(R.id.fl_education_img).setOnClickListener(this);
		findViewById(R.id.btn_post).setOnClickListener(this);
		iv_userface.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Cleared here so no status shows until bindData writes the status name.
		btn_right_title.setText("");
		if(isEdit){
			((TextView)findViewById(R.id.tv_top_title)).setText(getString(R.string.edit_userinfo_edit));
		}
		// The upload helper is bound to the avatar view before init is called on it.
		mUploadImage.setShowView(iv_userface);
		mUploadImage.init();
		if(mData==null){
			loadData();
		}else{
			bindData();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// mData stays null while the user info has not been loaded yet
		if(mData!=null){
			// Any text other than "男", including an empty field, is stored as "0".
			mData.setRealName(tv_name.getText().toString().trim());
			mData.setSex(tv_sex.getText().toString().trim().equals("男")?"1":"0");
			mData.setEducation(tv_education.getText().toString().trim());
			// A null tag means no photo was chosen, so the value already in mData is kept.
			if(iv_right_img.getTag()!=null){
				mData.setPhotoBack(iv_right_img.getTag().toString());
			}
			if(iv_left_img.getTag()!=null){
				mData.setPhotoFront(iv_left_img.getTag().toString());
			}
			if(iv_userface.getTag()!=null){
				mData.setPicture(iv_userface.getTag().toString());
			}
			mData.setIdNumber(tv_cardNo.getText().toString().trim());
			if(iv_education_img.getTag()!=null){
				mData.setPhotoEducation(iv_education_img.getTag().toString());
			}
		}
		// Stored even when null; onCreate then restores null and initData loads from the network.
		savedInstanceState.putSerializable("data", mData);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_left){
			// With isFlag set, LauncherAct is started before finishing; nextDo and onKeyDown
			// follow the same rule.
			if(getIntent().getBooleanExtra("isFlag", false)){
				startActivity(new Intent(EditUserInfoAct.this, LauncherAct.class));
			}
			finish();
			return;
		}
		if(v.getId()==R.id.rl_name){
			startActivityForResult(new Intent(this,EditFieldAct.class).putExtra("flag", REQUESTCODE_NAME).putExtra("value", tv_name.getText().toString().trim()), REQUESTCODE_NAME);
		}else if(v.getId()==R.id.rl_cardNo){
			startActivityForResult(new Intent(this,EditFieldAct.class).putExtra("flag", REQUESTCODE_IDNUMBER).putExtra("value", tv_cardNo.getText().toString().trim()), REQUESTCODE_IDNUMBER);
		}else if(v.getId()==R.id.rl_city){
			// Areas come from the AreaData cache; only an empty cache triggers a fetch, which
			// opens the dialog itself on success.
			if(AreaData.getAreas()==null||AreaData.getAreas().size()==0){
				loadDataByAreas(true);
			}else{
				showAreaDialog(AreaData.getAreas(),-1);
			}
		}else if(v.getId()==R.id.rl_education){
			if(mEducations==null||mEducations.size()==0){
				loadDataByEducations();
			}else{
				showEducationDialog();
			}
		}else if(v.getId()==R.id.fl_left_img){
			// Each photo tap passes the target view and its placeholder; the avatar passes null
			// because it has none.
			mUploadImage.showPhotoMenu(iv_left_img, iv_left_img_def);
		}else if(v.getId()==R.id.fl_right_img){
			mUploadImage.showPhotoMenu(iv_right_img, iv_right_img_def);
		}else if(v.getId()==R.id.fl_education_img){
			mUploadImage.showPhotoMenu(iv_education_img, iv_education_img_def);
		}else if(v.getId()==R.id.iv_userface){
			mUploadImage.showPhotoMenu(iv_userface, null);
		}else if(v.getId()==R.id.btn_post){
			postData();
		}else if(v.getId()==R.id.rl_sex){
			showSexDialog();
		}
	}
	
	private void showSexDialog(){
		if(sexDialog==null){
			sexDialog=new AlertDialog.Builder(this)
			.setTitle("选择性别")
			.setItems(SEX_TITLES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv_sex.setText(SEX_TITLES[which]);
				}
			}).create();
		}
		sexDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a matching code fills a field; every other combination, including a
		// cancelled field edit, is handed to mUploadImage.
		if(requestCode==REQUESTCODE_NAME&&resultCode==RESULT_OK){
			tv_name.setText(data.getStringExtra("value"));
		}else if(requestCode==REQUESTCODE_IDNUMBER&&resultCode==RESULT_OK){
			tv_cardNo.setText(data.getStringExtra("value"));
		}else{
			mUploadImage.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onEventMainThread(UserInfoDetailEvent ev) {
		// The notification is cleared and the sticky event removed, so the next registerSticky in
		// onResume does not deliver it again.
		NotificationHelper.getInstance(this).cancelNotification(ev.getMessage().getNotifyId());
		EventBus.getDefault().removeStickyEvent(ev);
		if(isHttpRunning){
			// the running request was tagged before count was incremented
			OkHttpUtils.getClient(this).cancel(http_tag+(count-1));
		}
		loadData();
	}
	
	private void loadData(){
		// The form stays hidden unless the request succeeds; a failure or an error result leaves
		// it hidden.
		sv_container.setVisibility(View.GONE);
		if(NetUtil.isNetworkAvailable(this)){
			isHttpRunning=true;
			showLoading("");
			// The tag uses count and then increments it. When count is 0 the tag is "getUserInfo0"
			// and count becomes 1, which is why the event handler cancels with count-1.
			UserInfoData.getUserInfo(new OkHttpCallback<Result<UserInfo>>() {
				@Override
				public void success(Result<UserInfo> data, Response rep, String content) {
					dismissLoading();
					if(data!=null){
						if(data.success()){
							mData=data.getEntity();
							bindData();
							sv_container.setVisibility(View.VISIBLE);
						}else{
							ApiErrorHandler.handleResult(data, EditUserInfoAct.this, true);
						}
					}else{
						showToast(getString(R.string.error_do));
					}
					// Cleared in both callbacks so a finished request is never cancelled.
					isHttpRunning=false;
				}
				@Override
				public void failure(Request req, Response rep, IOException e) {
					dismissLoading();
					ApiErrorHandler.handleException(EditUserInfoAct.this, e);
					isHttpRunning=false;
				}
			}, http_tag+count++);
		}else{
			showToast(getString(R.string.error_unnet));
		}
	}
	
	private void bindData(){
		if(mData!=null){
			tv_cardNo.setText(mData.getIdNumber());
			// Shown as province and city separated by one space.
			tv_city.setText(mData.getProvinceName()+" "+mData.getCityName());
			tv_education.setText(mData.getEducation());
			tv_name.setText(mData.getRealName());
			if(!TextUtils.isEmpty(mData.getSex())){
				// "1" selects index 0 ("男"); any other non-empty value selects "女".
				tv_sex.setText(SEX_TITLES[mData.getSex().equals("1")?0:1]);
			}else{
				tv_sex.setText("");
			}
			// Only non-empty URLs replace a placeholder; otherwise the view is left as it was.
			if(!TextUtils.isEmpty(mData.getPhotoFront())){
				iv_left_img_def.setVisibility(View.GONE);
				iv_left_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mData.getPhotoFront(), iv_left_img, ImageOptions.getDefaultOptions());
				iv_left_img.setTag(mData.getPhotoFront());
			}
			if(!TextUtils.isEmpty(mData.getPhotoBack())){
				iv_right_img_def.setVisibility(View.GONE);
				iv_right_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mData.getPhotoBack(), iv_right_img, ImageOptions.getDefaultOptions());
				iv_right_img.setTag(mData.getPhotoBack());
			}
			if(!TextUtils.isEmpty(mData.getPhotoEducation())){
				iv_education_img_def.setVisibility(View.GONE);
				iv_education_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mData.getPhotoEducation(), iv_education_img, ImageOptions.getDefaultOptions());
				iv_education_img.setTag(mData.getPhotoEducation());
			}
			if(!TextUtils.isEmpty(mData.getPicture())){
				ImageLoader.getInstance().displayImage(mData.getPicture(), iv_userface, ImageOptions.getDefaultOptions());
				iv_userface.setTag(mData.getPicture());
			}
			btn_right_title.setText(mData.getStatusName());
			btn_right_title.setTextColor(getResources().getColor(R.color.com_white));
			// The remark is reset first so that it shows only for FAIL_AUTH.
			tv_remark.setVisibility(View.GONE);
			tv_remark.setText("");
			// The status string picks the submit button label; a status not listed here leaves the
			// label unchanged.
			if(mData.getStatus().equals("SUCCESS_AUTH")){
				btn_post.setText("更新资料");
			}else if(mData.getStatus().equals("FAIL_AUTH")){
				tv_remark.setVisibility(View.VISIBLE);
				tv_remark.setText("审核未通过\n原因："+mData.getRemark());
				btn_post.setText("重新提交审核");
			}else if(mData.getStatus().equals("NO_APPLY")){
				btn_post.setText("提交审核");
			}else if(mData.getStatus().equals("WAIT_AUTH")){
				btn_post.setText("更新资料");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Events are delivered only between onResume and onPause. A sticky event posted while
		// paused arrives on the next resume.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	private void showEducationDialog(){
		if(educationDialog==null){
			// Labels are the item names. A tap puts the item's value into tv_education's tag and
			// its name into the text, and the text is what gets saved.
			String[] arr=new String[mEducations.size()];
			for(int i=0;i<arr.length;i++){
				arr[i]=mEducations.get(i).getName();
			}
			educationDialog=new AlertDialog.Builder(this).setTitle("选择学历").setItems(arr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ItemInfo info=mEducations.get(which);
					tv_education.setTag(info.getValue());
					tv_education.setText(info.getName());
				}
			}).create();
		}
		educationDialog.show();
	}
	
	/**
	 * Two-level picker. With positioin -1 the items are provinces; any other value means the items
	 * are cities. For example, picking a province with children at index 2 calls
	 * showAreaDialog(children, 2), and the city pick then shows "Province City".
	 */
	private void showAreaDialog(final List<Area> data,final int positioin){
		String[] arr=new String[data.size()];
		for(int i=0;i<arr.length;i++){
			arr[i]=data.get(i).getAreaName();
		}
		new AlertDialog.Builder(this).setTitle("选择所在城市").setItems(arr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed first so the city dialog can open in its place.
				dialog.dismiss();
			if(positioin==-1){
					mData.setProvinceName(data.get(which).getAreaName());
					mData.setProvinceId(data.get(which).getId());
					// A province without children is saved with no city.
					if(data.get(which).getChild()!=null){
						showAreaDialog(data.get(which).getChild(),which);
					}else{
						mData.setCityName("");
						mData.setCityId("");
						tv_city.setText(mData.getProvinceName());
					}
				}else{
					mData.setCityName(data.get(which).getAreaName());
					mData.setCityId(data.get(which).getId());
					tv_city.setText(mData.getProvinceName()+" "+mData.getCityName());
				}
			}
		}).create().show();
		
	}
	
	private void loadDataByEducations(){
		if(NetUtil.isNetworkAvailable(this)){
			showLoading("");
			CommonData.educationList(new OkHttpCallback<Result<List<ItemInfo>>>() {
				@Override
				public void success(Result<List<ItemInfo>> data, Response rep, String content) {
					dismissLoading();
					if(data!=null){
						if(data.success()){
							// A successful result with a null entity shows nothing, not even a
							// toast.
							if(data!=null&&data.getEntity()!=null){
								mEducations=data.getEntity();
								if(mEducations==null||mEducations.size()==0){
									showToast("没有选择的学历");
								}else{
									showEducationDialog();
								}
							}
						}else{
							ApiErrorHandler.handleResult(data, EditUserInfoAct.this, true);
						}
					}else{
						showToast(getString(R.string.error_do));
					}
				}
				
				@Override
				public void failure(Request req, Response rep, IOException e) {
					dismissLoading();
					ApiErrorHandler.handleException(EditUserInfoAct.this, e);
				}
			});
		}else{
			showToast(getString(R.string.error_unnet));
		}
	}
	
	private void loadDataByAreas(final boolean isShowDialog){
		if(NetUtil.isNetworkAvailable(this)){
			// isShowDialog controls only the loading indicator; the one caller passes true.
			if(isShowDialog)showLoading("");
			AreaData.getAreaList(new OkHttpCallback<Result<List<Area>>>() {
				@Override
				public void success(Result<List<Area>> data, Response rep, String content) {
					if(isShowDialog)dismissLoading();
					if(data!=null){
						if(data.success()){
							if(data!=null&&data.getEntity()!=null){
								// The list is cached in AreaData and read back, so later taps on
								// the city row skip the fetch.
								AreaData.saveAreas(data.getEntity());
								if(AreaData.getAreas()==null||AreaData.getAreas().size()==0){
									showToast("没有选择的地区");
								}else{
									showAreaDialog(AreaData.getAreas(),-1);
								}
							}
						}else{
							ApiErrorHandler.handleResult(data, EditUserInfoAct.this, true);
						}
					}else{
						showToast(getString(R.string.error_do));
					}
				}
				
				@Override
				public void failure(Request req, Response rep, IOException e) {
					if(isShowDialog)dismissLoading();
					ApiErrorHandler.handleException(EditUserInfoAct.this, e);
				}
			},"getAreaList");
		}else{
			showToast(getString(R.string.error_unnet));
		}
	}
	
	private void postData(){
		// Checks run in order, and the first failure shows its toast and stops. The education
		// photo is optional, and both ID photos must be present.
		if(TextUtils.isEmpty(tv_name.getText().toString().trim())){
			showToast("请输入姓名");
		}else if(TextUtils.isEmpty(tv_sex.getText().toString().trim())){
			showToast("请选择性别");
		}else if(TextUtils.isEmpty(tv_cardNo.getText().toString().trim())){
			showToast("请输入身份证号");
		}else if(!ValidateUtil.isIdNumber(tv_cardNo.getText().toString().trim())){
			showToast("身份证号格式不正确");
		}else if(TextUtils.isEmpty(tv_city.getText().toString().trim())){
			showToast("请选择所在城市");
		}else if(TextUtils.isEmpty(tv_education.getText().toString().trim())){
			showToast("请选择学历");
		}else if(iv_userface.getTag()==null){
			showToast("请上传头像");
		}else if(iv_left_img.getTag()==null||iv_right_img.getTag()==null){
			showToast("请输入身份证照片");
		}else{
			// Views are copied into mData before sending, so mData holds the submitted values even
			// if the request fails.
			mData.setRealName(tv_name.getText().toString().trim());
			mData.setSex(tv_sex.getText().toString().trim().equals("男")?"1":"0");
			mData.setEducation(tv_education.getText().toString().trim());
			mData.setPhotoBack(iv_right_img.getTag().toString());
			mData.setPhotoFront(iv_left_img.getTag().toString());
			mData.setPicture(iv_userface.getTag().toString());
			mData.setIdNumber(tv_cardNo.getText().toString().trim());
			if(iv_education_img.getTag()!=null){
				mData.setPhotoEducation(iv_education_img.getTag().toString());
			}
			if(NetUtil.isNetworkAvailable(this)){
				// The keyboard is hidden before the loading indicator appears.
				if(getKeyboardHelper().isShowKeyBoard()){
					getKeyboardHelper().hideKeyBoard();
				}
				showLoading("");
				UserInfoData.editUserInfo(mData, new OkHttpCallback<Result<Object>>() {
					@Override
					public void success(Result<Object> data, Response rep, String content) {
						dismissLoading();
						if(data!=null){
							if(data.success()){
								showToast("提交成功");
								nextDo();
							}else{
								ApiErrorHandler.handleResult(data, EditUserInfoAct.this, true);
							}
						}else{
							showToast(getString(R.string.error_do));
						}
					}
					@Override
					public void failure(Request req, Response rep, IOException e) {
						dismissLoading();
						ApiErrorHandler.handleException(EditUserInfoAct.this, e);
					}
				});
			}else{
				showToast(getString(R.string.error_unnet));
			}
		}
	}
	
	private void nextDo(){
		// Waits 300 ms after the success toast, then returns RESULT_OK to the caller and finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				if(getIntent().getBooleanExtra("isFlag", false)){
					startActivity(new Intent(EditUserInfoAct.this, LauncherAct.class));
				}
				finish();
			}
		}, 300);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) acts like the title back button; repeated key
		// events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(getIntent().getBooleanExtra("isFlag", false)){
				startActivity(new Intent(EditUserInfoAct.this, LauncherAct.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
