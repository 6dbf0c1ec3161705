/*
 * Holds the server endpoint strings as public static fields, each formed by appending a path to
 * baseUrl, except three page addresses that first strip "/zeus" from it. baseUrl is whatever
 * AppContext.getString returns for the key "domains", with one of two built-in bases picked by
 * DebugConfig.isDebug passed as the second argument. The fields are computed once when the class
 * loads; refreshUrls recomputes baseUrl and then every derived field, so a change to the stored
 * domain or the debug flag reaches these fields only after it is called.
 */
package com.rennevan.soft.humanrun.config;

import com.rennevan.applib.AppContext;

/**
 * Description:用户接口相关url
 */

public class ApiUrls {
    /**
     * Must stay the first field: static initializers run in textual order, so a field declared
     * above it would read baseUrl as null and build a string starting with "null".
     */
    public static String baseUrl = AppContext.getString("domains",DebugConfig.isDebug ? "https://api.test.laborapp.example/zeus" : "https://api.workforce.example/zeus");
    /**
     * Each field is a plain string built at class load; changing baseUrl later does not update it,
     * which is why refreshUrls repeats every assignment.
     */
    public static String sendSmsUrl = baseUrl + "/join/sms/send";
    public static String loginUrl = baseUrl + "/join/login";
    public static String logoutUrl = baseUrl + "/join/logout";
    public static String deviceUrl = baseUrl + "/security/labor/device";
    public static String aboutUrl = baseUrl + "/security/labor/about";
    public static String feedbackUrl = baseUrl + "/security/labor/feedback";
    public static String servicePhoneUrl = baseUrl + "/security/labor/servicphone";
    /**
     * String.replace removes every "/zeus" in the base, not just the suffix; a base of X/zeus
     * gives X/protocol.html.
     */
    public static String protocolUrl = baseUrl.replace("/zeus", "") + "/protocol.html";
    public static String qaUrl = baseUrl.replace("/zeus", "") + "/qa.html";
    public static String educationListUrl = baseUrl + "/resource/educationlist";
    public static String uploadImgUrl = baseUrl + "/upload/img";
    public static String areaListUrl = baseUrl + "/resource/arealist";
    public static String appAdUrl = baseUrl + "/init/appad";
    public static String schoolListUrl = baseUrl + "/resource/schoollist";
    public static String filterUrl = baseUrl + "/security/labor/filter";
    public static String messageUrl = baseUrl + "/init/message";
    public static String configUrl = baseUrl + "/init/config";
    public static String frontPageUrl = baseUrl + "/security/labor/frontpage";
    public static String baseInfoUrl = baseUrl + "/security/labor/baseinfo";
    public static String saveBaseInfoUrl = baseUrl + "/security/labor/savebaseinfo";
    public static String savePictureUrl = baseUrl + "/security/labor/savepicture";
    public static String taskListUrl = baseUrl + "/security/labor/tasklist";
    public static String workTypeUrl = baseUrl + "/security/labor/worktype";
    public static String myTaskListUrl = baseUrl + "/security/labor/mytasklist";
    public static String taskInfoUrl = baseUrl + "/security/labor/taskinfo";
    public static String myTaskInfoUrl = baseUrl + "/security/labor/mytaskinfo";
    public static String myHistoryTaskListUrl = baseUrl + "/security/labor/myhistorytasklist";
    /**
     * Every endpoint added here needs a matching assignment in refreshUrls, or it keeps the base
     * that was current at class load.
     */
    public static String myWorkListUrl = baseUrl + "/security/hyena/work/myworklist";

    public static String receiveUrl = baseUrl + "/security/torder/receive";
    public static String cancelUrl = baseUrl + "/security/torder/cancel";
    public static String workUrl = baseUrl + "/security/torder/work";
    public static String confirmUrl = baseUrl + "/security/torder/confirm";
    public static String settlementUrl = baseUrl + "/security/torder/settlement";
    public static String acceptUrl = baseUrl + "/security/torder/accept";

    public static String tWorkListUrl = baseUrl + "/security/twork/list";
    public static String tWorkSaveUrl = baseUrl + "/security/twork/save";

    public static String walletUrl = baseUrl + "/security/labor/wallet";
    public static String cashListUrl = baseUrl + "/security/labor/cashlist";
    public static String cashUrl = baseUrl + "/security/labor/cash";
    public static String getBankCardUrl = baseUrl + "/security/labor/getbankcard";
    public static String bindBankCardUrl = baseUrl + "/security/labor/bindbankcard";
    public static String bankListUrl = baseUrl + "/resource/banklist";
    public static String userChargeListUrl = baseUrl + "/security/labor/userchargelist";
    public static String loadAliUrl = baseUrl + "/security/labor/load/ali";
    public static String bindAliUrl = baseUrl + "/security/labor/bind/ali";

    public static String workTypeListUrl = baseUrl + "/security/labor/worktypelist";

    public static String saveHealthUrl = baseUrl + "/security/labor/savehealth";

