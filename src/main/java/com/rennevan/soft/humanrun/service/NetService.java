/*
 * Keeps a connectivity receiver registered for its lifetime and starts InitService's preload when
 * the network is available, either at an explicit init start or on a later connectivity change.
 * The initPending flag limits this to one preload per arming. Destroying this service also stops
 * InitService.
 */
package com.rennevan.soft.humanrun.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.NetUtil;

/**
 * 全局网络状态监听服务
 */
public class NetService extends Service {
	
	private NetChangeReceiver receiver;
	
	/**
	 * 当网络恢复后，需要重新获取数据
	 */
	private boolean initPending;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//启动本服务
		if (intent != null && intent.getBooleanExtra("init", false)) {
			// An init start re-arms the preload and checks the network right away instead of
			// waiting for a broadcast.
			initPending = true;
			handleNetworkChange(this);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Armed on creation so the first check that finds a network starts a preload.
		initPending = true;
		
		//注册
		receiver = new NetChangeReceiver();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		Logger.debug("全局网络监听-开始监听网络");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AppContext.getContext().stopService(
				new Intent(AppContext.getContext(),
						InitService.class).putExtra("isStop", true));
		
		//注销
		unregisterReceiver(receiver);
		
		Logger.debug("全局网络监听-停止监听网络");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 处理网络变化
	 * @param context 上下文环境
	 */
	private void handleNetworkChange(Context context){
		if (NetUtil.checkNetwork(this)) {
			// Cleared only when the network is present, so a check without network leaves the
			// preload armed for the next connectivity change.
			if (initPending) {
				initPending = false;
				startService(new Intent(context, InitService.class));
				Logger.debug("全局网络监听-有网");
			}
		} else {
			Logger.debug("全局网络监听-无网");
		}
	}
	
	private class NetChangeReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// Connectivity changes are ignored while no activity is on the stack, and the
				// pending flag stays set until one is.
				if(ActivityStack.getActivityCount() > 0)
					handleNetworkChange(context);
			}
		}
	
	}
}
