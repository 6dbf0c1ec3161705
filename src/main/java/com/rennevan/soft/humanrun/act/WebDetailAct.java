/*
 * Shows the page from the "url" extra in a WebView and can share the link given in the "needshare"
 * extra through WeChat or QQ. A share starts when the share button opens a ShareDialog, which
 * stores shareType. doShare runs at once if InitService has loaded the config. If not, InitService
 * is started, and doShare runs when a LoadDataEvent of type 3 arrives. The activity only listens
 * on EventBus between onResume and onPause. markNeedReload sets needReload, and the page reloads
 * on the next onRestart.
 */
package com.rennevan.soft.humanrun.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.phone.WebViewUtil;
import com.rennevan.soft.humanrun.api.ConfigApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.dialog.ShareDialog;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.service.InitService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 详情
 * 
 */
public class WebDetailAct extends BaseActivity {
	private RelativeLayout topBar;
	private ImageButton leftButton;
	private ImageButton closeButton;
	private TextView titleView;
	private Button shareButton;

	private WebView webView;

	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	/**
	 * Set by the ShareDialog choice. 1 and 2 go through WeChat, to a chat and to the timeline. 3
	 * goes to shareToQQ and 4 to shareToQzone. Any other value makes shareWebpage do nothing.
	 */
	private int shareType;

	public boolean needReload;

	/**
	 * Turns every QQ share outcome into a toast; onActivityResult passes QQ results here.
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			showToast(getString(R.string.errcode_cancel));
		}

		@Override
		public void onComplete(Object response) {
			showToast(getString(R.string.errcode_success));
		}

		@Override
		public void onError(UiError e) {
			showToast(getString(R.string.errcode_deny));
		}
	};

	private IWXAPI wxApi;

	private Tencent tencent;

	private void shareWebpage(String title, String content, String url,
			Bitmap image) {
		if (shareType == 1
				|| shareType == 2) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;
			// The thumbnail is the bundled def_share image decoded in doShare.
			msg.thumbData = DensityUtil.bitmapToBytes(image, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as a transaction id for each request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// 2 selects the timeline, and every other value reaching here (1) selects a chat.
			req.scene = shareType != 2 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} else if (shareType == 3
				|| shareType == 4) {
			final Bundle bundle = new Bundle();
			if (shareType == 3) {
				bundle.putInt("req_type", 1);
				bundle.putString("title", title);
				bundle.putString("summary", content);
				bundle.putString("targetUrl", url);
				// The image is added only when config and its task share entry are present; type 3
				// takes it as one URL string, type 4 as a one-item list.
				if (ConfigApi.getConfig() != null
						&& ConfigApi.getConfig().getTaskShare() != null) {
					bundle.putString("imageUrl", ConfigApi
							.getConfig().getTaskShare().getImg());
				}
				bundle.putString("appName",
						getString(R.string.app_name));
			} else {
				bundle.putInt("req_type", 1);
				bundle.putString("title", title);// 标题
				bundle.putString("summary", content);// 摘要
				bundle.putString("targetUrl", url);// 内容地址
				if (ConfigApi.getConfig() != null
						&& ConfigApi.getConfig().getTaskShare() != null) {
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(ConfigApi.getConfig().getTaskShare().getImg());
					bundle.putStringArrayList("imageUrl",
							imageUrls);
				}
			}
			// The SDK call is posted to the main handler, so it always runs on the UI thread.
			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (shareType == 3) {
						tencent.shareToQQ(WebDetailAct.this, bundle,
								qqShareListener);
					} else {
						tencent.shareToQzone(WebDetailAct.this, bundle,
								qqShareListener);
					}
				}
			});
		}
	}

	private void doShare() {
		if (shareType == 1
				|| shareType == 2) {
			// The WeChat check happens first and dismisses the loading dialog before returning,
			// because onClick may have shown that dialog while waiting for config.
			if (!wxApi.isWXAppInstalled()) {
				dismissLoadingDialog();
				showToast("没有安装微信");
				return;
			}
		}
		dismissLoadingDialog();
		Bitmap shareImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.def_share);
		shareWebpage(shareTitle, shareContent, shareUrl, shareImage);
	}

	@Override
	public void initParams() {
		wxApi = WXAPIFactory.createWXAPI(WebDetailAct.this, null);
		wxApi.registerApp("YOUR_WX_APP_ID");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_webdetail;
	}

	@Override
	public void initToolbar() {
	}

	@Override
	public void initView() {
		topBar = (RelativeLayout) findViewById(R.id.il_topbar);
		leftButton = (ImageButton) topBar.findViewById(R.id.btn_left);
		closeButton = (ImageButton) topBar.findViewById(R.id.btn_close_title);
		titleView = (TextView) topBar.findViewById(R.id.tv_top_title);

		webView = (WebView) findViewById(R.id.wv_container);

		shareButton = (Button) findViewById(R.id.btn_share);

		needReload = false;

		shareUrl = getIntent().getStringExtra("needshare");
		// The share button is shown, and the title and content read, only when "needshare" is
		// non-empty; otherwise the share fields stay null.
		if (shareUrl != null && shareUrl.length() > 0) {
			shareButton.setVisibility(View.VISIBLE);
			shareTitle = getIntent().getStringExtra("shareTitle");
			shareContent = getIntent().getStringExtra("shareContent");
		}
	}

	@Override
	public void initListener() {
		WebViewUtil.setupWebView(this, webView, null);
		leftButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
	}

	public void markNeedReload() {
		this.needReload = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes go to the Tencent SDK, which reports the result to
		// qqShareListener.
		if (requestCode == 10103
				|| requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShareListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The back press first walks back through the WebView's history and leaves the activity
		// only when no history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// An "isFlag" extra of true opens LauncherAct before this activity finishes.
				if (getIntent().getBooleanExtra("isFlag", false)) {
					startActivity(new Intent(WebDetailAct.this,
							LauncherAct.class));
				}
				finish();
			}
		} else if (v.getId() == R.id.btn_close_title) {
			finish();
		} else if (v.getId() == R.id.btn_share) {
			ShareDialog.create(this).setListener(new ShareDialog.OnShareListener() {

				@Override
				public void onShareSelected(int selectedShareType) {
					shareType = selectedShareType;
					// Without loaded config, this shows the loading dialog and starts InitService
					// with action 4; its LoadDataEvent(3) then calls doShare.
					if (InitService.configLoaded) {
						doShare();
					} else {
						showLoadingDialog("");
						startService(new Intent(WebDetailAct.this,
								InitService.class).putExtra("action",
								4));
					}
				}
			}).show();
		}
	}

	public void setTitleText(String title) {
		this.titleView.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tencent != null) {
			tencent.releaseResource();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first back key press is handled here: it opens LauncherAct when "isFlag" is set, then
		// finishes at once without walking the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getIntent().getBooleanExtra("isFlag", false)) {
				startActivity(new Intent(WebDetailAct.this, LauncherAct.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onEventMainThread(LoadDataEvent event) {
		// Type 3 is the event that follows the InitService action 4 started from onClick, so the
		// pending share proceeds with the stored shareType.
		if (event.getType() == 3) {
			doShare();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here and registering in onResume limits event delivery to the time the
		// activity is in the foreground.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before the reload, so each markNeedReload causes at most one reload.
		if (needReload) {
			needReload = false;
			webView.reload();
		}
	}

}
