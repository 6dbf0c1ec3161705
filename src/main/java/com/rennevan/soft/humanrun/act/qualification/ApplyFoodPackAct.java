/*
 * Collects a health certificate for a qualification and submits it through the qualification API:
 * a certificate number, required front and back photos, and an optional extra photo. Each photo
 * slot is an ImageView whose non-null tag marks a chosen photo and supplies the string sent to the
 * server. Tapping a slot binds that image view and its placeholder to one shared ImagePicker, and
 * activity results are forwarded to it. In update mode, the earlier rejection reason and earlier
 * entries are loaded into the views. On save, the typed number and photo tags are copied into the
 * qualification object; onCreate reads them back before the base class runs, so a recreated screen
 * keeps its data.
 */
package com.rennevan.soft.humanrun.act.qualification;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.QualificationApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.HealthCertificate;
import com.rennevan.soft.humanrun.entity.QualificationInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.image.ImagePicker;

import java.io.IOException;

public class ApplyFoodPackAct extends BaseActivity {
	private EditText cardNumberEdit;
	private ImageView backImage;
	private ImageView frontImage;
	private ImageView photoImage;
	private ImageView backDefaultImage;
	private ImageView frontDefaultImage;
	private ImageView photoDefaultImage;
	private TextView descView;
	private TextView remarkView;
	private Button submitButton;

	private ImagePicker photoPicker;
	/**
	 * Comes from the isUpdate extra. True switches initData to resubmit mode, which shows the
	 * rejection reason and prefills earlier values.
	 */
	private boolean isUpdate;
	private QualificationInfo qualificationInfo;
	
	/**
	 * The checks run in order. An empty number focuses the field; a missing front or back tag then
	 * blocks submission. Only after both pass is the optional photo tag read, which defaults to an
	 * empty string.
	 */
	private void submit() {
		String certificateNumber = cardNumberEdit.getText().toString().trim();
		if (TextUtils.isEmpty(certificateNumber)) {
			cardNumberEdit.requestFocus();
			showToast("请输入您的证件编号");
		} else if (frontImage.getTag() == null || backImage.getTag() == null) {
			showToast("请上传您的健康证照片");
		} else {
			String photoUrl = "";
			if (photoImage.getTag() != null) {
				photoUrl= photoImage.getTag().toString();
			}
			if (NetUtil.isNetworkAvailable(this)) {
				// Hides the soft keyboard before the loading indicator appears.
				if (getSoftInput().isShowing()) {
					getSoftInput().hide();
				}
				showLoading(""); 
				// The argument order matters: the work type id is followed by the number, the
				// front tag, the back tag, an empty date and the optional photo. The date position
				// is the one ApplyCommonAct fills.
				QualificationApi.submitQualification("",
						qualificationInfo.getWorkTypeId(), certificateNumber,
						frontImage.getTag().toString(), backImage.getTag().toString(),
						"", photoUrl,
						new HttpCallback() {
							// A null result shows the generic error. A non-success result goes to
							// ApiErrorHandler with this activity.
							public void onResult(Result<Object> result, Response response, String text) {
								hideLoading();
								if (result != null) {
									if (result.success()) {
										showToast("提交成功");
										finishWithResult();
									} else {
										ApiErrorHandler.handleResult(result, ApplyFoodPackAct.this, true);
									}
								} else {
									showToast(getString(R.string.error_do));
								}
							}

							@Override
							public void success(Object t, Response response, String rawText) {
								onResult((Result<Object>) t, response, rawText);
							}

							@Override
							public void failure(Request request, Response response, IOException e) {
								hideLoading();
								ApiErrorHandler.handleException(ApplyFoodPackAct.this, e);
							}
						});
			} else {
			    showToast(getString(R.string.error_unnet));
			}
		}
	}

