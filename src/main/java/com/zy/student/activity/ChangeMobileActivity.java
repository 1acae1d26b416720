/*
 * Lets the user replace their phone number. The new number is checked locally for emptiness, an
 * exact length of eleven characters and the AppUtil pattern before an SMS captcha is requested.
 * While the request runs, a countdown keeps the send button locked. Submitting posts the stored
 * account and password together with the new number and the captcha. On success the new number
 * goes out in a broadcast and the screen closes. Both requests use the base activity's async
 * helpers: the HTTP post runs in a Callable and the reply string is handled in a Callback. The
 * countdown field is shared by the send path, the submit path, the failure branches and onDestroy.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.libraryviews.ClearEditText;
import com.zy.student.util.AppUtil;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.MyCountdownTimer;
import com.zy.student.util.NetUtil;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.Map;

/**
 * 修改手机号码页面
 */
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_next_textview,regist_tishi_textView;
	private LinearLayout title_image_next, title_image_back;
	private TextView title_text,change_mobile_textView_old_shoujihao;
	private Activity self = this;
	private ClearEditText change_mobile_new_phone;
	private EditText change_mobile_code_editText_2;
	private Button change_mobile_regrist_send_2;
	public static ProgressDialog progressDialog;
	
	/**
	 * Countdown for the resend button. It is null until the first send request and is replaced by
	 * a new instance on each send.
	 */
	private MyCount count;
	private static final String PHONE_CODE_CAPTCHA = "captcha";
	private static final String MOBILE = "mobile";
	private static final String PASSWORD = "password";
	
	/**
	 * 短信发送间隔时间
	 */
	private long timeCodeIndex = 120L;
	/**
	 * Broadcast intent created in onCreate. On a successful change it carries the new number under
	 * the extra "NEW_PHONE".
	 */
	private Intent change_basic_phone ;
	
	private SpinerPopWindow spinerPopWindow_xiaoqu,spinerPopWindow_nianji;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initView, so the intent already exists before any request can complete.
		change_basic_phone =new Intent("CHANGE_BASIC_MESSAGE_PHONE");
		setContentView(R.layout.activity_layout_change_mobile);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from changing the button after the activity is gone. A
		// null value means no code was ever requested.
		if (count != null) {
			count.cancel();
		}
	}

	private void initView() {

		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.change_mobile_title);
		regist_tishi_textView = (TextView) findViewById(R.id.change_mobile_tishi_textView);
		change_mobile_textView_old_shoujihao = (TextView) findViewById(R.id.change_mobile_textView_old_shoujihao);
		// Reads the current number from the launching intent's extras. The label is filled only
		// when that extra is present.
		if(getIntent().getExtras().getString("MOBILE")!=null){
			change_mobile_textView_old_shoujihao.setText("原手机号码:"+getIntent().getExtras().getString("MOBILE"));
		}
		change_mobile_code_editText_2 = (EditText) findViewById(R.id.change_mobile_code_editText_2);
		change_mobile_regrist_send_2 = (Button) findViewById(R.id.change_mobile_regrist_send_2);
		change_mobile_new_phone = (ClearEditText) findViewById(R.id.change_mobile_new_phone);
		title_next_textview = (TextView) findViewById(R.id.title_next_textview);
		title_next_textview.setText(R.string.weak_subject_finish);
		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
		
		change_mobile_regrist_send_2.setOnClickListener(this);
	}
	
	
	private boolean canNext = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//发送手机验证码
		case R.id.change_mobile_regrist_send_2:
			// Checks run in order: empty, then length not exactly 11, then
			// AppUtil.isPhoneNumberNO. The first check that fails shows a toast and returns
			// without sending.
			if (TextUtils.isEmpty(change_mobile_new_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码不能为空");
				return;
			}  else if (change_mobile_new_phone.getText().toString().length()!=11) {
				ToastUtil.showShort(this, "手机号码位数有误");
				return;
			}  else if (!AppUtil.isPhoneNumberNO(change_mobile_new_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码有误");
				return;
			} else {
				
				// 120 seconds times 1000 gives a 120000 ms countdown that ticks every 1000 ms. It
				// starts before the request so the button is locked immediately.
				count = new MyCount(timeCodeIndex * 1000, 1000);
				count.start();
				change_mobile_regrist_send_2.setEnabled(false);
				loadInterfaceSendPhone(makeBundleParams(MOBILE,change_mobile_new_phone.getText().toString()));
				
				
			}
			break;
		case R.id.title_image_back://返回
			onBackPressed();
			break;
		case R.id.title_image_next://下一步
			
			if (TextUtils.isEmpty(change_mobile_new_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码不能为空");
				return;
			}  else if (change_mobile_new_phone.getText().toString().length()!=11) {
				ToastUtil.showShort(this, "手机号码位数有误");
				return;
			}  else if (!AppUtil.isPhoneNumberNO(change_mobile_new_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码有误");
				return;
			}else if (TextUtils.isEmpty(change_mobile_code_editText_2.getText().toString())) {
				ToastUtil.showShort(this, "验证码不能为空");
				return;
			} else {
				// Stopping the countdown here re-enables the button, so a new code can be
				// requested if this change is rejected.
				if(count!=null){
					count.cancel();
					change_mobile_regrist_send_2.setEnabled(true);
					change_mobile_regrist_send_2.setText("获取验证码");
				}
				// Credentials are read from preferences under "account" and "password". Missing
				// values are sent as empty strings.
				String username = PreferenceUtils.getPrefString(this, "account",
						"");
				String password = PreferenceUtils.getPrefString(this, "password",
						"");
				// makeBundleParams takes alternating keys and values; here they are username,
				// password, mobile and captcha.
				loadInterfaceCheckPasswordAndPhone(makeBundleParams("username",username,"password",password,MOBILE,change_mobile_new_phone.getText().toString(),PHONE_CODE_CAPTCHA,change_mobile_code_editText_2.getText().toString()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * onTick shows the whole seconds left: for example, 95400 ms remaining gives 95 through
	 * integer division.
	 */
	class MyCount extends MyCountdownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			change_mobile_regrist_send_2.setEnabled(true);
			change_mobile_regrist_send_2.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			change_mobile_regrist_send_2.setText(millisUntilFinished / 1000
					+ "后重获验证码");
		}
	}
	/**
	 * Posted through the handler, so the toast runs on the thread that created the handler.
	 */
	Runnable runnable_phoneCode = new Runnable() {
		@Override
		public void run() {

			ToastUtil.showShort(self, "短信已发送,请注意查收");
		}
	};
	
	Runnable runnable_phoneTishi = new Runnable() {
		@Override
		public void run() {

			regist_tishi_textView.setText("验证码错误");
		}
	};
	private Handler handler = new Handler();
	/**
	 * 发送手机验证码
	 */
	private void loadInterfaceSendPhone(final Bundle bundle) {
		// Without a network the countdown is cancelled and onFinish is called directly. This
		// re-enables the button at once instead of leaving it locked until the timer ends.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
			count.cancel();
			count.onFinish();
			return;
		}
		// Hides any earlier hint text before a new request starts.
		if(regist_tishi_textView.getVisibility()==View.VISIBLE)regist_tishi_textView.setVisibility(View.INVISIBLE);
		super.doAsync(self, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {

            }
        }, new Callable<String>() {

			@Override
			public String call() throws Exception {
				String resString = HttpUtil.post(
						getInterfaceUrl(Config.URL_PHONECODE_STATE), bundle);
				L.i(resString);
				return resString;
			}
		}, new com.zy.student.util.asynctask.Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// The reply string is sorted into cases. An empty string means a server error and
				// "NETWORK_EXC" means a network failure. Anything else is parsed as JSON with a
				// "success" flag and a "msg" text.
				if (pCallbackValue != null) {
					if ("".equals(pCallbackValue)) {
						ToastUtil.showShort(self, "访问出错!");
						
					} else {
						if ("NETWORK_EXC".equals(pCallbackValue)) {
							ToastUtil.showShort(self,"访问网络异常http://api.example");
							
						} else {
							Map<String, Object> map = JsonUtil
									.toMap(pCallbackValue);
							if (Boolean.parseBoolean(map.get("success").toString())) {
							handler.post(runnable_phoneCode);
								
							} else {
								ToastUtil.showShort(self, map.get("msg") + "");
								// When the server refuses to send, the timer is stopped and reset
								// so the user can retry immediately.
								count.cancel();
								count.onFinish();
							}
						}
					}
				}
			}
		});

	}
	/**
	 *修改手机号码
	 */
	private void loadInterfaceCheckPasswordAndPhone(final Bundle bundle) {
		// Unlike the send path, this path has no countdown to reset when there is no network.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
			return;
		}
		// Shows a horizontal progress dialog with the given title and message while the post runs.
		super.doProgressAsync(self, ProgressDialog.STYLE_HORIZONTAL, "温馨提示",
				"正在处理中...", new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {

					}
				}, new ProgressCallable<String>() {
					@Override
					public String call(IProgressListener pProgressListener)
							throws Exception {
						String resString = HttpUtil.post(getInterfaceUrl(Config.URL_USERCHANGENUMBER_STATE), bundle);
						L.i(resString);
						return resString;
					}
				}, new com.zy.student.util.asynctask.Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						if (pCallbackValue != null) {
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self,"访问网络异常http://api.example");
								return;
							}
							Map<String, Object> map = JsonUtil
									.toMap(pCallbackValue);
							// Only the string "false" counts as failure: it shows the server
							// message and keeps the screen open. Any other value shows the message
							// and completes the change.
							if("false".equals(map.get("success").toString())){
								ToastUtil.showShort(self, map.get("msg").toString());
							}else{
								ToastUtil.showShort(self, map.get("msg").toString());
								// The number is read from the field when the reply arrives, so the
								// broadcast carries whatever the field holds at that moment.
								change_basic_phone.putExtra("NEW_PHONE", change_mobile_new_phone.getText().toString());
								sendBroadcast(change_basic_phone);
								finish();
							}
						}
					}
				});

	}

	protected void showProgressDialog_Regist() {

		// The dialog is created once and reused on later calls, because the static field keeps it
		// between calls.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(self, null, "正在加载中...", true,
					true);
		}
		progressDialog.show();
	}

}
