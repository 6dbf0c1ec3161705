/*
 * Robolectric tests that drive the profile edit screen and the audit view against the test server,
 * then read the saved profile back from that server to check what was stored. Each test logs in
 * before it launches an activity. It then clicks views, answers the list dialogs through pick and
 * answers photo requests through pickPhoto. pickPhoto writes a generated JPEG where the camera or
 * gallery request expects it and hands it back as the activity result. It then waits for the
 * upload before the next step, so photo slots are filled one at a time. profile and sizeAt read
 * the server's side, independent of what the screens show.
 */
package com.rennevan.soft.humanrun.act.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import cn.humanrun.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue #7, jobs 1 and 2: editing the profile with its photos and checks, and its audit view. */
public class ProfileJobsTest extends AppTestCase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real JPEG coding: the uploads' sizes count
    public void editProfileWithPhotosAndSubmitForAudit() throws Exception {
        loginAs("13911112222");
        // A long review delay keeps the submitted profile at WAIT_AUTH when it is read back below;
        // the audit-view test sets 0 so a decision is already there.
        server.setReviewDelaySeconds(3600);
        final EditUserInfoNewAct act = launch(EditUserInfoNewAct.class);
        waitUntil(() -> act.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
        assertEquals("提交审核", text(act, R.id.btn_post));

        act.findViewById(R.id.ll_userface).performClick();   // the photo menu, closed with Back
        idle(100);
        // The click's menu is the view most recently added to the window manager, so it is taken
        // from the end of the list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
        View menu = windows.get(windows.size() - 1);
        // Back is sent as a full press, down then up.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(600);   // the menu slides out
        // Closing the menu must give the window back its normal system UI flags.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, act.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews().contains(menu));

        // The face and front slots go through the camera and the back slot through the gallery, so
        // both result paths are exercised.
        pickPhoto(act, R.id.ll_userface, R.id.iv_userface, true);
        pickPhoto(act, R.id.fl_left_img, R.id.iv_left_img, true);
        pickPhoto(act, R.id.fl_right_img, R.id.iv_right_img, false);
        assertEquals(View.GONE, act.findViewById(R.id.iv_left_img_def).getVisibility());
        ((EditText) act.findViewById(R.id.et_realName)).setText("李四");
        ((EditText) act.findViewById(R.id.et_idNumber)).setText("11010519491231002X");
        act.findViewById(R.id.ll_sex).performClick();
        // The first sex item is saved as "1", as the profile check below shows.
        pick(0);
        // The city picker is three list dialogs in turn; the first item of each gives the text
        // checked next and the district id checked below.
        act.findViewById(R.id.ll_city).performClick();
        pick(0);
        pick(0);
        pick(0);
        assertEquals("广东 深圳 南山区", text(act, R.id.tv_city));
        act.findViewById(R.id.ll_education).performClick();
        pick(2);
        assertEquals("大专", text(act, R.id.tv_education));

        act.findViewById(R.id.ll_school).performClick();
        final EditSchoolAct school = follow(EditSchoolAct.class);
        ((EditText) school.findViewById(R.id.et_school)).setText("深圳");
        final ListView list = (ListView) school.findViewById(R.id.lv_container);
        // Typing in the school field starts a lookup; its list must hold both matches before an
        // item is tapped.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        assertTrue(school.isFinishing());
        // Robolectric does not deliver the finished activity's result by itself, so it is passed
        // back to the editing screen here.
        shadowOf(act).receiveResult(school.getIntent(), shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
        assertEquals("深圳大学", text(act, R.id.tv_school));

        act.findViewById(R.id.btn_post).performClick();
        // The loading dialog closes when the save returns, and the idle lets the follow-up dialog
        // show.
        waitUntil(() -> !act.getLoadingDialog().isShowing());
        idle(300);
        assertEquals("提交岗位资质并审核通过才能正常接单", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        JsonObject p = profile();
        assertEquals("WAIT_AUTH", p.get("status").getAsString());
        assertEquals("李四", p.get("realName").getAsString());
        assertEquals("1", p.get("sex").getAsString());
        assertEquals("440305", p.get("districtId").getAsString());
        assertEquals("大专", p.get("education").getAsString());
        assertEquals("深圳大学", p.get("schoolName").getAsString());
        for (String photo : new String[]{"picture", "photoFront", "photoBack"}) {
            // Each photo field must hold a URL on the local test server under /img/up/ ending in
            // .jpg.
            assertTrue(photo, p.get(photo).getAsString().matches("http://127.0.0.1:\\d+/img/up/\\d+\\.jpg"));
        }
        // Confirming the dialog must open the qualification list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(QualificationListAct.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void profileChecksAndRefusedAudit() throws Exception {
        loginAs("13911113333");
        final EditUserInfoNewAct act = launch(EditUserInfoNewAct.class);
        waitUntil(() -> act.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
        View post = act.findViewById(R.id.btn_post);
        // Each click fails on the first missing or wrong field only, so fields are filled one by
        // one and the toasts must come in this order.
        post.performClick();
        assertEquals("请选择头像照片", lastToast());
        pickPhoto(act, R.id.ll_userface, R.id.iv_userface, false);
        post.performClick();
        assertEquals("请输入姓名", lastToast());
        ((EditText) act.findViewById(R.id.et_realName)).setText("王五");
        post.performClick();
        assertEquals("请输入身份证号", lastToast());
        ((EditText) act.findViewById(R.id.et_idNumber)).setText("1101051949123100");
        post.performClick();
        assertEquals("身份证号格式不正确", lastToast());
        ((EditText) act.findViewById(R.id.et_idNumber)).setText("110105194912310021");
        post.performClick();
        assertEquals("请选择性别", lastToast());
        act.findViewById(R.id.ll_sex).performClick();
        pick(1);
        post.performClick();
        assertEquals("请选择所在城市", lastToast());
        act.findViewById(R.id.ll_city).performClick();
        pick(0);
        pick(1);
        pick(0);
        // Marking the user as a student shows the student card slot and makes it required; the
        // second click below turns it off again.
        act.findViewById(R.id.ll_student).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_studentcard_container).getVisibility());
        post.performClick();
        assertEquals("请选择学生证", lastToast());
        act.findViewById(R.id.ll_student).performClick();
        post.performClick();
        assertEquals("请选择学历", lastToast());
        act.findViewById(R.id.ll_education).performClick();
        pick(0);
        post.performClick();
        // No ID card photos were given, so nothing was submitted and the server status stays
        // NO_APPLY.
        assertEquals("请选择身份证照片", lastToast());
        assertEquals("NO_APPLY", profile().get("status").getAsString());
    }

    @Test
    public void auditViewShowsRatingsStatusAndRefusal() throws Exception {
        loginAs("13800000000");
        server.setReviewDelaySeconds(0);
        JsonObject p = profile();
        // The profile is changed and saved through the server API, not the screen, so the audit
        // runs on it before the view loads.
        p.addProperty("idNumber", "440305199001011231");   // a wrong check digit: the audit refuses it
        post("/security/labor/savebaseinfo", p.toString());
        final MyUserInfoAct act = launch(MyUserInfoAct.class);
        waitUntil(() -> act.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
        assertEquals("更新未通过", text(act, R.id.btn_right_title));
        assertEquals("审核未通过\n原因：身份证号码校验未通过，请核对后重新提交", text(act, R.id.tv_remark));
        // While refused, the workability is shown as text and its rb view is hidden.
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_workability).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rb_workability).getVisibility());

        // The edit screen opened from the audit view keeps the refused number, changes its button
        // text and also shows the refusal reason.
        act.findViewById(R.id.rl_personalinfo).performClick();
        EditUserInfoNewAct edit = follow(EditUserInfoNewAct.class);
        assertEquals("440305199001011231", text(edit, R.id.et_idNumber));
        assertEquals("更新资料", text(edit, R.id.btn_post));
        assertTrue(visibleTexts(edit.getWindow().getDecorView()).contains("审核未通过\n原因：身份证号码校验未通过，请核对后重新提交"));
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Waits for the list dialog (the loading one may come first) and taps its item. */
    private static void pick(int item) {
        // A dialog without a list has no list view, so the condition skips the loading dialog
        // until the list dialog is the latest one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(10);
    }

    /** The server's profile of the logged-in user. */
    static JsonObject profile() {
        // Posts an empty JSON body and returns the "entity" object of the reply.
        return JsonParser.parseString(post("/security/labor/baseinfo", "{}")).getAsJsonObject().getAsJsonObject("entity");
    }

    /**
     * Taps a photo slot, then in the photo menu the camera or the gallery; the camera or gallery
     * hands back a 1600×1200 photo (the gallery's named .JPG), which the app compresses to at most
     * 150 KB and uploads into the slot's image.
     */
    public static void pickPhoto(Activity act, int slot, final int image, boolean camera) throws Exception {
        act.findViewById(slot).performClick();
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
        // The button id picks the camera or gallery entry of the menu.
        windows.get(windows.size() - 1).findViewById(camera ? R.id.btn_taskphone : R.id.btn_selectimage).performClick();
        final ShadowActivity sa = shadowOf(act);
        // A one-element array lets the lambda hand out the captured request.
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (asked[0] = sa.getNextStartedActivityForResult()) != null);
        // Taking the request off the started-activity queue keeps it from being returned by a
        // later nextActivity call.
        nextActivity();   // the same request, as the application saw it
        idle(600);   // the menu slides out
        // For the camera the app names the output file in EXTRA_OUTPUT and the result carries no
        // data; for the gallery the file's URI comes back as the result's data.
        File file = camera ? new File(((Uri) asked[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : File.createTempFile("gallery", ".JPG");
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked[0].intent.getAction());
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo(false));
        out.close();
        sa.receiveResult(asked[0].intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
        // The image view gets its tag, the uploaded URL, only after the upload succeeds.
        waitUntil(() -> act.findViewById(image).getTag() != null);
        assertEquals("上传成功", lastToast());
        int sent = sizeAt((String) act.findViewById(image).getTag());
        // 150 KB is 153600 bytes; the generated photo is noisy enough that the app has to compress
        // it to stay under.
        assertTrue(sent + " bytes", sent <= 150 * 1024);
    }

    /**
     * A 1600×1200 JPEG with fine detail, as a camera takes it; turned adds the EXIF orientation of
     * a photo taken upright (6: turn 90° to show it).
     */
    public static byte[] photo(boolean turned) throws Exception {
        BufferedImage img = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes every call return the same bytes.
        Random random = new Random(1);
        for (int y = 0; y < 1200; y++) {
            for (int x = 0; x < 1600; x++) {
                // The stripe term is 0 to 135 and the noise 0 to 119, so v is at most 254 and
                // every channel stays within 0 to 255; at x=16, y=8 the stripe term is 2+1=3.
                int v = (x / 8 + y / 8) % 136 + random.nextInt(120);
                img.setRGB(x, y, v << 16 | (255 - v) << 8 | v / 2);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        byte[] jpg = out.toByteArray();
        if (!turned) return jpg;
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0,
                1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0};   // APP1: one IFD entry, Orientation = 6
        out.reset();
        // The APP1 segment goes right after the two-byte start-of-image marker, ahead of the rest
        // of the JPEG.
        out.write(jpg, 0, 2);
        out.write(exif);
        out.write(jpg, 2, jpg.length - 2);
        return out.toByteArray();
    }

    /** The number of bytes the server serves at the url. */
    public static int sizeAt(String url) throws Exception {
        // The stream is read one byte at a time until read returns -1, so n is the full body
        // length.
        InputStream in = new URL(url).openStream();
        int n = 0;
        while (in.read() != -1) n++;
        in.close();
        return n;
    }
}