	/**
	 * Same as in ApplyCommonAct: sets RESULT_OK and finishes 300 ms after the success toast.
	 */
	private void finishWithResult() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, 300);
	}

	@Override
	public void initParams() {
		photoPicker = new ImagePicker(this);
		// Reads from the intent only when onCreate has not already restored an object from saved
		// state, so the restored copy and its certificate win.
		if (qualificationInfo == null) {
			qualificationInfo = (QualificationInfo) getIntent().getSerializableExtra("data");
		}
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_apply_foodpack;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, 0, 0, -1, this);
		((TextView) findViewById(R.id.tv_top_title)).setText(qualificationInfo.getName()
				+ getString(R.string.authentication));
	}

	@Override
	public void initView() {
		submitButton = (Button) findViewById(R.id.btn_post);

		cardNumberEdit = (EditText) findViewById(R.id.et_Number);
		backImage = (ImageView) findViewById(R.id.iv_right_img);
		frontImage = (ImageView) findViewById(R.id.iv_left_img);
		backDefaultImage = (ImageView) findViewById(R.id.iv_right_img_def);
		frontDefaultImage = (ImageView) findViewById(R.id.iv_left_img_def);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		descView = (TextView) findViewById(R.id.tv_desc);
		photoImage = (ImageView) findViewById(R.id.iv_left_img2);
		photoDefaultImage = (ImageView) findViewById(R.id.iv_left_img2_def);
	}

	@Override
	public void initListener() {
		findViewById(R.id.fl_left_img).setOnClickListener(this);
		findViewById(R.id.fl_right_img).setOnClickListener(this);
		findViewById(R.id.fl_left_img2).setOnClickListener(this);
		findViewById(R.id.btn_post).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The picker is anchored to the number field and initialised here, before any photo slot
		// can be bound to it.
		photoPicker.setAnchorView(cardNumberEdit);
		photoPicker.init();
		if (qualificationInfo != null
				&& !TextUtils.isEmpty(qualificationInfo.getDesc())) {
			descView.setText(qualificationInfo.getDesc());
		} else {
			descView.setText("");
		}
		remarkView.setVisibility(View.GONE);
		remarkView.setText("");
		if (isUpdate) {
			// 资格认证审核失败
			remarkView.setVisibility(View.VISIBLE);
			remarkView.setText("审核未通过" + "\n" + "原因：" + qualificationInfo.getRemark());
			submitButton.setText("重新提交审核");

			// 已填过信息
			if (qualificationInfo.getHealthCertificate() != null) {
				cardNumberEdit.setText(qualificationInfo.getHealthCertificate().getCertificateNumber());
				if (!TextUtils.isEmpty(qualificationInfo.getHealthCertificate().getPhotoFront())) {
					frontDefaultImage.setVisibility(View.GONE);
					frontImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(qualificationInfo.getHealthCertificate().getPhotoFront(),
							frontImage, DensityUtil.getImageOptions());
					frontImage.setTag(qualificationInfo.getHealthCertificate().getPhotoFront());
				}
				if (!TextUtils.isEmpty(qualificationInfo.getHealthCertificate().getPhotoBack())) {
					backDefaultImage.setVisibility(View.GONE);
					backImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(qualificationInfo.getHealthCertificate().getPhotoBack(),
							backImage, DensityUtil.getImageOptions());
					backImage.setTag(qualificationInfo.getHealthCertificate().getPhotoBack());
				}
				if (!TextUtils.isEmpty(qualificationInfo.getHealthCertificate().getPhoto())) {
					photoDefaultImage.setVisibility(View.GONE);
					photoImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(qualificationInfo.getHealthCertificate().getPhoto(),
							photoImage, DensityUtil.getImageOptions());
					photoImage.setTag(qualificationInfo.getHealthCertificate().getPhoto());
				}
			}
		} else {
			submitButton.setText("提交审核");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to the picker after the base class has seen it.
		photoPicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			if (getSoftInput().isShowing()) {
				getSoftInput().hide();
			}
			finish();
		} else if (v.getId() == R.id.fl_left_img) {
			if (getSoftInput().isShowing()) {
				getSoftInput().hide();
			}
			// The two certificate sides use setSelectVisible(false), while the optional photo uses
			// true. Each tap rebinds the shared picker to the tapped slot's image and placeholder
			// views.
			photoPicker.setSelectVisible(false);
			photoPicker.bindViews(frontImage, frontDefaultImage);
		} else if (v.getId() == R.id.fl_right_img) {
			if (getSoftInput().isShowing()) {
				getSoftInput().hide();
			}
			photoPicker.setSelectVisible(false);
			photoPicker.bindViews(backImage, backDefaultImage);
		} else if (v.getId() == R.id.fl_left_img2) {
			if (getSoftInput().isShowing()) {
				getSoftInput().hide();
			}
			photoPicker.setSelectVisible(true);
			photoPicker.bindViews(photoImage, photoDefaultImage);
		} else if (v.getId() == R.id.btn_post) {
			submit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the restored qualification is already in the field when
		// initParams checks it for null.
		if (savedInstanceState != null) {
			qualificationInfo = (QualificationInfo) savedInstanceState.getSerializable("data");
			if (CacheConfig.debugEnabled) {
				showToast("刚才页面销毁，恢复了...");
			}
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Rebuilds the certificate from the current views instead of keeping the old one. Unset
		// tags become absent fields, and the typed number is stored even when it is empty. The
		// whole qualification then goes under the same "data" key that onCreate reads.
		HealthCertificate certificate = new HealthCertificate();
		if (frontImage.getTag() != null) {
			certificate.setPhotoFront(frontImage.getTag().toString());
		}
		if (backImage.getTag() != null) {
			certificate.setPhotoBack(backImage.getTag().toString());
		}
		if (photoImage.getTag() != null) {
			certificate.setPhoto(photoImage.getTag().toString());
		}
		certificate.setCertificateNumber(cardNumberEdit.getText().toString());
		qualificationInfo.setHealthCertificate(certificate);
		outState.putSerializable("data", qualificationInfo);
		super.onSaveInstanceState(outState);
	}
}
