/*
 * Drives the app's login, Home tab, city choice, background preload and web page through
 * Robolectric, checking what the screens show against answers fetched from the same server the app
 * talks to. The helpers start the app the way a user would (splash, preload, then MainAct) and
 * poll with waitUntil until asynchronous loading has reached the views, so that the assertions
 * only run once the data has landed. Tests share state through AppContext settings and the static
 * InitService flags, so each test stores the settings it depends on before it launches anything.
 * The BeijingGeocoder shadow and fixInBeijing together place the device in Beijing for the city
 * tests.
 */
package com.rennevan.soft.humanrun.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.corp.CorpDetailAct;
import com.rennevan.soft.humanrun.act.msg.MessageListAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskListAct;
import com.rennevan.soft.humanrun.act.task.MyWorkListAct;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.service.InitService;
import com.rennevan.soft.humanrun.service.NetService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, session codes, the Home tab, the city, the background preload and the web page. */
public class LoginHomeJobsTest extends AppTestCase {

    /**
     * Fails with an exception if the id is not in the activity's layout or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dashboard the server gives for this city (null = no city chosen). */
    private static JsonObject frontPage(String city) {
        // The dashboard is asked for directly, so the expected numbers come from the server
        // instead of being written into the test. With a null city the body is an empty JSON
        // object, and the dashboard groups sit under entity.
        String body = post("/security/labor/frontpage", city == null ? "{}" : "{\"cityName\":\"" + city + "\"}");
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("entity");
    }

    /**
     * Walks page.group.item.value. For example, value(page, "taskOverview", "total") reads
     * entity.taskOverview.total.value, and it throws if any level is missing.
     */
    private static String value(JsonObject page, String group, String item) {
        return page.getAsJsonObject(group).getAsJsonObject(item).get("value").getAsString();
    }

