/*
 * Shows the current user's messages in a pull-to-refresh list that pages in 20 at a time from
 * MessageApi and also takes in messages held in a local MessageDao cache for that user. Paging
 * state lives in requestInfo: action 0 asks for page 1 and replaces the list, and action 1 asks
 * for the next page and appends it. loadMessages sends the request, and handleListPage or
 * onLoadFailed then settle the refresh header, the load-more footer and the run flag. The messages
 * list is shared by the adapter, the click handlers and the cache merges, and refreshAdapter must
 * follow each change to it. A user who is not logged in is sent to LoginAct first, and the list
 * loads only if that returns RESULT_OK.
 */
package com.rennevan.soft.humanrun.act.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.phone.WebViewUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.view.QuickPopupWindow;
import com.rennevan.soft.humanrun.act.LauncherAct;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.adapter.MessageAdapter;
import com.rennevan.soft.humanrun.api.MessageApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.database.message.MessageDao;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Message;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskInfo;
import com.rennevan.soft.humanrun.entity.event.MessageListEvent;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.push.MessageDispatcher;
import com.rennevan.soft.humanrun.push.NotificationHelper;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageListAct extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;

    private MessageAdapter adapter;

    /**
     * Null until setReadFilter runs, then "" for all messages or "NOT_READ" for unread only; it is
     * sent to the server with each page request and is also read by markReadAndOpen.
     */
    private String readFilter;
    /**
     * Replaced, not only changed, by resetList and by refresh pages, which is why refreshAdapter
     * hands the current list to the adapter each time.
     */
    private List<Message> messages;

    /**
     * A fresh tag for each load. The request is sent as this tag plus requestCounter: with tag
     * "getMessageList_123" and counter 0 it goes out as "getMessageList_1230" and the counter
     * becomes 1, and cancelPendingRequest rebuilds that name from the counter minus 1.
     */
    private String requestTag;
    private int requestCounter;
    /**
     * Paging state shared by the load, its callbacks and the cache merge; initRequestInfo replaces
     * it with fresh page-1 values.
     */
    private HttpHelpInfo requestInfo;

    private QuickPopupWindow popupWindow;
    /**
     * Both margins are worked out once, when the popup is first built in onClick.
     */
    private int popupMarginTop;
    private int popupMarginRight;
    private ImageButton rightButton;
    private  MessageDao messageCache;

    @Override
    public void initParams() {
        // Starts empty so that item lookups, cache merges and addAll work before the first page
        // arrives.
        messages = new ArrayList<Message>();
        messageCache = new MessageDao(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.message_title, 0, R.drawable.icon_visibleornot, this);
        // Kept as the anchor that the filter popup is shown against.
        rightButton = (ImageButton) findViewById(R.id.btn_right);
    }

    @Override
    public void initView() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pfl_container);
        listView = (ListView) findViewById(R.id.lv_container);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.lvc_container);
    }

    @Override
    public void initListener() {
        // Keeps the refresh header showing for at least 1000 ms, even when the reply comes sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Action 0 makes loadMessages ask for page 1 and makes handleListPage replace the
                // list; no progress dialog is shown because the refresh header already shows
                // progress.
                requestInfo.setAction(0);
                loadMessages(false);
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final Message message = messages.get(position);
                // An unread item is first marked read on the server and is opened only if that
                // succeeds; a read item opens at once.
                if (message.getStatus().equals("NOT_READ")) {
                    markReadAndOpen(message, position);
                } else {
                    openMessage(message);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(MessageListAct.this)
                        .setTitle("提示")
                        .setMessage("删除此消息？")

                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is looked up when the user confirms, from the list as
                                // it is at that moment.
                                deleteMessage(messages.get(position).getId(), position);
                            }
                        })

                        .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })

                        .create().show();
                // Returning true consumes the long press, so the plain item click does not also
                // run.
                return true;
            }
        });



        loadMoreContainer.useDefaultHeader();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // Action 1 makes loadMessages ask for the page after requestInfo's page index, and
                // makes handleListPage append it.
                requestInfo.setAction(1);
                loadMessages(false);
            }
        });
    }

    @Override
    public void initData() {
        // requestInfo must exist before any load or onLoadFailed reads it.
        initRequestInfo();

        if (UserApi.isLoggedIn()) {
            loadMessages(true);
        } else {
            // Request code 10010 is matched in onActivityResult, which loads the list on RESULT_OK
            // and closes this screen otherwise.
            startActivityForResult(new Intent(this, LoginAct.class).putExtra("type",5), 10010 );
            this.overridePendingTransition(R.anim.login_anim_in,R.anim.in_login_anim_out);

        }
    }

    /**
     * Puts paging back to page 1, tells the footer the list is empty with no more pages, and swaps
     * in an empty list, all without sending a request.
     */
    public void resetList() {
        initRequestInfo();
        loadMoreContainer.loadMoreFinish(true, false);
        refreshLayout.setInterceptEventWhileWorking(true);
        messages = new ArrayList<Message>();
        refreshAdapter();
    }

    public void refreshList() {
        // The running request is cancelled before resetList. resetList replaces requestInfo with
        // one whose run flag is false, and after that cancelPendingRequest would do nothing, so
        // the old reply could still land on the new list.
        cancelPendingRequest();
        resetList();
        loadMessages(true);
    }

    /**
     * true shows all messages and false shows only unread ones; either way the list is emptied and
     * reloaded from page 1 with a progress dialog.
     */
    public void setReadFilter(boolean isAll) {
        if (isAll) {
            readFilter = "";
        } else {
            readFilter = "NOT_READ";
        }
        refreshList();
    }

    public void refreshAdapter() {
        // The adapter is built once and afterwards only given the current list, since messages may
        // by then be a new object.
        if (adapter == null) {
            adapter = new MessageAdapter(this, messages);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(messages);
        }

        boolean hasUnread = false;
        // An empty or null list tells the footer there is nothing more to load.
        if (messages == null || messages.size() == 0) {
            loadMoreContainer.loadMoreFinish(true, false);
        } else {
            for (int i = 0, size = messages.size(); i < size; i++) {
                if (messages.get(i).getStatus().equals("NOT_READ")) {
                    hasUnread = true;
                    break;
                }
            }
        }
    }

    private void loadMessages(final boolean doProgressBar) {
        // When NetUtil.isNetworkAvailable returns false, the load ends as a failed one and the list
        // is fed from the local cache for the current user, with no request.
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.error_unnet));
            onLoadFailed();



            List<Message> msgs =messageCache.queryMessagesByUserId(UserApi.getCurrentUser().getId());
            // Cleared once read, as in loadCachedMessages, so onResume does not put them in front again.
            messageCache.deleteMessagesByUserId(UserApi.getCurrentUser().getId());
            if (messages == null) {
                messages = new ArrayList<Message>();
            }
            messages.addAll(0,msgs);
            refreshAdapter();

            return;
        }

        // The millisecond stamp makes each load's tag different from the ones before it.
        requestTag = "getMessageList" + "_" + System.currentTimeMillis();
        // Marks a request as running, which stops loadCachedMessages from merging and lets
        // cancelPendingRequest cancel it.
        requestInfo.setRun(true);

        // loading more asks for the next page, anything else starts again at page 1
        int page = 1;
        if (requestInfo.getAction() == 1) {
            // For example, with page index 1 a load-more asks for page 2; the index itself only
            // advances in handleListPage once that page arrives with a list.
            page = requestInfo.getPageindex() + 1;
        }
        else {
            // A refresh clears this user's cached messages, since page 1 from the server replaces
            // the whole list.
            messageCache.deleteMessagesByUserId(UserApi.getCurrentUser().getId());
        }
        // A pull and a load-more can overlap; each reply is handled as the action that sent it.
        final int action = requestInfo.getAction();

        if (doProgressBar) {
            showProgressDialog("");
        }
        MessageApi.getMessages(page, requestInfo.getPagesize(), readFilter, new HttpCallback<Result<ListPageInfo<Message>>>(){

            @Override
            public void success(Result<ListPageInfo<Message>> result, Response response, String body) {
                // Restored before handleListPage or onLoadFailed reads requestInfo's action.
                requestInfo.setAction(action);
                if (doProgressBar) {
                    dismissProgressDialog();
                }
                if (result != null) {
                    if (result.success()) {
                        handleListPage(result.getEntity());
                        requestInfo.setFirst(false);
                    } else {
                        // onLoadFailed runs only when handleResult returns true.
                        if (ApiErrorHandler.handleResult(result, MessageListAct.this, true)) {
                            onLoadFailed();
                        }
                    }
                } else {
                    // A null result is treated as a failed load and shows a generic error toast.
                    showToast(getString(R.string.error_do));
                    onLoadFailed();
                }
            }

            @Override
            public void failure(Request request, Response response, IOException exception) {
                requestInfo.setAction(action);
                if (doProgressBar) {
                    dismissProgressDialog();
                }

                ApiErrorHandler.handleException( MessageListAct.this, exception);
                onLoadFailed();
            }
        }, requestTag + (requestCounter++));
    }


    /**
     * Moves the current user's cached messages to the top of the list: they are read, deleted from
     * the cache and inserted at index 0. Nothing happens while requestInfo says a load is running.
     * Called from onResume and on each MessageListEvent.
     */
    private void loadCachedMessages()
    {
        if (!requestInfo.isRun()) {
            List<Message> msgs =messageCache.queryMessagesByUserId(UserApi.getCurrentUser().getId());
            messageCache.deleteMessagesByUserId(UserApi.getCurrentUser().getId());
            if (messages == null) {
                messages = new ArrayList<Message>();
            }
            messages.addAll(0,msgs);
            refreshAdapter();
        }
    }

    private void initRequestInfo() {
        requestInfo = new HttpHelpInfo();
        // Page index 1, page size 20, action 0 (refresh), not running, and marked as the first
        // load.
        requestInfo.setPageindex(1);
        requestInfo.setPagesize(20);
        requestInfo.setState(0);
        requestInfo.setAction(0);
        requestInfo.setRun(false);
        requestInfo.setFirst(true);
    }

    /**
     * Stops the refresh header only for a refresh, clears the run flag, and reports a non-empty
     * result with no more pages to the load-more footer.
     */
    private void onLoadFailed() {
        if (requestInfo.getAction() == 0) {
            refreshLayout.refreshComplete();
        }

        requestInfo.setRun(false);
        loadMoreContainer.loadMoreFinish(false, false);
        refreshLayout.setInterceptEventWhileWorking(true);
    }

    private void handleListPage(ListPageInfo<Message> listInfo) {
        if (requestInfo.getAction() == 0) {
            // The old list is emptied before the server's list takes its place; if the page has no
            // data or no list, messages ends up as a new empty list.
            messages.clear();
            requestInfo.setPageindex(1);

            if (listInfo.getData() != null) {
                messages = listInfo.getData().getList();
            }

            if (messages == null) {
                messages = new ArrayList<Message>();
            }
            refreshLayout.refreshComplete();
        } else if (requestInfo.getAction() == 1) {
            // A load-more page advances the page index only when it carries a list, so if the list
            // is missing the same page is asked for next time.
            if (listInfo.getData() != null && listInfo.getData().getList() != null) {
                messages.addAll(listInfo.getData().getList());
                requestInfo.setPageindex(requestInfo.getPageindex() + 1);
            }
        }
        // Worked out from the list after this page is applied, before the counts are parsed.
        boolean isEmpty = (messages == null || messages.size() == 0);
        try {
            // The server's page number field is stored as the page count and its total as the read
            // count. Any exception, such as null data or text that is not a number, sets both to
            // 0, which makes hasMore false.
            requestInfo.setPagecount(Integer.valueOf(listInfo.getData().getPageNo()));
            requestInfo.setReadcount(Integer.valueOf(listInfo.getData().getTotal()));
        }
        catch (Exception e)
        {
            requestInfo.setPagecount(0);
            requestInfo.setReadcount(0);
        }
        // For example, with a page count of 3 the index is 1 after a refresh and more is offered;
        // after two load-mores the index is 3 and the footer stops.
        boolean hasMore = requestInfo.getPagecount() > requestInfo.getPageindex();
        loadMoreContainer.loadMoreFinish(isEmpty, hasMore);
        refreshLayout.setInterceptEventWhileWorking(true);
        requestInfo.setRun(false);
        // The list may have been replaced above, so the adapter is handed it again.
        refreshAdapter();
    }

    public void cancelPendingRequest() {
        if (requestInfo.isRun()) {
            // Only the most recent request can be named here, the one sent with the counter minus
            // 1; nothing is cancelled when no load is running.
            OkHttpUtils.getClient(this).cancel(requestTag + (requestCounter - 1));
        }
    }

    @Override
    public void onClick(View view) {
        if(R.id.btn_right == view.getId()) {
            // The popup is built once and reused; its three menu items send their clicks back to
            // this onClick.
            if (popupWindow == null) {
                popupWindow = new QuickPopupWindow(this);
                popupWindow.setAnimStyleId(R.style.messagemenu_anim);
                popupWindow.setCancel(true);
                // 120 by 115 dp, converted to pixels for this screen.
                popupWindow.setWidth((int)DensityUtil.dip2px(120));
                popupWindow.setHeight((int)DensityUtil.dip2px(115));
                popupWindow.setViewListener(new QuickPopupWindow.PopListener() {
                    @Override
                    public View createContentView() {

                        View view = LayoutInflater.from(MessageListAct.this).inflate(R.layout.pop_messgemenu, null);
                        view.findViewById(R.id.tv_allmessgae).setOnClickListener(MessageListAct.this);
                        view.findViewById(R.id.tv_unreadmessgae).setOnClickListener(MessageListAct.this);
                        view.findViewById(R.id.tv_update_allread).setOnClickListener(MessageListAct.this);
                        return view;
                    }
                });
                popupWindow.create();
                // Places the popup below the top bar and the status bar, 10 dp in from the right
                // edge.
                popupMarginTop = (int)getResources().getDimension(R.dimen.topbar_h)+ WebViewUtil.getStatusBarHeight(this);
                popupMarginRight = (int)DensityUtil.dip2px(10);
            }
            popupWindow.showAtLocation(rightButton,
                    Gravity.RIGHT | Gravity.TOP,
                    popupMarginRight, popupMarginTop);
        }
        else if(view.getId() == R.id.btn_left)
        {
            // When the isFlag extra is true, the launcher screen is started before this one
            // closes; the back key does the same in onKeyDown.
            if (getIntent().getBooleanExtra("isFlag", false))
                startActivity(new Intent(MessageListAct.this, LauncherAct.class));
            this.finish();
        }
        else if(view.getId() == R.id.tv_allmessgae)
        {
            setReadFilter(true);
            popupWindow.cancel();
        }
        else if(view.getId() == R.id.tv_unreadmessgae)
        {
            setReadFilter(false);
            popupWindow.cancel();
        }
        else if(view.getId() == R.id.tv_update_allread)
        {
            markAllRead();
            popupWindow.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {
                // A successful login loads the first page; any other result closes the list.
                loadMessages(true);
            } else {
                this.finish();
            }
        }
    }


    private void markAllRead() {
        // When offline, nothing is sent and the list is left as it is.
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.error_unnet));
            return;

        }

        showProgressDialog("");

        MessageApi.readAllMessage(new HttpCallback<Result<String>>() {
            @Override
            public void success(Result<String> result, Response response, String body) {

                if (result != null) {
                    if (result.success()) {
                        // On success the whole list is reloaded from page 1, so every item shows
                        // its new read state.
                        refreshList();
                    } else {
                        dismissProgressDialog();
                        ApiErrorHandler.handleResult(result, MessageListAct.this, true);
                    }
                } else {
                    dismissProgressDialog();
                    showToast(getString(R.string.error_do));
                }
            }

            @Override
            public void failure(Request request, Response response, IOException exception) {
                dismissProgressDialog();
                ApiErrorHandler.handleException(MessageListAct.this, exception);
            }
        });
    }


    private void markReadAndOpen(final Message message,final int pos) {
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.error_unnet));
            return;
        }

        showProgressDialog("");

        MessageApi.updateStatus(message.getId(),new HttpCallback<Result<String>>() {
            @Override
            public void success(Result<String> result, Response response, String body) {
                dismissProgressDialog();
                if (result != null) {
                    if (result.success()) {

                        // Under the unread-only filter a read message no longer belongs in the
                        // list, so it is removed; otherwise only its status changes locally.
                        if(readFilter != null && readFilter.equals("NOT_READ")) {
                            messages.remove(message);
                        }
                        else {
                            message.setStatus("HAVE_READ");
                        }
                        refreshAdapter();
                        // The message opens only after the server accepted the change; on any
                        // error it stays unread and unopened.
                        openMessage(message);


                    } else {
                        ApiErrorHandler.handleResult(result, MessageListAct.this, true);
                    }
                } else {
                 showToast(getString(R.string.error_do));
                }
            }

            @Override
            public void failure(Request request, Response response, IOException exception) {
                dismissProgressDialog();
                ApiErrorHandler.handleException(MessageListAct.this, exception);
            }
        });
    }


    private void openMessage(Message message) {
        // Routes by message type. Order-related types open the order detail, and new-task and
        // admin-call types open the task detail. The two verify types open the profile editor or
        // the qualification list, TEXT opens a TextMessageAct with the title and content, and the
        // web types open a WebDetailAct. Any other type does nothing.
        if (message.getType().equals("WORK_REMIND")  || message.getType().equals("SETTLEMENT_STATUS_UPDATE") || message.getType().equals("RECEIVE_TASK_FAILD")){

            // Only the order id is set; MyTaskDetailAct gets this bare OrderInfo as the "data"
            // extra.
            OrderInfo order = new OrderInfo();
            order.setId(message.getOrderId());
            Intent intent = new Intent(MessageListAct.this, MyTaskDetailAct.class).putExtra("data",order);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else if (message.getType().equals("NEW_TASK")  || message.getType().equals("ADMIN_CALL")) {
            TaskInfo task = new TaskInfo();
            task.setId(message.getTaskId());
            Intent intent = new Intent(MessageListAct.this, TaskDetailAct.class).putExtra("data",task);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else if (message.getType().equals("VERIFY_REALNAME_STATUS_UPDATE")) {
            Intent intent = new Intent(MessageListAct.this, EditUserInfoNewAct.class).putExtra("isEdit",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else if (message.getType().equals("TEXT")) {
            Intent intent = new Intent(MessageListAct.this, TextMessageAct.class);
            intent.putExtra("title",message.getTitle());
            intent.putExtra("content",message.getContent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);

        }
        else if (message.getType().equals("VERIFY_STATUS_UPDATE")) {
            Intent intent = new Intent(MessageListAct.this, QualificationListAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else if (message.getType().equals("JUMP_WEB")|| message.getType().equals("JUMP_WEB_INTERVIEW")) {
            // An empty or null URL shows a toast instead of opening a page.
            if(!TextUtils.isEmpty(message.getUrl()))
            {

                Intent intent = new Intent(MessageListAct.this, WebDetailAct.class);
                intent.putExtra("url",message.getUrl());
                startActivity(intent);

            }
            else
            {
                showToast("无效的链接地址");

            }

        }

    }



    private void deleteMessage(String messageId, final int pos) {
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.error_unnet));
            return;
        }

        showProgressDialog("");
        // The item is captured now rather than looked up by pos in the reply, because a cache
        // merge or a reload can shift positions before the server answers.
        final Message target = messages.get(pos);

        MessageApi.deleteMessage(messageId,new HttpCallback<Result<String>>() {
            @Override
            public void success(Result<String> result, Response response, String body) {
                dismissProgressDialog();
                if (result != null) {
                    if (result.success()) {
                      // The item seen at the long press is removed, only after the server
                      // confirms the delete.
                      messages.remove(target);
                        refreshAdapter();

                    } else {
                        // On a failed delete the item stays in the list.
                        ApiErrorHandler.handleResult(result, MessageListAct.this, true);
                    }
                } else {
                    showToast(getString(R.string.error_do));
                }
            }

            @Override
            public void failure(Request request, Response response, IOException exception) {
                dismissProgressDialog();
                ApiErrorHandler.handleException(MessageListAct.this, exception);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event acts, not auto-repeats; it is handled like the top bar's
        // back button and consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getIntent().getBooleanExtra("isFlag", false))
                startActivity(new Intent(MessageListAct.this, LauncherAct.class));
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume(){
       super.onResume();
       // Sticky registration also delivers a MessageListEvent that was posted while this screen
       // was not registered.
       EventBus.getDefault().registerSticky(this);
        // Picks up messages cached while the screen was away.
        loadCachedMessages();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so events are only delivered while the screen is in front.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the latest list request, if one is still running, before the activity is torn
        // down.
        cancelPendingRequest();
        super.onDestroy();

    }


    /**
     * Called by EventBus on the main thread for each MessageListEvent. It clears that message's
     * notification, removes the event from MessageDispatcher's pending ones, and then merges
     * whatever the cache now holds into the list.
     */
    public void onEventMainThread(MessageListEvent event) {
        NotificationHelper.getInstance(this).cancelNotification(event.getMessage().getNotifyId());
        MessageDispatcher.removePendingEvent(event);
        loadCachedMessages();

    }

}
