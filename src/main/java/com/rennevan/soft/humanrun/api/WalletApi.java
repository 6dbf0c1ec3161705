/*
 * Wraps the wallet endpoints: paged cash and transaction logs, the bank list, the wallet summary,
 * the bound bank card and Alipay account, binding either of them, and withdrawal. Each method
 * pairs an endpoint from ApiUrls with a Gson TypeToken for its Result type and passes results only
 * to the callback, so nothing is cached here. Calls that take a tag use the tagged GET;
 * getBankList has no tag.
 */
package com.rennevan.soft.humanrun.api;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.AipayInfo;
import com.rennevan.soft.humanrun.entity.BankCard;
import com.rennevan.soft.humanrun.entity.BankInfo;
import com.rennevan.soft.humanrun.entity.CashLog;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TransactionLog;
import com.rennevan.soft.humanrun.entity.WalletInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet requests. Reads are GETs; binding and withdrawal are sent with postJson.
 */
public class WalletApi {

    public static void getCashLogs(int page, int pageSize, HttpCallback<Result<ListPageInfo<CashLog>>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        // Paging is sent as strings, so page 1 with pageSize 15 gives "1" and "15".
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        Type type = new TypeToken<Result<ListPageInfo<CashLog>>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.cashListUrl, params, cb, type, tag);
    }

    public static void getBankList(HttpCallback<Result<List<BankInfo>>> cb) {
        Type type = new TypeToken<Result<List<BankInfo>>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.bankListUrl, null, cb, type);
    }

    public static void getWallet(HttpCallback<Result<WalletInfo>> cb, String tag) {
        Type type = new TypeToken<Result<WalletInfo>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.walletUrl, null, cb, type, tag);
    }

    public static void bindAlipay(AipayInfo alipay, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        // alipay must be non-null, since both getters are called on it. The account number is read
        // from getCardNumber and sent as "ali", and the name is sent as "aliRealName".
        params.put("ali", alipay.getCardNumber());
        params.put("aliRealName", alipay.getRealName());
        Type type = new TypeToken<Result<Object>>() {}.getType();
        OkHttpUtils.postJson(ApiUrls.bindAliUrl, params, cb, type);
    }

    /**
     * All three fields are put in the map as they are, with no empty check, so null values reach
     * postJson.
     */
    public static void bindBankCard(BankCard bankCard, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        // bankCard must be non-null, since its getters are called directly.
        params.put("bankId", bankCard.getBankId());
        params.put("cardNumber", bankCard.getCardNumber());
        params.put("userRealName", bankCard.getUserRealName());
        Type type = new TypeToken<Result<Object>>() {}.getType();
        OkHttpUtils.postJson(ApiUrls.bindBankCardUrl, params, cb, type);
    }

    public static void withdraw(String amount, String method, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        // amount and method are sent exactly as the caller gives them. No parsing, range or empty
        // check is done here, so the caller must set the format of an amount such as "100.00".
        params.put("amount", amount);
        params.put("method", method);
        Type type = new TypeToken<Result<Object>>(){}.getType();
        OkHttpUtils.postJson(ApiUrls.cashUrl, params, cb, type);
    }

    public static void getTransactionLogs(int page, int pageSize, HttpCallback<Result<ListPageInfo<TransactionLog>>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        Type type = new TypeToken<Result<ListPageInfo<TransactionLog>>>() {}.getType();
        // Transaction logs come from the user charge list endpoint and are paged the same way as
        // in getCashLogs.
        OkHttpUtils.getWithParamsAndTag(ApiUrls.userChargeListUrl, params, cb, type, tag);
    }

    public static void getBankCard(HttpCallback<Result<BankCard>> cb, String tag) {
        Type type = new TypeToken<Result<BankCard>>() {}.getType();
        // Reads the currently bound card with no parameters. The result fills the same BankCard
        // type that bindBankCard sends.
        OkHttpUtils.getWithParamsAndTag(ApiUrls.getBankCardUrl, null, cb, type, tag);
    }

    public static void getAlipayInfo(HttpCallback<Result<AipayInfo>> cb, String tag) {
        Type type = new TypeToken<Result<AipayInfo>>() {}.getType();
        // Follows the same pattern for the Alipay account, parsed into AipayInfo, the type
        // bindAlipay reads from.
        OkHttpUtils.getWithParamsAndTag(ApiUrls.loadAliUrl, null, cb, type, tag);
    }
}
