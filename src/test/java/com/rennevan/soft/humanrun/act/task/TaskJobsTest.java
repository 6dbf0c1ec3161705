/*
 * Robolectric tests that drive the task screens against a stub server: the task tab with its
 * filters and paging, task detail and taking a task, qualification routing, sharing, map
 * navigation, company detail and the user's works. Each test seeds or changes server data through
 * data() or post(), launches a screen, and then polls with waitUntil or idle until rows, texts or
 * toasts appear. The private helpers count list rows without headers or footers, fire the scroll
 * event that asks for the next page, and pick filter options. Several checks rely on a page size
 * of 20, so the seeded counts are chosen to span two pages.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.corp.CorpDetailAct;
import com.rennevan.soft.humanrun.act.qualification.ApplyCommonAct;
import com.rennevan.soft.humanrun.act.qualification.ApplyFoodPackAct;
import com.rennevan.soft.humanrun.act.qualification.StartExamLearnAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;
import com.rennevan.soft.humanrun.service.InitService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.humanrun.worker.R;
import de.greenrobot.event.EventBus;
import stubserver.Model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tasks: the task tab and its filters, task detail, taking, sharing, navigation, companies, my works. */
public class TaskJobsTest extends AppTestCase {

    private static final String PROFILE = "{\"realName\":\"张三\",\"idNumber\":\"44030519900101123X\",\"sex\":\"1\","
            + "\"provinceId\":\"440000\",\"cityId\":\"440300\",\"education\":\"本科\",\"photoFront\":\"/img/a.png\",\"photoBack\":\"/img/b.png\"}";

    /** n more copies of a seeded task at the server, ids 2000.., titles "title n". */
    private static void copyTask(String id, int n, String title) {
        // A Gson round trip deep-copies the seeded task, so changing the id and title of a copy
        // leaves the seed as it was; for n = 21 the copies get ids "2000" to "2020" and titles
        // ending in 0 to 20.
        Gson gson = new Gson();
        for (Model.Task t : data().tasks) {
            if (t.id.equals(id)) {
                for (int i = 0; i < n; i++) {
                    Model.Task c = gson.fromJson(gson.toJson(t), Model.Task.class);
                    // The index is padded to three digits, so i = 5 gives "2005"; from i = 1000
                    // on, the id grows to five characters.
                    c.id = "2" + String.format("%03d", i);
                    c.title = title + i;
                    data().tasks.add(c);
                }
                // Returning here copies only the first task with a matching id, and it stops the
                // for-each over a list this loop has just added to, which would otherwise throw
                // ConcurrentModificationException; an unknown id adds nothing and fails no
                // assertion.
                return;
            }
        }
    }

    private static int rows(ListView list) {
        // Counts only data rows: with 20 tasks, one header and one footer, getCount() is 22 and
        // this returns 20; a list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void waitForRows(final ListView list, final int n) {
        waitUntil(new Callable<Boolean>() {
            // The count must match exactly, so waiting for 20 does not pass once a second page has
            // made it 29.
            public Boolean call() { return rows(list) == n; }
        });
    }

