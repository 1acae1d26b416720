/*
 * Registers a new account in two server steps. The send-code button checks the phone number,
 * starts a 120-second countdown that disables the button, and posts the number to the SMS-code
 * endpoint. The next button checks every field, puts the form values into the shared registration
 * map in UserConfigManager, and posts them to a check endpoint. On success it saves the account
 * and password to preferences. It then sends handlerNextWhat a message that opens one of two
 * follow-up screens, depending on whether the reply lists children. The canNext flag is shared by
 * the text watcher and the next button, and the count timer is shared by the clicks, the network
 * callbacks and onDestroy.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements OnClickListener
{
//	标记 用户 手机号
	private static final String MOBILE = "mobile";
//	标记 用户 密码
	private static final String PASSWORD = "password";
//	标记 手机 验证码
	private static final String PHONE_CODE_CAPTCHA = "captcha";
	/**
	 * These two message codes, together with HAVE_CHILDREN, tell handlerNextWhat which follow-up
	 * screen to open.
	 */
	private static final int NO_HAVE_CHILDREN = 1;
	private static final int HAVE_CHILDREN = 2;
	private LinearLayout title_image_back, title_image_next;
	private ClearEditText ac_regist_phone,ac_regist_username,ac_regist_emaill;
	private EditText ac_password_one, ac_password_two;
	private EditText ac_regist_idenf_code;
	private Button ac_regrist_send;
	/**
	 * True only while both password fields hold equal text. The text watcher sets it, and the next
	 * button recomputes it.
	 */
	private boolean canNext = false;
	private Activity self = this;
	public static ProgressDialog progressDialog;
	private MyCount count;
	/**
	 * The countdown length in seconds. It is multiplied by 1000 when the timer is built, giving
	 * 120000 ms.
	 */
	private long timeCodeIndex = 120;
	private TextView regist_tishi_textView;
	private  SpinerPopWindow   spinerPopWindow_xiaoqu;
	private  SpinerPopWindow   spinerPopWindow_nianji;
	private TextView textView2,title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_regist);
		initView();
		// Adds this instance to the registActivities collection inherited from BaseActivity.
		registActivities.add(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// count exists only after the first send-code tap, hence the null check. Cancelling stops
		// ticks from touching the button once the screen is gone.
		if (count != null)
		{
			count.cancel();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView()
	{
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);

		regist_tishi_textView = (TextView) findViewById(R.id.regist_tishi_textView);
		title_text = (TextView) findViewById(R.id.title_text);
		textView2 = (TextView) findViewById(R.id.textView2);
		title_text.setText(R.string.regiter_username);

		ac_regist_phone = (ClearEditText) findViewById(R.id.ac_regist_phone);
		ac_regist_username=(ClearEditText) findViewById(R.id.ac_regist_username);
		ac_regist_emaill=(ClearEditText) findViewById(R.id.ac_regist_emaill);
//		验证码输入框
		ac_regist_idenf_code = (EditText) findViewById(R.id.regist_idenf_code_editText);
		// 第一次输入的密码
		ac_password_one = (EditText) findViewById(R.id.ac_password_one_1);
		// 再次输入的密码
		ac_password_two = (EditText) findViewById(R.id.ac_password_two_2);
		// The watcher is only on the confirmation field, so editing the first field alone leaves
		// canNext stale.
		ac_password_two.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The send-code path may have set the hint to INVISIBLE, so typing shows it again.
				// It shows an empty string when the passwords match.
				if (regist_tishi_textView.getVisibility() == View.INVISIBLE)
				{
					regist_tishi_textView.setVisibility(View.VISIBLE);
				}
				if (ac_password_one.getText().toString().equals(ac_password_two.getText().toString()))
				{
					regist_tishi_textView.setText("");
					canNext = true;
				}
				else
				{
					regist_tishi_textView.setText("两次输入的密码不一致");
					canNext = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		ac_regrist_send = (Button) findViewById(R.id.regrist_send);
		
		title_image_next.setOnClickListener(this);

		title_image_back.setOnClickListener(this);

		ac_regrist_send.setOnClickListener(this);
	}

	
	// 监听
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.regrist_send:
			// The phone number must be non-empty, exactly 11 characters and accepted by
			// AppUtil.isPhoneNumberNO before any code is requested.
			if (TextUtils.isEmpty(ac_regist_phone.getText().toString()))
			{
				ToastUtil.showShort(self, "手机号码不能为空");
				return;
			}else{
				if(ac_regist_phone.getText().toString().length()!= 11){
					ToastUtil.showShort(self, "手机号码位数有误");
					return;
				}
				if(!AppUtil.isPhoneNumberNO(ac_regist_phone.getText().toString())){
					ToastUtil.showShort(self, "手机号码有误");
					return;
				}
				
				// The timer runs for 120000 ms and ticks every 1000 ms. The button is disabled
				// here, and MyCount.onFinish re-enables it.
				count = new MyCount(timeCodeIndex * 1000, 1000);
				count.start();
				ac_regrist_send.setEnabled(false);

				loadInterfaceSendPhone(makeBundleParams(MOBILE, ac_regist_phone.getText().toString()));
			}
			break;
		case R.id.title_image_back:
			onBackPressed();
			break;
			
		case R.id.title_image_next:
			// 第一个密码框改动后，两次密码需要重新比较
			canNext = ac_password_one.getText().toString().equals(ac_password_two.getText().toString());
			// The first failing check shows a toast and returns. The order is username, email,
			// phone (empty, length, format), code, both passwords, length, character rule, then
			// match.
			if (TextUtils.isEmpty(ac_regist_username.getText().toString())) {
				ToastUtil.showShort(self, "用户名不能为空");
				return;
			}else if(TextUtils.isEmpty(ac_regist_emaill.getText().toString())) {
				ToastUtil.showShort(self, "邮箱不能为空");
				return;
			}
			else if (TextUtils.isEmpty(ac_regist_phone.getText().toString()))
			{
				ToastUtil.showShort(this, "手机号码不能为空");
				return;
			}else if(ac_regist_phone.getText().toString().length()!= 11){
				ToastUtil.showShort(self, "手机号码位数有误");
				return;
			}else if(!AppUtil.isPhoneNumberNO(ac_regist_phone.getText().toString())){
				ToastUtil.showShort(self, "手机号码有误");
				return;
			}else if (TextUtils.isEmpty(ac_regist_idenf_code.getText().toString()))
			{
				ToastUtil.showShort(this, "验证码不能为空");
				return;
			}

			else if (TextUtils.isEmpty(ac_password_one.getText().toString()))
			{
				ToastUtil.showShort(this, "密码不能为空");
				return;
			}
			else if (TextUtils.isEmpty(ac_password_two.getText().toString()))
			{
				ToastUtil.showShort(this, "确认密码不能为空");
				return;
			}
			 // The bounds are inclusive. For example, "abc12" has length 5 and is rejected here,
			 // before the character rule.
			 if(ac_password_one.getText().toString().length()<6 || ac_password_one.getText().toString().length()>16){
					ToastUtil.showLong(RegisterActivity.this, "密码位数在6-16之间");
					return;
				}else if(!AppUtil.isNumberAndLetter(ac_password_one.getText().toString())){
					ToastUtil.showLong(RegisterActivity.this, "6-16个字符组成,区分大小写");
					return;
				}
			else if (!canNext)
			{
				ToastUtil.showShort(this, "两次输入的密码不一致");
				return;
			}else{
//				保存注册信息，用于下一步传值
				UserConfigManager.getInstance().getUserregistMap().put("mobile", ac_regist_phone.getText().toString());
				// The confirmation field is stored as the password. It equals the first field once
				// canNext has passed.
				UserConfigManager.getInstance().getUserregistMap().put("password", ac_password_two.getText().toString());
				UserConfigManager.getInstance().getUserregistMap().put("email", ac_regist_emaill.getText().toString());
				UserConfigManager.getInstance().getUserregistMap().put("username", ac_regist_username.getText().toString());
				
				// The bundle carries username, mobile, the SMS code under "captcha", and the
				// password.
				loadInterfaceCheckPasswordAndPhone(makeBundleParams("username",ac_regist_username.getText().toString(),"mobile",ac_regist_phone.getText().toString(),PHONE_CODE_CAPTCHA,ac_regist_idenf_code.getText().toString(),PASSWORD,ac_password_two.getText().toString()));

				// The countdown is stopped and the button reset as soon as the check request is
				// started, without waiting for its result.
				if(count!=null){
					count.cancel();
					ac_regrist_send.setEnabled(true);
					ac_regrist_send.setText("获取验证码");
				}
			}
			break;
		default:
			break;

		}

	}

