/*
 * Runs app update checks through the Umeng update and analytics SDKs, using two online config
 * values, "deprecatedVersion" and "newVersion". autoCheckUpdate registers both listeners and turns
 * off automatic popups, so the update callback alone decides whether to show the dialog. It then
 * starts the check. handCheckUpdate refreshes the config and calls forceUpdate directly.
 */
package com.rennevan.soft.humanrun.util;

import android.content.Context;
import android.widget.Toast;

import cn.humanrun.worker.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.rennevan.applib.phone.DensityUtil;

public class VersionManager
{
	private Context mContext;
	
	public VersionManager(Context context)
	{
		mContext = context;
	}
	
	/** 自动检查版本更新 */
	public void autoCheckUpdate()
	{
		//umeng 强制更新
		MobclickAgent.updateOnlineConfig(mContext);
		MobclickAgent.setCatchUncaughtExceptions(true);
		
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener()
		{
			@Override
			public void onClick(int status)
			{
				// For any button status other than 5, a version at or below deprecatedVersion
				// shows a toast and calls forceUpdate again. A missing or non-numeric config value
				// does nothing.
				if(status != 5)
				{
					String deprecatedVersionStr = MobclickAgent.getConfigParams(mContext, "deprecatedVersion");
					if(null != deprecatedVersionStr)
					{
						try
						{		
							int deprecatedVersion = Integer.parseInt(deprecatedVersionStr);
							int currentVersionCode = DensityUtil.getVersionCode();
							if(currentVersionCode <= deprecatedVersion)
							{
								Toast.makeText(mContext, R.string.forceUpdate, Toast.LENGTH_LONG).show();
								UmengUpdateAgent.forceUpdate(mContext);
							}
						}
						catch(Exception e)
						{}
					}	
				}
			}
		});

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
		{
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
			{
				// Only status 0 is handled.
				switch (updateStatus)
				{
				case 0:
				{
					String deprecatedVersionStr = MobclickAgent.getConfigParams(mContext, "deprecatedVersion");
					String newVersionStr = MobclickAgent.getConfigParams(mContext, "newVersion");
					System.out.println("deprecatedVersionStr:" + deprecatedVersionStr + "newVersionStr" + newVersionStr);
					if(null == deprecatedVersionStr || null == newVersionStr)
					{
						return;
					}
					try
					{
						int deprecatedVersion = Integer.parseInt(deprecatedVersionStr);
						int newVersion = Integer.parseInt(newVersionStr);
						int currentVersionCode = DensityUtil.getVersionCode();
						
						// For example, with deprecatedVersion 10 and newVersion 12, versions 10
						// and 11 get the dialog and version 12 does not. A non-numeric value lands
						// in the empty catch, and no dialog is shown.
						if(currentVersionCode <= deprecatedVersion)
						{
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						}
						else if(currentVersionCode < newVersion)
						{
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						}
					}
					
					catch (Exception e)
					{
					}
				}
				}
			}
		});
		
		// 关闭自动弹出更新对话框，由更新回调决定是否弹出
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// 非wifi下也检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		//检查更新
		UmengUpdateAgent.update(mContext);
	}
	
	/** 手动检查版本更新 */
	public void handCheckUpdate()
	{
		MobclickAgent.updateOnlineConfig(mContext);

		UmengUpdateAgent.forceUpdate(mContext);
	}
}
