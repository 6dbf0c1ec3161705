/*
 * Lets the user type feedback, sends it to the server, and closes the screen shortly after a
 * successful send. initListener wires the post button and a watcher that keeps the character
 * counter current. submitFeedback checks the input and the network before calling
 * SettingApi.sendFeedback. Errors are reported through toasts or ApiErrorHandler and leave the
 * screen open, so the text can be sent again.
 */
package com.rennevan.soft.humanrun.act.setting;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.SettingApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;

/**
 * 意见反馈
 */
public class FeedbackAct extends BaseActivity {

  //内容编辑框
  private EditText contentEdit;

  //字数显示
  private TextView countView;

  /**
   * 提交意见反馈
   */
  private void submitFeedback() {
    // Because of the trim, input of only spaces counts as empty: focus returns to the box with a
    // prompt and nothing is sent.
    String content = contentEdit.getText().toString().trim();
    if (TextUtils.isEmpty(content)) {
      contentEdit.requestFocus();
      showToast("请输入内容");
      return;
    }

    if (!NetUtil.isNetworkAvailable(this)) {
      showToast(getString(R.string.error_unnet));
      return;
    }

    if (getSoftKeyboard().isShowing()) {
      getSoftKeyboard().hide();
    }

    showLoading("");
    SettingApi.sendFeedback(content, new HttpCallback() {
      public void onResult(Result<Object> result, Response response, String payload) {
        dismissLoading();

        if (result != null) {
          if (result.success()) {
            showToast("提交成功");
            // Only success closes the screen; a server error or a null result keeps the typed text
            // in place.
            closeDelayed();
          } else {
            ApiErrorHandler.handleResult(result, FeedbackAct.this, true);
          }
        } else {
          showToast(getString(R.string.error_do));
        }
      }

      @Override
      public void failure(Request request, Response response, IOException e) {
        dismissLoading();
        ApiErrorHandler.handleException(FeedbackAct.this, e);
      }

      @Override
      public void success(Object data, Response response, String payload) {
        onResult((Result) data, response, payload);
      }
    });
  }

  //延时关闭
  private void closeDelayed() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Checked again when the runnable runs, 300 ms after success, just before finish.
        if (getSoftKeyboard().isShowing()) {
          getSoftKeyboard().hide();
        }

        finish();
      }
    }, 300);
  }

  @Override
  public void initParams() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_feedback;
  }

  @Override
  public void initToolbar() {
    TopBarHelper.setupTopBar(this, R.string.feedback, 0, -1, this);
  }

  @Override
  public void initView() {
    contentEdit = (EditText) findViewById(R.id.et_content);
    countView = (TextView) findViewById(R.id.tv_count);
  }

  @Override
  public void initListener() {
    findViewById(R.id.btn_post).setOnClickListener(this);

    contentEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the raw length, spaces included, so "ab " shows 3/150 while submit would send
        // "ab". This watcher only displays the count and does not cut the text.
        countView.setText(s.length() + "/150");
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  public void initData() {
    // Sets the counter before any typing, in the same format the watcher uses.
    countView.setText("0/150");
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_left) {
      // Back hides the keyboard first and then closes without sending anything.
      if (getSoftKeyboard().isShowing()) {
        getSoftKeyboard().hide();
      }

      finish();
    } else if (v.getId() == R.id.btn_post) {
      submitFeedback();
    }
  }
}
