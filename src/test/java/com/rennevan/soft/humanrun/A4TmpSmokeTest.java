package com.rennevan.soft.humanrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rennevan.soft.humanrun.act.corp.CorpDetailAct;
import com.rennevan.soft.humanrun.act.task.ConfirmTaskCashAct;
import com.rennevan.soft.humanrun.act.task.HistoryTaskListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.MyTaskListAct;
import com.rennevan.soft.humanrun.act.task.MyWorkListAct;
import com.rennevan.soft.humanrun.act.task.PostTaskCashAct;
import com.rennevan.soft.humanrun.act.task.SignInInfoListAct;
import com.rennevan.soft.humanrun.act.task.TaskCashDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;

/** Temporary smoke test of helper a4 (to be removed). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class A4TmpSmokeTest extends AppTestCase {

    static void shot(Activity a, String name) {
        try {
            View v = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            FileOutputStream out = new FileOutputStream("/tmp/a4shots/" + name + ".png");
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            System.out.println("SHOT FAIL " + name + " " + e);
        }
    }

    static void shotDialog(Dialog d, String name) {
        try {
            View v = d.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            FileOutputStream out = new FileOutputStream("/tmp/a4shots/" + name + ".png");
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            System.out.println("SHOT FAIL " + name + " " + e);
        }
    }

    private static TaskDetailAct openTask(String id) {
        TaskInfo t = new TaskInfo();
        t.setId(id);
        final TaskDetailAct a = launch(TaskDetailAct.class, new Intent(app(), TaskDetailAct.class).putExtra("data", t));
        waitUntil(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE; } });
        return a;
    }

    @Test
    public void orderFlow() throws Exception {
        new java.io.File("/tmp/a4shots").mkdirs();
        loginAs("13800000000");

        TaskDetailAct td = openTask("1002");
        System.out.println("TASKDETAIL: " + visibleTexts(td.getWindow().getDecorView()));
        shot(td, "task_detail");
        td.findViewById(R.id.btn_big_post).performClick();
        idle(10);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "接单成功".equals(lastToast()); } });
        td = openTask("1001");
        td.findViewById(R.id.btn_big_post).performClick();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "接单成功".equals(lastToast()); } });
        // navigation with a known position: the destination is no longer 0,0
        td = openTask("1001");
        System.out.println("TASKDETAIL2: " + visibleTexts(td.getWindow().getDecorView()));

        final MyTaskListAct ml = launch(MyTaskListAct.class);
        final ListView lv = (ListView) ml.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return lv.getAdapter() != null && lv.getAdapter().getCount() >= 2; } });
        idle(100);
        System.out.println("MYTASKS: " + visibleTexts(ml.getWindow().getDecorView()));
        shot(ml, "mytask_list");
        // find the rows' buttons
        Button cancel = null, report = null;
        OrderInfo reportOrder = null;
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            Button l = (Button) row.findViewById(R.id.btn_left_do);
            Button r = (Button) row.findViewById(R.id.btn_right_do);
            if (l != null && l.getVisibility() == View.VISIBLE) System.out.println("ROW " + i + " left=" + l.getText());
            if (r != null && r.getVisibility() == View.VISIBLE) System.out.println("ROW " + i + " right=" + r.getText());
            if (l != null && l.getVisibility() == View.VISIBLE && "取消".equals(l.getText().toString())) cancel = l;
            if (r != null && r.getVisibility() == View.VISIBLE && "报单".equals(r.getText().toString())) {
                report = r;
                reportOrder = (OrderInfo) lv.getItemAtPosition(i);
            }
        }
        assertNotNull("report button", report);
        report.performClick();
        Intent pi = nextActivity();
        assertEquals(PostTaskCashAct.class.getName(), pi.getComponent().getClassName());
        final PostTaskCashAct pc = launch(PostTaskCashAct.class, pi);
        System.out.println("POSTCASH: " + visibleTexts(pc.getWindow().getDecorView()));
        shot(pc, "post_taskcash");
        pc.findViewById(R.id.rl_top_price).performClick();
        Dialog wd = ShadowDialog.getLatestDialog();
        System.out.println("WORKTIME dialog: " + visibleTexts(wd.getWindow().getDecorView()));
        shotDialog(wd, "dialog_worktime");
        wd.dismiss();
        pc.findViewById(R.id.ll_price_right).performClick();
        Dialog pd = ShadowDialog.getLatestDialog();
        ((TextView) pd.findViewById(R.id.et_content)).setText("交通补贴");
        ((TextView) pd.findViewById(R.id.et_price)).setText("12.5");
        shotDialog(pd, "dialog_priceinfo");
        pd.findViewById(R.id.btn_ok).performClick();
        idle(10);
        System.out.println("POSTCASH2: " + visibleTexts(pc.getWindow().getDecorView()));
        ((RatingBar) pc.findViewById(R.id.rb_star)).setRating(4);
        shot(pc, "post_taskcash2");
        pc.findViewById(R.id.btn_post).performClick();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "报单成功".equals(lastToast()); } });

        if (cancel != null) {
            cancel.performClick();
            AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
            ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(new Callable<Boolean>() { public Boolean call() { return "取消成功".equals(lastToast()); } });
        } else {
            fail("no cancel button");
        }

        // order detail of the reported order
        final MyTaskDetailAct md = launch(MyTaskDetailAct.class, new Intent(app(), MyTaskDetailAct.class).putExtra("data", reportOrder));
        waitUntil(new Callable<Boolean>() { public Boolean call() { return md.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE; } });
        System.out.println("MYDETAIL: " + visibleTexts(md.getWindow().getDecorView()));
        shot(md, "task_mydetail");

        server.setReviewDelaySeconds(0);
        idle(10);
        Thread.sleep(1500);
        final MyTaskDetailAct md2 = launch(MyTaskDetailAct.class, new Intent(app(), MyTaskDetailAct.class).putExtra("data", reportOrder));
        waitUntil(new Callable<Boolean>() { public Boolean call() { return md2.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE; } });
        System.out.println("MYDETAIL2: " + visibleTexts(md2.getWindow().getDecorView()));
        Button left = (Button) md2.findViewById(R.id.btn_big_left);
        if (left.getVisibility() == View.VISIBLE && "核实".equals(left.getText().toString())) {
            left.performClick();
            Intent ci = nextActivity();
            final ConfirmTaskCashAct cc = launch(ConfirmTaskCashAct.class, ci);
            waitUntil(new Callable<Boolean>() { public Boolean call() { return cc.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE; } });
            System.out.println("CONFIRM: " + visibleTexts(cc.getWindow().getDecorView()));
            shot(cc, "confirm_taskcash");
        }
        md2.findViewById(R.id.btn_right_title).performClick();
        Intent cdi = nextActivity();
        if (cdi != null && cdi.getComponent().getClassName().endsWith("TaskCashDetailAct")) {
            TaskCashDetailAct cd = launch(TaskCashDetailAct.class, cdi);
            idle(10);
            System.out.println("CASHDETAIL: " + visibleTexts(cd.getWindow().getDecorView()));
            shot(cd, "task_cashdetail");
        }

        final HistoryTaskListAct hl = launch(HistoryTaskListAct.class);
        final ListView hlv = (ListView) hl.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return hlv.getAdapter() != null && hlv.getAdapter().getCount() > 0; } });
        idle(100);
        System.out.println("HISTORY: " + visibleTexts(hl.getWindow().getDecorView()));
    }

    @Test
    public void attendanceCorpWorks() throws Exception {
        new java.io.File("/tmp/a4shots").mkdirs();
        loginAs("13800000000");
        TaskDetailAct td = openTask("1001");
        td.findViewById(R.id.btn_big_post).performClick();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "接单成功".equals(lastToast()); } });
        final MyTaskListAct ml = launch(MyTaskListAct.class);
        final ListView lv = (ListView) ml.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return lv.getAdapter() != null && lv.getAdapter().getCount() >= 1; } });
        OrderInfo o = (OrderInfo) lv.getItemAtPosition(0);
        final MyTaskDetailAct md = launch(MyTaskDetailAct.class, new Intent(app(), MyTaskDetailAct.class).putExtra("data", o));
        waitUntil(new Callable<Boolean>() { public Boolean call() { return md.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE; } });
        md.findViewById(R.id.btn_big_right).performClick();
        Intent si = nextActivity();
        System.out.println("CLOCK intent: " + si);
        final SignInInfoListAct sl = launch(SignInInfoListAct.class, si);
        final ListView slv = (ListView) sl.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return slv.getAdapter() != null && slv.getAdapter().getCount() > 0; } });
        idle(50);
        System.out.println("SIGNIN: " + visibleTexts(sl.getWindow().getDecorView()));
        shot(sl, "signin_list");
        for (int i = 0; i < slv.getChildCount(); i++) {
            Button b = (Button) slv.getChildAt(i).findViewById(R.id.btn_left);
            if ("上班打卡".equals(b.getText().toString())) {
                b.performClick();
                waitUntil(new Callable<Boolean>() { public Boolean call() { return "打卡成功".equals(lastToast()); } });
                idle(10);
                System.out.println("SIGNIN2: " + visibleTexts(sl.getWindow().getDecorView()));
                break;
            }
        }

        final CorpDetailAct cd = launch(CorpDetailAct.class, new Intent(app(), CorpDetailAct.class).putExtra("id", "c1"));
        final ListView clv = (ListView) cd.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return clv.getAdapter() != null && clv.getAdapter().getCount() > 1; } });
        idle(50);
        System.out.println("CORP: " + visibleTexts(cd.getWindow().getDecorView()));
        shot(cd, "corp_detail");
        cd.findViewById(R.id.tv_history).performClick();
        idle(50);
        System.out.println("CORP hist: " + visibleTexts(cd.getWindow().getDecorView()));

        final MyWorkListAct wl = launch(MyWorkListAct.class);
        idle(1500);
        System.out.println("WORKS: " + visibleTexts(wl.getWindow().getDecorView()) + " toast=" + lastToast());
        shot(wl, "mywork_list");
    }
}
