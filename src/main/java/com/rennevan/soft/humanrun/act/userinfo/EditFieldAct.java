/*
 * Edits one text value, a name or an ID number chosen by the integer "flag" extra, and hands it
 * back to the caller. initParams reads the "flag" and "value" extras, and initData uses them to
 * label the screen and pre-fill the field. The post button in onClick validates the trimmed input
 * and, if it passes, finishes with RESULT_OK and the text under the "value" extra.
 */
package com.rennevan.soft.humanrun.act.userinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.applib.util.ValidateUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.TopBarHelper;

public class EditFieldAct extends BaseActivity {

    // 30001: 姓名, 30002: 身份证号
    private int flag;
    private String value;

    private TextView tv_top_title, tv_title;
    private EditText et_field;

    @Override
    public void initParams() {
        // A missing extra gives 0, which matches neither request code, so both titles keep their
        // layout text and an empty submission shows no toast.
        flag = getIntent().getIntExtra("flag", 0);
        value = getIntent().getStringExtra("value");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_field;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, 0, 0, -1, this);
    }

    @Override
    public void initView() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_field = (EditText) findViewById(R.id.et_field);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_post).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (flag == EditUserInfoAct.REQUESTCODE_NAME) {
            tv_top_title.setText("修改姓名");
            tv_title.setText("姓    名");
        } else if (flag == EditUserInfoAct.REQUESTCODE_IDNUMBER) {
            tv_top_title.setText("修改身份证号");
            tv_title.setText("身份证号");
        }
        if(!TextUtils.isEmpty(value)) {
            et_field.setText(value);
            // Puts the cursor after the pre-filled text, e.g. at index 5 for a 5-character value.
            et_field.setSelection(et_field.getText().toString().length());
        } else {
            et_field.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Leaving this way sets no result, so the caller sees Android's default RESULT_CANCELED.
        if (v.getId() == R.id.btn_left) {
            if (getKeyboardHelper().isShowKeyBoard()) {
                getKeyboardHelper().hideKeyBoard();
            }
            finish();
        } else if (v.getId() == R.id.btn_post) {

            // This local shadows the field, and the trim means input made only of spaces counts as
            // empty.
            String value = et_field.getText().toString().trim();

            if (TextUtils.isEmpty(value)) {
                if (flag == EditUserInfoAct.REQUESTCODE_NAME) {
                    showToast("请输入姓名");
                } else if (flag == EditUserInfoAct.REQUESTCODE_IDNUMBER) {
                    showToast("请输入身份证号");
                }
            } else if(flag == EditUserInfoAct.REQUESTCODE_IDNUMBER && !ValidateUtil.isIdNumber(value)){
                showToast("身份证号格式不正确");
            } else {
                if (getKeyboardHelper().isShowKeyBoard()) {
                    getKeyboardHelper().hideKeyBoard();
                }

                Intent it = new Intent();
                it.putExtra("value", value);
                setResult(RESULT_OK, it);
                finish();
            }

        }
    }
}
