/*
 * Shows a paged list of push messages from the server, with pull-to-refresh, load-more, a toggle
 * between all and unread messages, and tap-to-open that first marks unread messages read. Paging
 * state lives in mHttpPageInfo (page index, action, running flag) and the rows in mData. Every
 * request goes through loadData, whose callbacks restore the request's action and route to
 * doSuccess or doError, and both of those update the footer and header; doSuccess also rebinds the
 * list. Between onResume and onPause the fragment is registered for sticky MessageListEvent posts.
 */
package com.rennevan.soft.humanrun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.act.userinfo.MyUserInfoAct;
import com.rennevan.soft.humanrun.adapter.LvMessageAdapter;
import com.rennevan.soft.humanrun.base.BaseFragment;
import com.rennevan.soft.humanrun.common.ui.HttpErrorUtil;
import com.rennevan.soft.humanrun.common.ui.TopBarUtil;
import com.rennevan.soft.humanrun.data.MessageData;
import com.rennevan.soft.humanrun.entity.HttpHelpInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Message;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskInfo;
import com.rennevan.soft.humanrun.entity.event.MessageListEvent;
import com.rennevan.soft.humanrun.push.HandlerMessage;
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

public class MessageFragment extends BaseFragment {

    private PtrClassicFrameLayout pfl_container;
    private ListView lv_container;
    private LoadMoreListViewContainer lvc_container;
    private LvMessageAdapter mAdapter;
    private Button btn_right_title;
    private List<Message> mData;

    private String http_tag;
    private HttpHelpInfo mHttpPageInfo;

    /**
     * Increments after every request, so each request's tag is unique and the last used tag is
     * always count - 1.
     */
    private int count;

    /**
     * Limits view lookup and listener setup to the first onActivityCreated; later calls only rerun
     * initData.
     */
    private boolean init = false;

