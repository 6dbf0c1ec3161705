/*
 * Builds every order and task request and hands it to OkHttpUtils with a Gson TypeToken for the
 * expected Result type; nothing is cached. Lists, details, cancel, settlement and accept are GETs,
 * while evaluation and attendance reports are sent with postJson. The task list, like the filter
 * and front page requests, reads the province and city last saved under selector_province and
 * selector_city at call time. Order requests name the order "oid", except the attendance calls,
 * which use "orderId".
 */
package com.rennevan.soft.humanrun.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ConfirmOrderInfo;
import com.rennevan.soft.humanrun.entity.ListInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.SettlementResultInfo;
import com.rennevan.soft.humanrun.entity.SignInInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Order and task requests: order lists, apply, detail, cancel, evaluation, task detail and list,
 * attendance, settlement and confirmation.
 */
public class OrderApi {

    public static void getOrders(int type, int page, int pageSize, String workTypeId,
                                 HttpCallback<Result<ListPageInfo<OrderInfo>>> cb, String tag
    ) {
        Map<String, Object> params = new HashMap<>();
        // Paging values go out as strings, so page 3 with pageSize 10 sends "3" and "10".
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        if (!TextUtils.isEmpty(workTypeId)) {
            params.put("workTypeId", workTypeId);
        }
        // newdata is always sent, as the Integer 1 rather than a string.
        params.put("newdata", 1);
        Type ref = new TypeToken<Result<ListPageInfo<OrderInfo>>>() {
        }.getType();
        // each list type has its own endpoint; unknown types send no request
        String address = "";
        // For example, type 2 selects the history list, while type 0 or 3 leaves address empty. No
        // request is made, and cb is never invoked.
        if (type == 1) {
            address = ApiUrls.myTaskListUrl;
        } else if (type == 2) {
            address = ApiUrls.myHistoryTaskListUrl;
        } else if (type == 3) {
            address = ""; // no list endpoint for type 3 (OrderData.getOrderInfoList sends nothing for it either)
        }
        if (!TextUtils.isEmpty(address)) {
            OkHttpUtils.getWithParamsAndTag(address, params, cb, ref, tag);
        }
    }

    public static void applyForTask(String tid, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        Type ref = new TypeToken<Result<Object>>() {}.getType();
        // Only the task id tid is sent. The callback gets a Result<Object> with untyped data.
        OkHttpUtils.getWithParams(ApiUrls.receiveUrl, params, cb, ref);
    }

    public static void getOrderDetail(String oid, HttpCallback<Result<OrderInfo>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        Type type = new TypeToken<Result<OrderInfo>>() {}.getType();
        // Detail and cancel both identify the order by oid; only the detail request carries a tag.
        OkHttpUtils.getWithParamsAndTag(ApiUrls.myTaskInfoUrl, params, cb, type, tag);
    }

