package com.rennevan.soft.humanrun.act.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.database.message.MessageDao;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;
import com.rennevan.soft.humanrun.push.PushHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messages and push: the list, text messages, push arrival, notifications and hr:// links. */
public class MessageJobsTest extends AppTestCase {

    /**
     * A complete profile body; each save to savebaseinfo, with no review delay, ends in an audit
     * that sends one message.
     */
    private static final String PROFILE = "{\"realName\":\"张三\",\"idNumber\":\"44030519900101123X\",\"sex\":\"1\","
            + "\"provinceId\":\"440000\",\"cityId\":\"440300\",\"education\":\"本科\",\"photoFront\":\"/img/a.png\",\"photoBack\":\"/img/b.png\"}";

    /** The logged-in user's messages at the server, newest first (filter null = all). */
    private static JsonArray serverMessages(String filter) {
        // A page size of 100 fetches all the user's messages at once; a filter such as "NOT_READ"
        // adds a messageStatus field.
        String body = post("/security/labor/messagelist", "{\"pageSize\":\"100\""
                + (filter == null ? "" : ",\"messageStatus\":\"" + filter + "\"") + "}");
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("entity")
                .getAsJsonObject("data").getAsJsonArray("list");
    }

    /** A push as the Getui SDK delivers it: a broadcast to PushReceiver with the payload. */
    private static void push(JsonObject message) {
        // The payload is the message's JSON as bytes; the task and message ids are fixed values
        // for every push.
        app().sendBroadcast(new Intent(PushManager.ACTION).setPackage(app().getPackageName()).putExtra("action", 10001)
                .putExtra("payload", message.toString().getBytes()).putExtra("taskid", "t1").putExtra("messageid", "m1"));
        idle(100);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void waitForRows(final ListView list, final int n) {
        waitUntil(() -> list.getCount() - list.getFooterViewsCount() == n);   // rows without the load-more footer
        idle(100);
    }

    /** Taps a row and returns the screen it opens. */
    private static Intent tap(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        // A one-element array holds the intent, since the lambda cannot assign a local; the loop
        // waits until a started activity appears.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextActivity()) != null);
        return next[0];
    }

    /** A user's swipe over the view from y0 to y1, and what follows it. */
    private static void swipe(View view, int y0, int y1) {
        // Down at y0, six moves 50 ms apart stepped evenly to y1, and up at 300 ms: for 400 to 50
        // the moves fall at 342, 284, 225, 167, 109 and 50 (Java integer division truncates toward
        // zero).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y1, 0));
        // The long idle lets the fling, any page load and the header's closing run.
        idle(2000);
    }

    @Test
    public void guestLogsInFirst() {
        MessageListAct act = launch(MessageListAct.class);
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        // Cancelling the login finishes the list, since a guest has no messages to show.
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());

        act = launch(MessageListAct.class);
        login = shadowOf(act).getNextStartedActivityForResult();
        // RESULT_OK after logging in makes the list load for the new user.
        loginAs("13900000001");   // a new user: the server welcomes them with a text message
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
        ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitForRows(list, 1);
        assertTrue(visibleTexts(list).contains("欢迎加入"));
    }

    @Test
    public void listPagesRefreshesFiltersReadsAndDeletes() {
        loginAs("13800000000");
        server.setReviewDelaySeconds(0);
        // 21 messages against a page size of 20, so the first load shows 20 and reaching the end
        // adds one.
        for (int i = 0; i < 21; i++) post("/security/labor/savebaseinfo", PROFILE);   // each audit sends a message
        MessageListAct act = launch(MessageListAct.class);
        ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitForRows(list, 20);
        for (int i = 0; i < 4; i++) swipe(list, 400, 50);   // to the end: the next page
        waitForRows(list, 21);

        // Receiving order 1001 adds one more message, 22 in all, that only a refresh brings in.
        post("/security/torder/receive", "{\"tid\":\"1001\"}");
        PtrFrameLayout pull = (PtrFrameLayout) act.findViewById(R.id.pfl_container);
        pull.setDurationToClose(0);   // no header scroll: its scroller re-posts itself and never ends
        pull.setDurationToCloseHeader(0);   // while the test's clock stands still
        // Swiping down from the top of the list pulls the header, which reloads page 1 with the
        // new order message first.
        for (int i = 0; i < 5; i++) swipe(pull, 100, 450);   // to the top and pull: page 1 again
        waitForRows(list, 20);
        assertTrue(visibleTexts(list).contains("接单成功"));

        act.findViewById(R.id.btn_right).performClick();
        // The popup is looked up once and reused, as later taps on btn_right show the same window.
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_unreadmessgae).performClick();
        waitForRows(list, 20);
        // Opening the unread order message marks it read, so the unread list drops to 19 rows and
        // the server holds 22 − 1 = 21 unread.
        Intent open = tap(list, 0);   // 接单成功 → its order
        assertEquals(MyTaskDetailAct.class.getName(), open.getComponent().getClassName());
        waitForRows(list, 19);
        assertEquals(21, serverMessages("NOT_READ").size());

