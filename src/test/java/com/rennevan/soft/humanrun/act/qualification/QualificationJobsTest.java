/*
 * Robolectric tests that drive the qualification list screen against the stub `server`, through
 * the exam and training pages and the two kinds of application. Each test logs in (or lets the
 * list send a guest to `LoginAct`), taps a row of the grid, and follows the screen that opens.
 * `returnTo` hands a finished child's result back to its parent, so the parent's reload logic runs
 * as on a device. Results are checked both on screen and at the server through `qualification`,
 * which reads the same list the grid shows. The index used for a grid row is also used for the
 * server entry. `setReviewDelaySeconds` decides whether a submitted application is reviewed at
 * once (0) or stays waiting (3600).
 */
package com.rennevan.soft.humanrun.act.qualification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.act.userinfo.ProfileJobsTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import cn.humanrun.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue #7, jobs 3 to 6: the qualification list, exam and training, and the two applications. */
public class QualificationJobsTest extends AppTestCase {

    @Test
    public void guestLogsInThenListShowsStatesAndRoutesTaps() {
        // Launched as a guest, the list asks for a login of `type` 3. The session is created with
        // `loginAs`, and only then is `RESULT_OK` handed back, so the list's reload sees a
        // logged-in user.
        QualificationListAct list = launch(QualificationListAct.class);
        Intent login = nextActivity();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("type", 0));
        loginAs("13800000000");
        shadowOf(list).receiveResult(login, Activity.RESULT_OK, null);
        // The grid is read only after all five rows have loaded. Row 0 is already passed (green)
        // and row 2 has never been applied for (title colour).
        GridView grid = grid(list, 5);
        assertStatus(grid, 0, "餐饮服务", "已认证", R.color.com_green);
        assertStatus(grid, 2, "仓储分拣", "未申请", R.color.com_title);

