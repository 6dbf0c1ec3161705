package com.rennevan.soft.humanrun;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.act.msg.MessageListAct;
import com.rennevan.soft.humanrun.act.msg.TextMessageAct;
import com.rennevan.soft.humanrun.act.qualification.ApplyCommonAct;
import com.rennevan.soft.humanrun.act.qualification.ApplyFoodPackAct;
import com.rennevan.soft.humanrun.act.qualification.ExamLearnDetailAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.qualification.StartExamLearnAct;
import com.rennevan.soft.humanrun.act.setting.AboutAct;
import com.rennevan.soft.humanrun.act.setting.FeedbackAct;
import com.rennevan.soft.humanrun.entity.QualificationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Temporary smoke test of helper a6 (to be removed). */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class A6TmpSmokeTest extends AppTestCase {

    private static void shot(Activity a, String name) throws Exception {
        idle(100);
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/a6shot_" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private void login() throws Exception {
        String m = "13800001111";
        get("/join/sms/send?mobile=" + m);
        String body = get("/join/login?mobile=" + m + "&smsmcode=" + server.lastSmsCode(m));
        JsonObject o = new JsonParser().parse(body).getAsJsonObject();
        AppContext.putString("user_key", o.get("entity").getAsString());
    }

    @Test
    public void screens() throws Exception {
        login();
        final QualificationListAct q = launch(QualificationListAct.class);
        final GridView grid = (GridView) q.findViewById(R.id.gv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null && grid.getAdapter().getCount() > 0; } });
        System.out.println("QUAL: " + visibleTexts(q.getWindow().getDecorView()));
        shot(q, "qual");
        QualificationInfo first = (QualificationInfo) grid.getAdapter().getItem(0);

        StartExamLearnAct s = launch(StartExamLearnAct.class, new Intent(app(), StartExamLearnAct.class).putExtra("data", first).putExtra("position", 0));
        shot(s, "hub");
        System.out.println("EXAM HUB: " + visibleTexts(s.getWindow().getDecorView()));
        s.findViewById(R.id.btn_exam).performClick();
        Intent examIntent = nextActivity();
        ExamLearnDetailAct e = launch(ExamLearnDetailAct.class, examIntent);
        WebView wv = (WebView) e.findViewById(R.id.wv_container);
        ShadowWebView sw = shadowOf(wv);
        Object bridge = sw.getJavascriptInterface("doaction");
        assertNotNull(bridge);
        Method m = bridge.getClass().getMethod("examresult", String.class, String.class, String.class, String.class, String.class);
        m.invoke(bridge, "0", "未通过", "", "3", "");
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        System.out.println("EXAM result extras: " + shadowOf(e).getResultIntent().getExtras());

        // back from hub with examPass null -> RESULT_OK no data -> list must not crash
        ActivityController<StartExamLearnAct> sc = Robolectric.buildActivity(StartExamLearnAct.class,
                new Intent(app(), StartExamLearnAct.class).putExtra("data", first).putExtra("position", 0)).setup();
        Method ar = StartExamLearnAct.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        ar.setAccessible(true);
        ar.invoke(sc.get(), 10001, Activity.RESULT_OK, new Intent());
        sc.get().findViewById(R.id.btn_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sc.get()).getResultCode());
        Method qar = QualificationListAct.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        qar.setAccessible(true);
        qar.invoke(q, 10004, Activity.RESULT_OK, null);

        ApplyCommonAct c = launch(ApplyCommonAct.class, new Intent(app(), ApplyCommonAct.class).putExtra("data", first));
        shot(c, "common");
        System.out.println("COMMON: " + visibleTexts(c.getWindow().getDecorView()));
        ApplyFoodPackAct f = launch(ApplyFoodPackAct.class, new Intent(app(), ApplyFoodPackAct.class).putExtra("data", first).putExtra("isUpdate", true));
        shot(f, "food");
        System.out.println("FOOD: " + visibleTexts(f.getWindow().getDecorView()));

        final MessageListAct ml = launch(MessageListAct.class);
        final ListView lv = (ListView) ml.findViewById(R.id.lv_container);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return lv.getAdapter() != null && lv.getAdapter().getCount() > 0; } });
        System.out.println("MSG: " + visibleTexts(ml.getWindow().getDecorView()));
        shot(ml, "msg");
        ml.findViewById(R.id.btn_right).performClick();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return nextActivity() != null; } });
        TextMessageAct t = launch(TextMessageAct.class, new Intent(app(), TextMessageAct.class).putExtra("title", "T").putExtra("content", "C"));
        System.out.println("TEXT: " + visibleTexts(t.getWindow().getDecorView()));
        AboutAct a = launch(AboutAct.class);
        idle(500);
        System.out.println("ABOUT: " + visibleTexts(a.getWindow().getDecorView()));
        FeedbackAct fb = launch(FeedbackAct.class);
        System.out.println("FEEDBACK: " + visibleTexts(fb.getWindow().getDecorView()));
    }
}
