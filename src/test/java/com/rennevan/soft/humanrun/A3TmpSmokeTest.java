package com.rennevan.soft.humanrun;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.act.GuideAct;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.service.InitService;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;

/** Temporary smoke test of helper a3 (to be removed). */
public class A3TmpSmokeTest extends AppTestCase {

    @Test
    public void startPath() throws Exception {
        LauncherAct l = launch(LauncherAct.class);
        idle(1500);
        runStartedServices();
        Intent i = nextActivity();
        while (i != null && !i.getComponent().getClassName().endsWith("GuideAct")) i = nextActivity();
        assertNotNull(i);
        GuideAct g = launch(GuideAct.class, i);
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) g.findViewById(R.id.vp_container);
        assertEquals(4, vp.getAdapter().getCount());
        vp.setCurrentItem(3, false);
        idle(100);
        System.out.println("GUIDE current=" + vp.getCurrentItem() + " children=" + vp.getChildCount());
    }

    @Test
    public void mainTabs() throws Exception {
        final MainAct m = launch(MainAct.class);
        runStartedServices();
        final FragmentTabHost th = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return InitService.indexLoaded || m.findViewById(R.id.tv_totalcount) != null && ((TextView) m.findViewById(R.id.tv_totalcount)).getText().length() > 0; } });
        System.out.println("HOME: " + visibleTexts(m.getWindow().getDecorView()));
        th.setCurrentTab(1);
        idle(100);
        final ListView lv = (ListView) m.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return lv.getAdapter() != null; } });
        idle(1500);
        System.out.println("TASK: rows=" + lv.getAdapter().getCount() + " " + visibleTexts(m.getWindow().getDecorView()));
        m.findViewById(R.id.rl_worktype).performClick();
        idle(100);
        ListView flv = (ListView) m.findViewById(R.id.lv_filter_container);
        System.out.println("FILTER: " + (flv.getAdapter() == null ? -1 : flv.getAdapter().getCount()) + " " + visibleTexts(flv));
        if (flv.getAdapter() != null && flv.getAdapter().getCount() > 1) {
            flv.performItemClick(null, 1, 1);
            idle(1500);
        }
        m.findViewById(R.id.fl_filter_container).performClick();
        th.getTabWidget().getChildAt(2).performClick();
        Intent li = nextActivity();
        while (li != null && !li.getComponent().getClassName().endsWith("LoginAct")) li = nextActivity();
        assertNotNull("guest wallet -> login", li);
        th.setCurrentTab(3);
        idle(100);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return InitService.servicePhoneLoaded; } });
        System.out.println("MORE: " + visibleTexts(m.getWindow().getDecorView()));
    }

    @Test
    public void loginAndWallet() throws Exception {
        final LoginAct l = launch(LoginAct.class);
        System.out.println("LOGIN: " + visibleTexts(l.getWindow().getDecorView()));
        ((EditText) l.findViewById(R.id.et_phone)).setText("13800002222");
        l.findViewById(R.id.btn_getCode).performClick();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "0".equals(l.findViewById(R.id.btn_getCode).getTag()); } });
        ((EditText) l.findViewById(R.id.et_code)).setText(server.lastSmsCode("13800002222"));
        l.findViewById(R.id.btn_post).performClick();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return AppContext.getString("user_key", "").length() > 0; } });
        idle(500);
        assertTrue(l.isFinishing());
        final MainAct m = launch(MainAct.class);
        runStartedServices();
        FragmentTabHost th = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
        th.getTabWidget().getChildAt(2).performClick();
        idle(100);
        assertEquals(2, th.getCurrentTab());
        final TextView s = (TextView) m.findViewById(R.id.tv_surplus);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return s.getText().length() > 0; } });
        idle(2000);
        System.out.println("WALLET: " + visibleTexts(m.getWindow().getDecorView()));
        th.setCurrentTab(3);
        idle(100);
        System.out.println("MORE(logged): " + visibleTexts(m.getWindow().getDecorView()));
    }

    @Test
    public void webShare() throws Exception {
        Intent in = new Intent(app(), WebDetailAct.class).putExtra("url", server.baseUrl() + "/x").putExtra("needshare", "http://share/x").putExtra("shareTitle", "t").putExtra("shareContent", "c");
        final WebDetailAct w = launch(WebDetailAct.class, in);
        assertEquals(View.VISIBLE, w.findViewById(R.id.btn_share).getVisibility());
        InitService.configLoaded = false;
        w.findViewById(R.id.btn_share).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.iv_qq).performClick();
        runStartedServices();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return !w.getLoadingDialog().isShowing(); } });
        System.out.println("SHARE toast: " + lastToast());
    }
}