//	发送手机验证码
	private void loadInterfaceSendPhone(final Bundle bundle){
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE){
			ToastUtil.showLong(this, R.string.sys_network_error);
			// cancel alone leaves the button disabled and counting. Calling onFinish directly
			// re-enables it and restores its label.
			count.cancel();
			count.onFinish();
		}else{
			// Hides the mismatch hint while a code is being sent.
			if(regist_tishi_textView.getVisibility()==View.VISIBLE){
				regist_tishi_textView.setVisibility(View.INVISIBLE);
			}
			
				// Uses the inherited runner without a progress dialog, so the countdown on the
				// button is the only feedback.
				super.doAsync(this, new CallEarliest<String>()
				{

					@Override
					public void onCallEarliest() throws Exception
					{

					}
				}, new Callable<String>()
				{

					@Override
					public String call() throws Exception
					{
						String resString = HttpUtil.post(getInterfaceUrl(Config.URL_PHONECODE_STATE), bundle);
						 L.i(resString);
						return resString;
					}
				}, new Callback<String>()
				{
					@Override
					public void onCallback(String pCallbackValue)
					{
						// A null reply is ignored. An empty reply gives a generic error toast,
						// NETWORK_EXC gives a network toast, and anything else is parsed as JSON.
						if(pCallbackValue!=null){
							if("".equals(pCallbackValue)){
								ToastUtil.showShort(self, "访问出错!");
							}else if("NETWORK_EXC".equals(pCallbackValue)){
								ToastUtil.showShort(self, "访问网络异常http://portal.example");
							}else{
								Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
								// Boolean.parseBoolean gives true only for the text "true",
								// ignoring case. Any other value counts as failure.
								boolean b = Boolean.parseBoolean(map.get("success").toString());
								if (b)
								{
									// On success only a toast is posted, and the countdown keeps
									// running until it finishes.
									handler.post(runnable_phoneCode);
								}
								else
								{
									// The server's msg is shown, and the button is reset the same
									// way as in the no-network branch.
									ToastUtil.showShort(self, map.get("msg") + "");
									count.cancel();
									count.onFinish();
								}
							}
						}
					}
				});
				
			
		}
	}
	/**
	 * 校验注册信息，成功后跳转到下一步
	 */
	private void loadInterfaceCheckPasswordAndPhone(final Bundle bundle){
		// With no network, only a toast is shown, and the values already put in the registration
		// map stay there.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE){
			ToastUtil.showLong(this, R.string.sys_network_error);
		}else{
			super.doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在处理中...", new CallEarliest<String>(){

				@Override
				public void onCallEarliest() throws Exception
				{

				}
			}, new ProgressCallable<String>(){

				@Override
				public String call(IProgressListener pProgressListener) throws Exception
				{
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CHECKPHONE_PASSWORD_STATE), bundle);
					 L.i(resString);
					return resString;
				}

			}, new Callback<String>(){

				@Override
				public void onCallback(String pCallbackValue)
				{
					if(pCallbackValue!=null){
							// Returns early so that the marker text is never parsed as JSON.
							if("NETWORK_EXC".equals(pCallbackValue)){
								ToastUtil.showShort(self, "访问网络异常http://portal.example");
								return;
							}
							// 密码判断正确后跳转到下一步
							Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
							// Only the text "false" counts as failure. Any other value, such as
							// "true", takes the success path.
							if("false".equals(map.get("success").toString())){
								ToastUtil.showShort(self,map.get("msg").toString());
							}else{
								// 存储信息
								PreferenceUtils.setPrefString(RegisterActivity.this, "account", ac_regist_username.getText().toString());
								// Uses the same "password" preference key that the password-change
								// screen updates.
								PreferenceUtils.setPrefString(RegisterActivity.this, "password", ac_password_two.getText().toString());
								// 注册完成跳转页面
								if(map.get("data")==null || map.get("data").toString().equals("null")){
//									跳转到[暂未绑定]
									handlerNextWhat.sendEmptyMessage(NO_HAVE_CHILDREN);
								}else{
//									跳转到[已经绑定]
									List<Map<String, Object>> titleLists = (List<Map<String, Object>>) map.get("data");									
									// A non-empty list is stored under "children" and leads to
									// HAVE_CHILDREN. A null value, the text "null" or an empty
									// list leads to NO_HAVE_CHILDREN.
									if(titleLists!=null && titleLists.size()>0){
//										保存孩子列表
										UserConfigManager.getInstance().getUserregistMap().put("children", titleLists);
										handlerNextWhat.sendEmptyMessage(HAVE_CHILDREN);
									}else{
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
	 * Receives runnable_phoneCode after a successful send-code reply.
	 */
	private Handler handler = new Handler();
	private List<Map> titleLists = null;
	
	/**
	 * Created with no arguments during the activity's construction, so it handles messages on the
	 * thread that built the activity.
	 */
	private Handler handlerNextWhat = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Both follow-up screens get the same IS_REGIST_FINISH extra, stored as the
			// Serializable string "true". Any other message code is ignored.
			if(msg.what == NO_HAVE_CHILDREN){
				Intent intent = new Intent(RegisterActivity.this, RegisterNoBingdingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IS_REGIST_FINISH", "true");
				intent.putExtras(bundle);
				startActivity(intent); //暂未绑定
			}else if(msg.what == HAVE_CHILDREN){
				Intent intent = new Intent(RegisterActivity.this, RegisterHaveChildrenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IS_REGIST_FINISH", "true");
				intent.putExtras(bundle);
				startActivity(intent); //已经绑定
			}
		}
	};
	// 验证码已发送
	Runnable runnable_phoneCode = new Runnable()
	{
		@Override
		public void run()
		{
			ToastUtil.showShort(self, "短信已发送,请注意查收");
		}
	};
	// 验证码错误
	Runnable runnable_phoneTishi = new Runnable()
	{
		@Override
		public void run()
		{
			// Puts the code-error text into the hint view.
			regist_tishi_textView.setText("验证码错误");
		}
	};

	protected void showProgressDialog_Regist()
	{
		// The dialog is created on the first call only: no title, indeterminate and cancelable. It
		// is kept in the static field and shown again on every call.
		if (progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, null, "正在加载中...", true, true);
		}
		progressDialog.show();
	}

	/**
	 * An inner class so that its callbacks can update ac_regrist_send directly.
	 */
	class MyCount extends MyCountdownTimer
	{
		public MyCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			ac_regrist_send.setEnabled(true);
			ac_regrist_send.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished, int percent)
		{
			// Shows the whole seconds left. For example, 119500 ms left shows 119 followed by the
			// suffix. The percent argument is not used.
			ac_regrist_send.setText(millisUntilFinished / 1000 + "后重获验证码");
		}
	}

}