    public static String messageListUrl = baseUrl + "/security/labor/messagelist";
    public static String saveMessageUrl = baseUrl + "/security/labor/savemessage";
    public static String delMessageUrl = baseUrl + "/security/labor/delmessage";
    public static String readAllMessageUrl = baseUrl + "/security/labor/readallmessage";

    public static String corpDetailUrl = baseUrl + "/corp/api/detail";
    public static String corpTaskListUrl = baseUrl + "/corp/api/task/list";

    /**
     * Built like protocolUrl; with a base of X/zeus this is X/cpage/task.html.
     */
    public static String taskPageUrl = baseUrl.replace("/zeus", "") + "/cpage/task.html";

    /**
     * 更新BaseUrl
     */
    public static void refreshUrls() {
        // baseUrl is reassigned first because every line below reads it; the same key and
        // fallbacks as the field initializer mean an unchanged stored value yields the same
        // strings as before.
        baseUrl = AppContext.getString("domains",DebugConfig.isDebug ? "https://api.test.laborapp.example/zeus" : "https://api.workforce.example/zeus");
        // Callers that copied a URL string before this call keep the old one; only reads of these
        // fields afterwards see the new base.
        sendSmsUrl = baseUrl + "/join/sms/send";
        loginUrl = baseUrl + "/join/login";
        logoutUrl = baseUrl + "/join/logout";
        deviceUrl = baseUrl + "/security/labor/device";
        aboutUrl = baseUrl + "/security/labor/about";
        feedbackUrl = baseUrl + "/security/labor/feedback";
        servicePhoneUrl = baseUrl + "/security/labor/servicphone";
        educationListUrl = baseUrl + "/resource/educationlist";
        uploadImgUrl = baseUrl + "/upload/img";
        areaListUrl = baseUrl + "/resource/arealist";
        appAdUrl = baseUrl + "/init/appad";
        schoolListUrl = baseUrl + "/resource/schoollist";
        filterUrl = baseUrl + "/security/labor/filter";
        messageUrl = baseUrl + "/init/message";
        configUrl = baseUrl + "/init/config";
        frontPageUrl = baseUrl + "/security/labor/frontpage";
        baseInfoUrl = baseUrl + "/security/labor/baseinfo";
        saveBaseInfoUrl = baseUrl + "/security/labor/savebaseinfo";
        savePictureUrl = baseUrl + "/security/labor/savepicture";

        // Each path here must match its declaration exactly, or the same field names a different
        // endpoint before and after a refresh.
        taskListUrl = baseUrl + "/security/labor/tasklist";
        workTypeUrl = baseUrl + "/security/labor/worktype";
        myTaskListUrl = baseUrl + "/security/labor/mytasklist";
        taskInfoUrl = baseUrl + "/security/labor/taskinfo";
        myTaskInfoUrl = baseUrl + "/security/labor/mytaskinfo";
        myHistoryTaskListUrl = baseUrl + "/security/labor/myhistorytasklist";

        receiveUrl = baseUrl + "/security/torder/receive";
        cancelUrl = baseUrl + "/security/torder/cancel";
        workUrl = baseUrl + "/security/torder/work";
        confirmUrl = baseUrl + "/security/torder/confirm";
        settlementUrl = baseUrl + "/security/torder/settlement";
        acceptUrl = baseUrl + "/security/torder/accept";

        tWorkListUrl = baseUrl + "/security/twork/list";
        tWorkSaveUrl = baseUrl + "/security/twork/save";

        walletUrl = baseUrl + "/security/labor/wallet";
        cashListUrl = baseUrl + "/security/labor/cashlist";
        cashUrl = baseUrl + "/security/labor/cash";
        getBankCardUrl = baseUrl + "/security/labor/getbankcard";
        bindBankCardUrl = baseUrl + "/security/labor/bindbankcard";
        bankListUrl = baseUrl + "/resource/banklist";
        userChargeListUrl = baseUrl + "/security/labor/userchargelist";
        loadAliUrl = baseUrl + "/security/labor/load/ali";
        bindAliUrl = baseUrl + "/security/labor/bind/ali";

        workTypeListUrl = baseUrl + "/security/labor/worktypelist";

        saveHealthUrl = baseUrl + "/security/labor/savehealth";

        messageListUrl = baseUrl + "/security/labor/messagelist";
        saveMessageUrl = baseUrl + "/security/labor/savemessage";
        delMessageUrl = baseUrl + "/security/labor/delmessage";
        readAllMessageUrl = baseUrl + "/security/labor/readallmessage";

        corpDetailUrl = baseUrl + "/corp/api/detail";
        corpTaskListUrl = baseUrl + "/corp/api/task/list";

        // The page addresses come after the endpoints, but order among them does not matter since
        // each reads only baseUrl.
        taskPageUrl = baseUrl.replace("/zeus", "") + "/cpage/task.html";
        protocolUrl = baseUrl.replace("/zeus", "") + "/protocol.html";
        qaUrl = baseUrl.replace("/zeus", "") + "/qa.html";

        // Though declared among the labor paths, myWorkListUrl is refreshed last; it must still be
        // listed here to follow a new base.
        myWorkListUrl = baseUrl + "/security/hyena/work/myworklist";
    }

}
