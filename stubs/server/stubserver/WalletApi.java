/*
 * The constructor registers the wallet handlers in the server's api map, keyed by path, and each
 * handler reads or changes the User resolved from the request. A withdrawal checks the amount
 * format, that the chosen method is bound and that the balance covers the amount. It then adds a
 * processing cash log and debits the balance through credit before handing payOut to later. payOut
 * settles that same log, refunds through credit when it fails, and sends the user a message. The
 * wallet totals are summed afresh on each call from the charges, the cash logs and the settlement
 * fees of finished orders.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer.Req;
import stubserver.Model.Bank;
import stubserver.Model.CashLog;
import stubserver.Model.Charge;
import stubserver.Model.Order;
import stubserver.Model.User;

import static stubserver.ApiServer.dec;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.item;
import static stubserver.ApiServer.money;
import static stubserver.ApiServer.obj;

/** Replacement API server (stands in for the app's API server, see ApiServer), its part for the wallet: totals, Alipay and bank card binding, withdrawals (paid out after the review delay) and the logs. */
public class WalletApi {
    private final ApiServer s;

    WalletApi(ApiServer s) {
        this.s = s;
        s.api.put("/security/labor/wallet", this::wallet);
        s.api.put("/security/labor/load/ali", r -> {
            User u = r.user();
            return u.aliAccount == null ? null : obj("cardNumber", u.aliAccount, "realName", u.aliRealName);
        });
        s.api.put("/security/labor/bind/ali", r -> {
            User u = r.user();
            String name = r.need("aliRealName", "请输入支付宝认证姓名");
            String account = r.need("ali", "请输入支付宝登陆手机号或邮箱");
            if (!account.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("支付宝账号应为手机号或邮箱");
            u.aliAccount = account;
            u.aliRealName = name;
            return null;
        });
        s.api.put("/security/labor/getbankcard", r -> {
            User u = r.user();
            return u.cardNumber == null ? null
                    : obj("bankId", u.bankId, "bankName", bank(u.bankId).bankName, "cardNumber", u.cardNumber, "userRealName", u.userRealName);
        });
        s.api.put("/security/labor/bindbankcard", r -> {
            User u = r.user();
            String name = r.need("userRealName", "请输入您的账户名");
            String card = r.need("cardNumber", "请输入您的银行卡号").replace(" ", "");
            Bank b = bank(r.need("bankId", "请选择您的开户行"));
            if (b == null) throw fail("请选择您的开户行");
            if (!card.matches("\\d{12,19}")) throw fail("银行卡号应为12到19位数字");
            u.bankId = b.id;
            u.cardNumber = card;
            u.userRealName = name;
            return null;
        });
        s.api.put("/security/labor/cash", this::withdraw);
        s.api.put("/security/labor/cashlist", r -> ApiServer.page(reversed(r.user().cashLogs), r));
        s.api.put("/security/labor/userchargelist", r -> ApiServer.page(reversed(r.user().charges), r));
    }

    private static <T> List<T> reversed(List<T> l) {
        List<T> out = new ArrayList<>(l);
        Collections.reverse(out);
        return out;
    }

    private Bank bank(String id) {
        for (Bank b : s.data.banks) if (b.id.equals(id)) return b;
        return null;
    }

    BigDecimal totalIncome(User u) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Charge c : u.charges) if ("TASK_INCOME".equals(c.chargeType)) sum = sum.add(dec(c.amount));
        return sum;
    }

    private Object wallet(Req r) {
        User u = r.user();
        BigDecimal cashing = BigDecimal.ZERO, cashed = BigDecimal.ZERO, deduct = BigDecimal.ZERO;
        for (CashLog c : u.cashLogs) {
            if ("CASH_PROCESS".equals(c.status)) cashing = cashing.add(dec(c.amount));
            if ("CASH_SUCCESS".equals(c.status)) cashed = cashed.add(dec(c.amount));
        }
        for (Order o : u.orders) if ("FINISH".equals(o.status)) deduct = deduct.add(dec((String) o.settlement.get("fee")));
        return obj("name", u.info.realName,
                "totalIncome", item("累计收入(元)", money(totalIncome(u))),
                "surplus", item("可提现余额", money(dec(u.balance))),
                "deduct", item("平台服务费", money(deduct)),
                "totalCash", item("累计提现", money(cashed)),
                "cash", item("提现中(元)", money(cashing)));
    }

    /** Adds a credit (positive) or debit (negative) to the balance and the user's charge list. */
    void credit(User u, BigDecimal amount, String type, String typeName, String orderNo) {
        u.balance = money(dec(u.balance).add(amount));
        Charge c = new Charge();
        c.id = s.nextId("");
        c.chargeType = type;
        c.chargeTypeName = typeName;
        c.ctime = ApiServer.now();
        c.orderNo = orderNo;
        c.amount = (amount.signum() > 0 ? "+" : "") + money(amount);
        u.charges.add(c);
    }

    private Object withdraw(Req r) {
        User u = r.user();
        String method = r.need("method", "请选择提现方式");
        String amountText = r.need("amount", "请输入转出金额");
        if (!amountText.matches("\\d+(\\.\\d{1,2})?")) throw fail("金额格式不正确，最多两位小数");
        BigDecimal amount = new BigDecimal(amountText);
        if (amount.signum() <= 0) throw fail("转出金额不能为0");
        if ("ALI".equals(method)) {
            if (u.aliAccount == null) throw fail("请您先绑定支付宝");
        } else if ("BANKCARD".equals(method)) {
            if (u.cardNumber == null) throw fail("请您先绑定银行卡");
        } else {
            throw fail("不支持的提现方式");
        }
        if (amount.compareTo(dec(u.balance)) > 0) throw fail("转出金额不能大于可用余额（" + u.balance + "元）");
        CashLog c = new CashLog();
        c.id = s.nextId("");
        c.method = method;
        c.methodName = "ALI".equals(method) ? "支付宝" : bank(u.bankId).bankName;
        c.ctime = ApiServer.now();
        c.amount = money(amount);
        c.status = "CASH_PROCESS";
        c.statusName = "处理中";
        u.cashLogs.add(c);
        credit(u, amount.negate(), "CASH", "提现", c.id);
        String account = "ALI".equals(method) ? u.aliAccount : u.cardNumber;
        s.later(() -> payOut(u, c, account));
        return null;
    }

    /** The payout: a bank card number must pass the Luhn check; a refused payout goes back to the balance. */
    private void payOut(User u, CashLog c, String account) {
        boolean ok = "ALI".equals(c.method) || luhn(account);
        if (ok) {
            c.status = "CASH_SUCCESS";
            c.statusName = "已到账";
        } else {
            c.status = "CASH_ERROR";
            c.statusName = "提现失败";
            c.errorinfo = "银行卡号有误，款项已退回余额，请核对银行卡信息";
            credit(u, dec(c.amount), "CASH_REFUND", "提现退回", c.id);
        }
        s.messages.send(u, "TEXT", ok ? "提现成功" : "提现失败", ok ? "您提现的" + c.amount + "元已转入" + c.methodName + "。"
                : "您提现的" + c.amount + "元未能转出：" + c.errorinfo, null, null, null);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
