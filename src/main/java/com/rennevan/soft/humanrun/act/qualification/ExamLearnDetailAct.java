/*
 * Hosts a training and exam page in a WebView and reports its outcome to the calling activity. The
 * page calls the object exposed as doaction. Its examresult method returns RESULT_OK with the
 * non-empty outcome strings as extras; its finish method, the top bar's left button and the back
 * key all return RESULT_CANCELED.
 */
package com.rennevan.soft.humanrun.act.qualification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.applib.phone.WebViewUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.TopBarHelper;

/**
 * 培训学习考试
 * 
 */
public class ExamLearnDetailAct extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	private String url;

	/**
	 * The bridge's finish, the left button and the back key all go through here, so they return
	 * RESULT_CANCELED with no data.
	 */
	private void finishWithCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void initParams() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_examlearn_detail;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, 0, 0, -1, this);
		((TextView) findViewById(R.id.tv_top_title)).setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.wv_container);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
	}

	@Override
	public void initListener() {
		WebViewUtil.setupWebView(this, webView, progressBar);
		// The page's script must use the name doaction to reach examresult and finish.
		webView.addJavascriptInterface(new ExamResultBridge(), "doaction");
	}

	@Override
	public void initData() {
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finishWithCancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back key event is consumed, and it closes the screen instead of going
		// back in the page history. Repeated events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishWithCancel();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * webview与h5交互的桥梁类
	 *
	 */
	public class ExamResultBridge {

		// 考试结果
		@JavascriptInterface
		public void examresult(String examPass,
				String resultDesc, String interview, String auditType, String needBaseAuth) {
			Intent data = new Intent();
			// Empty or null arguments are left out of the extras, so the caller must treat a
			// missing key as absent.
			if (!TextUtils.isEmpty(examPass)) {
				data.putExtra("examPass", examPass);
			}
			if (!TextUtils.isEmpty(interview)) {
				data.putExtra("interview", interview);
			}
			if (!TextUtils.isEmpty(auditType)) {
				data.putExtra("auditType", auditType);
			}
			if (!TextUtils.isEmpty(needBaseAuth)) {
				data.putExtra("needBaseAuth", needBaseAuth);
			}
			setResult(Activity.RESULT_OK, data);
			// Needs ExamLearnDetailAct.this, because a plain finish() here would call the bridge's
			// own finish method and return RESULT_CANCELED instead of the result just set.
			ExamLearnDetailAct.this.finish();
		}

		// 考试关闭
		@JavascriptInterface
		public void finish() {
			finishWithCancel();
		}
	}
}
