/*
 * Reacts to system broadcasts. A connectivity change is passed to every handler in the static
 * mListeners list, and a shutdown stops FmcService. Any other action starts FmcService with
 * BOOT_COMPLETED_ACTION, but only when a saved password exists.
 */
package com.zy.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zy.student.service.FmcService;
import com.zy.student.util.PreferenceUtils;

import java.util.ArrayList;

public class FmcBroadcastReceiver extends BroadcastReceiver {
	/**
	 * 开机启动action
	 */
	public static final String BOOT_COMPLETED_ACTION = "com.zy.student.action.BOOT_COMPLETED";
	
	/**
	 * Static and shared by every receiver instance; handlers are called in the order they were
	 * added.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	/**
	 * 一些关注网络变化的接口
	 */
	public interface EventHandler {

		public void onNetChange();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(),
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (mListeners.size() > 0) {// 通知网络变化
				for (EventHandler handler : mListeners)
					handler.onNetChange();
			}
		}else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)){
			Intent xmppServiceIntent = new Intent(context, FmcService.class);
	        context.stopService(xmppServiceIntent);
		} else {
			// 开机启动，启动相应的服务
			String password = PreferenceUtils.getPrefString(context, "password", "");
			// An empty or missing saved password means no stored login, so the service is not
			// started.
			if (TextUtils.isEmpty(password))
				return;
			Intent i = new Intent(context, FmcService.class);
			i.setAction(BOOT_COMPLETED_ACTION);
			context.startService(i);
		}
	}
}
