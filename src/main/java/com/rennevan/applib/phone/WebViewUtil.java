package com.rennevan.applib.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.ad.UrlRouter;
import com.rennevan.soft.humanrun.config.ApiUrls;

public class WebViewUtil {
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int height = 0;

        // On these versions the height is read by reflection from an internal dimension resource.
        // Any failure is swallowed and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Class<?> clazz;
                clazz = Class.forName("com.android.internal.R$dimen");
                Object obj = clazz.newInstance();
                int resId = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
                height = activity.getResources().getDimensionPixelSize(resId);

            } catch (Exception e) {

            }
        } else {
            // Older versions use the top edge of the window's visible display frame, which is
            // where the status bar ends.
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            height = rectangle.top;
        }

        return height;
    }

    @SuppressLint("NewApi")
    public static void setFullScreen(Activity activity, boolean full) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (full) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void setupWebView(final Context context, final WebView webView, final ProgressBar progressBar) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        /*支持通过js打开新窗口*/
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // set cache mode
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);

        // The interface with this name is removed only on versions above Honeycomb up to and
        // including Jelly Bean MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
        }

        webSettings.setPluginState(WebSettings.PluginState.ON);

        /*set scrollbar*/
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            /*点击超链接时可以进行劫持处理*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This always returns true, so the WebView never follows a link on its own. URLs
                // the router does not handle are loaded explicitly into this same view.
                if (!UrlRouter.handleUrl(url, context)) {
                    webView.loadUrl(url);
                }
                return true;
            }

            /**
             * 页面加载完成时隐藏进度条,并更新详情页标题
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager.getInstance().getCookie(url);

                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (context instanceof WebDetailAct) {
                    ((WebDetailAct) context).setTitleText(view.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Progress is reset to 0 on every page start so a new load does not begin at the
                // previous page's value.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // The chrome client reports progress from 0 to 100, and it is applied directly to
                // the bar.
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }


            /**
             * js中alert弹窗的劫持，如果不处理alert不会弹出提示窗口
             *
             * @param view
             * @param url
             * @param message
             * @param result
             * @return
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The page's script waits until the JsResult is confirmed, or cancelled when the
                // dialog is dismissed with back or a touch outside. Returning true tells the
                // WebView that this dialog shows the alert instead of the default handling.
                final android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(context)
                        .setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });

                b.create().show();
                return true;
            }
        });
    }

    /**
     * 同步cookies
     *
     */
    public static boolean syncCookies(String url) {
        // Keeps the URL's existing cookies except ticket and ua_worker, then sets ticket to the
        // stored user key and ua_worker to android. Returns true only when a user key exists and
        // the URL has cookies on return (from API 21 they are written when the removal completes,
        // which may be later). An empty url falls back to the API base URL.
        Activity activity = ActivityStack.getTopActivity();
        if (url.length() <= 0) {
            url = ApiUrls.baseUrl;
        }

        String key = AppContext.getString("user_key", "");

        boolean success = false;

        if (key.length() > 0) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            final String oldCookies = cookieManager.getCookie(url);
            final String cookieUrl = url;
            // The current cookie string is read before session cookies are removed, so its entries
            // can be written back once the removal is done.
            ValueCallback<Boolean> writeBack = new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean removed) {
                    if (!TextUtils.isEmpty(oldCookies)){
                        String[] cookieArray = oldCookies.split(";");
                        for (String cookie : cookieArray) {
                            if (cookie.startsWith("ticket=") || cookie.startsWith("ua_worker=")) {
                                continue;
                            }
                            cookieManager.setCookie(cookieUrl, cookie);
                        }
                    }

                    // These two are always set fresh here, which is why the loop above skips them.
                    cookieManager.setCookie(cookieUrl, "ticket=" + key);
                    cookieManager.setCookie(cookieUrl, "ua_worker=android");
                }
            };
            // From API 21 the removal runs asynchronously; its callback writes the cookies once it
            // is done, so the removal cannot erase them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(writeBack);
            } else {
                cookieManager.removeSessionCookie();
                writeBack.onReceiveValue(true);
            }
            String cookies = cookieManager.getCookie(url);

            // Below API 21, cookie changes are flushed through CookieSyncManager, which is created
            // with the top activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(activity).sync();
            }

            if (!TextUtils.isEmpty(cookies)) {
                success = true;
            }
        }

        return success;
    }
}
