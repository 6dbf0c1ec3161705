/*
 * SMS-code login screen. requestCode checks the phone number and asks the server for a "login"
 * code. On success it locks the code button for a 60-second cooldown and sets codeSent. login
 * repeats the phone checks, requires codeSent and a code, and stops a running service. It then
 * calls UserApi.loginBySms, saves the returned key, and onLoginSuccess starts push, cookie sync
 * and InitService action 3 before finishing with RESULT_OK. Closing through the top-bar button or
 * Back finishes with RESULT_CANCELED. In debug builds an extra button switches ApiUrls.baseUrl
 * between two servers and persists the choice.
 */
package com.rennevan.soft.humanrun.act;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.ValidateUtil;
import com.rennevan.soft.humanrun.api.ItemApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.config.DebugConfig;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.push.PushHelper;
import com.rennevan.soft.humanrun.service.InitService;
import com.rennevan.applib.phone.WebViewUtil;

import java.io.IOException;

public class LoginAct extends BaseActivity {

    private EditText phoneEdit,codeEdit;

    private Button getCodeButton,switchServerButton;

    /**
     * Set only after a code request succeeds on this screen. login refuses to run until then, and
     * the flag stays true after the cooldown ends.
     */
    private boolean codeSent;

    private ImageView clearButton;

    private int loginType;

    /**
     * Enforces the 60-second wait between code requests and drives the countdown text on the
     * button.
     */
    private CountDownTimer codeTimer;

    @Override
    public void initParams() {
        loginType=getIntent().getIntExtra("type",0);

        codeSent=false;

        // Runs 60000 ms with a tick every 1000 ms, and is started only after a code is sent.
        codeTimer=new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                getCodeButton.setBackgroundResource(R.drawable.bg_border_orange);
                getCodeButton.setTextColor(getResources().getColor(R.color.com_orange));
                getCodeButton.setText("获取验证码");
                // Tag "1" lets requestCode run again. "0" is set while the cooldown runs.
                getCodeButton.setTag("1");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: 59400 ms gives 59.
                getCodeButton.setText(millisUntilFinished / 1000 + "s后重新获取");
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initToolbar() {
        // Passes this as the click listener, and onClick maps btn_left to close.
        TopBarHelper.setupTopBarMirrored(this, R.string.login_title, R.drawable.close_icon, 0, this);
        TopBarHelper.setTopBarColors(this, null, R.color.com_orange, R.color.com_white);
    }

    @Override
    public void initView() {
        switchServerButton= (Button) findViewById(R.id.btn_right_title);
        phoneEdit=(EditText) findViewById(R.id.et_phone);
        codeEdit=(EditText) findViewById(R.id.et_code);
        getCodeButton=(Button)findViewById(R.id.btn_getCode);
        clearButton=(ImageView)findViewById(R.id.iv_close);
    }

    @Override
    public void initListener() {

        //设置输入框的键盘动作
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // NEXT on the phone field moves focus to the code field. DONE on the code field submits
        // the login.
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneEdit.setOnEditorActionListener(editorActionListener);
        codeEdit.setOnEditorActionListener(editorActionListener);

        // The server switch reacts to clicks only in debug builds, and initData hides it
        // otherwise.
        if(DebugConfig.isDebug) {
            switchServerButton.setOnClickListener(this);
        }

        findViewById(R.id.btn_post).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The clear icon is shown only while the phone field has text.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.ll_protocol).setOnClickListener(this);
    }

    @Override
    public void initData() {

        // In debug builds the label names the server a tap would switch to, based on the current
        // baseUrl. If baseUrl matches neither server, the text is left as is.
        if(DebugConfig.isDebug) {
            switchServerButton.setTextColor(getResources().getColor(R.color.com_white));
            if(ApiUrls.baseUrl.equals("https://api.prod.example/zeus")) {
                switchServerButton.setText("切换到测试服务器");
            }
            else if(ApiUrls.baseUrl.equals("https://api.test.example/zeus")) {
                switchServerButton.setText("切换到正式服务器");
            }
        }else{
            switchServerButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_post){
            login();
        }else if(v.getId()==R.id.btn_getCode){
            requestCode();
        }else if(v.getId()==R.id.iv_close){
            phoneEdit.setText("");
        }else if(v.getId()==R.id.btn_right_title){
            // Toggles between the two base URLs. The choice is stored under "domains", and
            // ApiUrls.baseUrl is set before refreshUrls runs, so that call sees the new value. If
            // baseUrl matches neither, only the toast shows.
            if(ApiUrls.baseUrl.equals("https://api.prod.example/zeus")) {
                AppContext.putString("domains","https://api.test.example/zeus");
                ApiUrls.baseUrl = "https://api.test.example/zeus";
                switchServerButton.setText("切换到正式服务器");
                ApiUrls.refreshUrls();
            }else if(ApiUrls.baseUrl.equals("https://api.test.example/zeus")){
                AppContext.putString("domains", "https://api.prod.example/zeus");
                ApiUrls.baseUrl="https://api.prod.example/zeus";
                switchServerButton.setText("切换到测试服务器");
                ApiUrls.refreshUrls();
            }
            Toast.makeText(this, ApiUrls.baseUrl, Toast.LENGTH_LONG).show();
        }else if(R.id.ll_protocol == v.getId()){
                // Opens the agreement page in WebDetailAct with the protocol URL from ApiUrls.
                Intent intent = new Intent(LoginAct.this, WebDetailAct.class);
                intent.putExtra("title", "劳动协议");
                intent.putExtra("url", ApiUrls.protocolUrl);
                startActivity(intent);
        }else if(R.id.btn_left == v.getId()){
            close();
        }
    }

