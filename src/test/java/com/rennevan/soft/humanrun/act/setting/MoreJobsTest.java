/*
 * Robolectric tests of the More tab of `MainAct`, run against the stub `server`. `moreTab` opens
 * the fourth tab and waits until the service phone number loaded from the server appears, so every
 * row is ready. Tests then tap rows by position: 0 agreement, 1 FAQ, 2 feedback, 3 phone, 4 about.
 * The second test covers logout, which clears the stored `user_key`, hides the exit button,
 * invalidates the ticket at the server and resets the home header.
 */
package com.rennevan.soft.humanrun.act.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.config.ApiUrls;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The More tab: agreement and FAQ pages, feedback, the service phone, about, logout. */
public class MoreJobsTest extends AppTestCase {

    /** MainAct on the More tab, the service phone row filled in from the server. */
    private static MainAct moreTab() {
        // The phone row is filled asynchronously from the server, so the tab is only handed back
        // once "400-800-1234" is visible.
        final MainAct main = launch(MainAct.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.lv_container);
                return list != null && visibleTexts(list).contains("400-800-1234");
            }
        });
        return main;
    }

    private static void tapRow(MainAct main, int row) {
        shadowOf((ListView) main.findViewById(R.id.lv_container)).performItemClick(row);
    }

    @Test
    public void pagesFeedbackPhoneAndAbout() {
        MainAct main = moreTab();
        // With no session the exit button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_exit).getVisibility());
        tapRow(main, 0);
        Intent page = nextActivity();
        assertEquals(WebDetailAct.class.getName(), page.getComponent().getClassName());
        // The agreement and FAQ rows both open the same web screen, passing the matching `ApiUrls`
        // page as the `url` extra.
        assertEquals(ApiUrls.protocolUrl, page.getStringExtra("url"));
        tapRow(main, 1);
        assertEquals(ApiUrls.qaUrl, nextActivity().getStringExtra("url"));
        tapRow(main, 3);
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        tapRow(main, 2);
        FeedbackAct feedback = follow(FeedbackAct.class);
        feedback.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入内容", lastToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("  希望多一些周末的任务 ");
        // The counter counts the raw text including spaces: 2 leading + 10 characters + 1 trailing
        // = 13 of 150.
        assertEquals("13/150", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());
        feedback.findViewById(R.id.btn_post).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return "提交成功".equals(lastToast()); }
        });
        // The server stores the feedback trimmed, which shows the text is trimmed before posting.
        assertEquals("[希望多一些周末的任务]", server.feedback(null).toString());
        idle(300);
        assertTrue(feedback.isFinishing());

        tapRow(main, 4);
        final AboutAct about = follow(AboutAct.class);
        final TextView version = (TextView) about.findViewById(R.id.tv_version);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return !about.isFinishing() && version.getText().length() > 0; }
        });
        // The version line is the app name, a full-width colon, then the version name. The test
        // waits for it because it is filled in after the screen opens.
        assertEquals(about.getString(R.string.app_name) + "：" + DensityUtil.getVersionName(), version.getText().toString());
        // Tapping the logo runs an update check. The stub reports no update, so the about screen
        // stays open.
        about.findViewById(R.id.iv_logo).performClick();   // the update check answers: no update
        assertFalse(about.isFinishing());
    }

    @Test
    public void logoutAsksThenEndsTheSession() {
        String ticket = loginAs("13800000000");
        MainAct main = moreTab();
        View exit = main.findViewById(R.id.btn_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否退出？", shadowOf(ask).getMessage().toString());
        // In this dialog the positive button is labelled 取消, so it keeps the session and the
        // stored ticket is unchanged.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 取消
        idle(0);
        assertEquals(ticket, AppContext.getString("user_key", ""));

        exit.performClick();
        // The negative button (确定) logs out. The stored key is emptied, the exit button hidden and
        // the current tab reset to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 确定
        idle(0);
        assertEquals("", AppContext.getString("user_key", ""));
        assertEquals(View.GONE, exit.getVisibility());
        assertEquals(0, MainAct.currentTab);
        waitUntil(new Callable<Boolean>() {
            // The server-side logout happens in the background. The test polls until the old
            // ticket is rejected with code 3000.
            public Boolean call() { return post("/security/labor/baseinfo", "{}", ticket).contains("\"code\":\"3000\""); }
        });
        final MainAct home = main;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return "点击登录".equals(((TextView) home.findViewById(R.id.tv_username)).getText().toString()); }
        });
    }
}
