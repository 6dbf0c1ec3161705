/*
 * Robolectric tests that drive the wallet tab of MainAct and the wallet screens it opens against
 * the test server, for a user seeded with a 300.00 balance. Each test logs in, sometimes sets up
 * bindings or withdrawals by posting straight to the server, then taps through the screens. The
 * helpers share one pattern: reset the toast, act, then wait for the expected toast or text,
 * because the wallet's loads and submits answer later than the click. Server state is read back
 * through entity(), so the asserts cover both what the screen shows and what the server stored.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevan.soft.humanrun.AppTestCase;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.MainAct;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.humanrun.worker.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue #6: the wallet tab, binding Alipay and a bank card, withdrawing, and the two record lists. */
public class WalletJobsTest extends AppTestCase {

    /** Seeded in data.json with a starting balance of 300.00 from one task income. */
    private static final String USER = "13800000006";
    /**
     * Sixteen digits, which the bank card forms show in groups of four as "6222 0212 3456 7894"
     * (16 digits plus 3 spaces).
     */
    private static final String CARD = "6222021234567894";   // passes the payout's Luhn check

    /**
     * Only wallet() sets this, so backToWallet() works only in a test that called wallet() first.
     */
    private ActivityController<MainAct> main;

    /** MainAct on the wallet tab, for the user logged in. */
    private MainAct wallet() {
        // setup() runs the activity up to resumed before the tab click; idle(100) lets the tab
        // switch and the wallet's first loads start.
        main = Robolectric.buildActivity(MainAct.class).setup();
        walletTab(main.get()).performClick();
        idle(100);
        return main.get();
    }

    private static View walletTab(MainAct act) {
        // Child 2 of the tab widget is taken to be the wallet tab, so reordering MainAct's tabs
        // breaks every test here.
        return ((TabHost) act.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2);
    }

    /** The user comes back to the wallet tab, which reloads. */
    private void backToWallet() {
        // Pausing and resuming the same controller stands in for leaving and returning, so callers
        // then wait for the reloaded values rather than reading them at once.
        main.pause().resume();
    }

