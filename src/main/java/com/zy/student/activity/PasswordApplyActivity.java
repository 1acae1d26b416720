/*
 * Lets the user request an SMS code for a phone number and then submit. The send button checks the
 * number and starts a 120-second MyCount, which disables the button and relabels it once per
 * second. It also posts the number to the phone-code endpoint; a missing network or a false reply
 * cancels the countdown and calls onFinish to give the button back. The submit button repeats the
 * phone checks, requires a code, resets any running countdown and opens
 * PasswordApplyFinishActivity. loadInterfaceCheckPasswordAndPhone posts a bundle and, through
 * handlerNextWhat, opens one of two activities depending on whether the reply lists any
 * srcAllClientDTO records.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.libraryviews.ClearEditText;
import com.zy.student.util.AppUtil;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.MyCountdownTimer;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.List;
import java.util.Map;

/**
 * 密码申请
 */
public class PasswordApplyActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout title_image_back;
	private LinearLayout title_image_next;
	private TextView title_next_textview;
	private TextView title_text;

	private ClearEditText ac_apply_password_phone;
	private EditText apply_password_idenf_code_editText;
	private Button apply_password_send;
	private TextView regist_tishi_textView;

	private boolean canNext = false;

	/**
	 * Gives the anonymous callbacks and runnables the activity to pass to ToastUtil.
	 */
	private Activity self = this;
	/**
	 * Countdown length in seconds. onClick multiplies it by 1000, so 120 becomes 120000 ms,
	 * ticking every 1000 ms.
	 */
	private long timeCodeIndex = 120;
	/**
	 * Holds the latest countdown so that onDestroy, the submit branch and failed sends can cancel
	 * it. It stays null until the first valid send.
	 */
	private MyCount count;

	Runnable runnable_phoneCode = new Runnable() {
		public void run() {
			ToastUtil.showShort(self, "短信已发送,请注意查收");
		}
	};

	Runnable runnable_phoneTishi = new Runnable() {
		public void run() {
			regist_tishi_textView.setText("验证码错误");
		}
	};
	private Handler handler = new Handler();

	/**
	 * Static, so one dialog is shared by every instance of this activity; only
	 * showProgressDialog_Regist creates it.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Request parameter keys. Only MOBILE is used here, as the key for the phone number sent to
	 * the SMS-code endpoint.
	 */
	private static final String MOBILE = "mobile";
	private static final String PASSWORD = "password";
	private static final String PHONE_CODE_CAPTCHA = "captcha";

	private List<Map> titleLists = null;

	/**
	 * Turns the result of loadInterfaceCheckPasswordAndPhone into navigation: message 1 opens
	 * AppeanlActivity, 2 opens RegisterHaveChildrenActivity, and any other what value is ignored.
	 */
	private Handler handlerNextWhat = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NO_HAVE_CHILDREN) {
				Intent intent = new Intent(PasswordApplyActivity.this, AppeanlActivity.class);
				PasswordApplyActivity.this.startActivity(intent);
			} else if (msg.what == HAVE_CHILDREN) {
				Intent intent = new Intent(PasswordApplyActivity.this, RegisterHaveChildrenActivity.class);
				PasswordApplyActivity.this.startActivity(intent);
			}
		};
	};
	private static final int NO_HAVE_CHILDREN = 1;
	private static final int HAVE_CHILDREN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_apply_pwd);
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer relabels the send button once the activity is
		// destroyed. count is null if no code was ever requested.
		if (count != null) {
			count.cancel();
		}
	}

	private void initView() {
		title_image_back = (LinearLayout) this.findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) this.findViewById(R.id.title_image_next);
		regist_tishi_textView = (TextView) this.findViewById(R.id.regist_tishi_textView);

		title_next_textview = (TextView) this.findViewById(R.id.title_next_textview);
		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText(R.string.apply_password_title);

		title_next_textview.setText(R.string.spit_submit_msg);
		ac_apply_password_phone = (ClearEditText) this.findViewById(R.id.ac_apply_password_phone);
		apply_password_idenf_code_editText = (EditText) this.findViewById(R.id.apply_password_idenf_code_editText);
		apply_password_send = (Button) this.findViewById(R.id.apply_password_send);

		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
		apply_password_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next:
			// The phone checks run in order and stop at the first failure. For example, a
			// 10-character entry passes the empty check and stops at the length check, before
			// AppUtil.isPhoneNumberNO is consulted.
			if (TextUtils.isEmpty(ac_apply_password_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码不能为空");
			} else if (ac_apply_password_phone.getText().toString().length() != 11) {
				ToastUtil.showShort(this, "手机号码位数有误");
			} else if (!AppUtil.isPhoneNumberNO(ac_apply_password_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码有误");
			} else if (TextUtils.isEmpty(apply_password_idenf_code_editText.getText().toString())) {
				ToastUtil.showShort(this, "验证码不能为空");
			} else {
				// Leaving for the next screen resets the send button so it is usable again on
				// return. If no code was requested, there is nothing to reset.
				if (count != null) {
					count.cancel();
					apply_password_send.setEnabled(true);
					apply_password_send.setText("获取验证码");
				}
				Intent intent2 = new Intent(this, PasswordApplyFinishActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.apply_password_send:
			if (TextUtils.isEmpty(ac_apply_password_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码不能为空");
			} else if (ac_apply_password_phone.getText().toString().length() != 11) {
				ToastUtil.showShort(this, "手机号码位数有误");
			} else if (!AppUtil.isPhoneNumberNO(ac_apply_password_phone.getText().toString())) {
				ToastUtil.showShort(this, "手机号码有误");
			} else {
				// The button is disabled as soon as the timer starts, so a second tap cannot start
				// another timer. onFinish, the cancel path in the submit branch, or a send that
				// fails re-enables it.
				count = new MyCount(timeCodeIndex * 1000, 1000);
				count.start();
				apply_password_send.setEnabled(false);
				// The countdown starts before the request, so the branches in
				// loadInterfaceSendPhone that cancel it also call onFinish to re-enable the
				// button.
				loadInterfaceSendPhone(makeBundleParams(MOBILE, ac_apply_password_phone.getText().toString()));
			}
			break;
		default:
			break;
		}
	}

	private void loadInterfaceSendPhone(Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
			// count is not null here because onClick creates it just before this call. onFinish is
			// called directly to re-enable the button and restore its label.
			count.cancel();
			count.onFinish();
		} else {
			// Hides any earlier error tip before a new send.
			if (regist_tishi_textView.getVisibility() == View.VISIBLE) {
				regist_tishi_textView.setVisibility(View.INVISIBLE);
			}
			super.doAsync(this, new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {

				@Override
				public String call() throws Exception {
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_PHONECODE_STATE), bundle);
					L.i(resString);
					return resString;
				}
			}, new com.zy.student.util.asynctask.Callback<String>() {

				@Override
				public void onCallback(String pCallbackValue) {
					// A null reply does nothing. For "" and "NETWORK_EXC" only a toast is shown
					// and the countdown keeps running, so the button stays disabled until it ends.
					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问出错!");
						} else {
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问网络异常http://s.example");
							} else {
								Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
								// The "sent" toast appears only when success is true. A false
								// result shows the server's message.
								if (Boolean.parseBoolean(map.get("success").toString())) {
									handler.post(runnable_phoneCode);
								} else {
									ToastUtil.showShort(self, map.get("msg") + "");
									// Same reset as the no-network branch: the button becomes
									// usable at once so the user can retry.
									count.cancel();
									count.onFinish();
								}
							}
						}
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void loadInterfaceCheckPasswordAndPhone(Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			super.doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在处理中...", new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new ProgressCallable<String>() {

				@Override
				public String call(IProgressListener pProgressListener) throws Exception {
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CHECKPHONE_PASSWORD_STATE), bundle);
					L.i(resString);
					return resString;
				}
			}, new com.zy.student.util.asynctask.Callback<String>() {

				@Override
				public void onCallback(String pCallbackValue) {
					if (pCallbackValue != null) {
						// The reply is parsed before the marker checks. success is compared as
						// text, so a missing key gives "null" and goes to the else branch.
						Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
						// A "false" success shows the server's msg text. "NETWORK_EXC" parses to an
						// empty map and falls through to its own message below.
						if ("false".equals(map.get("success") + "")) {
							ToastUtil.showShort(self, map.get("msg").toString());
						} else {
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问网络异常http://s.example");
							} else {
								// The list is stored under "children" in the user registration map
								// only when it is non-empty. A missing data object, a missing list
								// or an empty list all lead to NO_HAVE_CHILDREN.
								if(map.get("data") != null && ((Map<String, Object>) map.get("data")).get("srcAllClientDTO") != null) {
									List<Map<String, Object>> titleLists = (List<Map<String, Object>>) ((Map<String, Object>) map.get("data")).get("srcAllClientDTO");
									if(titleLists != null && titleLists.size() > 0) {
										UserConfigManager.getInstance().getUserregistMap().put("children", titleLists);
										handlerNextWhat.sendEmptyMessage(HAVE_CHILDREN);
									} else {
										handlerNextWhat.sendEmptyMessage(NO_HAVE_CHILDREN);
									}
								} else {
									handlerNextWhat.sendEmptyMessage(NO_HAVE_CHILDREN);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The first call creates the static dialog, and ProgressDialog.show already displays it. Each
	 * call then calls show again, so later calls reopen the same dialog.
	 */
	protected void showProgressDialog_Regist() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, "正在加载中...", true, true);
		}
		progressDialog.show();
	}
	
	/**
	 * 验证码重发倒计时
	 */
	class MyCount extends MyCountdownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * loadInterfaceSendPhone also calls this directly on failure, not only when the countdown
		 * runs out, to re-enable the button and restore its text.
		 */
		@Override
		public void onFinish() {
			apply_password_send.setEnabled(true);
			apply_password_send.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			// Integer division drops the fraction, so 119500 ms remaining shows 119后重获验证码.
			apply_password_send.setText(millisUntilFinished / 1000 + "后重获验证码");
		}
	};

}
