/*
 * Shows one text message whose title and body come from the launching intent's "title" and
 * "content" extras, as MessageListAct.openMessage sets them. The top bar's back button and the
 * back key both close it, first starting LauncherAct when the "isFlag" extra is true.
 */
package com.rennevan.soft.humanrun.act.msg;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.TopBarHelper;

/**
 * 文本消息
 */
public class TextMessageAct extends BaseActivity {
    @Override
    public void initParams() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_textmessage;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.test, 0, -1, this);
    }

    /**
     * A missing extra gives null, which TextView shows as empty text.
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(getIntent().getStringExtra("title"));
       ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.btn_left)
        {
            if (getIntent().getBooleanExtra("isFlag", false))
                startActivity(new Intent(TextMessageAct.this, LauncherAct.class));
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press acts, not auto-repeats, and it is consumed so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getIntent().getBooleanExtra("isFlag", false))
                startActivity(new Intent(TextMessageAct.this, LauncherAct.class));
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