    /** Taps a wallet button once its three loads are done (until then it only says 加载数据失败). */
    private static void tapWhenLoaded(final View button) {
        // Each try resets the toast first, so the loop ends on the first click that yields
        // anything but the load failure (no toast also ends it), and the caller's next assert
        // reads that click's result.
        waitUntil(() -> {
            ShadowToast.reset();
            button.performClick();
            return !"加载数据失败".equals(lastToast());
        });
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static void submitAndSee(Activity act, final String toast) {
        // Resetting first keeps a toast with the same text from an earlier submit from ending the
        // wait at once.
        ShadowToast.reset();
        act.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> toast.equals(lastToast()));
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    private static void returnTo(Activity caller, Activity done) {
        // The idle gives the finished screen time to call finish(); the result is then paired with
        // the intent the caller started for a result, with the code and data the finished screen
        // set.
        idle(300);
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static JsonObject entity(String path) {
        // Posts an empty JSON body to the path and returns the response's "entity" object; callers
        // need a logged-in user, since these are the user's own endpoints.
        return new JsonParser().parse(post(path, "{}")).getAsJsonObject().getAsJsonObject("entity");
    }

    private static String surplus() {
        // The balance as the server's string, e.g. "199.50" after 100.5 is withdrawn from 300.00.
        return entity("/security/labor/wallet").getAsJsonObject("surplus").get("value").getAsString();
    }

    /**
     * Binds both payout accounts through the server, skipping the forms; bankId "1" is what the
     * withdrawal screen later shows as 中国工商银行.
     */
    private static void bindBoth() {
        post("/security/labor/bind/ali", "{\"ali\":\"wangwu@example.com\",\"aliRealName\":\"王五\"}");
        post("/security/labor/bindbankcard", "{\"bankId\":\"1\",\"cardNumber\":\"" + CARD + "\",\"userRealName\":\"王五\"}");
    }

    @Test
    public void guestLogsInThenSeesTheWallet() {
        // Built before any login, so the tap on the wallet tab starts LoginAct for a result
        // instead of showing the wallet.
        final MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        walletTab(act).performClick();
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        loginAs(USER);
        // RESULT_OK after loginAs() makes the wallet load for the new user; its values then arrive
        // asynchronously, hence the wait on tv_surplus.
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitUntil(() -> "300.00元".equals(text(act, R.id.tv_surplus)));
        assertEquals("300.00", text(act, R.id.tv_totalIncome));
        assertEquals("0.00元", text(act, R.id.tv_deduct));
        assertEquals("0.00元", text(act, R.id.tv_totalCash));
        assertEquals("0.00", text(act, R.id.tv_cash));
        // Only the first tap waits for the loads; by the second they are done, so a plain click
        // gives the bank card prompt at once.
        tapWhenLoaded(act.findViewById(R.id.btn_applycash));
        assertEquals("请您先绑定支付宝", lastToast());
        act.findViewById(R.id.tv_applycashbybank).performClick();
        assertEquals("请您先绑定银行卡", lastToast());

        // Away to the home tab and back: the same wallet, reloaded, still answers.
        ((TabHost) act.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
        idle(100);
        walletTab(act).performClick();
        idle(100);
        assertEquals("300.00元", text(act, R.id.tv_surplus));
        tapWhenLoaded(act.findViewById(R.id.tv_applycashbybank));
        assertEquals("请您先绑定银行卡", lastToast());
    }

    @Test
    public void bindAndChangeAlipay() {
        loginAs(USER);
        MainAct act = wallet();
        tapWhenLoaded(act.findViewById(R.id.btn_bindaipay));
        BindAipayAct bind = follow(BindAipayAct.class);
        // The form checks run in order, name first and account second, each empty field giving its
        // own toast before anything is sent.
        bind.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入支付宝认证姓名", lastToast());
        type(bind, R.id.et_realName, "王五");
        bind.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入支付宝登陆手机号或邮箱", lastToast());
        type(bind, R.id.et_cardNumber, "wangwu");
        // submitAndSee is used where the toast may come after the click rather than during it.
        submitAndSee(bind, "支付宝账号应为手机号或邮箱");
        type(bind, R.id.et_cardNumber, "wangwu@example.com");
        submitAndSee(bind, "绑定成功");
        returnTo(act, bind);
        act.findViewById(R.id.btn_applycash).performClick();
        // Once Alipay is bound, the same button opens the Alipay withdrawal screen instead of the
        // bind prompt.
        assertEquals(ApplyCashByAipayAct.class.getName(), nextActivity().getComponent().getClassName());

        act.findViewById(R.id.btn_bindaipay).performClick();
        final BindAipayAct edit = follow(BindAipayAct.class);
        // Reopening the bind screen fills the form with the bound account asynchronously, so the
        // test waits before editing it.
        waitUntil(() -> "wangwu@example.com".equals(text(edit, R.id.et_cardNumber)));
        assertEquals("王五", text(edit, R.id.et_realName));
        type(edit, R.id.et_cardNumber, "13800000006");
        submitAndSee(edit, "绑定成功");
        assertEquals("13800000006", entity("/security/labor/load/ali").get("cardNumber").getAsString());
    }

    @Test
    public void bindAndChangeBankCard() {
        loginAs(USER);
        MainAct act = wallet();
        tapWhenLoaded(act.findViewById(R.id.tv_bindbank));
        BindBankCardAct bind = follow(BindBankCardAct.class);
        bind.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入您的账户名", lastToast());
        type(bind, R.id.et_realName, "王五");
        bind.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入您的银行卡号", lastToast());
        // Inserting one character at a time at the cursor, rather than setText, mimics typing so
        // the card field's grouping runs after each digit; Math.max guards a selection end of -1
        // before the field has a cursor.
        EditText card = (EditText) bind.findViewById(R.id.et_cardNumber);
        for (char c : CARD.toCharArray()) {
            card.getText().insert(Math.max(0, card.getSelectionEnd()), String.valueOf(c));
        }
        assertEquals("6222 0212 3456 7894", card.getText().toString());
        bind.findViewById(R.id.btn_post).performClick();
        assertEquals("请选择您的开户行", lastToast());
        bind.findViewById(R.id.tv_bankName).performClick();
        // The bank list arrives from the server, so the test waits for the dialog with that title;
        // item 1 is 中国建设银行.
        waitUntil(() -> dialog() != null && "选择开户行".equals(shadowOf(dialog()).getTitle().toString()));
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("中国建设银行", text(bind, R.id.tv_bankName));
        submitAndSee(bind, "绑定成功");
        returnTo(act, bind);
        JsonObject bound = entity("/security/labor/getbankcard");
        // The server stores the digits without the display spaces.
        assertEquals(CARD, bound.get("cardNumber").getAsString());
        assertEquals("中国建设银行", bound.get("bankName").getAsString());
        assertEquals("王五", bound.get("userRealName").getAsString());

        // Changing it: the form is filled in, and the bank list comes from the day's cache at once.
        act.findViewById(R.id.tv_bindbank).performClick();
        final BindBankCardAct edit = follow(BindBankCardAct.class);
        waitUntil(() -> "6222 0212 3456 7894".equals(text(edit, R.id.et_cardNumber)));
        assertEquals("中国建设银行", text(edit, R.id.tv_bankName));
        // Keeping the earlier dialog lets assertNotSame prove a new list opened right on the
        // click, with no load in between.
        AlertDialog before = dialog();
        edit.findViewById(R.id.tv_bankName).performClick();
        assertNotSame(before, dialog());
        shadowOf(dialog()).clickOnItem(4);
        submitAndSee(edit, "绑定成功");
        assertEquals("招商银行", entity("/security/labor/getbankcard").get("bankName").getAsString());
    }

    @Test
    public void withdrawToBankCardThenAlipay() {
        loginAs(USER);
        bindBoth();
        MainAct act = wallet();
        tapWhenLoaded(act.findViewById(R.id.tv_applycashbybank));
        final ApplyCashAct bank = follow(ApplyCashAct.class);
        // The withdrawal screen loads the bound card itself; bankId "1" from bindBoth() shows as
        // 中国工商银行.
        waitUntil(() -> "中国工商银行".equals(text(bank, R.id.tv_bankName)));
        assertEquals("6222 0212 3456 7894", text(bank, R.id.et_cardNumber));
        assertEquals("王五", text(bank, R.id.tv_realName));
        // This screen formats the "300.00" balance as "300.0元", unlike the wallet's "300.00元".
        assertEquals("300.0元", text(bank, R.id.tv_cash));
        type(bank, R.id.et_cash, "100.5");
        submitAndSee(bank, "提现申请已提交");
        idle(300);
        assertTrue(bank.isFinishing());
        // 300.00 − 100.5 = 199.50, read back from the server.
        assertEquals("199.50", surplus());

        backToWallet();
        waitUntil(() -> "199.50元".equals(text(act, R.id.tv_surplus)));
        tapWhenLoaded(act.findViewById(R.id.btn_applycash));
        final ApplyCashByAipayAct ali = follow(ApplyCashByAipayAct.class);
        waitUntil(() -> "wangwu@example.com".equals(text(ali, R.id.et_cardNumber)));
        assertEquals("199.5元", text(ali, R.id.tv_cash));
        // iv_all fills in the whole available amount, "199.5", so the submit empties the balance
        // to 0.00.
        ali.findViewById(R.id.iv_all).performClick();
        assertEquals("199.5", text(ali, R.id.et_cash));
        submitAndSee(ali, "提现申请已提交");
        assertEquals("0.00", surplus());

        backToWallet();
        waitUntil(() -> "0.00元".equals(text(act, R.id.tv_surplus)));
        tapWhenLoaded(act.findViewById(R.id.btn_applycash));
        // With a zero balance the Alipay button refuses before opening any screen.
        assertEquals("您的余额为0元，不能提现", lastToast());
    }

    @Test
    public void withdrawalChecksAndRefusals() {
        loginAs(USER);
        // The "cash" extra gives the screen its available balance directly; with no card bound it
        // shows a dialog, and its negative button starts BindBankCardAct for a result.
        ApplyCashAct act = launch(ApplyCashAct.class, new Intent(app(), ApplyCashAct.class).putExtra("cash", "300.00"));
        waitUntil(() -> dialog() != null && "请您先绑定银行卡".equals(shadowOf(dialog()).getMessage().toString()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        ShadowActivity.IntentForResult bind = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BindBankCardAct.class.getName(), bind.intent.getComponent().getClassName());
        // Cancelling the bind leaves no card to pay to, so the withdrawal screen finishes.
        shadowOf(act).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());

        bindBoth();
        final ApplyCashByAipayAct ali = launch(ApplyCashByAipayAct.class,
                new Intent(app(), ApplyCashByAipayAct.class).putExtra("cash", "300.00"));
        waitUntil(() -> "王五".equals(text(ali, R.id.tv_realName)));
        ali.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入转出金额", lastToast());
        // The amount field checks each whole text as set: "0" stays, "0.00" is cleared with a
        // toast, "12.345" is cut to "12.34", and "500" against 300.00 available is left as "50".
        type(ali, R.id.et_cash, "0");   // the start of an amount below one, such as 0.5
        assertEquals("0", text(ali, R.id.et_cash));
        type(ali, R.id.et_cash, "0.00");
        assertEquals("转出金额不能为0", lastToast());
        assertEquals("", text(ali, R.id.et_cash));
        type(ali, R.id.et_cash, "12.345");
        assertEquals("金额不能为超过两位小数", lastToast());
        assertEquals("12.34", text(ali, R.id.et_cash));
        type(ali, R.id.et_cash, "500");
        assertEquals("转出金额不能大于可用余额", lastToast());
        assertEquals("50", text(ali, R.id.et_cash));

        // The balance changed since the screen opened: the server refuses what is now above it.
        post("/security/labor/cash", "{\"amount\":\"280\",\"method\":\"ALI\"}");
        type(ali, R.id.et_cash, "50");
        submitAndSee(ali, "转出金额不能大于可用余额（20.00元）");
        // The refused submit keeps the screen open.
        assertFalse(ali.isFinishing());
        assertEquals("20.00", surplus());
    }

    /** 21 payouts to Alipay, one refused bank payout (refunded), then one still in progress. */
    private static void makeWithdrawals() {
        loginAs(USER);
        post("/security/labor/bind/ali", "{\"ali\":\"wangwu@example.com\",\"aliRealName\":\"王五\"}");
        post("/security/labor/bindbankcard", "{\"bankId\":\"1\",\"cardNumber\":\"6222021234567890\",\"userRealName\":\"王五\"}");
        server.setReviewDelaySeconds(0);
        for (int i = 0; i < 20; i++) post("/security/labor/cash", "{\"amount\":\"1\",\"method\":\"ALI\"}");
        post("/security/labor/cash", "{\"amount\":\"2\",\"method\":\"BANKCARD\"}");
        server.setReviewDelaySeconds(3600);
        post("/security/labor/cash", "{\"amount\":\"3\",\"method\":\"ALI\"}");
    }

    /** The user scrolls to the end of the list, where the next page is loaded. */
    private static void scrollToEnd(ListView list) {
        // The idle covers the scroll and the page request it sets off.
        list.smoothScrollToPosition(list.getCount() - 1);
        idle(2000);
    }

    private static void waitForRows(final ListView list, final int n) {
        // The adapter counts the load-more footer, so rows are the adapter count less the footers.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n);
    }

    @Test
    public void withdrawalRecordsPagedWithStatesAndReason() {
        makeWithdrawals();
        MainAct act = wallet();
        act.findViewById(R.id.rl_cash_container).performClick();
        CashLogListAct logs = follow(CashLogListAct.class);
        ListView list = (ListView) logs.findViewById(R.id.lv_container);
        // Page size is 20: the first page holds the 20 newest of the 22 withdrawals.
        waitForRows(list, 20);
        String reason = "银行卡号有误，款项已退回余额，请核对银行卡信息";
        TextView row0 = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status);
        // Newest first: row 0 is the 3.00 payout still under review, row 1 the refused bank
        // payout, row 2 a paid Alipay payout.
        assertEquals("处理中", row0.getText().toString());
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("3.00元"));
        View row1 = list.getAdapter().getView(1, null, list);
        assertTrue(visibleTexts(row1).contains("提现到中国工商银行"));
        assertTrue(visibleTexts(row1).contains("提现失败：" + reason));
        int orange = logs.getResources().getColor(R.color.com_orange);
        assertEquals(orange, ((TextView) row1.findViewById(R.id.tv_status)).getCurrentTextColor());
        TextView paid = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_status);
        assertEquals("已到账", paid.getText().toString());
        assertEquals(logs.getResources().getColor(R.color.com_gray), paid.getCurrentTextColor());

        scrollToEnd(list);
        // After the next page, 20 + 2 = 22 rows.
        waitForRows(list, 22);

        // Tapping the refused row shows its reason; tapping a paid row opens nothing new, which
        // assertSame shows by the latest dialog staying the same.
        shadowOf(list).performItemClick(1);
        assertEquals("提现失败", shadowOf(dialog()).getTitle().toString());
        assertEquals(reason, shadowOf(dialog()).getMessage().toString());
        assertEquals("关闭", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog shown = dialog();
        shadowOf(list).performItemClick(2);
        assertSame(shown, dialog());

        // a pull and, before it answers, a load-more: each answer is taken as what it asked for
        PtrFrameLayout header = (PtrFrameLayout) logs.findViewById(R.id.pfl_container);
        pullThenLoadMore(header, list);
        // Whichever answer arrives last, the list never holds more than the 22 records that exist.
        assertTrue(list.getAdapter().getCount() - list.getFooterViewsCount() <= 22);

        // Offline, the user pulls down (the library's drag and animation left out): the message
        // shows and the header does not keep spinning.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the pull must end at once with the offline toast; the idle lets
        // the header close.
        pull(header);
        idle(1100);
        assertEquals(logs.getString(R.string.error_unnet), lastToast());
        assertFalse(header.isRefreshing());
    }

    @Test
    public void transactionLogPagedWithCreditsAndDebits() {
        makeWithdrawals();
        MainAct act = wallet();
        act.findViewById(R.id.rl_log_container).performClick();
        TransactionLogListAct logs = follow(TransactionLogListAct.class);
        ListView list = (ListView) logs.findViewById(R.id.lv_container);
        waitForRows(list, 20);
        View debit = list.getAdapter().getView(0, null, list);
        assertTrue(visibleTexts(debit).contains("提现"));
        TextView amount = (TextView) debit.findViewById(R.id.tv_cash);
        // Debits are shown with a minus sign and credits with a plus, in one decimal place and in
        // different colours.
        assertEquals("-3.0", amount.getText().toString());
        assertEquals(logs.getResources().getColor(R.color.com_green), amount.getCurrentTextColor());
        View refund = list.getAdapter().getView(1, null, list);
        assertTrue(visibleTexts(refund).contains("提现退回"));
        assertEquals("+2.0", ((TextView) refund.findViewById(R.id.tv_cash)).getText().toString());

        scrollToEnd(list);
        // 20 + 4 = 24 entries: 21 Alipay debits, the bank debit, its refund and the seeded task
        // income, which is the oldest and so the last row.
        waitForRows(list, 24);
        View income = list.getAdapter().getView(23, null, list);
        assertTrue(visibleTexts(income).contains("任务收入"));
        assertTrue(visibleTexts(income).contains("订单号：100"));
        TextView credit = (TextView) income.findViewById(R.id.tv_cash);
        assertEquals("+300.0", credit.getText().toString());
        assertEquals(logs.getResources().getColor(R.color.com_orange), credit.getCurrentTextColor());

        // a pull and, before it answers, a load-more: each answer is taken as what it asked for
        PtrFrameLayout header = (PtrFrameLayout) logs.findViewById(R.id.pfl_container);
        pullThenLoadMore(header, list);
        assertTrue(list.getAdapter().getCount() - list.getFooterViewsCount() <= 24);
    }
}
