/*
 * Shows the worker's finished tasks in a TaskView, which this activity configures and starts; the
 * show type 1 and the flag 3 are passed as they stand.
 */
package com.rennevan.soft.humanrun.act.task;

import android.view.View;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.view.TaskView;

/**
 * 历史任务
 */
public class HistoryTaskListAct extends BaseActivity {

  //列表
  private TaskView taskView;

  @Override
  public void initParams() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_mytask_list;
  }

  @Override
  public void initToolbar() {
    TopBarHelper.setupTopBar(this, R.string.mytask_historylist_title, 0, -1, this);
  }

  @Override
  public void initView() {
    taskView = (TaskView) findViewById(R.id.tkv_container);
    // taskView is looked up here, so initView must run before initData and onDestroy use it.
    taskView.setShowType(1);
  }

  @Override
  public void initListener() {
  }

  @Override
  public void initData() {
    taskView.setFlag(3);
    taskView.initData();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_left) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    taskView.cancelHttp();
  }
}
