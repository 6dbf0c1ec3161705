/*
 * Lets the user search schools by typing and returns the one picked. Every text change either
 * clears the results when the field is empty or starts a new search after cancelling all earlier
 * tagged requests. Each request's tag stays in requestTags until that request succeeds or fails.
 * Tapping a row returns schoolName and schoolId with RESULT_OK and closes the screen.
 */
package com.rennevan.soft.humanrun.act.userinfo;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.humanrun.worker.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.adapter.SchoolAdapter;
import com.rennevan.soft.humanrun.api.ItemApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.entity.ItemInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditSchoolAct extends BaseActivity {
	// 布局声明

	private EditText schoolEdit;
	private ListView listView;

	// 状态
	private int requestCount; // 请求计数器
	/**
	 * Tags of requests still in flight; each is "getSchoolList_" plus the incremented counter, so
	 * the third search uses "getSchoolList_3".
	 */
	private List<String> requestTags;

	// 数据
	private List<ItemInfo> schools;

	// 适配器
	private SchoolAdapter adapter;

	@Override
	public void initParams() {
		requestTags = new ArrayList<String>();

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_school;
	}

	@Override
	public void initToolbar() {
		TopBarHelper.setupTopBar(this, R.string.editschool_title, 0, -1, this);
	}

	@Override
	public void initView() {
		schoolEdit = (EditText) findViewById(R.id.et_school);
		listView = (ListView) findViewById(R.id.lv_container);
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes schools, the list last handed to the adapter.
				intent.putExtra("schoolName", schools.get(position).getName());
				intent.putExtra("schoolId", schools.get(position).getValue());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		schoolEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field itself rather than s; both hold the new text at this point.
				if (TextUtils.isEmpty(schoolEdit.getText().toString())) {
					clearResults();
				} else {
					searchSchool();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void initData() {

	}

	// 搜索学校列表
	private void searchSchool() {
		if (NetUtil.isNetworkAvailable(this)) {
			// Earlier queries are cancelled before the new one starts.
			cancelRequests();
			requestCount++;
			final String tag = "getSchoolList_" + requestCount;
			requestTags.add(tag);
			ItemApi.searchItems(schoolEdit.getText().toString(), new HttpCallback() {

				@Override
				public void success(Object o, Response response, String body) {
					onResult((Result) o, response, body);
				}

				@Override
				public void failure(Request request, Response response, IOException e) {
					// Removing the tag once a request ends keeps later cancelRequests calls to
					// requests that are still running.
					requestTags.remove(tag);
					ApiErrorHandler.handleException(EditSchoolAct.this, e);
				}

				public void onResult(Result<List<ItemInfo>> result, Response response, String body) {
					requestTags.remove(tag);
					if (result != null) {
						if (result.success()) {
							schools = result.getEntity();
							refreshList();
						} else {
							ApiErrorHandler.handleResult(result, EditSchoolAct.this, true);
						}
					} else {
						showToast(getString(R.string.error_do));
					}
				}
			}, tag);

		} else {
			showToast(getString(R.string.error_unnet));
		}
	}

	// 刷新列表
	private void refreshList() {

		if (adapter == null) {
			adapter = new SchoolAdapter(this, schools);
			listView.setAdapter(adapter);
		} else {
			// If the field was emptied while a response was on its way, the results are dropped so
			// nothing is listed under an empty field; this check runs only once the adapter
			// exists.
			if (schools != null && TextUtils.isEmpty(schoolEdit.getText().toString())) {
				schools = null;
			}

			adapter.setItems(schools);
		}
	}

	// 清空结果
	private void clearResults() {
		cancelRequests();
		// Null is what refreshList passes on, either to setItems or, before any search, to a new
		// SchoolAdapter.
		schools = null;
		refreshList();
	}

	// 取消请求
	private void cancelRequests() {
		int size = requestTags.size();
		for (int i = 0; i < size; i++) {
			OkHttpUtils.getClient(this).cancel(requestTags.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no callback arrives for a finished screen.
		cancelRequests();
		super.onDestroy();
	}

}