    /** The user scrolls to the end of the list, which asks for the next page. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last position and idling lets the list lay out; the IDLE scroll-state
        // event is then sent by hand, because no real scroll happens under Robolectric and the
        // list's scroll listener is what starts the load-more.
        list.setSelection(list.getCount() - 1);
        idle(20);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static <T> void setField(Object o, String name, T value) {
        try {
            // getDeclaredField looks only at the runtime class, so a field declared in a
            // superclass is not found and ends as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            // The checked reflection failure is wrapped so that the test fails at the point of use
            // instead of going on with the real SDK object.
            throw new AssertionError(e);
        }
    }

    private static void waitForText(final TextView view, final String text) {
        waitUntil(new Callable<Boolean>() {
            // An exact match of the whole text is required, so a partial or still-loading label
            // keeps the wait going.
            public Boolean call() { return text.equals(view.getText().toString()); }
        });
    }

    private static String title(ListView list, int row) {
        // The row is shifted by the header count, so row 0 is the first data row; the cast assumes
        // the adapter holds TaskInfo items.
        return ((TaskInfo) list.getItemAtPosition(row + list.getHeaderViewsCount())).getTitle();
    }

    private static String get(String url) {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws and ends as an AssertionError.
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Chooses the option of a filter tab (R.id.rl_*) in the task tab. */
    private static void choose(View root, int tab, String option) {
        // Clicking the tab fills the shared options list; the option is matched by its exact name,
        // and the test fails if none matches.
        root.findViewById(tab).performClick();
        ListView options = (ListView) root.findViewById(R.id.lv_filter_container);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(((com.rennevan.soft.humanrun.entity.ItemInfo) options.getAdapter().getItem(i)).getName())) {
                shadowOf(options).performItemClick(i);
                return;
            }
        }
        fail("no option " + option);
    }

    private static TaskDetailAct openTask(String id) {
        // Only the id is set; the detail screen loads everything else from the server.
        TaskInfo t = new TaskInfo();
        t.setId(id);
        return launch(TaskDetailAct.class, new Intent(app(), TaskDetailAct.class).putExtra("data", t));
    }

    private static Button bigButton(final TaskDetailAct act) {
        final Button b = (Button) act.findViewById(R.id.btn_big_post);
        // An empty label means the detail has not answered yet, so callers wait until the button
        // shows a state.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return b.getText().length() > 0; }
        });
        return b;
    }

    @Test
    public void taskTabFiltersPagesAndOpensTasks() {
        // The stored province and city choose the city whose tasks and areas the task tab loads.
        AppContext.putString("selector_province", "广东省");
        AppContext.putString("selector_city", "深圳市");
        MainAct main = launch(MainAct.class);       // the task tab loads the filters itself
        final GridView types = (GridView) main.findViewById(R.id.gv_container);
        waitUntil(new Callable<Boolean>() {
            // More than two types are needed because the next step clicks the item at index 2.
            public Boolean call() { return types.getAdapter() != null && types.getAdapter().getCount() > 2; }
        });
        shadowOf(types).performItemClick(2);         // 仓储分拣 on Home
        idle(100);
        // The task tab is the fragment tagged "TAB_TAG_1"; its view holds the list and every
        // filter tab.
        View root = main.getSupportFragmentManager().findFragmentByTag("TAB_TAG_1").getView();
        ListView list = (ListView) root.findViewById(R.id.lv_container);
        waitForRows(list, 2);
        assertEquals("仓储分拣", ((TextView) root.findViewById(R.id.tv_worktype_title)).getText().toString());

        // a row opens the task's detail; a type "1" row its web page, which the server serves
        int web = title(list, 0).equals("仓储主管（长期）") ? 0 : 1;
        shadowOf(list).performItemClick(1 - web);
        Intent detail = nextActivity();
        assertEquals(TaskDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", ((TaskInfo) detail.getSerializableExtra("data")).getId());
        shadowOf(list).performItemClick(web);
        Intent page = nextActivity();
        assertEquals(WebDetailAct.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.endsWith("/cpage/task.html?tid=1008"));
        assertTrue(get(url).contains("仓储主管（长期）"));

        // Copies of 1003 make the full list span two pages.
        copyTask("1003", 21, "深圳促销");
        choose(root, R.id.rl_worktype, "全部岗位");
        waitForRows(list, 20);                       // 8 seeded + 21 copies, 20 a page
        scrollToEnd(list);
        waitForRows(list, 29);
        // One more task is added before the pull, so the refreshed list starts again at page 1
        // with 20 rows and the next page ends at 30 rather than 29.
        copyTask("1006", 1, "新任务");
        pull((PtrFrameLayout) root.findViewById(R.id.pfl_container));
        waitForRows(list, 20);
        scrollToEnd(list);
        waitForRows(list, 30);

        choose(root, R.id.rl_area, "福田区");
        waitForRows(list, 20);                       // 1002, 1003 and its copies: 23, 20 a page
        assertEquals("福田区", ((TextView) root.findViewById(R.id.tv_area_title)).getText().toString());
        choose(root, R.id.rl_worktype, "餐饮服务");
        waitForRows(list, 1);
        assertEquals("火锅店传菜员", title(list, 0));
        choose(root, R.id.rl_area, "全部区域");
        waitForRows(list, 3);                        // each pick's answer before the next pick
        choose(root, R.id.rl_order, "薪资最高");
        waitForRows(list, 3);
        assertEquals("火锅店传菜员", title(list, 0));   // 22元/小时 × 8 above 150元/天
        choose(root, R.id.rl_publishtime, "今天发布");
        // A filter that matches nothing gives an empty list rather than keeping the old rows.
        waitForRows(list, 0);

        // a type picked on Home once the filters have loaded, then cleared: a new fix reloads the defaults
        app().startService(new Intent(app(), InitService.class));   // as NetService does: it loads the filters too
        // The started service runs here and sets InitService.filterLoaded, which the wait below
        // polls.
        runStartedServices();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return InitService.filterLoaded; }
        });
        // Going back to Home makes the type grid clickable again for the next pick.
        main.navigateTo("index", null);
        idle(100);
        shadowOf(types).performItemClick(1);         // 促销导购
        TextView worktype = (TextView) root.findViewById(R.id.tv_worktype_title);
        waitForText(worktype, "促销导购");
        choose(root, R.id.rl_worktype, "全部岗位");
        waitForRows(list, 20);
        // The new fix reloads the tab with default filters: the list still shows a first page of
        // 20, and the type title falls back to "岗位类型" rather than the type picked before.
        main.updateLocation(true, "深圳市", "广东省");
        waitForRows(list, 20);
        assertEquals("岗位类型", worktype.getText().toString());

        // offline, a pull and a load-more end at once
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network reads as offline; the previous NetworkInfo is kept so it can be
        // restored later.
        shadowOf(network).setActiveNetworkInfo(null);
        PtrFrameLayout ptr = (PtrFrameLayout) root.findViewById(R.id.pfl_container);
        idle(1100);                                  // the reload's header has closed
        pull(ptr);
        idle(1100);                                  // a header shows at least a second
        assertEquals(app().getString(R.string.error_unnet), lastToast());
        // The offline pull must close its header instead of leaving it refreshing.
        assertFalse(ptr.isRefreshing());
        scrollToEnd(list);
        // With no network the load-more footer must not stay in its loading text.
        assertFalse(visibleTexts(list).toString(), visibleTexts(list).contains("loading..."));

        // online, a pull and, before it answers, a load-more: each answer is taken as what it asked for
        shadowOf(network).setActiveNetworkInfo(online);
        // If a late answer were taken as the wrong request, a page would be appended twice, so
        // every title in the list must be unique.
        pullThenLoadMore(ptr, list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            assertFalse(titles.contains(title(list, i)));
            titles.add(title(list, i));
        }
    }

    @Test
    public void aFailedFilterLoadStillShowsTheTaskTab() {
        // The domain points to a local port where no server answers, so every request fails.
        AppContext.putString("domains", "http://127.0.0.1:9/zeus");   // the server can't be reached
        // The URLs are rebuilt from the stored domain; without this the requests would still go to
        // the stub server.
        ApiUrls.refreshUrls();
        MainAct main = launch(MainAct.class);
        main.navigateTo("task", null);
        idle(100);
        final View content = main.getSupportFragmentManager().findFragmentByTag("TAB_TAG_1").getView().findViewById(R.id.ll_container);
        // The failure shows the generic error toast, and the content container still becomes
        // visible.
        waitForToast(app().getString(R.string.error_do));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return content.getVisibility() == View.VISIBLE; }
        });
    }

    @Test
    public void detailShowsTheStateAndAUserTakesTheTask() {
        // The deep link carries no task id, so the detail screen finishes at once.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hr://task"), app(), TaskDetailAct.class);
        assertTrue(launch(TaskDetailAct.class, link).isFinishing());   // no id, no task to show
        assertEquals("任务已结束", bigButton(openTask("1007")).getText().toString());
        Button full = bigButton(openTask("1004"));
        assertEquals("任务已满员", full.getText().toString());
        // A full task's button starts no screen.
        full.performClick();
        assertNull(nextActivity());

        TaskDetailAct act = openTask("1002");
        Button button = bigButton(act);
        assertEquals("登录领取", button.getText().toString());
        assertEquals("深圳味道餐饮管理有限公司", ((TextView) act.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("3/8", ((TextView) act.findViewById(R.id.tv_number)).getText().toString());
        button.performClick();
        // Taking a task while logged out starts login for a result; loginAs signs in, and passing
        // RESULT_OK back makes the screen reload as that user.
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        loginAs("13800000000");
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitForText(button, "领取任务");
        button.performClick();
        waitForToast("接单成功");
        // The idle gives the screen time to finish after the success toast.
        idle(300);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        act = openTask("1002");
        button = bigButton(act);
        assertEquals("已领取", button.getText().toString());
        assertEquals("（已领取）", ((TextView) act.findViewById(R.id.tv_desc)).getText().toString());
        // Taking the task raises the taken count from 3 to 4 of 8 and marks the task as taken.
        assertEquals("4/8", ((TextView) act.findViewById(R.id.tv_number)).getText().toString());
        MyTaskListAct mine = launch(MyTaskListAct.class);
        ListView orders = (ListView) mine.findViewById(R.id.lv_container);
        waitForRows(orders, 1);
        assertTrue(visibleTexts(orders).contains("深圳味道餐饮管理有限公司"));

        act = openTask("1009");                      // its days overlap 1002's: the server refuses
        bigButton(act).performClick();
        waitForToast("该任务与您已领取的任务「火锅店传菜员」时间冲突");
        assertFalse(act.isFinishing());
    }

    @Test
    public void aMissingQualificationIsRouted() {
        loginAs("13900000002");                      // a new user without a profile
        Button button = bigButton(openTask("1003"));
        assertEquals("申请岗位资质", button.getText().toString());
        button.performClick();
        // The toast shows at once, and the profile screen opens only after a short idle.
        assertEquals("完成个人信息提交才能提交岗位申请", lastToast());
        idle(200);
        assertEquals(EditUserInfoNewAct.class.getName(), nextActivity().getComponent().getClassName());

        // With no review delay the saved profile counts at once, so each task below routes to its
        // qualification screen instead of the profile.
        server.setReviewDelaySeconds(0);
        post("/security/labor/savebaseinfo", PROFILE);
        // Each pair is a task id and the screen its big button must open.
        Object[][] routes = {{"1001", ApplyFoodPackAct.class}, {"1005", StartExamLearnAct.class}, {"1011", ApplyCommonAct.class}};
        for (Object[] route : routes) {
            bigButton(openTask((String) route[0])).performClick();
            assertEquals(((Class<?>) route[1]).getName(), nextActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sharingLoadsTheConfigFirst() {
        TaskDetailAct act = openTask("1003");
        bigButton(act);
        // Share requests are collected in these lists instead of going to the installed apps.
        final List<SendMessageToWX.Req> wechat = new ArrayList<SendMessageToWX.Req>();
        final List<Bundle> qq = new ArrayList<Bundle>();
        // The recorder reports WeChat as installed and registered, so sharing goes as far as
        // sendReq.
        setField(act, "wxApi", new IWXAPI() {
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(SendMessageToWX.Req req) { return wechat.add(req); }
        });
        setField(act, "tencent", new Tencent() {
            // The QQ recorder also calls the real SDK method, which leads to the success toast
            // checked below.
            public void shareToQQ(Activity a, Bundle params, IUiListener l) { qq.add(params); super.shareToQQ(a, params, l); }
        });
        act.findViewById(R.id.btn_right_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_wechat).performClick();
        runStartedServices();                        // InitService, action 4: the config
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return wechat.size() == 1; }
        });
        // Shared task links use the server's base URL without its "/zeus" path.
        String link = server.baseUrl().replace("/zeus", "") + "/cpage/task.html?tid=1003";
        assertEquals("优选商贸有限公司招聘促销导购", wechat.get(0).message.title);
        assertEquals("180元/天，马上报名！", wechat.get(0).message.description);
        assertEquals(link, ((WXWebpageObject) wechat.get(0).message.mediaObject).webpageUrl);

        act.findViewById(R.id.btn_right_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq).performClick();
        // The QQ share goes through at once, without running a service, because the config has
        // already loaded for the WeChat share.
        waitForToast(act.getString(R.string.errcode_success));
        assertEquals("优选商贸有限公司招聘促销导购", qq.get(0).getString("title"));
        assertEquals(link, qq.get(0).getString("targetUrl"));

        // the web page of a type "1" task shares its own words and link
        String page = server.baseUrl().replace("/zeus", "") + "/cpage/task.html?tid=1008";
        WebDetailAct web = launch(WebDetailAct.class, new Intent(app(), WebDetailAct.class).putExtra("url", page)
                .putExtra("needshare", page).putExtra("shareTitle", "速达物流招聘").putExtra("shareContent", "6500元/月"));
        qq.clear();
        setField(web, "tencent", new Tencent() {
            // This recorder does not call the SDK, so no toast follows this share.
            public void shareToQQ(Activity a, Bundle params, IUiListener l) { qq.add(params); }
        });
        EventBus.getDefault().unregister(act);       // the task page behind it is paused
        InitService.configLoaded = false;            // as in a process whose config has not loaded yet
        web.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq).performClick();
        runStartedServices();                        // InitService, action 4: the config, then the share
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return qq.size() == 1; }
        });
        assertEquals("速达物流招聘", qq.get(0).getString("title"));
        assertEquals("6500元/月", qq.get(0).getString("summary"));
        // The web page shares the title, summary and URL it was started with, not the task's own
        // share words.
        assertEquals(page, qq.get(0).getString("targetUrl"));
    }

    @Test
    public void navigationOpensTheMapAppAtTheWorkPlace() {
        openTask("1003");
        idle(1100);                                  // no position yet: locating fails
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The changed work address is read by the detail opened next and comes back as the route's
        // destination name.
        for (Model.Task t : data().tasks) if (t.id.equals("1003")) t.place.workAddr = "深圳市福田区赛格广场#1203";
        TaskDetailAct act = openTask("1003");        // opened again at once: it locates again
        bigButton(act);
        View address = act.findViewById(R.id.ll_address_container);
        address.performClick();
        // Item 1 of the address dialog starts navigation; before the fix arrives it only shows a
        // locating toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("定位中...", lastToast());
        idle(1100);                                  // the fix arrives
        address.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // With a fix but no map app installed, navigation stops with a toast.
        assertEquals("没有安装高德地图客户端", lastToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once a package by that name is installed, navigation starts that app with a route URI.
        shadowOf(app().getPackageManager()).installPackage(amap);
        address.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        android.net.Uri route = nextActivity().getData();
        String uri = route.toString();
        // The start comes from the device's fix and the destination from the task's place at the
        // server.
        assertTrue(uri, uri.contains("slat=22.54&slon=114.06") && uri.contains("dlat=22.545&dlon=114.085"));
        assertEquals("深圳市福田区赛格广场#1203", route.getQueryParameter("dname"));

        // the order detail navigates to its task's place
        loginAs("13800000000");
        // The task is taken through the API, and the new order's id is read from
        // entity.data.list[0].id of the user's task list.
        post("/security/torder/receive", "{\"tid\":\"1002\"}");
        OrderInfo order = new OrderInfo();
        order.setId(new JsonParser().parse(post("/security/labor/mytasklist", "{}")).getAsJsonObject().getAsJsonObject("entity")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
        final MyTaskDetailAct mine = launch(MyTaskDetailAct.class, new Intent(app(), MyTaskDetailAct.class).putExtra("data", order));
        waitUntil(new Callable<Boolean>() {
            // The detail's scroll view turns visible once the order has loaded.
            public Boolean call() { return mine.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE; }
        });
        mine.findViewById(R.id.ll_address_container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        uri = nextActivity().getData().toString();
        // The destination is task 1002's place, not 1003's, while the start is the same fix.
        assertTrue(uri, uri.contains("slat=22.54&slon=114.06") && uri.contains("dlat=22.534&dlon=114.055"));
    }

    @Test
    public void companyDetailListsAndPagesItsTasks() {
        copyTask("1001", 20, "餐厅帮工");            // c1: 1001, 1002, 1010 and these active, 1007 ended
        CorpDetailAct act = launch(CorpDetailAct.class, new Intent(app(), CorpDetailAct.class).putExtra("id", "c1"));
        ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitForRows(list, 20);
        assertTrue(visibleTexts(list).contains("深圳味道餐饮管理有限公司"));
        TextView active = (TextView) act.findViewById(R.id.tv_active), history = (TextView) act.findViewById(R.id.tv_history);
        // The active count is 3 seeded tasks plus 20 copies; the single ended task is counted as
        // history.
        assertEquals("有效任务(23)", active.getText().toString());
        assertEquals("历史任务(1)", history.getText().toString());
        scrollToEnd(list);
        waitForRows(list, 23);
        history.performClick();
        waitForRows(list, 1);
        // Position 1 assumes one header view above the rows.
        assertEquals("早餐店帮工", ((com.rennevan.soft.humanrun.entity.CorpTaskInfo) list.getItemAtPosition(1)).getTitle());
        shadowOf(list).performItemClick(1);
        Intent task = nextActivity();
        assertEquals(TaskDetailAct.class.getName(), task.getComponent().getClassName());
        assertEquals("1007", ((TaskInfo) task.getSerializableExtra("data")).getId());
        active.performClick();   // back on the active tab: page 1 from the cache, then page 2 once
        waitForRows(list, 20);
        scrollToEnd(list);
        waitForRows(list, 23);

        act.findViewById(R.id.ll_tel).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number opens the dialer with ACTION_DIAL rather than placing a call.
        assertEquals("tel:0755-86001234", dial.getData().toString());
        act.findViewById(R.id.ll_address).performClick();
        // Item 0 of the address dialog copies the address to the clipboard.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("复制成功", lastToast());
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("深圳市南山区海德三道88号", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // a pull and, before it answers, a load-more: each answer is taken as what it asked for
        PtrFrameLayout header = (PtrFrameLayout) act.findViewById(R.id.pfl_container);
        pullThenLoadMore(header, list);
        // The list never holds more than the 23 active tasks, whichever answer arrived last.
        assertTrue(rows(list) <= 23);

        history.performClick();
        active.performClick();                       // page 1 again, page 2 still to load
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scrollToEnd(list);                           // offline: the load-more ends as a failed one
        assertEquals(app().getString(R.string.error_unnet), lastToast());
        // The load-more text checked here comes from the pull-to-refresh library's own resources.
        assertFalse(visibleTexts(list).contains(app().getString(in.srain.cube.R.string.cube_views_load_more_loading)));
    }

    @Test
    public void myWorksPageAndOpenTheirPages() {
        loginAs("13800000000");
        Model.User me = null;
        // Stays null if no seeded user has this number, and the loop below would then throw.
        for (Model.User u : data().users) if (u.mobile.equals("13800000000")) me = u;
        for (int i = 0; i < 21; i++) {
            Model.Work w = new Model.Work();
            w.id = "w" + i;
            w.taskId = "1008";
            w.taskName = "仓储主管" + i;
            w.ctime = "2024-05-01 10:00:00";
            // Only the last work, w20, gets status 1 and the hired label; the other 20 are waiting
            // for interview.
            w.status = i == 20 ? 1 : 2;
            w.statusName = i == 20 ? "已录用" : "待面试";
            me.works.add(w);
        }
        MyWorkListAct act = launch(MyWorkListAct.class);
        ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitForRows(list, 20);
        List<String> texts = visibleTexts(list);
        // The first page already holds w20, the work added last, with its apply time and status.
        assertTrue(texts.toString(), texts.contains("仓储主管20") && texts.contains("申请时间:2024-05-01 10:00:00") && texts.contains("已录用"));
        scrollToEnd(list);
        waitForRows(list, 21);
        // Row 0 opens the web page of its task, 1008, which the stub server serves.
        shadowOf(list).performItemClick(0);
        Intent page = nextActivity();
        assertEquals(WebDetailAct.class.getName(), page.getComponent().getClassName());
        assertTrue(get(page.getStringExtra("url")).contains("仓储主管（长期）"));

        // a pull and, before it answers, a load-more: each answer is taken as what it asked for
        PtrFrameLayout header = (PtrFrameLayout) act.findViewById(R.id.pfl_container);
        pullThenLoadMore(header, list);
        // The list never holds more than the 21 seeded works.
        assertTrue(rows(list) <= 21);

        // Offline, the user pulls down (the library's drag and animation left out): the message
        // shows and the header does not keep spinning.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The offline pull must show the no-network message and leave the header closed.
        pull(header);
        idle(1100);
        assertEquals(act.getString(R.string.error_unnet), lastToast());
        assertFalse(header.isRefreshing());
    }
}
