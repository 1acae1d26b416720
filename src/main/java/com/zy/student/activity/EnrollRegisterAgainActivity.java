/*
 * Lets a user re-register by phone: they request an SMS code, then submit the number and code to
 * be checked. The send button checks the number, starts a 120-second countdown on the button and
 * posts the number to the phone-code endpoint. The next button checks the number and the code, and
 * writes mobile, stored password and an empty email into the singleton registration map from
 * UserConfigManager. It then posts mobile, captcha and password to the check endpoint. The reply's
 * data list decides, through handlerNextWhat, which registration screen opens next. Any running
 * countdown is cancelled in onDestroy.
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
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.framework.UserConfigManager;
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

import java.util.List;
import java.util.Map;

public class EnrollRegisterAgainActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout title_image_back = null;
	private LinearLayout title_image_next = null;
	private TextView title_text = null;
	private ClearEditText enroll_again_phone;
	private EditText enroll_again__idenfcode_editText;
	private Button enroll_again__send;
	private TextView textView2;
	private TextView enroll_again__tishi_textView;
	private boolean canNext = false;

	private Activity self = this;
	private SpinerPopWindow spinerPopWindow_nianji;
	private SpinerPopWindow spinerPopWindow_xiaoqu;

	// 保存接口的字段常量
	private static final String MOBILE = "mobile";
	/**
	 * These keys name both the request parameters and the registration-map entries; PASSWORD is
	 * also the preference key that the stored password is read from.
	 */
	private static final String PHONE_CODE_CAPTCHA = "captcha";
	private static final String PASSWORD = "password";
	/**
	 * Message codes for handlerNextWhat; the two values only need to differ.
	 */
	private static final int HAVE_CHILDREN = 2;
	private static final int NO_HAVE_CHILDREN = 1;

	private MyCount count;
	/**
	 * In seconds; multiplied by 1000 when the countdown is built, so a full run lasts 120000 ms
	 * with a tick every 1000 ms.
	 */
	private long timeCodeIndex = 120;
	/**
	 * Posted to handler only when the send-code reply reports success.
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
			enroll_again__tishi_textView.setText("验证码错误");
		}

	};
	private Handler handler = new Handler();
	private List<Map> titleLists = null;

	public static ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_enrooll_again);
		initView();
		// Adds this instance to the static registActivities list held by BaseActivity, so code
		// with access to that list can reach this screen.
		BaseActivity.registActivities.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// count is created only after a send request passes validation, so it may be null here;
		// cancelling stops further onTick calls from writing to the button after the screen is
		// gone.
		if (count != null) {
			count.cancel();
		}
	}

	private void initView() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		enroll_again__tishi_textView = (TextView) findViewById(R.id.enroll_again__tishi_textView);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.enroll_regiter_again_title);
		enroll_again_phone = (ClearEditText) findViewById(R.id.enroll_again_phone);
		enroll_again__idenfcode_editText = (EditText) findViewById(R.id.enroll_again__idenfcode_editText);
		enroll_again__send = (Button) findViewById(R.id.enroll_again__send);
		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
		enroll_again__send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next: // 提交验证
			// The checks run in order (empty, length 11, AppUtil pattern, code present), and each
			// failure shows a toast and returns before any shared state is written or any request
			// is sent.
			if (TextUtils.isEmpty(enroll_again_phone.getText().toString())) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "手机号码不能为空");
				return;
			}
			if (enroll_again_phone.getText().toString().length() != 11) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "手机号码位数有误");
				return;
			}
			if (!AppUtil.isPhoneNumberNO(enroll_again_phone.getText()
					.toString())) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "手机号码有误");
				return;
			}
			if (TextUtils.isEmpty(enroll_again__idenfcode_editText.getText()
					.toString())) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "验证码不能为空");
				return;
			}
			String pwd = PreferenceUtils.getPrefString(
					EnrollRegisterAgainActivity.this, PASSWORD, "");
			// The registration map is shared singleton state; EnrollZyActivity.checkEnrollAgain
			// later falls back to this "mobile" entry and reads "email" from it.
			UserConfigManager.getInstance().getUserregistMap()
					.put(MOBILE, enroll_again_phone.getText().toString());
			UserConfigManager.getInstance().getUserregistMap()
					.put(PASSWORD, pwd);
			UserConfigManager.getInstance().getUserregistMap()
					.put("email", ""); // 注册不填写邮箱的，存成 ""
			// The check request runs asynchronously, so the countdown reset below happens at once,
			// before any reply arrives.
			loadInterfaceCheckPasswordAndPhone(makeBundleParams(MOBILE,
					enroll_again_phone.getText().toString(), PHONE_CODE_CAPTCHA,
					enroll_again__idenfcode_editText.getText().toString(),
					PASSWORD, pwd));
			// Stops the countdown and restores the button so a fresh code can be requested
			// straight away.
			if (count != null) {
				count.cancel();
				enroll_again__send.setEnabled(true);
				enroll_again__send.setText("获取验证码");
			}
			break;
		case R.id.enroll_again__send:// 获取验证码
			if (TextUtils.isEmpty(enroll_again_phone.getText().toString())) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "手机号码不能为空");
				return;
			}
			if (enroll_again_phone.getText().toString().length() != 11) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "手机号码位数有误");
				return;
			}
			if (!AppUtil.isPhoneNumberNO(enroll_again_phone.getText()
					.toString())) {
				ToastUtil.showShort(EnrollRegisterAgainActivity.this, "手机号码有误");
				return;
			}
			// The countdown starts and the button is disabled before the network check in
			// loadInterfaceSendPhone. If that check returns early, or the server refuses to send,
			// the countdown is stopped and the button comes back at once.
			count = new MyCount(timeCodeIndex * 1000, 1000);
			count.start();
			enroll_again__send.setEnabled(false);
			loadInterfaceSendPhone(makeBundleParams(MOBILE,
					enroll_again_phone.getText().toString()));
			break;

		default:
			break;
		}

	}

	/**
	 * 计时器
	 */

	class MyCount extends MyCountdownTimer {
		/**
		 * Both arguments are in milliseconds; onClick passes 120000 and 1000.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished, int percentage) {

			// Integer division truncates, so 119500 ms left shows as 119.
			enroll_again__send.setText((millisUntilFinished / 1000) + "后重获验证码");
		}

		@Override
		public void onFinish() {

			// Also called directly after cancel() elsewhere in this class, to restore the button
			// at once rather than waiting for the timer to end.
			enroll_again__send.setEnabled(true);
			enroll_again__send.setText("获取验证码");
		}
	}

	/**
	 * The handler is built during construction on the main thread, so the activity is started on
	 * that thread. msg.what picks the target screen, and both targets get IS_REGIST_FINISH as the
	 * serializable string "false". Any other what value is ignored.
	 */
	private Handler handlerNextWhat = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == NO_HAVE_CHILDREN) {
				Intent intent = new Intent(EnrollRegisterAgainActivity.this,
						RegisterNoBingdingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IS_REGIST_FINISH",
						"false");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (msg.what == HAVE_CHILDREN) {
				Intent intent = new Intent(EnrollRegisterAgainActivity.this,
						RegisterHaveChildrenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IS_REGIST_FINISH",
						"false");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	// 重新发短信验证码
	private void loadInterfaceSendPhone(final Bundle bundle) {
		// The countdown was already started in onClick, so it must be cancelled and reset here, or
		// the button would stay disabled for the full 120 seconds.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
			count.cancel();
			count.onFinish();
			return;
		}
		// 隐藏验证码错误提示
		if (enroll_again__tishi_textView.getVisibility() == View.VISIBLE) {
			enroll_again__tishi_textView.setVisibility(View.INVISIBLE);
		}

		doAsync(this, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				// Runs off the main thread inside doAsync; its return value is handed to
				// onCallback.
				String resString = HttpUtil.post(
						getInterfaceUrl(Config.URL_PHONECODE_STATE),
						bundle);
				L.i(resString);
				return resString;
			}
		}, new com.zy.student.util.asynctask.Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {

				// The reply is compared against the values "" and "NETWORK_EXC" before JSON
				// parsing. In those two cases, and when the value is null, only a toast may appear
				// and the countdown keeps running.
				if (pCallbackValue != null) {
					if ("".equals(pCallbackValue)) {
						ToastUtil.showShort(self, "访问出错!");
					} else if ("NETWORK_EXC".equals(pCallbackValue)) {
						ToastUtil.showShort(self, "访问网络异常http://s.school.example");
					} else {
						Map<String, Object> map = JsonUtil
								.toMap(pCallbackValue);
						// Boolean.parseBoolean is true only for "true" in any letter case, so
						// every other success value goes to the failure branch, which stops the
						// countdown.
						if (Boolean.parseBoolean(map.get(
								"success").toString())) {
							handler.post(runnable_phoneCode);
						} else {
							ToastUtil.showShort(self, map.get("msg") + "");
							count.cancel();
							count.onFinish();
						}
					}
				}
			}
		});
	}

	// 验证手机号和验证码
	private void loadInterfaceCheckPasswordAndPhone(final Bundle bundle) {
		// Unlike the send path, no countdown needs resetting here, because onClick resets it after
		// this call returns.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
			return;
		}
		// doProgressAsync shows a horizontal progress dialog with the given title and message
		// while the call runs.
		doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在处理中...",
				new CallEarliest<String>() {

					@Override
					public void onCallEarliest() throws Exception {

					}
				}, new ProgressCallable<String>() {

					@Override
					public String call(IProgressListener pProgressListener)
							throws Exception {

						String resString = HttpUtil.post(
								getInterfaceUrl(Config.URL_CHECKPHONE_CAPTCHA_STATE),
								bundle);
						L.i(resString);
						return resString;
					}
				}, new com.zy.student.util.asynctask.Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						if (pCallbackValue != null) {
							if ("".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问出错!");
								return;
							}
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self,
										"访问网络异常http://s.school.example");
								return;
							}
							Map<String, Object> map = JsonUtil
									.toMap(pCallbackValue);
							// Only the exact string "false" counts as failure; any other success
							// value moves on to the data check.
							if ("false".equals(map.get(
									"success").toString())) {

								ToastUtil.showShort(self,
										map.get("msg")
												.toString());

							} else if (map.get("data") != null
									&& !map.get("data").toString()
											.equals("null")) {

								// This local list hides the titleLists field of the same name. A
								// non-empty list is saved under "children" in the registration map
								// before HAVE_CHILDREN is sent.
								List<Map<String, Object>> titleLists = (List<Map<String, Object>>) map
										.get("data");
								// For example, data [] sends NO_HAVE_CHILDREN, and so does a data
								// value that is null or prints as "null" (the else branch below).
								if (titleLists != null && titleLists.size() > 0) {
									UserConfigManager
											.getInstance()
											.getUserregistMap()
											.put("children",
													titleLists);
									// 跳转有孩子页面
									handlerNextWhat.sendEmptyMessage(HAVE_CHILDREN);
								} else {
									// 跳转没有孩子页面
									handlerNextWhat
											.sendEmptyMessage(NO_HAVE_CHILDREN);
								}
							} else {
								// 跳转没有孩子页面
								handlerNextWhat
										.sendEmptyMessage(NO_HAVE_CHILDREN);
							}
						}
					}
				});
	}

	/**
	 * The dialog is kept in a static field, created on the first call and shown again on later
	 * calls.
	 */
	protected void showProgressDialog_Regist() {

		if (progressDialog == null) {

			progressDialog = ProgressDialog.show(this, null, "正在加载中...", true,
					true);
		}

		progressDialog.show();
	}
}
