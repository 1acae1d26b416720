/*
 * Runs a sticky background service that logs the student account in against the server and reports
 * connection state to one registered callback. Login posts the credentials on an AsyncTask and
 * parses the JSON reply. On success it stores the reply map in the UserConfigManager singleton and
 * hands that manager to the application object. Every state change goes through
 * threadConnectionStatusChanged, which posts to the main thread and reads the callback only when
 * the Runnable runs, so a callback unregistered in between is skipped. The service joins
 * FmcBroadcastReceiver's listener list in onCreate and leaves it in onDestroy, and network loss
 * reaches it through onNetChange.
 */
package com.zy.student.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.zy.student.activity.BaseActivity;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.receiver.FmcBroadcastReceiver;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.PreferenceUtils;

import java.util.Map;

/**
 * Fmc 服务
 * 
 */
public class FmcService extends Service implements FmcBroadcastReceiver.EventHandler {

	/**
	 * Status codes passed as connectedState to IConnectionStatusCallback; CONNECTED, CONNECTING
	 * and DISCONNECTED come from Login, and NETWORK_ERROR comes from onNetChange.
	 */
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int DISCONNECTED = -1;
	public static final int PONG_TIMEOUT = 10;
	/** 网络连接失败 */
	public static final int NETWORK_ERROR = 11;// 网络不可用
	/** 登录失败 */
	public static final int LOGIN_FAILED = 12;

	/** 在主线程上通知连接状态的Handler */
	private Handler mMainHandler = new Handler();
	/**
	 * Single listener slot: registering replaces any earlier callback, and the slot is read on the
	 * main thread each time a posted status runs.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback;
	private IBinder iBinder = new FmcBinder();

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback cl) {
		mConnectionStatusCallback = cl;
	}

	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Returning true asks the system to call onRebind when clients bind again after all of them
	 * have unbound.
	 */
	public boolean onUnbind(Intent intent) {
		return true;
	}

	public void onCreate() {
		super.onCreate();
		FmcBroadcastReceiver.mListeners.add(this);
	}

	public void onDestroy() {
		super.onDestroy();
		FmcBroadcastReceiver.mListeners.remove(this);
	}

	/**
	 * Only a start intent carrying the boot-completed action triggers an automatic login with the
	 * stored account and password, each defaulting to an empty string. START_STICKY lets the
	 * system restart the service with a null intent, which is why intent is checked for null.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("   onStartCommand  ................ ");
		if (intent != null && FmcBroadcastReceiver.BOOT_COMPLETED_ACTION.equals(intent.getAction())) {
			Login(PreferenceUtils.getPrefString(this, "account", ""), PreferenceUtils.getPrefString(this, "password", ""));
		}
		return START_STICKY;
	}

	public class FmcBinder extends Binder {

		public FmcService getService() {
			return FmcService.this;
		}
	}

	/**
	 * Reports CONNECTING first, then the outcome from onPostExecute on the main thread. An empty
	 * reply, or success equal to false, gives DISCONNECTED, with the server's msg in the second
	 * case. A data value whose text is null gives DISCONNECTED with no reason, and anything else
	 * stores the whole reply map and gives CONNECTED.
	 */
	public void Login(final String _account, final String _password) {
		threadConnectionStatusChanged(CONNECTING, "");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				Bundle b = new Bundle();
				b.putSerializable("username", _account);
				b.putSerializable("password", _password);
				b.putSerializable("mt", "1");
				// Passes the login request code, not a path string, to getInterfaceUrl; mt is
				// always sent as the fixed value 1.
				String resString = HttpUtil.post(BaseActivity
						.getInterfaceUrl(Config.URL_USER_LOGIN_STATE), b);
				L.i(resString);
				return resString;

			}

			@Override
			protected void onPostExecute(String resString) {
				if ("".equals(resString)) {
					threadConnectionStatusChanged(DISCONNECTED, "登录有误");
				} else {
					Map<String, Object> map = JsonUtil.toMap(resString);
					if ("false".equals(map.get("success").toString())) {
						threadConnectionStatusChanged(DISCONNECTED, map.get(
								"msg").toString());
					} else if ("null".equals(map.get("data").toString())) {
						threadConnectionStatusChanged(DISCONNECTED, "");
					} else {
						UserConfigManager userConfigManager = UserConfigManager
								.getInstance();
						userConfigManager.setACCOUNT_USER_MAP(map);
						((FrameworkApplication) getApplicationContext())
								.setUserConfigManager(userConfigManager);
						threadConnectionStatusChanged(CONNECTED, "");
					}
				}

			}
		}.execute((Void[]) null);
	}
	
	/**
	 * Always posts, even when called from the main thread, so callers see the status only after
	 * their current work finishes.
	 */
	private void threadConnectionStatusChanged(final int flag, final String message) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionStatusCallback != null)
					mConnectionStatusCallback.connectionStatusChanged(flag, message);
			}
		});
	}

	@Override
	public void onNetChange() {
		// Only loss of connectivity is reported; getting the network back does not retry Login.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			connectionFailed(NETWORK_ERROR);
		} 
	}

	private void connectionFailed(int state) {
		switch (state) {
    	case NETWORK_ERROR:
    		if (mConnectionStatusCallback != null)
    			threadConnectionStatusChanged(NETWORK_ERROR,"");
    		break;

    	default:
    		break;
    	}
    }

	public interface IConnectionStatusCallback {

		/**
		 * 连接状态变化时由Service回调
		 */
		void connectionStatusChanged(int connectedState, String reason);

	}
}
