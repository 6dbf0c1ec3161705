/*
 * Builds the wallet, withdrawal, bank card, Alipay account and transaction log requests and hands
 * each one to OkHttpUtils with a Gson TypeToken that describes the Result wrapper to parse into.
 * Reads use get calls, most of them tagged. applyCash and the two bind methods send a JSON body
 * with postJson and take no tag. Nothing is cached here, and every result reaches the caller only
 * through its callback.
 */
package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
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
 * 提现相关
 *
 */
public class CashData {
	
	/**
	 * 获取我的钱包相关信息
	 * @param callback
	 * @param tag
	 */
	public static void getWalletInfo(final OkHttpCallback<Result<WalletInfo>> callback,String tag) {
		// The anonymous TypeToken subclass keeps the full generic type, here Result<WalletInfo>,
		// so Gson can parse the nested type at run time.
		final Type type = new TypeToken<Result<WalletInfo>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.walletUrl, null, callback,type,tag);
	}
	
	/**
	 * 获取提现日志列表
	 * @param currentPage
	 * @param pageSize
	 * @param callback
	 * @param tag
	 */
	public static void getApplyCashLog(int currentPage,int pageSize,final OkHttpCallback<Result<ListPageInfo<CashLog>>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// Page values are sent as strings, so currentPage 2 becomes "2".
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		
		final Type type = new TypeToken<Result<ListPageInfo<CashLog>>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.cashListUrl, params, callback,type,tag);
	}
	
	/**
	 * 申请提现
	 * @param amount	提现金额
	 * @param method	提现方式
	 * @param callback
	 */
	public static void applyCash(String amount,String method,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// amount is passed on exactly as the caller gave it, with no check or formatting here.
		params.put("amount", amount);
		params.put("method", method);
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		OkHttpUtils.postJson(ApiUrls.cashUrl, params, callback,type);
	}
	
	/**
	 * 获取用户的银行卡
	 * @param callback
	 * @param tag
	 */
	public static void getBankCard(final OkHttpCallback<Result<BankCard>> callback,String tag) {
		final Type type = new TypeToken<Result<BankCard>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.getBankCardUrl, null, callback,type,tag);
	}
	
	/**
	 * 获取用户的支付宝账号
	 * @param callback
	 * @param tag
	 */
	public static void getAipayInfo(final OkHttpCallback<Result<AipayInfo>> callback,String tag) {
		// The parsed body is an AipayInfo, the same type bindAipay reads its fields from.
		final Type type = new TypeToken<Result<AipayInfo>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.loadAliUrl, null, callback,type,tag);
	}

	/**
	 * 绑定银行卡
	 * @param data
	 * @param callback
	 */
	public static void bindBankCard(BankCard data,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// data must be non-null, since its three getters supply the whole request body.
		params.put("bankId", data.getBankId());
		params.put("cardNumber", data.getCardNumber());
		params.put("userRealName", data.getUserRealName());
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		OkHttpUtils.postJson(ApiUrls.bindBankCardUrl, params, callback,type);
	}

	/**
	 * 绑定支付宝
	 * @param data
	 * @param callback
	 */
	public static void bindAipay(AipayInfo data,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		
		// The account comes from getCardNumber on AipayInfo and is sent under the key "ali".
		params.put("ali", data.getCardNumber());
		params.put("aliRealName", data.getRealName());
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		OkHttpUtils.postJson(ApiUrls.bindAliUrl, params, callback,type);
	}
	

	/**
	 * 获取银行列表
	 * @param callback
	 */
	public static void getBankList(final OkHttpCallback<Result<List<BankInfo>>> callback) {
		final Type type = new TypeToken<Result<List<BankInfo>>>() {}.getType();
		// Unlike the other reads in this class, this get passes no tag.
		OkHttpUtils.getWithParams(ApiUrls.bankListUrl, null, callback,type);
	}
	
	/**
	 * 获取交易日志列表
	 * @param currentPage
	 * @param pageSize
	 * @param callback
	 * @param tag
	 */
	public static void getTransactionLogList(int currentPage,int pageSize,final OkHttpCallback<Result<ListPageInfo<TransactionLog>>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// Uses the same paging parameters as getApplyCashLog, but the response is parsed into
		// transaction log pages from a different address.
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		
		final Type type = new TypeToken<Result<ListPageInfo<TransactionLog>>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.userChargeListUrl, params, callback,type,tag);
	}
}
