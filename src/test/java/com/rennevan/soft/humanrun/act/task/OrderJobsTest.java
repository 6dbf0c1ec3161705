/*
 * Robolectric tests of the worker's orders, run against the stub `server`. Orders are created at
 * the server with `take`, and their state is read back with `serverOrder` and `serverOrders`.
 * Screens are driven through `open`, which launches whatever activity the previous screen started
 * for a result. `giveBack` returns a finished screen's result to its opener so lists and details
 * reload. The tests cover listing and paging, cancelling, the detail with calling and navigation,
 * clocking in near and far from the workplace, the cost report's arithmetic and checks, and the
 * settlement's disagree and agree paths down to the wallet. Device position comes from `deviceAt`,
 * which must be set before the screens that read it.
 */
package com.rennevan.soft.humanrun.act.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.LoginAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.humanrun.worker.R;
import stubserver.Model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders and history, cancelling, order detail, attendance, the cost report and rating, settlement. */
public class OrderJobsTest extends AppTestCase {

    private static final String USER = "13800000000";
    /** Task 1001 began yesterday and runs three days (150 元/天, overtime 20 元/小时, at 22.5170, 113.9360); 1002 starts in two days. */
    private static final String STARTED = "1001", LATER = "1002";

    private static JsonObject entity(String path, String json) {
        JsonObject r = new JsonParser().parse(post(path, json)).getAsJsonObject();
        // Fails the test with the server's `msg` unless `code` is "0".
        assertEquals(r.get("msg").toString(), "0", r.get("code").getAsString());
        // Returns null when `entity` is not an object. Callers that read fields from it only use
        // endpoints whose entity is an object.
        return r.get("entity").isJsonObject() ? r.getAsJsonObject("entity") : null;
    }

    /**
     * A page size of 100 fetches every order in one page, so the tests never need to page at the
     * server.
     */
    private static JsonArray serverOrders(boolean history) {
        return entity(history ? "/security/labor/myhistorytasklist" : "/security/labor/mytasklist", "{\"pageSize\":\"100\"}")
                .getAsJsonObject("data").getAsJsonArray("list");
    }

    /** Takes the task at the server; returns the new order's id. */
    private static String take(String tid) {
        // The receive call does not return the order id, so the current order list is searched for
        // the first order with this task id.
        entity("/security/torder/receive", "{\"tid\":\"" + tid + "\"}");
        for (int i = 0; i < serverOrders(false).size(); i++) {
            JsonObject o = serverOrders(false).get(i).getAsJsonObject();
            if (o.get("taskId").getAsString().equals(tid)) return o.get("id").getAsString();
        }
        throw new AssertionError("not taken");
    }

    private static JsonObject serverOrder(String oid) {
        return entity("/security/labor/mytaskinfo", "{\"oid\":\"" + oid + "\"}");
    }