    /***
     * EditText的键盘情况事件
     */
    private TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the action. Other action IDs return false and get default
            // handling.
            if(actionId==EditorInfo.IME_ACTION_DONE){
                login();
                return true;
            }else if(actionId==EditorInfo.IME_ACTION_NEXT){
                codeEdit.requestFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * 请求登录验证码逻辑
     */
    private void requestCode(){
        // Tag "0" means the cooldown is running. A null tag, before the first request, or "1" lets
        // the request proceed.
        if(getCodeButton.getTag()!=null&&getCodeButton.getTag().equals("0"))
            return;

        String phoneText=phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phoneText)){
            phoneEdit.requestFocus();
            showToast("请输入手机号");
            return;
        }
        // The phone is checked for emptiness first and then for format with ValidateUtil.isMobile.
        // Each failure refocuses the phone field and stops.
        if(!ValidateUtil.isMobile(phoneText)){
            phoneEdit.requestFocus();
            showToast("手机号格式不正确");
            return;
        }

        if(NetUtil.isNetworkAvailable(this)){
            showLoading("");
            // Requests a code for the "login" purpose. Each callback path dismisses the loading
            // indicator first.
            ItemApi.sendSmsCode(phoneText, "login", new HttpCallback() {
                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(LoginAct.this, e);
                }
                @Override
                public void success(Object result, Response response, String body) {

                    handleResult((Result) result, response, body);
                }

                public void handleResult(Result<Object> result, Response response, String body) {
                    dismissLoading();
                    // A null result shows a generic error toast. An unsuccessful result is passed
                    // to ApiErrorHandler.
                    if(result!=null){
                        if(result.success()){
                            codeSent=true;
                            //发送验证码之后不能再点击按钮
                            getCodeButton.setBackgroundResource(R.drawable.bg_border_gray);
                            getCodeButton.setTextColor(getResources().getColor(R.color.com_gray));
                            getCodeButton.setTag("0");
                            //发送验证码成功之后，自动跳转到验证码输入框
                            codeEdit.requestFocus();
                            //开启定时器，一分钟后可重新获取验证码
                            codeTimer.start();
                        }else{
                            ApiErrorHandler.handleResult(result, LoginAct.this, true);
                        }
                    }else{
                        showToast(getString(R.string.error_do));
                    }

                }
            });
        }else{
            showToast(getString(R.string.error_unnet));
        }
    }


    /**
     * 执行登录逻辑
     */
    private void login() {
        String phoneText=phoneEdit.getText().toString().trim();
        String codeText=codeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phoneText)){
            phoneEdit.requestFocus();
            showToast("请输入手机号");
            return;
        }
        if(!ValidateUtil.isMobile(phoneText)){
            phoneEdit.requestFocus();
            showToast("手机号格式不正确");
            return;
        }
        // Checks run in order: phone empty, phone format, code requested, code empty. The first
        // failure shows its toast and stops.
        if(!codeSent){
            showToast("请先获取验证码");
            return;
        }
        if(TextUtils.isEmpty(codeText)){
            codeEdit.requestFocus();
            showToast("请输入验证码");
            return;
        }

        if(NetUtil.isNetworkAvailable(this)){
            // 登录前先停止正在运行的服务
            if (getService().isRunning()) {
                // Any running service returned by getService() is stopped before the login
                // request.
                getService().stop();
            }
            showLoading("");

            // On success the entity is saved as the user key before onLoginSuccess runs.
            UserApi.loginBySms(phoneText, codeText, new HttpCallback() {
                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoading();
                    ApiErrorHandler.handleException(LoginAct.this, e);
                }
                @Override
                public void success(Object result, Response response, String body ) {
                    handleResult((Result) result,response,body);
                }

                public void handleResult(Result<String> result, Response response, String body) {
                    dismissLoading();
                    if(result!=null){
                        if(result.success()){
                            showToast("登录成功");
                            //保存token
                            UserApi.saveUserKey(result.getEntity());

                            onLoginSuccess();
                        }else{
                            ApiErrorHandler.handleResult(result, LoginAct.this, true);
                        }
                    }else{
                        showToast(getString(R.string.error_do));
                    }
                }
            });
        }else{
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * 关闭当前界面，不登录
     */
    private void close(){
        // Cancelling the cooldown stops its callbacks from changing the button after the screen
        // finishes.
        codeTimer.cancel();
        setResult(RESULT_CANCELED);
        finish();
        // Called right after finish, so it sets the closing animation.
        overridePendingTransition(R.anim.in_login_anim_in, R.anim.login_anim_out);
    }


    /**
     * 登录成功后，执行的逻辑
     */
    private void onLoginSuccess() {
        //注册推送
        PushHelper.startPush();
        //同步cookie
        WebViewUtil.syncCookies("");

        //初始化数据
        startService(new Intent(this,InitService.class).putExtra("action",3));

        // After 300 ms the cooldown is cancelled and the screen finishes with RESULT_OK, which
        // lets the caller tell success from close's RESULT_CANCELED.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                codeTimer.cancel();
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.in_login_anim_in, R.anim.login_anim_out);
            }
        },300);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close, so the caller gets RESULT_CANCELED and the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