    /** The app's start: the splash, the background preload, then MainAct on the Home tab, its dashboard loaded. */
    private static MainAct start() {
        // Storing the current version code marks the app as started before, so the splash skips
        // the guide pages and goes on to MainAct, as StartJobsTest shows.
        AppContext.putString("version", "" + DensityUtil.getVersionCode());
        launch(LauncherAct.class);
        idle(1000);
        // Services started by the splash run only when runStartedServices is called. The call is
        // repeated here, as in the preload test, before waiting on the preload flags.
        runStartedServices();
        runStartedServices();
        // Only the three guest-side flags are awaited here. The preload test also waits for user
        // info, config and service phone, after logging in.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return InitService.indexLoaded && InitService.filterLoaded && InitService.areaLoaded; }
        });
        return home(follow(MainAct.class));
    }

    /** MainAct on the Home tab, its dashboard loaded. */
    private static MainAct home(final MainAct main) {
        // An empty total count means the dashboard has not been filled yet, so the check also
        // waits for that text, not only for the container to become visible.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return main.findViewById(R.id.vg_container).getVisibility() == View.VISIBLE
                    && text(main, R.id.tv_totalcount).length() > 0; }
        });
        return main;
    }

    private static void waitForText(final Activity a, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return text.equals(text(a, id)); }
        });
    }

    /** The showing dialog with this title, once it shows. */
    private static AlertDialog waitForDialog(final String title) {
        // The one-element array lets the anonymous Callable hand back the dialog it finds, because
        // locals captured by it must be final.
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Every poll scans all shown dialogs, and a later match overwrites an earlier one.
                // So when two showing dialogs share a title, the one shown last is returned, which
                // is what lets the city test get the second dialog.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                        found[0] = (AlertDialog) d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void loginAsksCodeCountsDownAndLogsIn() {
        app().getSharedPreferences("sys_setting", Context.MODE_PRIVATE).edit().remove("domains").commit();
        ApiUrls.refreshUrls();   // no domains setting: the built-in server, spoken to over HTTPS
        assertTrue(ApiUrls.loginUrl, ApiUrls.loginUrl.startsWith("https://"));
        // After checking the HTTPS fallback, the app is pointed back at server.baseUrl() before
        // any screen makes a request.
        AppContext.putString("domains", server.baseUrl());
        ApiUrls.refreshUrls();
        MainAct main = home(launch(MainAct.class));
        main.findViewById(R.id.tv_username).performClick();
        LoginAct login = follow(LoginAct.class);
        EditText phone = (EditText) login.findViewById(R.id.et_phone), code = (EditText) login.findViewById(R.id.et_code);
        final Button getCode = (Button) login.findViewById(R.id.btn_getCode);
        View post = login.findViewById(R.id.btn_post);

        // The protocol link must open WebDetailAct with protocolUrl as its url extra.
        login.findViewById(R.id.ll_protocol).performClick();
        Intent page = nextActivity();
        assertEquals(WebDetailAct.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.protocolUrl, page.getStringExtra("url"));

        // The checks run in this order: an empty phone, then a seven-digit phone, then posting
        // with no code requested. Each one is read from the latest toast.
        getCode.performClick();
        assertEquals("请输入手机号", lastToast());
        phone.setText("1380000");
        getCode.performClick();
        assertEquals("手机号格式不正确", lastToast());
        phone.setText("13800000000");
        post.performClick();
        assertEquals("请先获取验证码", lastToast());

        getCode.performClick();
        // A tag of "0" on the button is taken as the sign that the code request has finished. Only
        // after that does the server hold a code for this phone.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return "0".equals(getCode.getTag()); }
        });
        String sms = server.lastSmsCode("13800000000");
        assertNotNull(sms);
        idle(1000);
        // One second into the countdown the label must read from 50 to 59 seconds. A tap during
        // the countdown must not make the server issue a new code.
        assertTrue(getCode.getText().toString().matches("5\\ds后重新获取"));
        getCode.performClick();   // ignored while counting down: no second code
        idle(100);
        assertEquals(sms, server.lastSmsCode("13800000000"));
        idle(60000);
        assertEquals("获取验证码", getCode.getText().toString());

        post.performClick();
        assertEquals("请输入验证码", lastToast());
        // A wrong code is made by changing only the first digit, so it always differs from the
        // real one. For example, "1234" becomes "2234" and "5678" becomes "1678".
        code.setText(sms.startsWith("1") ? "2" + sms.substring(1) : "1" + sms.substring(1));
        post.performClick();
        waitForToast("验证码错误");
        // A rejected code keeps the login screen open so the user can try again.
        assertFalse(login.isFinishing());

        code.setText(sms);
        post.performClick();
        waitForToast("登录成功");
        // After a successful login, the session ticket is stored under user_key, and the baseinfo
        // request now answers with code "0".
        String ticket = AppContext.getString("user_key", "");
        assertTrue(post("/security/labor/baseinfo", "{}").contains("\"code\":\"0\""));
        waitUntil(new Callable<Boolean>() {   // push started: the device registered its client id
            public Boolean call() { return server.clientId("13800000000") != null; }
        });
        // The ticket is also copied into the WebView cookie store, so that web pages are loaded
        // with the session.
        assertTrue(CookieManager.getInstance().getCookie(ApiUrls.protocolUrl).contains("ticket=" + ticket));
        idle(300);
        assertTrue(login.isFinishing());
        // Login closes with RESULT_OK. The preload that follows then fills
        // InitService.currentUser.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        runStartedServices();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return InitService.currentUser != null; }
        });
        assertEquals("440300", InitService.currentUser.getCityId());
    }

    @Test
    public void endedTicketLogsOutAndGoneThingClosesTheScreen() {
        // A stored ticket of "ended" triggers the expiry toast. The app then clears user_key and
        // opens LoginAct after a short delay.
        AppContext.putString("user_key", "ended");
        launch(MainAct.class);
        waitForToast("登录已失效，请重新登录");
        idle(500);
        assertEquals(LoginAct.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", AppContext.getString("user_key", ""));

        // For the company id "c404" the server reports that the company is missing. The screen
        // stays open for the toast and closes about half a second later.
        CorpDetailAct corp = launch(CorpDetailAct.class, new Intent(app(), CorpDetailAct.class).putExtra("id", "c404"));
        waitForToast("企业不存在");
        assertFalse(corp.isFinishing());
        idle(500);
        assertTrue(corp.isFinishing());
    }

    @Test
    public void homeShowsTheDashboardToGuestAndUser() {
        JsonObject page = frontPage(null);
        MainAct main = home(launch(MainAct.class));
        // A guest sees a zero wallet value on the left and the server's laborPosition value on the
        // right.
        assertEquals("0.00", text(main, R.id.tv_top_left_value));
        assertEquals(value(page, "userOverview", "laborPosition"), text(main, R.id.tv_top_right_value));
        assertEquals(value(page, "taskOverview", "total"), text(main, R.id.tv_totalcount));
        assertEquals("全部任务", text(main, R.id.tv_total_task_title));
        assertEquals("0", text(main, R.id.tv_task_count));
        assertEquals("0", text(main, R.id.tv_msg_count));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message_new).getVisibility());
        assertEquals("点击登录", text(main, R.id.tv_username));
        GridView types = (GridView) main.findViewById(R.id.gv_container);
        assertEquals(6, types.getAdapter().getCount());   // 5 work types padded to rows of 3
        assertTrue(visibleTexts(types).contains("餐饮服务"));
        GridView corps = (GridView) main.findViewById(R.id.gv_corp_container);
        String corp = page.getAsJsonArray("corpList").get(0).getAsJsonObject().get("name").getAsString();
        assertTrue(visibleTexts(corps).contains(corp));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_ad_container).getVisibility());
        // The ad pager must show the server's two ads.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_ad_container)).getAdapter().getCount());

        loginAs("13900000001");   // a new user: one unread welcome message
        main = home(launch(MainAct.class));
        // The phone number is shown masked: 13900000001 becomes 139****0001. The right value
        // becomes "0/5" in place of the guest's value.
        assertEquals("139****0001", text(main, R.id.tv_username));
        assertEquals("0/5", text(main, R.id.tv_top_right_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_new).getVisibility());
    }

    @Test
    public void homeTapsLeadOn() {
        MainAct main = start();
        // Each row pairs a view id with the activity it must open, and the rows are checked in
        // order. Both the username and the wallet corner lead a guest to LoginAct.
        Object[][] taps = {{R.id.rl_mytask, MyTaskListAct.class}, {R.id.ll_top_right, QualificationListAct.class},
                {R.id.rl_msg, MyWorkListAct.class}, {R.id.ll_message_container, MessageListAct.class},
                {R.id.tv_username, LoginAct.class}, {R.id.ll_top_left, LoginAct.class}};
        for (Object[] tap : taps) {
            main.findViewById((Integer) tap[0]).performClick();
            assertEquals(((Class<?>) tap[1]).getName(), nextActivity().getComponent().getClassName());
        }
        GridView corps = (GridView) main.findViewById(R.id.gv_corp_container);
        // The first company in the grid opens CorpDetailAct with id "c1".
        shadowOf(corps).performItemClick(0);
        Intent corp = nextActivity();
        assertEquals(CorpDetailAct.class.getName(), corp.getComponent().getClassName());
        assertEquals("c1", corp.getStringExtra("id"));

        // The total count switches to the task tab, which is tab 1. navigateTo("index") returns to
        // Home, and tapping work type 1 also switches to the task tab, with that type as its
        // title.
        main.findViewById(R.id.vg_totalcount_container).performClick();
        assertEquals(1, MainAct.currentTab);
        main.navigateTo("index", null);
        GridView types = (GridView) main.findViewById(R.id.gv_container);
        shadowOf(types).performItemClick(1);
        assertEquals(1, MainAct.currentTab);
        waitForText(main, R.id.tv_worktype_title, "促销导购");
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void choosingACityReloadsHomeAndTasks() {
        // The saved choice is Shenzhen while the device's fix is in Beijing.
        AppContext.putString("selector_province", "广东");
        AppContext.putString("selector_city", "深圳");
        fixInBeijing();
        // The expected Beijing total is read before the app starts.
        String total = value(frontPage("北京"), "taskOverview", "total");
        MainAct main = start();
        assertEquals("深圳", text(main, R.id.tv_city));
        main.findViewById(R.id.ll_city_container).performClick();
        // The province list and the city list share one title. waitForDialog returns the one shown
        // last, and assertNotSame confirms the city list has replaced the province list.
        AlertDialog provinces = waitForDialog("选择所在城市");
        // Item 1 of the provinces and item 0 of its cities end on 北京, as the city label then
        // shows.
        shadowOf(provinces).clickOnItem(1);
        AlertDialog cities = waitForDialog("选择所在城市");
        assertNotSame(provinces, cities);
        shadowOf(cities).clickOnItem(0);
        idle(0);
        assertEquals("北京", text(main, R.id.tv_city));
        idle(1000);   // the fix in Beijing arrives: no offer to switch
        // "提示" is the title of the switch offer in the next test. Because the chosen city already
        // matches the fix, that offer must not be the latest dialog.
        assertNotEquals("提示", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        waitForText(main, R.id.tv_totalcount, total);

        main.findViewById(R.id.vg_totalcount_container).performClick();
        waitForText(main, R.id.tv_city, "北京");
        // The task list lives inside the task tab's view. The check waits until its adapter is set
        // and has rows.
        final ListView tasks = (ListView) main.findViewById(R.id.tkv_container).findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0; }
        });
        JsonObject list = new JsonParser().parse(post("/security/labor/tasklist", "{\"cityName\":\"北京\"}"))
                .getAsJsonObject().getAsJsonObject("entity").getAsJsonObject("data");
        // The server's Beijing list has exactly two tasks. Both titles must appear, and a Shenzhen
        // task must not.
        assertEquals(2, list.get("total").getAsInt());
        List<String> shown = visibleTexts(tasks);
        for (int i = 0; i < 2; i++) {
            assertTrue(shown.contains(list.getAsJsonArray("list").get(i).getAsJsonObject().get("title").getAsString()));
        }
        assertFalse(shown.contains("周末餐厅服务员"));   // a Shenzhen task
    }

    /** The device's geocoder: every position is in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address place = new Address(Locale.CHINA);
            place.setLocality("北京市");
            place.setAdminArea("北京市");
            return Collections.singletonList(place);
        }
    }

    /** The device's last fix is in Beijing, and the app may read it. */
    private static void fixInBeijing() {
        // The fix is placed on the GPS provider at the current time, and both location permissions
        // are granted so the app is allowed to read it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void aFixInAnotherCityOffersToSwitch() {
        // Shenzhen is saved and the fix is in Beijing, so after the fix arrives the app asks
        // whether to switch. Accepting the offer changes the city and reloads the dashboard
        // totals.
        AppContext.putString("selector_province", "广东");
        AppContext.putString("selector_city", "深圳");
        fixInBeijing();
        MainAct main = start();
        idle(1000);   // the fix arrives
        AlertDialog offer = waitForDialog("提示");
        assertEquals("发现您在北京市，是否切换到北京市？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("北京", text(main, R.id.tv_city));
        waitForText(main, R.id.tv_totalcount, value(frontPage("北京"), "taskOverview", "total"));
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void withNoCityChosenTheFixChoosesIt() {
        // With no city saved, the fix chooses Beijing without asking and saves the province as 北京.
        // On the next launch the same fix must raise no switch offer, because the user is already
        // there.
        fixInBeijing();
        MainAct main = start();
        idle(1000);   // the fix arrives
        waitForText(main, R.id.tv_city, "北京");
        assertEquals("北京", AppContext.getString("selector_province", ""));
        main.finish();
        main = home(launch(MainAct.class));
        idle(1000);   // the same fix: no offer to switch to where the user already is
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(last == null || !"提示".equals(String.valueOf(shadowOf(last).getTitle())));
    }

    @Test
    public void preloadFetchesAllAndTheNextStartShowsTheAd() {
        // Runs the preload the way the app does it: logged in, marked as started before, and
        // NetService started with init. The test then waits for all six loaded flags and for the
        // ad download flag to become "1".
        loginAs("13800000000");
        AppContext.putString("version", "" + DensityUtil.getVersionCode());
        app().startService(new Intent(app(), NetService.class).putExtra("init", true));
        runStartedServices();
        runStartedServices();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return InitService.indexLoaded && InitService.filterLoaded && InitService.areaLoaded
                        && InitService.userInfoLoaded && InitService.configLoaded && InitService.servicePhoneLoaded
                        && "1".equals(AppContext.getString("download_adinfo_success", ""));
            }
        });
        // The user details loaded for this phone come from the server.
        assertEquals("张三", InitService.currentUser.getRealName());

        launch(LauncherAct.class);
        idle(1000);
        // Now that an ad is stored, the next splash opens AdShowAct instead of MainAct.
        Intent next = nextActivity();
        assertEquals(AdShowAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void webPageLoadsWithTicketGoesBackAndCloses() {
        loginAs("13800000000");
        launch(LauncherAct.class);
        idle(1000);   // a logged-in start syncs the ticket cookie
        WebDetailAct web = launch(WebDetailAct.class, new Intent(app(), WebDetailAct.class)
                .putExtra("url", ApiUrls.qaUrl));
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.wv_container);
        assertEquals(ApiUrls.qaUrl, shadowOf(view).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(ApiUrls.qaUrl).contains("ticket=" + AppContext.getString("user_key", "")));
        // When the WebView can go back, the left button steps back in its history and leaves the
        // screen open. The close button finishes the screen either way.
        shadowOf(view).setCanGoBack(true);
        web.findViewById(R.id.btn_left).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.btn_close_title).performClick();
        assertTrue(web.isFinishing());
    }
}