        // A passed qualification opens nothing, so no activity is queued.
        shadowOf(grid).performItemClick(0);   // passed: nothing to do
        assertNull(nextActivity());
        shadowOf(grid).performItemClick(2);   // exam first
        Intent exam = nextActivity();
        assertEquals(StartExamLearnAct.class.getName(), exam.getComponent().getClassName());
        assertEquals(2, exam.getIntExtra("position", -1));
        // Row 3 skips the exam and opens the common application directly, passing the interview
        // flag "1" and ten interview time options.
        shadowOf(grid).performItemClick(3);   // common application with an interview
        Intent common = nextActivity();
        assertEquals(ApplyCommonAct.class.getName(), common.getComponent().getClassName());
        assertEquals("1", common.getStringExtra("interview"));
        assertEquals(10, ((List<?>) common.getSerializableExtra("interviewTimes")).size());
    }

    @Test
    public void failedThenPassedExamRoutesOnToTheApplication() throws Exception {
        loginAs("13800000000");
        // The long review delay keeps anything submitted from being reviewed during the test. This
        // test only checks the exam status.
        server.setReviewDelaySeconds(3600);
        QualificationListAct list = launch(QualificationListAct.class);
        GridView grid = grid(list, 5);
        shadowOf(grid).performItemClick(2);
        StartExamLearnAct start = follow(StartExamLearnAct.class);
        assertEquals("仓储分拣认证", text(start, R.id.tv_top_title));
        start.findViewById(R.id.btn_learn).performClick();
        ExamLearnDetailAct page = follow(ExamLearnDetailAct.class);
        assertEquals("仓储分拣培训学习", text(page, R.id.tv_top_title));
        // Training for this qualification loads `train.html` with `wt=3`. Only the end of the URL
        // is checked, so the host can vary.
        assertTrue(url(page).endsWith("/train.html?wt=3"));
        // The page's back button goes through the JavaScript bridge. The page finishes with
        // `RESULT_CANCELED` and the start screen stays open.
        bridge(page).finish();   // the page's back button
        returnTo(start, page);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        start.findViewById(R.id.btn_exam).performClick();
        page = follow(ExamLearnDetailAct.class);
        // Answer "0" to every question is a fail. The start screen stays open for another try.
        answerExam(page, "0");   // all wrong
        returnTo(start, page);
        assertFalse(start.isFinishing());
        // Leaving the start screen with no result data makes the list reload, and row 2 then shows
        // the failed exam in red.
        start.findViewById(R.id.btn_left).performClick();   // back with no data: the list reloads
        returnTo(list, start);
        assertStatus(grid(list, 5), 2, "仓储分拣", "考试未通过", R.color.com_red);

        shadowOf(grid).performItemClick(2);
        start = follow(StartExamLearnAct.class);
        start.findViewById(R.id.btn_exam).performClick();
        page = follow(ExamLearnDetailAct.class);
        answerExam(page, "1");   // all right
        returnTo(start, page);
        // After a pass the start screen finishes itself, and the list goes straight on to the
        // common application. The server now records `PASS_EXAM`.
        returnTo(list, start);
        Intent apply = nextActivity();
        assertEquals(ApplyCommonAct.class.getName(), apply.getComponent().getClassName());
        assertEquals("1", apply.getStringExtra("interview"));
        assertEquals("PASS_EXAM", qualification(2).get("status").getAsString());
    }

    @Test
    public void foodPackApplicationAfterTheProfileThenResubmittedAfterRefusal() throws Exception {
        loginAs("13922223333");
        // Delay 0 makes the server review a submission immediately, so the refusal and the later
        // approval can be read at once.
        server.setReviewDelaySeconds(0);
        QualificationListAct list = launch(QualificationListAct.class);
        GridView grid = grid(list, 5);
        // This user has no profile yet. The tap shows a toast and, after a short delay, opens the
        // profile editor instead of the application.
        shadowOf(grid).performItemClick(0);   // no profile yet: the profile first
        assertEquals("完成个人信息提交才能提交岗位申请", lastToast());
        idle(200);
        Intent edit = nextActivity();
        assertEquals(EditUserInfoNewAct.class.getName(), edit.getComponent().getClassName());
        // The profile is saved directly at the server rather than through the editor's form.
        // Handing `RESULT_OK` back then makes the list reload with the profile in place.
        post("/security/labor/savebaseinfo", "{\"realName\":\"赵六\",\"idNumber\":\"11010519491231002X\",\"sex\":\"1\","
                + "\"provinceId\":\"440000\",\"cityId\":\"440300\",\"education\":\"大专\",\"photoFront\":\"f\",\"photoBack\":\"b\"}");
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        grid = grid(list, 5);

        shadowOf(grid).performItemClick(0);
        final ApplyFoodPackAct act = follow(ApplyFoodPackAct.class);
        assertEquals("餐饮服务认证", text(act, R.id.tv_top_title));
        assertEquals("提交审核", text(act, R.id.btn_post));
        // Checks run in order: the certificate number first, then the health certificate photo.
        // Each failed check shows its own toast.
        act.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入您的证件编号", lastToast());
        ((EditText) act.findViewById(R.id.et_Number)).setText("AB12");
        act.findViewById(R.id.btn_post).performClick();
        assertEquals("请上传您的健康证照片", lastToast());
        ProfileJobsTest.pickPhoto(act, R.id.fl_left_img, R.id.iv_left_img, true);
        ProfileJobsTest.pickPhoto(act, R.id.fl_right_img, R.id.iv_right_img, true);
        ProfileJobsTest.pickPhoto(act, R.id.fl_left_img2, R.id.iv_left_img2, false);
        act.findViewById(R.id.btn_post).performClick();
        // Submission runs in the background, so the test waits for the success toast rather than
        // checking right after the click.
        waitUntil(() -> "提交成功".equals(lastToast()));
        idle(300);
        returnTo(list, act);
        JsonObject q = qualification(0);
        // The immediate review refuses the short number "AB12". The uploaded photo is stored under
        // `/img/up/`.
        assertEquals("FAIL_AUTH", q.get("status").getAsString());   // the audit refuses the number
        assertTrue(q.getAsJsonObject("healthCertificate").get("photo").getAsString().contains("/img/up/"));
        assertStatus(grid(list, 5), 0, "餐饮服务", "审核未通过", R.color.com_red);

        shadowOf(grid).performItemClick(0);
        ApplyFoodPackAct again = follow(ApplyFoodPackAct.class);
        // Reopening a refused application shows the refusal reason, relabels the button for
        // resubmission and pre-fills the old number.
        assertEquals("审核未通过\n原因：健康证编号有误，请核对后重新提交", text(again, R.id.tv_remark));
        assertEquals("重新提交审核", text(again, R.id.btn_post));
        assertEquals("AB12", text(again, R.id.et_Number));
        ((EditText) again.findViewById(R.id.et_Number)).setText("AB123456");
        // Resetting the toasts is needed because the earlier "提交成功" would otherwise satisfy the
        // wait at once.
        ShadowToast.reset();   // the first submission's 提交成功 is not this one's
        again.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> "提交成功".equals(lastToast()));
        // With the longer number the immediate review approves the application.
        assertEquals("SUCCESS_AUTH", qualification(0).get("status").getAsString());
    }

    @Test
    public void commonApplicationWithInterviewTime() {
        loginAs("13800000000");
        server.setReviewDelaySeconds(3600);
        QualificationListAct list = launch(QualificationListAct.class);
        shadowOf(grid(list, 5)).performItemClick(3);
        ApplyCommonAct act = follow(ApplyCommonAct.class);
        // When the application needs an interview, the button reads "面试时间预约" and the date row is
        // shown. Posting without a time is refused.
        assertEquals("面试时间预约", text(act, R.id.btn_post));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_date).getVisibility());
        act.findViewById(R.id.btn_post).performClick();
        assertEquals("请选择面试预约时间", lastToast());
        act.findViewById(R.id.ll_date).performClick();
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        // The option's own text is read from the dialog adapter, so the test compares against
        // whatever times the server offered.
        String second = times.getListView().getAdapter().getItem(1).toString();
        shadowOf(times).clickOnItem(1);
        assertEquals(second, text(act, R.id.tv_date));
        act.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> "提交成功".equals(lastToast()));
        idle(300);
        // After the success toast the screen closes itself within the 300 ms idled here.
        assertTrue(act.isFinishing());
        JsonObject q = qualification(3);
        assertEquals("WAIT_AUTH", q.get("status").getAsString());
        // The server keeps the chosen interview time exactly as it was displayed.
        assertEquals(second, q.get("interviewTime").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static GridView grid(final QualificationListAct list, final int count) {
        final GridView grid = (GridView) list.findViewById(R.id.gv_container);
        // Waits until the adapter holds exactly `count` items and the loading dialog has closed.
        // The dialog check keeps a grid still showing the previous load from being taken as the
        // reloaded one.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && !list.getLoadingDialog().isShowing());
        return grid;
    }

    private static void assertStatus(GridView grid, int i, String name, String status, int color) {
        // A fresh row is built through the adapter with no recycled view, so the check reads the
        // adapter's current binding rather than whichever children happen to be laid out.
        View row = grid.getAdapter().getView(i, null, grid);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        TextView st = (TextView) row.findViewById(R.id.tv_status);
        assertEquals(status, st.getText().toString());
        // The expected colour resource is resolved to an int and compared with the text view's
        // current colour.
        assertEquals(app().getResources().getColor(color), st.getCurrentTextColor());
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own starting intent is used as the request intent, together with the result
        // code and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String url(ExamLearnDetailAct page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_container)).getLastLoadedUrl();
    }

    private static ExamLearnDetailAct.ExamResultBridge bridge(ExamLearnDetailAct page) {
        // The exam page's JavaScript interface is registered under the name "doaction". The test
        // calls it as the page's script would.
        return (ExamLearnDetailAct.ExamResultBridge) shadowOf((WebView) page.findViewById(R.id.wv_container)).getJavascriptInterface("doaction");
    }

    /** What the exam page's script does: it posts the answers, then hands the reply to doaction.examresult. */
    private static void answerExam(ExamLearnDetailAct page, String answer) throws Exception {
        // Guards that the page's script still passes the five reply fields to `examresult` in this
        // order, which is the order used below.
        assertTrue(http(url(page), null).contains("doaction.examresult(r.examPass,r.resultDesc,r.interview,r.auditType,r.needBaseAuth)"));
        // Answers go to the `exam/submit` path beside `exam.html`, with the same answer for all
        // five questions `a0` to `a4`.
        JsonObject r = JsonParser.parseString(http(url(page).replace("/exam.html", "/exam/submit"),
                "a0=" + answer + "&a1=" + answer + "&a2=" + answer + "&a3=" + answer + "&a4=" + answer)).getAsJsonObject();
        bridge(page).examresult(r.get("examPass").getAsString(), r.get("resultDesc").getAsString(), r.get("interview").getAsString(),
                r.get("auditType").getAsString(), r.get("needBaseAuth").getAsString());
    }

    /** The page at this URL as the web view gets it (with the ticket cookie); a form makes it a POST. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The session ticket goes in a cookie, as the web view would send it.
        c.setRequestProperty("Cookie", "ticket=" + AppContext.getString("user_key", ""));
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The `\A` delimiter makes the whole response one token. An empty body would make
            // `next()` throw `NoSuchElementException`.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The server's qualification at this place of the list. */
    private static JsonObject qualification(int i) {
        // Posts to the same list endpoint the screen uses and returns `entity.data[i]`. An index
        // past the end fails in `JsonArray.get`.
        JsonArray data = JsonParser.parseString(post("/security/labor/worktypelist", "{}")).getAsJsonObject()
                .getAsJsonObject("entity").getAsJsonArray("data");
        return data.get(i).getAsJsonObject();
    }
}
