package com.rennevan.soft.humanrun;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.config.ApiUrls;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import stubserver.ApiServer;
import stubserver.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: a fresh replacement server for each test, the `domains` setting
 * pointing at it before the app starts, and the system's part of starting activities and services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.TestApp.class, shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class})
public abstract class AppTestCase {

    /** Robolectric's TabHost adds no tab views; these let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected static ApiServer server;

    /** Classes whose static state a new process starts without. */
    private static final String[] PROCESS_STATE = {
            "com.rennevan.applib.ActivityStack", "com.rennevan.applib.http.OkHttpUtils",
            "com.rennevan.applib.image.ImageLoaderManager", "com.rennevan.applib.cache.SystemCache",
            "com.rennevan.applib.cache.UserCache", "com.rennevan.applib.cache.BaseDataCache", "com.nostra13.universalimageloader.core.ImageLoader",
            "de.greenrobot.event.EventBus", "com.rennevan.soft.humanrun.api.AreaApi",
            "com.rennevan.soft.humanrun.api.ConfigApi", "com.rennevan.soft.humanrun.api.FilterApi",
            "com.rennevan.soft.humanrun.api.IndexApi", "com.rennevan.soft.humanrun.api.SettingApi",
            "com.rennevan.soft.humanrun.api.UserApi", "com.rennevan.soft.humanrun.service.InitService",
            "com.rennevan.soft.humanrun.database.DatabaseHelper", "com.rennevan.soft.humanrun.location.LocationService",
            "com.rennevan.soft.humanrun.push.NotificationHelper", "com.rennevan.soft.humanrun.act.MainAct",
            "com.rennevan.soft.humanrun.act.task.MyTaskDetailAct", "com.rennevan.soft.humanrun.map.LbsService",
            "com.rennevan.soft.humanrun.map.LbsManager"};

    /** Robolectric keeps static fields from test to test; each test starts as a new process. */
    private static void freshProcess() {
        for (String name : PROCESS_STATE) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        Class<?> t = f.getType();
                        if (t.isPrimitive() && t != boolean.class && t != long.class && t != int.class) {
                            continue;
                        }
                        f.set(null, t == boolean.class ? Boolean.FALSE : t == long.class ? (Object) Long.valueOf(0)
                                : t == int.class ? Integer.valueOf(0) : null);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class TestApp extends App {
        @Override
        public void onCreate() {
            freshProcess();
            if (server == null) {
                try {
                    server = ApiServer.start(0);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            getSharedPreferences("sys_setting", MODE_PRIVATE).edit()
                    .putString("domains", server.baseUrl()).commit();
            super.onCreate();
            ApiUrls.refreshUrls();
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The server's data, for a test to change what it holds (more rows than a page, fields left out). */
    protected static Model.Data data() {
        try {
            Field f = ApiServer.class.getDeclaredField("data");
            f.setAccessible(true);
            return (Model.Data) f.get(server);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread's due tasks, with the clock moved on by ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets network callbacks arrive on the main thread until the condition holds (30 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app asked the system to start, or null. */
    protected static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Runs every service the app asked the system to start, as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() {
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, id++);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user pulls the list down (the library's pull and its animation left out): it starts loading. */
    protected static void pull(PtrFrameLayout layout) {
        try {
            Field status = PtrFrameLayout.class.getDeclaredField("mStatus"), start = PtrFrameLayout.class.getDeclaredField("mLoadingStartTime");
            status.setAccessible(true);
            start.setAccessible(true);
            status.set(layout, (byte) 3);            // PTR_STATUS_LOADING
            start.set(layout, System.currentTimeMillis());
            Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            f.setAccessible(true);
            ((PtrHandler) f.get(layout)).onRefreshBegin(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the pull's header closes (it shows at least a second). */
    protected static void waitForRefreshEnd(final PtrFrameLayout layout) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                idle(100);
                return !layout.isRefreshing();
            }
        });
    }

    /**
     * The user pulls the list back to its first page, then pulls again and, before that answers,
     * scrolls to its end, which asks for the next page; returns once the header has closed.
     */
    protected static void pullThenLoadMore(PtrFrameLayout layout, ListView list) {
        pull(layout);
        waitForRefreshEnd(layout);
        list.setSelection(list.getCount() - 1);
        idle(20);
        pull(layout);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRefreshEnd(layout);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { return text.equals(lastToast()); }
        });
    }

    /** The texts a user sees on the screen. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Logs a user in at the server by SMS and stores the ticket, as LoginAct does. */
    protected static String loginAs(String mobile) {
        post("/join/sms/send", "{\"mobile\":\"" + mobile + "\"}");
        String body = post("/join/login", "{\"mobile\":\"" + mobile + "\",\"smsmcode\":\"" + server.lastSmsCode(mobile) + "\"}");
        String ticket = new com.google.gson.JsonParser().parse(body).getAsJsonObject().get("entity").getAsString();
        AppContext.putString("user_key", ticket);
        return ticket;
    }

    /** A JSON POST to the server, as the app sends them; returns the body. */
    protected static String post(String path, String json) {
        return post(path, json, AppContext.getString("user_key", ""));
    }

    /** The same with the given ticket. */
    protected static String post(String path, String json, String ticket) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            c.setRequestProperty("ticket", ticket);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
