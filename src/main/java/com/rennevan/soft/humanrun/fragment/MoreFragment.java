/*
 * Shows the user's settings list and an exit button, fills one row with a customer service phone
 * fetched from the server, and handles logout. Setup runs once in onActivityCreated: initData
 * builds the list and adapter, the top bar is styled, and bindListView must run before setupViews
 * because setupViews uses the bound ListView. The service phone request is repeated on each
 * onActivityCreated while the static InitService.servicePhoneLoaded flag is false. While
 * servicePhoneLoading says that request is in flight, onDestroy cancels it by its tag. Row clicks
 * either open another activity with string extras or dial the stored number, and onResume shows
 * the exit button only while a user is logged in.
 */
package com.rennevan.soft.humanrun.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.HttpClientProvider;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.phone.PhoneUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.adapter.SettingAdapter;
import com.rennevan.soft.humanrun.api.SettingApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseFragment;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.ServicePhoneInfo;
import com.rennevan.soft.humanrun.entity.SettingInfo;
import com.rennevan.soft.humanrun.service.InitService;

import java.io.IOException;
import java.util.List;

/**
 * 
 * 用户个人 设置 Fragment
 */
public class MoreFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Rows backing the list; the adapter holds this same list, so edits to its items appear after
     * notifyDataSetChanged. Item 3 is the service phone row.
     */
    private List<SettingInfo> settings;

    private SettingAdapter settingAdapter;

    private ListView listView;

    private Button exitButton;

    /**
     * True from when the service phone request is sent until a response or failure is handled with
     * the host activity still attached; onDestroy reads it to decide whether to cancel.
     */
    private boolean servicePhoneLoading;

    // 是否已初始化状态
    private boolean initialized = false;

    /**
     * Must run before setupViews, which sets the adapter and item click listener on the ListView
     * found here.
     */
    private void bindListView(ViewGroup rootView) {
        this.listView = (ListView) rootView.findViewById(R.id.lv_container);
    }// end method

    /**
     * Needs at least four settings and a non-null params map on item 3, or get(3) or put throws. A
     * null info or null phone leaves the row unchanged; otherwise the phone's name becomes the row
     * title and its value is stored under "tel", which onItemClick dials.
     */
    private void updateServicePhone(ServicePhoneInfo servicePhoneInfo) {
        if (servicePhoneInfo != null
                && servicePhoneInfo.getServicePhone() != null) {
            settings.get(3).setTitle(servicePhoneInfo.getServicePhone().getName());
            settings.get(3).getParams().put("tel",
                    servicePhoneInfo.getServicePhone().getValue());
            settingAdapter.notifyDataSetChanged();
        }
    }// end method

    /**
     * The fragment itself receives both exit button clicks, in onClick, and row clicks, in
     * onItemClick.
     */
    private void setupViews(ViewGroup rootView) {
        listView.setAdapter(settingAdapter);

        exitButton = (Button) rootView.findViewById(R.id.btn_exit);

        exitButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }// end method

    /**
     * Clears the loading flag and builds the adapter over the list returned by SettingApi, so
     * settings and settingAdapter share one list.
     */
    private void initData() {
        servicePhoneLoading = false;

        settings = SettingApi.getSettingItems();

        settingAdapter = new SettingAdapter(getHostActivity(), settings);
    }// end method

    /**
     * Without network only a toast is shown and the loading flag stays false. The
     * "getServicePhone" tag sent with the callback is the one onDestroy cancels.
     */
    private void requestServicePhone() {
        if (NetUtil.isNetworkAvailable(getHostActivity())) {
            servicePhoneLoading = true;
            SettingApi.getServicePhone(new HttpCallback() {

                public void onResult(Result<ServicePhoneInfo> result,
                                      Response response, String entityString) {
                    // A null host activity means the fragment is no longer attached, so the
                    // response is dropped and no UI is touched.
                    if (getHostActivity() != null) {
                        getHostActivity().dismissLoading();
                        if (result != null) {
                            if (result.success()) {
                                // 修改顾客服务电话
                                updateServicePhone(result.getEntity());
                                // Static flag shared through InitService; while it is true,
                                // onActivityCreated here skips the request.
                                InitService.servicePhoneLoaded = true;
                            } else {
                                // 显示错误消息
                                ApiErrorHandler.handleResult(result,
                                        getHostActivity(), true);
                            }
                        } else {
                            getHostActivity().showToast(
                                    getString(R.string.error_do));
                        }
                        // Cleared only inside the attached branch, so a response that arrives
                        // after detach leaves the flag true.
                        servicePhoneLoading = false;
                    }
                }// end method

                @Override
                public void failure(Request request, Response response,
                                    IOException e) {
                    if (getHostActivity() != null) {
                        getHostActivity().dismissLoading();
                        ApiErrorHandler.handleException(getHostActivity(), e);
                        servicePhoneLoading = false;
                    }
                }// end method

                @Override
                public void success(Object data, Response response,
                                    String entityString) {
                    // Casts the raw data to Result and reuses onResult, so both paths share the
                    // same handling.
                    onResult((Result) data, response, entityString);
                }// end method
            }, "getServicePhone");
        } else {
            getHostActivity().showToast(
                    getString(R.string.error_unnet));
        }
    }// end method

    /**
     * The 确定 (confirm) choice is set on the negative button and is the one that calls logout; 取消
     * (cancel) only closes the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(getHostActivity())
                .setTitle("提示")
                .setMessage("您是否退出？")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout();
                            }// end method
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }// end method
                        }).create().show();
    }// end method

    /**
     * The server logout request is sent only when a network is available, and its outcome is only
     * logged. Clearing the local login, hiding the exit button and navigating to "index" run right
     * away either way, without waiting for the response.
     */
    private void logout() {
        if (NetUtil.isNetworkAvailable(getHostActivity())) {
            UserApi.requestLogout(new HttpCallback() {

                public void onResult(Result<Object> result, Response response,
                                      String entityString) {
                    if (result != null) {
                        if (result.success()) {
                            Logger.log("用户退出成功");
                        } else {
                            Logger.log("用户退出失败-" + result.getMsg());
                        }
                    } else {
                        Logger.log("用户退出失败");
                    }
                }

                @Override
                public void failure(Request request, Response response,
                                    IOException e) {
                    Logger.log("用户退出失败");
                }

                @Override
                public void success(Object data, Response response,
                                    String entityString) {
                    onResult((Result) data, response, entityString);
                }
            });
        }
        UserApi.logout(getHostActivity());
        exitButton.setVisibility(View.GONE);
        ((MainAct) getHostActivity()).navigateTo("index", "");
    }// end method

    @Override
    protected boolean shouldLoad() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards one-time setup so the list, adapter and listeners are not rebuilt if this
        // callback runs again on the same instance.
        if (!initialized) {
            initialized = true;
            initData();
            // Passes this fragment as the top bar's click listener, so any clicks it forwards
            // arrive in onClick.
            TopBarHelper.setupTopBar(getHostActivity(), getRootView(),
                    R.string.more_index, -1, -1, this);
            TopBarHelper.setTopBarColors(getHostActivity(), getRootView(),
                    R.color.com_orange, R.color.com_white);
            bindListView(getRootView());
            setupViews(getRootView());
        }
        // Checked on every call, so a request that failed or never completed is tried again the
        // next time this runs.
        if (!InitService.servicePhoneLoaded) {
            requestServicePhone();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the exit button is handled; any other view routed here, such as from the top bar,
        // is ignored.
        if (view.getId() == R.id.btn_exit) {
            showExitDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only while the request is in flight.
        if (servicePhoneLoading) {
            HttpClientProvider.getClient(getHostActivity()).cancel(
                    "getServicePhone");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // position indexes settings directly, so the list and the adapter must stay in the same
        // order.
        SettingInfo settingInfo = settings.get(position);
        // Type 1 opens the row's activity class and copies each param as a String extra; a param
        // value that is not a String fails the cast. Type 2 dials "tel", and other types do
        // nothing.
        if (settingInfo.getType() == 1) {
            Intent intent = new Intent(getHostActivity(), settingInfo.getCls());
            if (settingInfo.getParams() != null) {
                for (String key : settingInfo.getParams().keySet()) {
                    intent.putExtra(key, (String) settingInfo.getParams().get(key));
                }// end for
            }// end if
            getHostActivity().startActivity(intent);
        } else if (settingInfo.getType() == 2) {
            // An empty "tel" skips dialing; updateServicePhone is what fills this value.
            if (!((String) settingInfo.getParams().get("tel")).equals("")) {
                PhoneUtil.dial(getHostActivity(), (String) settingInfo.getParams()
                        .get("tel"), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout done elsewhere is reflected when the user
        // returns.
        if (UserApi.isLoggedIn()) {
            exitButton.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
        }
    }

}// end class