    private static void deviceAt(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // The fix is set as the GPS provider's last known location on the shadowed location
        // manager, stamped with the current time.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static ListView rows(Activity act, final int n) {
        final ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Footer views are excluded so a load-more footer does not count as an order. For
                // n > 0, at least one child must also be laid out, so `getChildAt(0)` works
                // afterwards.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n
                        && list.getChildCount() >= Math.min(n, 1);
            }
        });
        return list;
    }

    private static void waitForTexts(final View view, final String... texts) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return visibleTexts(view).containsAll(java.util.Arrays.asList(texts)); }
        });
    }

    private static Button button(View row, int id) {
        return (Button) row.findViewById(id);
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** Opens the screen the activity asked for with startActivityForResult. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Takes the next activity started for a result off the queue and launches it with that
        // same intent. This lets `giveBack` later report `getIntent()` as the request.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen was opened", next);
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        return launch(cls, next.intent);
    }

    /** The finished screen's result, back to the screen that opened it. */
    private static void giveBack(Activity from, Activity done) {
        // Screens finish shortly after their success toast, so 300 ms are idled before checking
        // that this one is finishing.
        idle(300);
        assertTrue(done.isFinishing());
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** Picks the n-th option of a day/hour/minute field of the work time dialog. */
    private static void pick(Dialog dialog, int field, int n) {
        // Each field opens its own list dialog, and option n is picked from the newest one.
        dialog.findViewById(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
    }

    private static Dialog extra(PostTaskCashAct act, int side, String reason, String amount) {
        // The left side adds a deduction (shown with a minus sign) and the right side an addition
        // (shown with a plus sign). The dialog is returned so a test can check what stayed in it
        // after a refusal.
        act.findViewById(side).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(reason);
        ((EditText) d.findViewById(R.id.et_price)).setText(amount);
        d.findViewById(R.id.btn_ok).performClick();
        return d;
    }

    private static MyTaskListAct myOrders(int n) {
        MyTaskListAct act = launch(MyTaskListAct.class);
        rows(act, n);
        return act;
    }

    private static MyTaskDetailAct detail(MyTaskListAct list, int row) {
        shadowOf((ListView) list.findViewById(R.id.lv_container)).performItemClick(row);
        final MyTaskDetailAct act = open(list, MyTaskDetailAct.class);
        // The detail's scroll container becomes visible only once the order has loaded, so the
        // returned screen is ready to read.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return shown(act.findViewById(R.id.sv_container)); }
        });
        return act;
    }

    @Test
    public void guestLogsInFirstThenSeesOrdersWithButtonsByState() {
        MyTaskListAct act = launch(MyTaskListAct.class);
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        // If the login is cancelled, the order list closes itself.
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());

        act = launch(MyTaskListAct.class);
        login = shadowOf(act).getNextStartedActivityForResult();
        // The orders are taken at the server before `RESULT_OK` is handed back, so the list's
        // first load already contains both.
        loginAs(USER);
        take(STARTED);
        take(LATER);
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
        ListView list = rows(act, 2);
        // The order starting later is listed first. Before its start it offers only cancel, and
        // once started only the report button.
        View later = list.getChildAt(0), started = list.getChildAt(1);   // the later start first
        assertEquals("取消", button(later, R.id.btn_left_do).getText().toString());
        assertTrue(shown(button(later, R.id.btn_left_do)) && !shown(button(later, R.id.btn_right_do)));
        assertTrue(((TextView) later.findViewById(R.id.tv_remark2)).getText().toString().endsWith("天后到岗"));
        assertEquals("报单", button(started, R.id.btn_right_do).getText().toString());
        assertTrue(shown(button(started, R.id.btn_right_do)) && !shown(button(started, R.id.btn_left_do)));
        assertTrue(visibleTexts(started).contains("工作中"));

        act.findViewById(R.id.btn_right_title).performClick();
        HistoryTaskListAct history = follow(HistoryTaskListAct.class);
        rows(history, 0);
    }

    @Test
    public void historyIsPagedAndOpensTheOrder() {
        loginAs(USER);
        // Twenty-one cancelled orders fill more than one history page. Each take is cancelled
        // before the next, so `take` always finds the single active order.
        for (int i = 0; i < 21; i++) entity("/security/torder/cancel", "{\"oid\":\"" + take(LATER) + "\"}");
        myOrders(0).findViewById(R.id.btn_right_title).performClick();
        HistoryTaskListAct act = follow(HistoryTaskListAct.class);
        // The first page holds 20 rows. Selecting the last row and firing the idle scroll event is
        // what makes the list load the next page.
        ListView list = rows(act, 20);
        list.setSelection(19);   // the user scrolls to the end
        idle(20);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list = rows(act, 21);
        // A cancelled order shows its state with neither action button, both in the row and on its
        // detail screen.
        View row = list.getChildAt(0);
        assertTrue(visibleTexts(row).contains("已取消"));
        assertFalse(shown(button(row, R.id.btn_left_do)) || shown(button(row, R.id.btn_right_do)));
        shadowOf(list).performItemClick(0);
        MyTaskDetailAct detail = open(act, MyTaskDetailAct.class);
        waitForTexts(detail.getWindow().getDecorView(), "已取消");
        assertFalse(shown(detail.findViewById(R.id.btn_big_left)) || shown(detail.findViewById(R.id.btn_big_right)));
    }

    @Test
    public void linkWithoutAnOrderClosesTheDetail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hr://mytask"), app(), MyTaskDetailAct.class);
        assertTrue(launch(MyTaskDetailAct.class, link).isFinishing());   // a guest is sent to log in
        assertEquals(LoginAct.class.getName(), nextActivity().getComponent().getClassName());
        loginAs(USER);
        assertTrue(launch(MyTaskDetailAct.class, link).isFinishing());   // no id, no order to show
    }

    @Test
    public void cancellingBeforeTheStartFromTheListAndFromTheDetail() {
        loginAs(USER);
        String first = take(LATER);
        MyTaskListAct act = myOrders(1);
        button(rows(act, 1).getChildAt(0), R.id.btn_left_do).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消当前任务？", shadowOf(confirm).getMessage().toString());
        // The negative button declines the cancel, so the order stays `RECEIVE` at the server.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("RECEIVE", serverOrder(first).get("status").getAsString());
        button(rows(act, 1).getChildAt(0), R.id.btn_left_do).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("取消成功");
        rows(act, 0);
        assertEquals("CANCEL", serverOrder(first).get("status").getAsString());

        String second = take(LATER);
        act = myOrders(1);
        MyTaskDetailAct detail = detail(act, 0);
        Button right = (Button) detail.findViewById(R.id.btn_big_right);
        assertEquals("取消", right.getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_desc)).getText().toString().endsWith("天后到岗"));
        // Resetting the toasts is needed because the first cancel's "取消成功" would otherwise end the
        // wait at once.
        ShadowToast.reset();   // the first cancel's 取消成功 is not this one's
        right.performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("取消成功");
        giveBack(act, detail);
        rows(act, 0);
        assertEquals("CANCEL", serverOrder(second).get("status").getAsString());
        // Both cancelled orders end up in history.
        assertEquals(2, serverOrders(true).size());
    }

    @Test
    public void detailShowsTheOrderCallsNavigatesAndShowsTheCostBreakdown() {
        loginAs(USER);
        server.setReviewDelaySeconds(0);
        String oid = take(STARTED);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // A map app's package is installed so the address dialog offers that app. Option 1 is then
        // used for navigation.
        shadowOf(app().getPackageManager()).installPackage(amap);
        // The device is placed about 50 m from the task's workplace.
        deviceAt(22.5175, 113.9365);
        MyTaskDetailAct act = detail(myOrders(1), 0);
        List<String> texts = visibleTexts(act.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("周末餐厅服务员", "王经理", "150元/天", "20/小时", "工作中")));
        assertEquals("报单", ((Button) act.findViewById(R.id.btn_big_left)).getText().toString());
        assertEquals("打卡", ((Button) act.findViewById(R.id.btn_big_right)).getText().toString());
        assertFalse(shown(act.findViewById(R.id.btn_right_title)));

        act.findViewById(R.id.ll_call_container).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138001", dial.getDataString());

        act.findViewById(R.id.ll_address_container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first navigation attempt has no position yet and only shows "定位中...". After the
        // position arrives, the second builds the route.
        assertEquals("定位中...", lastToast());
        idle(1000);   // the position arrives
        act.findViewById(R.id.ll_address_container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String route = nextActivity().getDataString();
        // The destination 22.5170 / 113.9360 appears as 22.517 / 113.936 because Java's
        // double-to-string drops trailing zeros.
        assertTrue(route, route.contains("slat=22.5175&slon=113.9365") && route.contains("dlat=22.517&dlon=113.936"));

        // Once the employer has confirmed the settlement at the server, the detail's left button
        // changes from 报单 to 核实.
        entity("/security/torder/confirm", "{\"oid\":\"" + oid + "\",\"score\":\"5\",\"absenceDay\":\"1\",\"absenceAmount\":\"-150\"}");
        act = detail(myOrders(1), 0);
        assertEquals("核实", ((Button) act.findViewById(R.id.btn_big_left)).getText().toString());
        act.findViewById(R.id.btn_right_title).performClick();
        TaskCashDetailAct cash = follow(TaskCashDetailAct.class);
        texts = visibleTexts(cash.getWindow().getDecorView());
        // The expected cost is 150 元 × 3 days = 450.00, and the settlement is 450 − 150 for the
        // day of absence = 300.00.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("预算费用", "300.00", "预计费用", "450.00元",
                "工资（150元/天，3天）", "报单费用", "缺勤", "-150.00元", "结算费用", "300.00元")));
    }

    @Test
    public void clockingInAndOutNearTheWorkPlace() {
        loginAs(USER);
        String oid = take(STARTED);
        deviceAt(22.5175, 113.9365);
        MyTaskDetailAct detail = detail(myOrders(1), 0);
        detail.findViewById(R.id.btn_big_right).performClick();
        SignInInfoListAct act = open(detail, SignInInfoListAct.class);
        // Three attendance days: yesterday's are expired, today's can be clocked, and tomorrow's
        // buttons are blank.
        ListView list = rows(act, 3);
        // The second of idle time lets the screen obtain the position before clocking.
        idle(1000);
        assertEquals("[过期未打卡, 过期未打卡]", texts(list.getChildAt(0), R.id.btn_left, R.id.btn_right));
        assertEquals("[上班打卡, 下班打卡]", texts(list.getChildAt(1), R.id.btn_left, R.id.btn_right));
        assertEquals("[, ]", texts(list.getChildAt(2), R.id.btn_left, R.id.btn_right));

        button(list.getChildAt(1), R.id.btn_left).performClick();
        waitForToast("打卡成功");
        button(list.getChildAt(1), R.id.btn_right).performClick();
        final View today = list.getChildAt(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return texts(today, R.id.btn_left, R.id.btn_right).equals("[上班已打卡, 下班已打卡]"); }
        });
        JsonObject day = entity("/security/twork/list", "{\"orderId\":\"" + oid + "\"}").getAsJsonArray("data").get(1).getAsJsonObject();
        // The server marks a clocked start and end with status "2".
        assertEquals("2", day.get("startTimeStatus").getAsString());
        assertEquals("2", day.get("endTimeStatus").getAsString());
    }

    @Test
    public void clockingFarAwayAsksFirstAndServerRefusalsShow() {
        loginAs(USER);
        String oid = take(STARTED);
        deviceAt(22.5440, 114.0550);   // about 12 km away
        MyTaskDetailAct detail = detail(myOrders(1), 0);
        detail.findViewById(R.id.btn_big_right).performClick();
        SignInInfoListAct act = open(detail, SignInInfoListAct.class);
        ListView list = rows(act, 3);
        idle(1000);
        button(list.getChildAt(1), R.id.btn_right).performClick();
        // About 12 km from the workplace, clocking first asks for confirmation. Clocking out
        // before clocking in is then refused by the server.
        assertEquals("当前位置与工作地点相距较远，是否继续打卡？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("请先上班打卡");

        button(list.getChildAt(1), R.id.btn_left).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Declining the far-away prompt sends nothing, so the start status stays "1".
        assertEquals("1", entity("/security/twork/list", "{\"orderId\":\"" + oid + "\"}").getAsJsonArray("data").get(1)
                .getAsJsonObject().get("startTimeStatus").getAsString());
        button(list.getChildAt(1), R.id.btn_left).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("打卡成功");
        assertEquals("上班已打卡", button(list.getChildAt(1), R.id.btn_left).getText().toString());
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void reportingCostsAndRatingFromMyOrders() {
        loginAs(USER);
        String oid = take(STARTED);
        final MyTaskListAct list = myOrders(1);
        button(rows(list, 1).getChildAt(0), R.id.btn_right_do).performClick();
        PostTaskCashAct act = open(list, PostTaskCashAct.class);
        // The expected cost is 150 元 × 3 days.
        assertEquals("450.00元", text(act, R.id.tv_expectedExpenses));

        act.findViewById(R.id.rl_top_price).performClick();   // absence: one day
        Dialog times = ShadowDialog.getLatestDialog();
        // Options count from zero: day option 1 is one day, costing 150.0元.
        pick(times, R.id.tv_day, 1);
        assertEquals("150.0元", ((TextView) times.findViewById(R.id.tv_totalCash)).getText().toString());
        times.findViewById(R.id.btn_ok).performClick();
        assertEquals("-150.0", text(act, R.id.tv_top_price));
        assertEquals("1天0小时0分", text(act, R.id.tv_top_time));
        act.findViewById(R.id.rl_bottom_price).performClick();   // overtime: two and a half hours
        times = ShadowDialog.getLatestDialog();
        pick(times, R.id.tv_hour, 2);
        pick(times, R.id.tv_minute, 30);
        times.findViewById(R.id.btn_ok).performClick();
        // Hour option 2 and minute option 30 give 2.5 hours × 20 元 = +50.0.
        assertEquals("+50.0", text(act, R.id.tv_bottom_price));
        assertEquals("0天2小时30分", text(act, R.id.tv_bottom_time));
        Locale device = Locale.getDefault();
        // Under a locale whose decimal separator is ',', "12.34" must still parse. The default is
        // restored in `finally` so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);   // a device whose decimal separator is ','
        try {
            extra(act, R.id.ll_price_left, "停车费", "12.34");
        } finally {
            Locale.setDefault(device);
        }
        extra(act, R.id.ll_price_right, "交通补贴", "20");
        waitForTexts(act.findViewById(R.id.lv_container), "停车费", "-12.34", "交通补贴", "+20");
        // 450 − 150 + 50 − 12.34 + 20 = 357.66.
        assertEquals("357.66元", text(act, R.id.tv_totalCash));

        ((RatingBar) act.findViewById(R.id.rb_star)).setRating(4);
        ((EditText) act.findViewById(R.id.et_content)).setText("准时结算");
        act.findViewById(R.id.btn_post).performClick();
        waitForToast("报单成功");
        giveBack(list, act);
        // After the report the list reloads. The order waits for the employer and offers no
        // actions.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return visibleTexts(rows(list, 1).getChildAt(0)).contains("待雇主确认"); }
        });
        View row = rows(list, 1).getChildAt(0);
        assertFalse(shown(button(row, R.id.btn_left_do)) || shown(button(row, R.id.btn_right_do)));
        JsonObject order = serverOrder(oid);
        assertEquals("USER_CONFIRM", order.get("status").getAsString());
        assertEquals("357.66", order.getAsJsonObject("amountInfo").get("value").getAsString());
    }

    @Test
    public void aTaskWithoutOvertimeStillReportsAbsence() {
        for (Model.Task t : data().tasks) {
            // Overtime pay is cleared from the stub data before the order is taken, so the order
            // has no overtime unit.
            if (t.id.equals(STARTED)) t.overtimeWages = t.overtimeUnit = null;   // no overtime pay
        }
        loginAs(USER);
        server.setReviewDelaySeconds(0);
        String oid = take(STARTED);
        MyTaskListAct list = myOrders(1);
        button(rows(list, 1).getChildAt(0), R.id.btn_right_do).performClick();
        PostTaskCashAct act = open(list, PostTaskCashAct.class);
        // The overtime dialog still opens without a unit and is cancelled. Absence is still priced
        // at 150 per day.
        act.findViewById(R.id.rl_bottom_price).performClick();   // overtime opens without a unit
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        act.findViewById(R.id.rl_top_price).performClick();      // absence: one day at 150 元/天
        Dialog times = ShadowDialog.getLatestDialog();
        pick(times, R.id.tv_day, 1);
        assertEquals("150.0元", ((TextView) times.findViewById(R.id.tv_totalCash)).getText().toString());

        // its settlement, with no overtime unit, opens too
        entity("/security/torder/confirm", "{\"oid\":\"" + oid + "\",\"score\":\"4\",\"absenceDay\":\"1\",\"absenceAmount\":\"-150\"}");
        MyTaskDetailAct detail = detail(myOrders(1), 0);
        detail.findViewById(R.id.btn_big_left).performClick();
        ConfirmTaskCashAct confirm = open(detail, ConfirmTaskCashAct.class);
        // The settlement screen also opens for an order without an overtime unit and shows the
        // 150.00 absence.
        waitForTexts(confirm.findViewById(R.id.tv_top_price), "150.00");
    }

    @Test
    public void reportChecksFromTheDetail() {
        loginAs(USER);
        String oid = take(STARTED);
        MyTaskDetailAct detail = detail(myOrders(1), 0);
        detail.findViewById(R.id.btn_big_left).performClick();
        PostTaskCashAct act = open(detail, PostTaskCashAct.class);
        act.findViewById(R.id.btn_post).performClick();
        // The rating is checked first, before any costs.
        assertEquals("请您给雇主评价", lastToast());

        // Extra costs are checked in order: reason, amount, non-zero, then at most two decimals.
        // An amount of 12.345 is cut to 12.34 and the row is still added.
        extra(act, R.id.ll_price_left, "", "");
        assertEquals("请输入原因", lastToast());
        extra(act, R.id.ll_price_left, "餐费", "");
        assertEquals("请输入金额", lastToast());
        extra(act, R.id.ll_price_left, "餐费", "0");
        assertEquals("金额不能为0", lastToast());
        Dialog d = extra(act, R.id.ll_price_left, "餐费", "12.345");
        assertEquals("金额不能为超过两位小数", lastToast());
        assertEquals("12.34", ((EditText) d.findViewById(R.id.et_price)).getText().toString());   // and the row is added

        act.findViewById(R.id.rl_top_price).performClick();   // absence of three days and an hour: more than the pay
        Dialog times = ShadowDialog.getLatestDialog();
        pick(times, R.id.tv_day, 3);
        pick(times, R.id.tv_hour, 1);
        times.findViewById(R.id.btn_ok).performClick();
        // Three days and an hour of absence cost more than the 450 expected, so the dialog refuses
        // and stays open.
        assertEquals("缺勤费用不能大于预计费用", lastToast());
        assertTrue(times.isShowing());
        times.findViewById(R.id.btn_cancel).performClick();

        extra(act, R.id.ll_price_left, "赔偿", "500").dismiss();
        // 450 − 12.34 − 500 = −62.34, and a negative report cannot be posted.
        assertEquals("-62.34元", text(act, R.id.tv_totalCash));
        ((RatingBar) act.findViewById(R.id.rb_star)).setRating(5);
        act.findViewById(R.id.btn_post).performClick();
        assertEquals("不能提交少于零的费用报单", lastToast());
        // Row 1 is the 500 deduction, added after the 12.34 one. Deleting it leaves 450 − 12.34 =
        // 437.66. Nothing was posted, so the server still says `WORK`.
        View row = ((ListView) act.findViewById(R.id.lv_container)).getAdapter().getView(1, null, null);
        row.findViewById(R.id.fl_flag_container).performClick();   // the row's delete flag
        assertEquals("437.66元", text(act, R.id.tv_totalCash));
        assertEquals("WORK", serverOrder(oid).get("status").getAsString());
    }

    @Test
    public void settlementDisagreeReportsAgainAndAgreeFinishesAndPays() {
        loginAs(USER);
        server.setReviewDelaySeconds(0);
        String oid = take(STARTED);
        entity("/security/torder/confirm", "{\"oid\":\"" + oid + "\",\"score\":\"4\",\"absenceDay\":\"1\",\"absenceAmount\":\"-150\","
                + "\"overtimeHr\":\"2\",\"overtimeUnit\":\"HOUR\",\"overtimeAmount\":\"40\",\"name\":[\"停车费\",\"交通补贴\"],\"amount\":[-10,20]}");
        MyTaskDetailAct detail = detail(myOrders(1), 0);
        detail.findViewById(R.id.btn_big_left).performClick();
        final ConfirmTaskCashAct confirm = open(detail, ConfirmTaskCashAct.class);
        waitForTexts(confirm.getWindow().getDecorView(), "350.00");
        assertEquals("[350.00, 350.00, 1, 天, 150.00, 2, 小时, 40.00]", texts(confirm.getWindow().getDecorView(), R.id.tv_totalAmount,
                R.id.tv_realAmount, R.id.tv_top_time, R.id.tv_top_time_unit, R.id.tv_top_price, R.id.tv_bottom_time,
                R.id.tv_bottom_time_unit, R.id.tv_bottom_price));
        waitForTexts(confirm.findViewById(R.id.lv_container), "停车费", "-10.00", "交通补贴", "+20.00");

        ((RadioButton) confirm.findViewById(R.id.rb_no)).setChecked(true);
        confirm.findViewById(R.id.btn_post).performClick();
        giveBack(detail, confirm);
        PostTaskCashAct report = open(detail, PostTaskCashAct.class);   // the report again, for this order
        ((RatingBar) report.findViewById(R.id.rb_star)).setRating(5);
        report.findViewById(R.id.btn_post).performClick();
        waitForToast("报单成功");
        giveBack(detail, report);
        idle(300);
        assertTrue(detail.isFinishing());
        assertEquals("450.00", serverOrder(oid).get("amountInfo").getAsJsonObject().get("value").getAsString());

        MyTaskListAct list = myOrders(1);
        // The list now offers 核实. Agreeing finishes the order and pays the 450.00 into the wallet.
        Button verify = button(rows(list, 1).getChildAt(0), R.id.btn_right_do);
        assertEquals("核实", verify.getText().toString());
        verify.performClick();
        ConfirmTaskCashAct agree = open(list, ConfirmTaskCashAct.class);
        waitForTexts(agree.getWindow().getDecorView(), "450.00");
        ((RadioButton) agree.findViewById(R.id.rb_yes)).setChecked(true);
        agree.findViewById(R.id.btn_post).performClick();
        waitForToast("确定成功");
        giveBack(list, agree);
        rows(list, 0);
        assertEquals("FINISH", serverOrders(true).get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("450.00", entity("/security/labor/wallet", "{}").getAsJsonObject("surplus").get("value").getAsString());
    }

    /**
     * The texts are joined as a list string, such as "[上班打卡, 下班打卡]".
     */
    private static String texts(View row, int... ids) {
        List<String> out = new java.util.ArrayList<String>();
        for (int id : ids) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out.toString();
    }
}
