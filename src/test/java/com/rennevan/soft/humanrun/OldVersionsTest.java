/*
 * Drives the wallet screen, the profile editor and the location service through intents against
 * the stub server that AppTestCase starts, then checks both what the screens show and what the
 * server holds afterward. Tests that need a user log in first with loginAs, so the test's direct
 * post calls and the app share one ticket. The main looper only runs when the test lets it, so
 * every step that waits on a network answer or on delayed UI work goes through waitUntil or idle.
 * The helpers at the end open the photo menu's gallery path and the field edit screen, and feed
 * results back as the system would.
 */
package com.rennevan.soft.humanrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.act.cash.ApplyCashByAipayAct;
import com.rennevan.soft.humanrun.act.cash.BindAipayAct;
import com.rennevan.soft.humanrun.act.cash.MyWalletAct;
import com.rennevan.soft.humanrun.act.userinfo.EditFieldAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoAct;
import com.rennevan.soft.humanrun.act.userinfo.ProfileJobsTest;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.map.LbsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.humanrun.worker.R;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue #9: the screens and the service of the other versions, started by an intent. */
public class OldVersionsTest extends AppTestCase {

    /**
     * The expected figures are the ones the server holds for this number after login: 300.00 of
     * income and nothing withdrawn.
     */
    @Test
    public void walletActivityShowsTheSummaryAndGatesWithdrawalOnTheAlipayBinding() {
        loginAs("13800000006");
        // Built with a controller instead of launch so that the test can later pause and resume
        // this same activity.
        ActivityController<MyWalletAct> c = Robolectric.buildActivity(MyWalletAct.class,
                new Intent(app(), MyWalletAct.class)).setup();
        final MyWalletAct act = c.get();
        // Waits on the balance text because it appears only after the summary request answers; the
        // other fields are read once it has.
        waitUntil(() -> "300.00元".equals(text(act, R.id.tv_surplus)));
        assertEquals("我的钱包", text(act, R.id.tv_top_title));
        assertEquals("300.00", text(act, R.id.tv_totalIncome));
        assertEquals("0.00元", text(act, R.id.tv_totalCash));
        // once the three loads are done, withdrawing asks for the Alipay binding first
        waitUntil(() -> {
            // Clicking inside the poll retries until the screen reaches the binding check; a
            // single early click could give another toast or none.
            act.findViewById(R.id.btn_applycash).performClick();
            return "请您先绑定支付宝".equals(lastToast());
        });
        act.findViewById(R.id.btn_bindaipay).performClick();
        // nextActivity removes the queued intent, so the later check for the apply screen sees
        // only intents started after this point.
        Intent bind = nextActivity();
        assertEquals(BindAipayAct.class.getName(), bind.getComponent().getClassName());
        // The default of true makes the assertion fail when the extra is missing, so the wallet
        // must send false explicitly for a first binding.
        assertFalse(bind.getBooleanExtra("isEdit", true));

        // Binds the account directly at the server with the logged-in ticket, as the bind screen
        // would, without running that screen.
        post("/security/labor/bind/ali", "{\"ali\":\"13800000006\",\"aliRealName\":\"王六\"}");
        c.pause().resume();   // back from the bind screen: the wallet reloads and sees the binding
        // peek leaves the intent queued so that nextActivity below can still take it; repeated
        // clicks cover a reload that is still in flight.
        waitUntil(() -> {
            act.findViewById(R.id.btn_applycash).performClick();
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        Intent apply = nextActivity();
        assertEquals(ApplyCashByAipayAct.class.getName(), apply.getComponent().getClassName());
        // The withdrawable amount is passed as a string extra, the same 300.00 figure the wallet
        // showed.
        assertEquals("300.00", apply.getStringExtra("cash"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real JPEG coding: a broken file does not decode, the upload's size counts
    public void editProfileNameAndIdNumberThroughTheFieldScreenAndSubmit() throws Exception {
        loginAs("13800000000");
        // A long review delay keeps the submitted change undecided, so the status read back at the
        // end is still the pending-update state.
        server.setReviewDelaySeconds(3600);
        final EditUserInfoAct act = launch(EditUserInfoAct.class);
        // The form container turns visible only after the profile loads; field assertions before
        // that point would read empty views.
        waitUntil(() -> act.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
        assertEquals("张三", text(act, R.id.tv_name));
        assertEquals("男", text(act, R.id.tv_sex));
        assertEquals("广东 深圳", text(act, R.id.tv_city));
        assertEquals("已认证", text(act, R.id.btn_right_title));
        // Submitting before a new face photo has been picked is refused, even with a loaded
        // profile.
        act.findViewById(R.id.btn_post).performClick();
        assertEquals("请上传头像", lastToast());

        // Each edit goes through EditFieldAct and comes back as an activity result; editField
        // below walks through both screens.
        editField(act, R.id.rl_name, "修改姓名", "张三", "李四");
        assertEquals("李四", text(act, R.id.tv_name));
        editField(act, R.id.rl_cardNo, "修改身份证号", "44030519900101123X", "11010519491231002X");
        assertEquals("11010519491231002X", text(act, R.id.tv_cardNo));

        // the photo menu closes with Back
        act.findViewById(R.id.iv_userface).performClick();
        idle(100);
        // The photo menu lives in its own window, so it is found as the last view the window
        // manager holds, not inside the activity's views.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
        View menu = windows.get(windows.size() - 1);
        // Back is sent as a full down and up pair, as a real key press arrives.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets 600 ms of queued UI work run so that the menu's close finishes before the window
        // list is checked.
        idle(600);
        // Closing the menu must restore the decor view's system UI flags to the plain visible
        // state.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, act.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews().contains(menu));

        // the face photo: photo menu, gallery, compress and upload through the old upload layer
        pickFromGallery(act, Uri.fromFile(File.createTempFile("broken", ".jpg")));   // no picture in it
        // The empty temp file holds no image data, so the crop step fails; the loading dialog must
        // be dismissed on that failure path too.
        idle(100);
        assertEquals("裁剪图片错误", lastToast());
        assertFalse(act.getLoadingDialog().isShowing());

        // a gallery app's picture whose file the app may not read: the gallery's content uri serves it
        final Uri media = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
        // The cursor answers a DATA column query for the content uri with a camera path the test
        // never creates, so the app has to read the bytes through the resolver's stream.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{"/storage/emulated/0/DCIM/Camera/IMG_0007.jpg"}});
        shadowOf(app().getContentResolver()).setCursor(media, row);
        // The supplier builds a new stream on every open, so each read by the app starts at the
        // first byte of the same valid JPEG.
        final byte[] photo = ProfileJobsTest.photo(false);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(media, () -> new ByteArrayInputStream(photo));
        pickFromGallery(act, media);
        // The face view's tag is set when an upload finishes, so it serves as the done signal; it
        // is cleared before the next pick so the wait cannot pass on the earlier upload.
        waitUntil(() -> act.findViewById(R.id.iv_userface).getTag() != null);
        assertEquals("上传成功", lastToast());

        // a photo taken upright, in a folder named in capitals: it is turned, and sent as at most 150 KB
        act.findViewById(R.id.iv_userface).setTag(null);
        // createTempDirectory uses DCIM as a name prefix, so the file's path contains that
        // upper-case folder name.
        File file = new File(Files.createTempDirectory("DCIM").toFile(), "IMG_0008.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // photo(true) gives an upright shot; the check below expects the sent image to be taller
        // than it is wide.
        out.write(ProfileJobsTest.photo(true));
        out.close();
        pickFromGallery(act, Uri.fromFile(file));
        waitUntil(() -> act.findViewById(R.id.iv_userface).getTag() != null);
        assertEquals("上传成功", lastToast());
        String picture = (String) act.findViewById(R.id.iv_userface).getTag();
        // Reads the uploaded image back from the server by its URL, so the check covers the stored
        // pixels, not the app's local copy.
        BufferedImage sent = ImageIO.read(new URL(picture));
        // The message carries width x height so that a failure shows the actual size.
        assertTrue(sent.getWidth() + "x" + sent.getHeight(), sent.getHeight() > sent.getWidth());
        assertTrue(ProfileJobsTest.sizeAt(picture) + " bytes", ProfileJobsTest.sizeAt(picture) <= 150 * 1024);

        act.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> "提交成功".equals(lastToast()));
        // Lets the finish that follows the success toast run before isFinishing is checked.
        idle(300);
        assertTrue(act.isFinishing());
        // Reads the profile back with the same ticket, to see exactly what the submit stored.
        JsonObject p = JsonParser.parseString(post("/security/labor/baseinfo", "{}")).getAsJsonObject().getAsJsonObject("entity");
        assertEquals("UPDATE_WAIT_AUTH", p.get("status").getAsString());
        assertEquals("李四", p.get("realName").getAsString());
        assertEquals("11010519491231002X", p.get("idNumber").getAsString());
        assertEquals("科技园南区", p.get("addrExtend").getAsString());   // the old editor sends no address
        // The server keeps sex as the code 1 while the screen showed it as text, so the submit
        // must send the code unchanged.
        assertEquals("1", p.get("sex").getAsString());
        // The submitted picture must be the URL from the last upload, the value held in the face
        // view's tag.
        assertEquals(act.findViewById(R.id.iv_userface).getTag(), p.get("picture").getAsString());
    }

    @Test
    public void locationServiceStoresThePositionAndReusesItForThreeMinutes() {
        // Creates and starts the service directly while the location manager has no last known
        // fix.
        Robolectric.buildService(LbsService.class, new Intent(app(), LbsService.class)).create().startCommand(0, 0);
        idle(1000);   // no position yet: the attempt fails, and the next start locates again
        // Sticky events stay on the bus, so the outcome can be read afterward without subscribing.
        assertFalse(EventBus.getDefault().getStickyEvent(LoadDataEvent.class).isSuccess());

        // The fix carries the current time, and its coordinates are the values expected back in
        // the preferences.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Started through the app and then taken from the shadow queue, so the service receives
        // the exact intent the app sends.
        app().startService(new Intent(app(), LbsService.class));
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<LbsService> c = Robolectric.buildService(LbsService.class, started).create().startCommand(0, 1);
        idle(1000);   // the AMap stand-in reports the device's fix a second after the request
        // Coordinates are stored as strings in the app's preferences; the empty default makes a
        // missing value fail the comparison.
        assertEquals("22.54", AppContext.getString("lbs_latitude", ""));
        assertEquals("113.93", AppContext.getString("lbs_longitude", ""));
        LoadDataEvent ev = EventBus.getDefault().getStickyEvent(LoadDataEvent.class);
        // Type 1 marks the location load, as LoadDataEvent defines it.
        assertEquals(1, ev.getType());
        assertTrue(ev.isSuccess());
        // The service must stop itself once it has stored a fix.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

        fix.setLatitude(30.0);   // the device moves; a start within three minutes reports the stored fix again
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A new instance started within the reuse window, with no idle run afterward, so its event
        // must be posted during startCommand without waiting for a new fix.
        Robolectric.buildService(LbsService.class, started).create().startCommand(0, 2);
        LoadDataEvent again = EventBus.getDefault().getStickyEvent(LoadDataEvent.class);
        // assertNotSame proves that a new event was posted and not the one left over from the
        // previous start.
        assertNotSame(ev, again);
        assertTrue(again.isSuccess());
        // The latitude stays 22.54 even though the device's fix moved to 30.0, so the stored
        // position was reused.
        assertEquals("22.54", AppContext.getString("lbs_latitude", ""));
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity act, int id) {
        // Throws if the id is missing from the layout or the view is not a TextView.
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Photo menu, gallery, and the gallery hands back the picture at uri. */
    private static void pickFromGallery(Activity act, Uri uri) {
        // The menu opens in its own window and is reached as the last window-manager view, as in
        // the Back check.
        act.findViewById(R.id.iv_userface).performClick();
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.btn_selectimage).performClick();
        final ShadowActivity sa = shadowOf(act);
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The pick request can start after a delay, so the shadow's for-result queue is polled;
        // the one-slot array lets the lambda hand the request out.
        waitUntil(() -> (asked[0] = sa.getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_PICK, asked[0].intent.getAction());
        // Runs 600 ms of queued UI work before the result is delivered.
        idle(600);
        // The result is returned against the original request intent, so it matches the request
        // the activity made.
        sa.receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Opens the field screen from a row, checks its title and value, types the new value and saves it. */
    private static void editField(Activity act, int row, String title, String old, String value) {
        act.findViewById(row).performClick();
        EditFieldAct field = follow(EditFieldAct.class);
        // The field screen must open without the soft keyboard shown.
        assertFalse(field.getKeyboardHelper().isShowKeyBoard());   // no keyboard is up yet
        assertEquals(title, text(field, R.id.tv_top_title));
        assertEquals(old, text(field, R.id.et_field));
        ((EditText) field.findViewById(R.id.et_field)).setText("");
        field.findViewById(R.id.btn_post).performClick();
        assertEquals(row == R.id.rl_name ? "请输入姓名" : "请输入身份证号", lastToast());
        if (row == R.id.rl_cardNo) {
            ((EditText) field.findViewById(R.id.et_field)).setText("1101051949123100");
            field.findViewById(R.id.btn_post).performClick();
            assertEquals("身份证号格式不正确", lastToast());
        }
        ((EditText) field.findViewById(R.id.et_field)).setText(value);
        field.findViewById(R.id.btn_post).performClick();
        // A valid value finishes the field screen with its result set.
        assertTrue(field.isFinishing());
        // Hands the field screen's result code and intent back to the editor, as the system would
        // on return; this also removes the pending for-result request from the queue.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent,
                shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
    }
}