    /**
     * 读取消息的状态
     */
    private String messageStatus;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!init) {
            init = true;

            initObj();
            TopBarUtil.initTopBarByRightTitle(getFragmentActivity(), getContainer(), R.string.message_title, -1,
                    R.string.message_btn_right, this);

            TopBarUtil.updateTopBarStyle(getFragmentActivity(), getContainer(), R.color.com_orange, R.color.com_white);
            btn_right_title = (Button) getView().findViewById(R.id.btn_right_title);
            btn_right_title.setTextColor(getFragmentActivity().getResources().getColor(R.color.com_white));
            initView(getContainer());
            initBind(getContainer());
        }
        // Runs on every onActivityCreated, so each call resets paging to page 1 and reloads with a
        // progress dialog.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers a MessageListEvent posted while the fragment was paused as
        // soon as it resumes; onPause unregisters so each registration is paired with one removal.
        EventBus.getDefault().registerSticky(MessageFragment.this);
        loadDataByLoaclDB();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(MessageFragment.this);
    }

    public MainAct getMainAct() {
        // The cast throws ClassCastException if the host activity is not a MainAct.
        return ((MainAct) getFragmentActivity());
    }

    /**
     * Dismisses the system notification for the message and removes the sticky event so it is not
     * delivered again at the next registration.
     */
    public void onEventMainThread(MessageListEvent ev) {
        // 先取消notify的显示
        NotificationHelper.getInstance(getFragmentActivity()).cancel(ev.getMessage().getNotifyId());

        // 移除粘性事件
        HandlerMessage.removeMessageListEvent(ev);

        loadDataByLoaclDB();
        LogUtil.log(MessageFragment.this, "onEventMainThread-MessageListEvent:" + ev.getMessage().getContent());
    }

    private void loadDataByLoaclDB() {
        if (!mHttpPageInfo.isRun()) {
        }
    }

    private void initObj() {
        mData = new ArrayList<Message>();
    }

    private void initView(ViewGroup container) {
        pfl_container = (PtrClassicFrameLayout) container.findViewById(R.id.pfl_container);

        lv_container = (ListView) container.findViewById(R.id.lv_container);

        lvc_container = (LoadMoreListViewContainer) container.findViewById(R.id.lvc_container);

    }

    private void initBind(ViewGroup container) {

        // 下拉刷新
        pfl_container.setLoadingMinTime(1000);
        // A pull is allowed only when lv_container is scrolled to its top; a started refresh sets
        // action 0 and loads page 1 without a progress dialog.
        pfl_container.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_container, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mHttpPageInfo.setAction(0);
                loadData(false);
            }
        });

        lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unread messages are first marked read on the server and only then opened; other
                // messages open at once.
                final Message message = mData.get(position);
                if (message.getStatus().equals("NOT_READ")) {
                    updateReaderMessage(message, position);
                } else {
                    handlerMessage(message);
                }
            }
        });

        lvc_container.useDefaultFooter();
        // Load-more sets action 1 so loadData asks for the page after pageindex.
        lvc_container.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mHttpPageInfo.setAction(1);
                loadData(false);
            }

        });


    }

    /**
     * Maps the message type to a screen: order types open the order detail with an OrderInfo
     * holding only the order id, and task types open the task detail with a TaskInfo holding only
     * the task id. Real-name updates open the user info screen in edit mode and verify updates
     * open the qualification list, while TEXT or any other type opens nothing. Each Intent carries
     * NEW_TASK and EXCLUDE_FROM_RECENTS.
     */
    private void handlerMessage(Message message) {

        //========================消息处理============================//


        //工单相关的推送
        if (message.getType().equals("WORK_REMIND") ||
                message.getType().equals("SETTLEMENT_STATUS_UPDATE") ||
                message.getType().equals("RECEIVE_TASK_FAILD")) {

            OrderInfo info = new OrderInfo();
            info.setId(message.getOrderId());

            Intent it = new Intent(getFragmentActivity(), MyTaskDetailAct.class).putExtra("data", info);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getFragmentActivity().startActivity(it);
        }
        //任务相关的推送
        else if (message.getType().equals("NEW_TASK") || message.getType().equals("ADMIN_CALL")) {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setId(message.getTaskId());
            Intent it = new Intent(getFragmentActivity(), TaskDetailAct.class).putExtra("data", taskInfo);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getFragmentActivity().startActivity(it);
        }
        //用户实名认证的推送
        else if (message.getType().equals("VERIFY_REALNAME_STATUS_UPDATE")) {
            Intent it = new Intent(getFragmentActivity(), MyUserInfoAct.class).putExtra("isEdit", true);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getFragmentActivity().startActivity(it);
        }
        //文本消息的推送不做处理
        else if (message.getType().equals("TEXT")) {

        }
        //审核状态的推送
        else if (message.getType().equals("VERIFY_STATUS_UPDATE")) {
            //资质列表
            Intent it = new Intent(getFragmentActivity(), QualificationListAct.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getFragmentActivity().startActivity(it);
        }
    }

    /**
     * 更新消息已读状态
     *
     * @param message
     * @param position
     */
    private void updateReaderMessage(final Message message, final int position) {
        // Without a network this only shows a toast; otherwise the progress dialog stays up until
        // either callback cancels it.
        if (NetUtil.isAvailable(getFragmentActivity())) {
            getFragmentActivity().showDialogByProgressDialog("");
            MessageData.updateStatus(message.getId(), new OkHttpCallback<Result<String>>() {

                @Override
                public void success(Result<String> data, Response rep, String content) {
                    getFragmentActivity().cancelByProgressDialog();
                    if (data != null) {
                        if (data.success()) {

                            // Under the unread filter the row is removed because it no longer
                            // matches the filter; otherwise it stays and is only relabelled
                            // HAVE_READ. position is the index captured at click time.
                            if (messageStatus != null && messageStatus.equals("NOT_READ")) {
                                mData.remove(position);
                            } else {
                                message.setStatus("HAVE_READ");
                            }

                            bindData();
                            // Navigation happens only after the server accepts the update, so a
                            // failed update leaves the message unopened.
                            handlerMessage(message);
                        } else {
                            HttpErrorUtil.handlerFailed(data, getFragmentActivity(), true);
                        }
                    } else {
                        getFragmentActivity().showMessageByRoundToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request req, Response rep, IOException e) {
                    getFragmentActivity().cancelByProgressDialog();
                    HttpErrorUtil.handlerError(getFragmentActivity(), e);
                }
            });

        } else {
            getFragmentActivity().showMessageByRoundToast(getString(R.string.error_unnet));
        }


    }

    private void initData() {

        // 初始化分页参数
        initHttpPageInfo();

        // 加载网络数据
        loadData(true);
    }

    private void initHttpPageInfo() {
        // 初始化分页参数
        mHttpPageInfo = new HttpHelpInfo();
        mHttpPageInfo.setPageindex(1);// 从第一页开始
        mHttpPageInfo.setPagesize(20);// 以20条数据为一页
        mHttpPageInfo.setState(0);
        mHttpPageInfo.setAction(0);
        mHttpPageInfo.setRun(false);
        mHttpPageInfo.setFirst(true);// 标志是否是第一次访问
    }

    /**
     * 下拉刷新或更多时需要处理的http请求
     */
    private void loadData(final boolean isflag) {
        // Every list request goes through here, whether it is the first load, a pull, a load-more
        // or the filter button. isflag only decides whether a progress dialog is shown, and it is
        // true for initData and the filter button.
        if (NetUtil.isAvailable(getFragmentActivity())) {

            http_tag = "getMessageList_" + System.currentTimeMillis();
            mHttpPageInfo.setRun(true);

            // Load-more asks for pageindex + 1 (pageindex 2 requests page 3), and anything else
            // asks for page 1; the stored pageindex only changes in doSuccess, so a failed
            // load-more retries the same page.
            int pageindex = mHttpPageInfo.getPageindex();
            // A pull and a load-more can overlap; each reply is handled as the action that sent it.
            final int action = mHttpPageInfo.getAction();
            if (mHttpPageInfo.getAction() == 1) {
                pageindex++;// 需要加载更多
            } else {
                pageindex = 1;// 下拉刷新需要从第一页开始
            }

            if (isflag)
                getFragmentActivity().showDialogByProgressDialog("");

            MessageData.getMessageList(pageindex, mHttpPageInfo.getPagesize(), messageStatus, new OkHttpCallback<Result<ListPageInfo<Message>>>() {

                @Override
                public void success(Result<ListPageInfo<Message>> data, Response rep, String content) {
                    // doSuccess and doError branch on getAction(), so the value captured at send
                    // time is put back first.
                    mHttpPageInfo.setAction(action);
                    if (isflag) {
                        getFragmentActivity().cancelByProgressDialog();
                    }
                    if (data != null) {
                        if (data.success()) {
                            doSuccess(data.getEntity());
                            mHttpPageInfo.setFirst(false);
                        } else {
                            // doError runs here only when handlerFailed returns true.
                            if (HttpErrorUtil.handlerFailed(data, getFragmentActivity(), true))
                                doError();
                        }
                    } else {
                        getFragmentActivity().showMessageByRoundToast(getString(R.string.error_do));
                        doError();
                    }
                }

                @Override
                public void failure(Request req, Response rep, IOException e) {
                    mHttpPageInfo.setAction(action);
                    if (isflag) {
                        getFragmentActivity().cancelByProgressDialog();
                    }
                    HttpErrorUtil.handlerError(getFragmentActivity(), e);
                    doError();
                }
            }, http_tag + count++);
        } else {
            getFragmentActivity().showMessageByRoundToast(getString(R.string.error_unnet));
        }
    }

    /**
     * The adapter is created on the first call and later handed the current list. That hand-off is
     * needed because doSuccess and clearData replace mData with a new list object. With an empty
     * list, the footer is told the result is empty and has no more pages.
     */
    public void bindData() {

        if (mAdapter == null) {
            mAdapter = new LvMessageAdapter(getFragmentActivity(), mData);
            lv_container.setAdapter(mAdapter);
        } else {
            mAdapter.setData(mData);
        }

        if (mData != null && mData.size() != 0) {
            int len = mData.size();
            for (int i = 0; i < len; i++) {
                Message message = mData.get(i);
                if (message.getStatus().equals("NOT_READ")) {
                    break;
                }
            }

        } else {
            lvc_container.loadMoreFinish(true, false);
        }

    }

    /**
     * 成功执行请求后的数据处理
     *
     * @param data
     */
    private void doSuccess(ListPageInfo<Message> data) {
        // Runs only for a successful response, after the action has been restored. It updates
        // mData and the paging counters, sets the footer and refresh header, clears the running
        // flag and rebinds.
        boolean isloadstatus = false;
        boolean ishasmore = false;

        // On refresh, mData becomes the server's list, and a null list becomes an empty one. On
        // load-more, a returned page is appended and pageindex advances by one; no list adds nothing.
        if (mHttpPageInfo.getAction() == 0) {// 需要刷新
            // The old list is emptied before mData is pointed at the server's list object, and
            // later remove and addAll calls modify that object.
            mData.clear();
            mHttpPageInfo.setPageindex(1);
            mData = data.getData().getList();
            if (mData == null) {// 如果服务器没返回集合对象，则创建一个，以防adapter空指针异常
                mData = new ArrayList<Message>();
            }
            pfl_container.refreshComplete();
        } else if (mHttpPageInfo.getAction() == 1 && data.getData().getList() != null) {// 需要加载更多
            mData.addAll(data.getData().getList());
            mHttpPageInfo.setPageindex(mHttpPageInfo.getPageindex() + 1);
        }

        // isloadstatus is true only when the resulting list is empty, e.g. when a refresh returns
        // no messages.
        if (mData == null || mData.size() == 0) {
            isloadstatus = true;// 表明数据已经加载完毕
        }

        // getPageNo() is used as the total page count and getTotal() as the item count; if
        // converting either throws, both become 0 and ishasmore stays false.
        try {
            mHttpPageInfo.setPagecount(Integer.valueOf(data.getData().getPageNo()));
            mHttpPageInfo.setReadcount(Integer.valueOf(data.getData().getTotal()));
        } catch (Exception e) {
            mHttpPageInfo.setPagecount(0);
            mHttpPageInfo.setReadcount(0);
        }
        // More pages remain while pagecount exceeds pageindex: with pagecount 3, pageindex 1 or 2
        // shows the load-more footer and pageindex 3 does not.
        if (mHttpPageInfo.getPagecount() > mHttpPageInfo.getPageindex()) {
            ishasmore = true;// 表明还有更多数据需要加载,则Adapter的底部要显示 刷新
        }

        lvc_container.loadMoreFinish(isloadstatus, ishasmore);
        pfl_container.setInterceptEventWhileWorking(false);// 不在拦截
        // Clearing the flag here means cancelHttp no longer targets this request.
        mHttpPageInfo.setRun(false);

        bindData();
    }


    /**
     * 执行请求出错，或请求失败后的处理部分
     */
    private void doError() {
        // Only a refresh has an open pull header to close; the footer is passed hasMore false
        // until a later successful response recomputes it.
        if (mHttpPageInfo.getAction() == 0) {// 需要刷新
            pfl_container.refreshComplete();
        }
        mHttpPageInfo.setRun(false);

        lvc_container.loadMoreFinish(false, false);
        pfl_container.setInterceptEventWhileWorking(false);// 不在拦截

    }

    /**
     * 取消执行中的网络请求
     */
    public void cancelHttp() {
        // Only the latest request's tag is cancelled, and nothing is cancelled once run has been
        // cleared.
        if (mHttpPageInfo.isRun()) {
            // 请求的tag使用的是自增前的count
            OkHttpUtils.getInstance(getFragmentActivity()).cancel(http_tag + (count - 1));
        }
    }

    /**
     * 清空数据集合
     */
    public void clearData() {
        // Resets paging to page 1 with action 0 and run false, swaps in a new empty list and
        // rebinds, so the list shows empty until the next load.
        initHttpPageInfo();
        lvc_container.loadMoreFinish(true, false);
        pfl_container.setInterceptEventWhileWorking(false);
        mData = new ArrayList<Message>();
        bindData();
    }

    @Override
    public void onDestroy() {
        // Cancels the in-flight request before the fragment is torn down.
        cancelHttp();
        super.onDestroy();
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_right_title == v.getId()) {
            // cancelHttp must come before clearData, because clearData resets run to false and
            // cancelHttp would then cancel nothing. loadData then fetches page 1 under the new
            // filter with a progress dialog.
            changeMessageStatus();
            cancelHttp();
            clearData();
            loadData(true);
        }
    }

    /**
     * 改变消息状态
     */
    public void changeMessageStatus() {
        // A null or empty status means all messages. The toggle switches to NOT_READ to show only
        // unread messages and back to the empty string for all, and the button text names the
        // other choice.
        if (TextUtils.isEmpty(messageStatus)) {
            messageStatus = "NOT_READ";
            btn_right_title.setText("显示全部消息");
        } else {
            messageStatus = "";
            btn_right_title.setText("显示未读消息");
        }
    }

}