    public static void cancelOrder(String oid, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        Type type = new TypeToken<Result<Object>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.cancelUrl, params, cb, type);
    }

    /**
     *提交订单评价
     */
    public static void evaluateOrder(ConfirmOrderInfo confirmOrderInfo, HttpCallback<Result<Object>> callback){
        // Both lists stay null when there are no price entries, and then neither name nor amount
        // is put into the body.
        ArrayList<String> items  = null;
        ArrayList<Float> counts = null;
        if(confirmOrderInfo!=null &&confirmOrderInfo.getPriceInfos().size()!=0){
            //解析数据

            items =  new ArrayList<>();
            counts = new ArrayList<>();
            // Both lists are filled in the same pass, so index i of "name" pairs with index i
            // of "amount". For example, entries (A, 10.0) and (B, 5.5) give name [A, B] and
            // amount [10.0, 5.5]. The amount is converted before its name is added, so an entry
            // whose price is not a number is left out of both lists.
            for (int i = 0; i < confirmOrderInfo.getPriceInfos().size(); i++) {
                try {
                    counts.add(Float.valueOf(confirmOrderInfo.getPriceInfos().get(i).getPrice()));
                    items.add(confirmOrderInfo.getPriceInfos().get(i).getName());
                }catch (Exception e){

                }
            }
        }

        Map<String, Object> params = new HashMap<>();

        // score and oid are always put, whatever their value. Every other text field below is
        // added only when it is non-empty.
        params.put("score", confirmOrderInfo.getScore());
        if (!TextUtils.isEmpty(confirmOrderInfo.getComment())) {
            params.put("comment", confirmOrderInfo.getComment());

        }

        params.put("oid",confirmOrderInfo.getOid());
        // Absence and overtime each come as a base value plus day, hour, minute and amount parts,
        // and overtime also has a unit. Each part is sent under its own key only if it is set.
        if(!TextUtils.isEmpty(confirmOrderInfo.getAbsence())){
            params.put("absence",confirmOrderInfo.getAbsence());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getAbsenceDay())){
            params.put("absenceDay",confirmOrderInfo.getAbsenceDay());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getAbsenceHr())){
            params.put("absenceHr",confirmOrderInfo.getAbsenceHr());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getAbsenceMin())){
            params.put("absenceMin",confirmOrderInfo.getAbsenceMin());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getAbsenceAmount())){
            params.put("absenceAmount",confirmOrderInfo.getAbsenceAmount());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getOvertime())){
            params.put("overtime",confirmOrderInfo.getOvertime());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getOvertimeDay())){
            params.put("overtimeDay",confirmOrderInfo.getOvertimeDay());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getOvertimeHr())){
            params.put("overtimeHr",confirmOrderInfo.getOvertimeHr());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getOvertimeMin())){
            params.put("overtimeMin",confirmOrderInfo.getOvertimeMin());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getOvertimeUnit())){
            params.put("overtimeUnit",confirmOrderInfo.getOvertimeUnit());
        }

        if(!TextUtils.isEmpty(confirmOrderInfo.getOvertimeAmount())){
            params.put("overtimeAmount",confirmOrderInfo.getOvertimeAmount());
        }

        // If price entries exist but none has a numeric price, the lists are empty but not null,
        // so name and amount are still put. For example, a single entry priced "abc" gives name []
        // and amount [].
        if(items!=null){
            params.put("name",items);
        }

        if(counts!=null){
            params.put("amount",counts);
        }



        Type type = new TypeToken<Result<Object>>() {
        }.getType();
        // The body is built only from the map, so a key left out above is absent from the request
        // rather than sent as empty.
        OkHttpUtils.postJson(ApiUrls.confirmUrl, params, callback, type);
    }

    /**
     * 加载任务详情
     * @param tid
     * @param callback
     */
    public static void getTaskInfo(String tid, HttpCallback<Result<TaskInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        Type type = new TypeToken<Result<TaskInfo>>() {
        }.getType();
        // A null tag is passed, so this request carries no tag, unlike getOrderDetail.
        OkHttpUtils.getWithParamsAndTag(ApiUrls.taskInfoUrl, params, callback, type,null);
    }

    /**
     * 获取考勤列表
     * @param orderId
     * @param callback
     * @param tag
     */
    public static void getSignInList(String orderId, HttpCallback<Result<ListInfo<SignInInfo>>> callback, String tag) {
        Map<String, Object> params = new HashMap<>();
        // The attendance list identifies the order by orderId, not by oid as the detail and cancel
        // calls do.
        params.put("orderId", orderId);
        Type type = new TypeToken<Result<ListInfo<SignInInfo>>>() {
        }.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.tWorkListUrl, params, callback, type,tag);
    }


    /**
     * 加载任务列表
     * @param page
     * @param callback
     * @param tag
     */
    public static void getTaskList(String areaId, String publishTime, String sort, int page, int pageSize, String categoryId, HttpCallback<Result<ListPageInfo<TaskInfo>>> callback, String tag) {
        Map<String, Object> params = new HashMap<>();

        // currentPage and pageSize are strings and newdata is the Integer 1, matching getOrders.
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        if (!TextUtils.isEmpty(categoryId)) {
            // categoryId is sent under workTypeId, the same key getOrders uses for its work type
            // filter.
            params.put("workTypeId", categoryId);
        }

        params.put("newdata", 1);
        // The location comes from the stored selection, not from a parameter, so the list follows
        // whatever province and city were saved last. Empty values are left out.
        String provinceName = AppContext.getString("selector_province","");
        String cityName = AppContext.getString("selector_city","");

        if(!TextUtils.isEmpty(provinceName)){
            params.put("provinceName", provinceName);
        }

        if(!TextUtils.isEmpty(cityName)){
            params.put("cityName", cityName);
        }

        if (!TextUtils.isEmpty(areaId)) {
            // areaId is sent under the key districtId.
            params.put("districtId", areaId);
        }

        if (!TextUtils.isEmpty(publishTime)) {
            // publishTime and sort are passed through unchanged when non-empty; no value is
            // checked here.
            params.put("publishTime", publishTime);
        }

        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        }

        Type type = new TypeToken<Result<ListPageInfo<TaskInfo>>>() {
        }.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.taskListUrl, params, callback, type,tag);
    }

    /**
     * 上传考勤
     * @param orderId 订单id
     * @param timeType 签到签退
     * @param day 天数
     * @param latitude 纬度
     * @param longitude 经度
     * @param callback
     */
    public static void reportAttendance(String orderId,String timeType,String day,String latitude,String longitude, HttpCallback<Result<Object>> callback){
        Map<String, Object> params = new HashMap<>();
        // All five values are put with no empty check, unlike the optional fields of getTaskList.
        params.put("orderId", orderId);
        params.put("timeType", timeType);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("day", day);

        Type type = new TypeToken<Result<Object>>() {
        }.getType();
        OkHttpUtils.postJson(ApiUrls.tWorkSaveUrl, params, callback, type);
    }

    /**
     * 计算后的结算结果
     */
    public static void getSettlementResult(String orderId, HttpCallback<Result<SettlementResultInfo>> callback){
        Map<String,Object> params = new HashMap<>();
        // The orderId argument is sent under "oid", the key the detail, cancel and evaluation
        // calls use.
        params.put("oid",orderId);
        Type type = new TypeToken<Result<SettlementResultInfo>>() {
        }.getType();
        // get
        OkHttpUtils.getWithParams(ApiUrls.settlementUrl,params,callback,type);
    }

    /**
     * 确认订单
     *
     */
    public static void confirmOrder(String orderId,HttpCallback<Result<Object>> callback){
        Map<String,Object> params = new HashMap<>();
        // This is the same single-parameter GET as getSettlementResult, sent to the accept
        // endpoint.
        params.put("oid",orderId);
        Type type = new TypeToken<Result<Object>>() {
        }.getType();
        // get
        OkHttpUtils.getWithParams(ApiUrls.acceptUrl,params,callback,type);
    }
}
