/*
 * Login screen that refills the saved account and password, checks the input, starts a 30-second
 * timeout watcher and posts the credentials from an AsyncTask. onPostExecute parses the JSON
 * reply. On success it stores the map in the UserConfigManager singleton, saves memberID, and
 * through connectionStatusChanged saves the credentials and opens MainActivity. The watcher thread
 * reports through mHandler and the task reports through onPostExecute, both on the main thread.
 * They share progressDialog and mLoginOutTimeProcess, and whichever arrives first stops the
 * watcher and hides the dialog.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.libraryviews.ClearEditText;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;

import java.util.Map;

/**
 * 登录页面.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code the watcher thread posts once 30 s pass while it is still running.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	public static final String LOGIN_ACTION = "com.zy.student.action.LOGIN";
	private TextView apply_password;
	private TextView apply_account;
	private Button login;
	private ClearEditText username, password;
	private String mAccount;
	private String mPassword;
	/**
	 * Lets code inside the anonymous AsyncTask reach the activity, where this would mean the task.
	 */
	private Activity self = this;
	private static final int DIALOG_SHOWING = 1;
	private static final int DIALOG_DISMESS = 2;
	private ProgressDialog progressDialog;
	private TextView title_text;
	/**
	 * 连接超时控制
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_login);
		initView();
		// Both values are written by connectionStatusChanged after a successful login; an empty
		// default leaves the field as it is.
		String account = PreferenceUtils.getPrefString(this, "account","");
		String pwd = PreferenceUtils.getPrefString(this, "password", "");
		if(!TextUtils.isEmpty(account)){
			username.setText(account);
		}
		if(!TextUtils.isEmpty(pwd)){
			password.setText(pwd);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back to this screen while offline warns again.
		if(NetUtil.getNetworkState(this)==NetUtil.NETWORK_NONE){
			ToastUtil.showLong(this, getString(R.string.sys_network_error));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop only clears the running flag; the watcher loop sees it within about 10 ms and ends.
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
	}

	private void initView() {
		apply_password = (TextView) findViewById(R.id.apply_password);
		apply_account = (TextView) findViewById(R.id.apply_account);
		login = (Button) findViewById(R.id.login);
		username = (ClearEditText) findViewById(R.id.username);
		password = (ClearEditText) findViewById(R.id.password);
		login.setOnClickListener(this);
		apply_account.setOnClickListener(this);
		apply_password.setOnClickListener(this);
		// Created once per activity; userLogin starts it for each attempt.
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// No request is sent while there is no network.
			if(NetUtil.getNetworkState(this)==NetUtil.NETWORK_NONE){
				ToastUtil.showLong(this, getString(R.string.sys_network_error));
			}else{
				userLogin();
			}
			break;
		case R.id.apply_account:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.apply_password:
			Intent intent2 = new Intent(LoginActivity.this,
					PasswordApplyActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录操作.
	 */
	private void userLogin() {
		mAccount = username.getText().toString();
		mPassword = password.getText().toString();
		// The account is checked first, so only the first empty field shakes.
		if (TextUtils.isEmpty(mAccount)) {
			ToastUtil.showShort(this, R.string.login_isnot_null);
			username.setShakeAnimation();
			return;
		} else if (TextUtils.isEmpty(mPassword)) {
			ToastUtil.showShort(this, R.string.password_isnot_null);
			password.setShakeAnimation();
			return;
		} 
		// The running guard stops a second tap during a pending login from starting a second
		// thread and resetting the 30 s window.
		if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running) {
			mLoginOutTimeProcess.start();
		}
		Login(mAccount,mPassword);
	}

	public void connectionStatusChanged(int connectedState, String reason) {
		/************************* 登录结果 *******************************************/
		if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		switch (connectedState) {
		// Only state 0 is handled, and Login passes 0 only after a successful parse.
		case 0:
			/******************* 登录成功 *****************/
			PreferenceUtils.setPrefString(this, "account", mAccount);
			PreferenceUtils.setPrefString(this, "password", mPassword);
			startActivity_ToClass(MainActivity.class,null);
			finish();
			break;
		default:
			break;
		}
	}
	/***
	 * 用户登录
	 */
	public void Login(final String _account,final String _password){
		// The dialog is created once and reused; it is cancelable, so the back key hides it while
		// the request goes on.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(LoginActivity.this, null,"正在登录...", true, true);
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String resString = "";
				Bundle b = new Bundle();
				b.putSerializable("username",_account);
				b.putSerializable("password",_password);
				b.putSerializable("mt","1");
				// The reply is an empty string for a general failure, "NETWORK_EXC" for a network
				// error, and JSON otherwise.
				resString =HttpUtil.userLoginPost(getInterfaceUrl(Config.URL_USER_LOGIN_STATE),b);
				L.i(resString);
				return resString;

			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(String resString) {
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// a response arrived, so the timeout watcher is no longer needed
				if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
					mLoginOutTimeProcess.stop();
				}
				if("".equals(resString)){
					//其他错误
					 ToastUtil.showShort(self, "登录有误");
					return;
				}else if("NETWORK_EXC".equals(resString)){
					 ToastUtil.showShort(self, "访问网络异常http://portal.example");
					return;
				}
				// The JSON must hold both "success" and "data", since each value is dereferenced
				// with toString.
				Map<String, Object> map = JsonUtil.toMap(resString);
				// {"success":false} gives the wrong-credentials toast;
				// {"success":true,"data":null} gives "null" and the general error; any other data
				// is cast to a map read for memberID.
				if("false".equals(map.get("success").toString())){
					 ToastUtil.showShort(self, "账号或密码不正确，登录失败!");
				}else if("null".equals(map.get("data").toString())){
					//其他错误
					 ToastUtil.showShort(self, "登录有误");
				}else{
					UserConfigManager userConfigManager_ = UserConfigManager.getInstance();
					userConfigManager_.setACCOUNT_USER_MAP(map);
					((FrameworkApplication)getApplicationContext()).setUserConfigManager(userConfigManager_);
					// The concatenation stores memberID as text, and "null" if the key is absent.
					PreferenceUtils.setPrefString(self, "numberId",
							"" + ((Map<String, Object>) map.get("data")).get("memberID"));
					connectionStatusChanged(0, "");
				}
			}
		}.execute((Void) null);
	}
	/************************* 连接超时控制 *********************************/
	class ConnectionOutTimeProcess implements Runnable {
		/**
		 * volatile because the main thread writes it and the watcher thread reads it in its loop.
		 */
		public volatile boolean running = false;
		private Thread thread = null;
		private long startTime = 0;

		@Override
		public void run() {
			while (running) {
				// Polls every 10 ms. With startTime 1000, at time 31001 the gap is 30001 > 30000,
				// so LOGIN_OUT_TIME is posted, and posted again every pass until running turns
				// false.
				if (System.currentTimeMillis() - startTime > (30 * 1000)) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
				}
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
				}
			}
		}

		public void start() {
			this.thread = new Thread(this);
			this.running = true;
			// running and startTime are set before thread.start, so the new thread sees both.
			startTime = System.currentTimeMillis();
			this.thread.start();
		}

		/**
		 * Does not interrupt the thread; run returns at its next check of running.
		 */
		public void stop() {
			this.running = false;
			this.thread = null;
			this.startTime = 0;
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A timeout only hides the dialog and shows a toast; the AsyncTask keeps going, and
			// its onPostExecute can still complete the login later.
			case LOGIN_OUT_TIME:
				if (mLoginOutTimeProcess != null
						&& mLoginOutTimeProcess.running) {
					mLoginOutTimeProcess.stop();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showShort(LoginActivity.this,
						R.string.timeout_try_again);
				break;
			case DIALOG_SHOWING:
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;
			case DIALOG_DISMESS:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
}
