/*
 * Shows a qualification's description with buttons that open its exam or its training in
 * ExamLearnDetailAct, and reports back to QualificationListAct. A passed exam (examPass "1") from
 * either screen is returned as this screen's result with the item's position added, and the screen
 * closes. Leaving by back instead returns RESULT_OK without data once any result has changed
 * examPass, and the default result otherwise.
 */
package com.rennevan.soft.humanrun.act.qualification;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.QualificationInfo;

public class StartExamLearnAct extends BaseActivity {
	private QualificationInfo qualification;
	private int position;
	/**
	 * "-1" means no exam or training result has arrived; any other value, including null from a
	 * result without the extra, makes back return RESULT_OK.
	 */
	private String examPass;
	private TextView descText;
	private Button learnButton;
	
	
	@Override
	public void initParams() {
		examPass = "-1";
		qualification = (QualificationInfo) getIntent().getSerializableExtra("data");
		// Index of the item in the list screen, sent back so that screen can look it up again;
		// defaults to 0.
		position = getIntent().getIntExtra("position", 0);
		
	}

	@Override
    public int getLayoutId() {
		return R.layout.activity_start_examlearn;

	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, 0, 0, -1, this);
		TextView topTitle = (TextView) findViewById(R.id.tv_top_title);
		topTitle.setText(qualification.getName()+getString(R.string.authentication));
	}

	@Override
	public void initView() {
		learnButton = (Button) findViewById(R.id.btn_learn);
		descText = (TextView) findViewById(R.id.tv_desc);
	}

	@Override
	public void initListener() {
		learnButton.setOnClickListener(this);
		findViewById(R.id.btn_exam).setOnClickListener(this);
	}

	@Override
	public void initData() {
		if(qualification !=null && !TextUtils.isEmpty(qualification.getDesc())){
			descText.setText(qualification.getDesc());
		}else{
			descText.setText("");
		}
		// Items with status HAVE_TRAIN get an orange learn button.
		if(qualification.getStatus().equals("HAVE_TRAIN")){
			learnButton.setTextColor(getResources().getColor(R.color.com_orange));
			learnButton.setBackgroundResource(R.drawable.bg_border_orange);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10001 || requestCode == 10002) {
			if (resultCode == RESULT_OK) {
				examPass = data.getStringExtra("examPass");
				if(!TextUtils.isEmpty(examPass) && examPass.equals("1")){
					// The list screen reads examPass, interview, auditType and needBaseAuth from
					// this same intent, so it is returned with only position added.
					data.putExtra("position", position);
					setResult(RESULT_OK, data);
					finish();
				}
			} 
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			if(!"-1".equals(examPass)){
				setResult(RESULT_OK);
			}
			finish();
		} else if(v.getId() == R.id.btn_exam){
			startActivityForResult(new Intent(this, ExamLearnDetailAct.class)
			.putExtra("title", qualification.getName()+getString(R.string.exam))
			.putExtra("url", qualification.getExamUrl())
			, 10001);
		} else if(v.getId() == R.id.btn_learn){
			startActivityForResult(new Intent(this, ExamLearnDetailAct.class)
			.putExtra("title", qualification.getName()+getString(R.string.learn))
			.putExtra("url", qualification.getTrainUrl())
			, 10002);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(!"-1".equals(examPass)){
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
