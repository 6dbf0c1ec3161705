/*
 * Checks how the splash routes each start: a first run goes to four guide pages and on to MainAct,
 * while a later run goes straight to MainAct with its four tabs. A stored ad is shown only inside
 * its time window. The stored version code decides whether a run counts as first or later, and
 * storeAd plants an ad the way a finished download would.
 */
package com.rennevan.soft.humanrun.act;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.humanrun.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start of the app: splash, guide, ad and the main screen's tabs. */
public class StartJobsTest extends AppTestCase {

    private static void markStartedBefore() {
        // Without this setting, LauncherAct treats the start as a first run and opens GuideAct.
        AppContext.putString("version", "" + DensityUtil.getVersionCode());
    }

    private static void storeAd(long start, long end) {
        AppContext.putString("download_adinfo_success", "1");
        // stime and etime are epoch milliseconds, written as strings, and showTime is 3.
        AppContext.putString("adinfo", "{\"images\":[\"" + server.baseUrl().replace("/zeus", "")
                + "/img/solid/F08519-320x480.png\"],\"stime\":\"" + start + "\",\"etime\":\"" + end + "\",\"showTime\":\"3\"}");
    }

    @Test
    public void firstRunShowsTheFourGuidePagesWhoseLastLeadsToMain() {
        LauncherAct launcher = launch(LauncherAct.class);
        // 1100 ms is enough to pass the splash delay.
        idle(1100);
        assertTrue(launcher.isFinishing());
        GuideAct guide = follow(GuideAct.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_container);
        assertEquals(4, pager.getAdapter().getCount());

        pager.getChildAt(0).performClick();
        assertEquals(null, nextActivity());
        pager.setCurrentItem(3, false);
        idle(100);
        // Every child is tapped because the child order need not match the page order. Only the
        // last page leads on, as the first-page tap showed.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        follow(MainAct.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunOpensMainWithItsFourTabs() {
        markStartedBefore();
        launch(LauncherAct.class);
        idle(1100);
        MainAct main = follow(MainAct.class);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // Tab 2 is skipped because a guest tapping it is sent to login, as the last test shows.
        for (int tab : new int[]{0, 1, 3}) {
            tabs.getTabWidget().getChildAt(tab).performClick();
            idle(100);
            assertEquals(tab, tabs.getCurrentTab());
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAB_TAG_" + tab).getView());
        }
    }

    @Test
    public void storedAdIsShownOnlyInsideItsTimeWindow() {
        markStartedBefore();
        long now = System.currentTimeMillis();
        // The window runs from a minute ago to an hour ahead. The ad shows for about 3 s, so
        // idle(4000) gets past it.
        storeAd(now - 60000, now + 3600000);
        launch(LauncherAct.class);
        idle(1100);
        AdShowAct ad = follow(AdShowAct.class);
        idle(4000);
        follow(MainAct.class);
        assertTrue(ad.isFinishing());

        launch(LauncherAct.class);
        idle(1100);
        // If the user leaves AdShowAct during the countdown, nothing opens once the time runs out.
        Robolectric.buildActivity(AdShowAct.class, nextActivity()).setup().pause().stop().destroy();   // left during the countdown
        idle(4000);
        assertNull(nextActivity());

        // This window ended an hour ago, so the splash goes straight to MainAct.
        storeAd(now - 7200000, now - 3600000);
        launch(LauncherAct.class);
        idle(1100);
        follow(MainAct.class);
    }

    @Test
    public void guestTappingTheWalletTabGoesToLogin() {
        markStartedBefore();
        MainAct main = launch(MainAct.class);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(2).performClick();
        follow(LoginAct.class);
        // The tab host must stay on Home.
        assertEquals(0, tabs.getCurrentTab());
    }
}