        act.findViewById(R.id.btn_right).performClick();
        menu.getContentView().findViewById(R.id.tv_update_allread).performClick();
        // Marking all read empties the unread filter both on screen and at the server.
        waitForRows(list, 0);
        assertEquals(0, serverMessages("NOT_READ").size());

        act.findViewById(R.id.btn_right).performClick();
        menu.getContentView().findViewById(R.id.tv_allmessgae).performClick();
        waitForRows(list, 20);
        // Called directly on the listener with row 0, the newest, which is the order message;
        // confirming deletes it, leaving 21 of 22 at the server.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除此消息？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(list, 19);
        assertEquals(21, serverMessages(null).size());
        assertFalse(visibleTexts(list).contains("接单成功"));
    }

    @Test
    public void tapOpensWhatTheTypeOpens() throws IOException {
        // Six messages, newest first: the web page from the apply link, the order, the
        // qualification, the new task 1001, the profile audit and the welcome text.
        String ticket = loginAs("13900000002");   // welcome text
        server.setReviewDelaySeconds(0);
        post("/security/labor/savebaseinfo", PROFILE);   // profile audit
        post("/security/labor/savehealth", "{\"workTypeId\":\"1\",\"certificateNumber\":\"JK2024001\","
                + "\"photoFront\":\"/img/a.png\",\"photoBack\":\"/img/b.png\"}");   // a new task, the qualification
        post("/security/torder/receive", "{\"tid\":\"1001\"}");   // an order
        // Opening the apply page with the login ticket is what makes the server send the web
        // message.
        new URL("http://127.0.0.1:" + server.getPort() + "/cpage/apply?tid=1008&ticket=" + ticket).openStream().close();
        JsonArray at = serverMessages(null);
        MessageListAct act = launch(MessageListAct.class);
        ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitForRows(list, 6);

        Intent web = tap(list, 0);
        assertEquals(WebDetailAct.class.getName(), web.getComponent().getClassName());
        // The intents are checked against the server's own message fields, in the same
        // newest-first order as the rows.
        assertEquals(at.get(0).getAsJsonObject().get("url").getAsString(), web.getStringExtra("url"));
        Intent order = tap(list, 1);
        assertEquals(MyTaskDetailAct.class.getName(), order.getComponent().getClassName());
        assertEquals(at.get(1).getAsJsonObject().get("orderId").getAsString(), ((OrderInfo) order.getSerializableExtra("data")).getId());
        assertEquals(QualificationListAct.class.getName(), tap(list, 2).getComponent().getClassName());
        Intent task = tap(list, 3);
        assertEquals(TaskDetailAct.class.getName(), task.getComponent().getClassName());
        assertEquals("1001", ((TaskInfo) task.getSerializableExtra("data")).getId());
        Intent profile = tap(list, 4);
        assertEquals(EditUserInfoNewAct.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isEdit", false));
        Intent text = tap(list, 5);
        // Every tap marks its message read, so after all six none is unread.
        assertEquals(0, serverMessages("NOT_READ").size());

        // a pushed web message without a link, already read: the list says so and opens nothing
        JsonObject noLink = new JsonObject();
        noLink.addProperty("id", "1");
        noLink.addProperty("type", "JUMP_WEB");
        noLink.addProperty("typeName", "活动");
        noLink.addProperty("title", "周末活动");
        noLink.addProperty("status", "HAVE_READ");
        // A pushed message lands at the top of the open list without a reload.
        push(noLink);   // the list is on top: the message goes on top of it
        waitForRows(list, 7);
        shadowOf(list).performItemClick(0);
        // A web message without a url shows a toast and starts nothing.
        assertEquals("无效的链接地址", lastToast());
        assertNull(nextActivity());

        TextMessageAct textAct = launch(TextMessageAct.class, text);
        List<String> seen = visibleTexts(textAct.getWindow().getDecorView());
        assertTrue(seen.contains("欢迎加入"));
        assertTrue(seen.contains("欢迎使用本平台！提交个人资料并取得岗位资质后，就可以领取附近的任务了。"));
    }

    @Test
    public void pushIsRegisteredStoredNotifiedAndListed() {
        String ticket = loginAs("13800000000");
        MainAct main = launch(MainAct.class);
        // Registration ends with the server knowing the user's push client id; the badge is hidden
        // while no message is unread.
        PushHelper.startPush();   // as LauncherAct and LoginAct do for a logged-in user
        waitUntil(() -> server.clientId("13800000000") != null);
        final View badge = main.findViewById(R.id.message_new);
        waitUntil(() -> badge.getVisibility() == View.INVISIBLE);

        post("/security/torder/receive", "{\"tid\":\"1001\"}");
        JsonObject order = serverMessages(null).get(0).getAsJsonObject();
        push(order);
        // A push with a logged-in user both posts one notification and stores the message under
        // the user's ticket.
        assertEquals(1, notifications().size());
        assertEquals("工作提醒", shadowOf(notifications().get(0)).getContentTitle());
        assertEquals("接单成功", shadowOf(notifications().get(0)).getContentText());
        assertEquals(1, new MessageDao(app()).queryMessagesByUserId(ticket).size());
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);   // the Home tab in front reloads

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.ll_message_container).performClick();
        MessageListAct act = follow(MessageListAct.class);
        // Opening the list offline shows the offline toast, yet the pushed message still shows as
        // one row.
        assertEquals(app().getString(R.string.error_unnet), lastToast());
        ListView list = (ListView) act.findViewById(R.id.lv_container);
        waitForRows(list, 1);
        assertTrue(visibleTexts(list).contains("接单成功"));
        PtrFrameLayout pull = (PtrFrameLayout) act.findViewById(R.id.pfl_container);
        pull.setDurationToClose(0);
        pull.setDurationToCloseHeader(0);
        swipe(pull, 100, 450);   // a pull offline ends as a failed refresh
        // A pull offline must end its refresh and keep the row already shown.
        assertFalse(pull.isRefreshing());
        waitForRows(list, 1);

        // Clearing the stored user key logs the user out, so the push is dropped and the count
        // stays at 1.
        AppContext.putString("user_key", "");   // logged out: a push is dropped
        push(order);
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationOpensItsScreenOrReloadsIt() throws Exception {
        loginAs("13800000000");
        server.setReviewDelaySeconds(0);
        post("/security/torder/receive", "{\"tid\":\"1001\"}");
        JsonObject order = serverMessages(null).get(0).getAsJsonObject();
        push(order);   // no screen of the app is open
        // Sending the notification's intent with no app screen open starts the order's detail with
        // isFlag set, removes the notification and marks the message read at the server.
        notifications().get(0).contentIntent.send();
        idle(100);
        Intent open = nextActivity();
        assertEquals(MyTaskDetailAct.class.getName(), open.getComponent().getClassName());
        assertEquals(order.get("orderId").getAsString(), ((OrderInfo) open.getSerializableExtra("data")).getId());
        assertTrue(open.getBooleanExtra("isFlag", false));
        assertEquals(0, notifications().size());
        waitUntil(() -> serverMessages("NOT_READ").size() == 0);

        QualificationListAct quals = launch(QualificationListAct.class);
        final View grid = quals.findViewById(R.id.gv_container);
        waitUntil(() -> visibleTexts(grid).contains("会展礼仪"));
        idle(100);
        // Three work types start certified for this user.
        assertEquals(3, countOf(visibleTexts(grid), "已认证"));
        String slots = post("/security/labor/worktypelist", "{}");
        String time = new JsonParser().parse(slots).getAsJsonObject().getAsJsonObject("entity")
                .getAsJsonArray("interviewTimeList").get(0).getAsString();
        // The interview time is taken from the server's own list, so the qualification for work
        // type 4 is saved with a time the server offers.
        post("/security/labor/savehealth", "{\"workTypeId\":\"4\",\"interviewTime\":\"" + time + "\"}");
        push(serverMessages(null).get(0).getAsJsonObject());   // 岗位资质审核通过
        notifications().get(0).contentIntent.send();
        idle(100);
        // With the qualification list already on top, the notification reloads it to four
        // certified and starts no new screen.
        waitUntil(() -> countOf(visibleTexts(grid), "已认证") == 4);   // the list on top reloads
        assertNull(nextActivity());
    }

    private static int countOf(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) if (t.equals(text)) n++;
        return n;
    }

    @Test
    public void hrLinksInWebPages() {
        loginAs("13800000000");
        WebDetailAct page = launch(WebDetailAct.class, new Intent(app(), WebDetailAct.class).putExtra("url", server.baseUrl()));
        WebView web = (WebView) page.findViewById(R.id.wv_container);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr://telephone?number=13800138001");
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138001", dial.getDataString());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing that package gives the map chooser an app to offer; without a longitude no
        // chooser is shown at all.
        shadowOf(app().getPackageManager()).installPackage(amap);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr://map?lat=22.517");   // no longitude: no chooser
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr://map?lat=22.517&lon=113.936");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择导航", shadowOf(chooser).getTitle());
        shadowOf(chooser).clickOnItem(1);   // 高德地图
        String route = nextActivity().getDataString();
        // The chosen route carries the link's latitude and longitude as its destination.
        assertTrue(route, route.contains("dlat=22.517&dlon=113.936"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr://editprofile");
        Intent profile = nextActivity();
        assertEquals(EditUserInfoNewAct.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isEdit", false));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hr://login");
        assertEquals(LoginAct.class.getName(), nextActivity().getComponent().getClassName());
        // The login link also clears the stored user key.
        assertEquals("", AppContext.getString("user_key", ""));

        // the page's alert, closed with back, lets the page's script go on
        JsResult result = Shadow.newInstanceOf(JsResult.class);
        shadowOf(web).getWebChromeClient().onJsAlert(web, server.baseUrl(), "已保存", result);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已保存", shadowOf(alert).getMessage());
        // Closing the alert with back must cancel the result, so the page's script is not left
        // waiting.
        alert.onBackPressed();
        idle(10);
        assertFalse(alert.isShowing());
        assertTrue(shadowOf(result).wasCancelled());
    }
}
