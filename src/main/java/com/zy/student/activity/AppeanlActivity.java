/*
 * Collects the second registration step: whether the parent has a child currently studying, and
 * either that child's details or a phone number confirmed by an SMS code. onClick drives the
 * screen: the send button checks the number, starts a 120-second countdown and posts the code
 * request, while the next button calls registChildrenMessage, which branches on the checked radio
 * button. Data moves through UserConfigManager's shared registration map, which this screen both
 * writes to and reads earlier steps' fields from. The IS_REGIST_FINISH extra of the launching
 * intent decides between submitting registration here and moving on to further screens.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第二步,是否是在读学生,绑定小孩
 */
public class AppeanlActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Child name and phone inputs, used only when the "是" radio button is checked.
	 */
	private ClearEditText ac_regist_2_children_name;
	private ClearEditText ac_regist_2_children_phone;
	private RadioGroup radioGroup_sex;
	private LinearLayout title_image_back;
	private LinearLayout title_image_next;
	/**
	 * Shows the mobile number stored by the previous step, so the user can compare it with what
	 * they enter here.
	 */
	private TextView regist_appeal_title_2;
	private ClearEditText clearEditText_1_xuexiao;
	private Spinner spinner1_nianji;
	private RadioGroup group;
	/**
	 * Phone number for the branch without a child; the send-code button and the check-phone
	 * request both read it.
	 */
	private ClearEditText clearEditText_2_phonenumber;
	private EditText clearEditText_2_idenf_code;
	private Button clearEditText_2_send;
	private TextView title_text;
	/**
	 * Lets anonymous callbacks pass this activity to ToastUtil without writing
	 * AppeanlActivity.this.
	 */
	private Activity self=this;

	/* 常量定义 */
	public static final String PRACEABLE_CODE = "WEAK_SUBJECT";
	public static final int REQUEST_CODE = 100;
	public static final int RESULT_CODE = 120;
	private static final String MOBILE = "mobile";
	
	/**
	 * Countdown length in seconds; onClick multiplies it by 1000 because MyCount takes
	 * milliseconds.
	 */
	private long timeCodeIndex=120;
	
	/**
	 * 年级
	 */
	private static String[] gradeStrings = { "一年级", "二年级",
			"三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一", "高二",
			"高三" };
	/**
	 * Holds the grade text last reported by the spinner listener; it stays null until the spinner
	 * fires onItemSelected, and registChildrenMessage puts it into enrolledDatas as lastGradeName.
	 */
	private String spinner1_nianji_String;
	/**
	 * 年级持有小孩
	 */
    private static final int HAVE_CHILDREN=2;
	/**
	 * 年级持有未绑定小孩
	 */
    private static final int NO_HAVE_CHILDREN=1;
	/**
	 * Created anew on each send click; onDestroy cancels it so that ticks stop updating the button
	 * once the screen is gone.
	 */
	private MyCount count;
    /**
     * Text of the checked radio button, read again on each next click.
     */
    private CharSequence selectStrCharSequence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_regist_2);
		initView();
		initData();
		registActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (count != null) {
			count.cancel();
		}
	}

	/**
	 * Layout 3 holds the fields for a current student and layout 4 holds the phone and code
	 * fields; exactly one of them is visible at a time.
	 */
	private LinearLayout ac_regist_2_layout_4;
	private LinearLayout ac_regist_2_layout_3;
	private void initView() {
		
		ac_regist_2_layout_4 = (LinearLayout) findViewById(R.id.ac_regist_2_layout_4);
		ac_regist_2_layout_3 = (LinearLayout) findViewById(R.id.ac_regist_2_layout_3);
		// Layout 4 starts hidden, so the screen opens showing the student fields until the radio
		// selection changes.
		ac_regist_2_layout_4.setVisibility(View.GONE);

		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.regiter_children_msg);

		clearEditText_2_send = (Button) findViewById(R.id.clearEditText_2_send);
		clearEditText_2_send.setOnClickListener(this);

		regist_appeal_title_2 = (TextView) findViewById(R.id.regist_appeal_title_2);

		// Appending "" turns a missing map entry into the text "null" rather than throwing.
		String phoneString = UserConfigManager.getInstance().getUserregistMap()
				.get(MOBILE) + "";
		regist_appeal_title_2.setText(Html
				.fromHtml("您上一步填写的联系手机为:<font color=\"#FF3333\">" + phoneString
						+ "</font>,请按照您的实际情况填写下列信息:"));

		ac_regist_2_children_name = (ClearEditText) findViewById(R.id.ac_regist_2_children_name);
		ac_regist_2_children_phone = (ClearEditText) findViewById(R.id.ac_regist_children_phone);
		
		clearEditText_1_xuexiao = (ClearEditText) findViewById(R.id.clearEditText_1_xuexiao);
		spinner1_nianji = (Spinner) findViewById(R.id.spinner1_nianji);
		
		clearEditText_2_idenf_code = (EditText) findViewById(R.id.clearEditText_2_idenf_code);
		clearEditText_2_phonenumber = (ClearEditText) findViewById(R.id.clearEditText_2_phonenumber);

		group = (RadioGroup) findViewById(R.id.radioGroup1);
		// Swaps the two layouts by the checked button's label: "是" shows the student fields, and
		// any other label shows the phone-and-code fields.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup arg0, int checkId) {
				int id = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(id);
				CharSequence string = rb.getText();
				if ("是".equals(string)) {
					ac_regist_2_layout_3
							.setVisibility(View.VISIBLE);
					ac_regist_2_layout_4.setVisibility(View.GONE);
				}else{
					ac_regist_2_layout_3.setVisibility(View.GONE);
					ac_regist_2_layout_4.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void initData(){
		ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gradeStrings);
		spinner1_nianji.setAdapter(simpleAdapter);
		spinner1_nianji
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int pos, long arg3) {
						// Stores the label rather than the position; for pos 6 the array gives
						// "初一".
						spinner1_nianji_String = arg0
								.getItemAtPosition(pos).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearEditText_2_send:
			if (TextUtils.isEmpty(clearEditText_2_phonenumber.getText()
					.toString())) {
				ToastUtil.showShort(this, "手机号码不能为空");
				return;
			}
			// Checks run in order and stop at the first failure: empty, then length not 11, then
			// AppUtil's format check. A 10-digit entry therefore gets the length message and never
			// reaches AppUtil.
			if (clearEditText_2_phonenumber.getText().toString().length() != 11) {
				ToastUtil.showShort(this, "手机号码位数有误");
				return;
			}
			if (!AppUtil.isPhoneNumberNO(clearEditText_2_phonenumber.getText()
					.toString())) {
				ToastUtil.showShort(this, "手机号码有误");
				return;
			}
			
			// 120 × 1000 gives 120000 ms, ticking every 1000 ms. The button is disabled before the
			// request goes out, so repeated taps cannot send several codes.
			count = new MyCount(timeCodeIndex*1000, 1000);
            count.start();    //开始计时
            clearEditText_2_send.setEnabled(false);
			
			loadInterfaceSendPhone(makeBundleParams(MOBILE,clearEditText_2_phonenumber.getText().toString()));
			break;
		case R.id.title_image_next:
			registChildrenMessage();
			break;
		case R.id.title_image_back:
			// 返回键
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 1是否有小孩标记
	 */
	private void registChildrenMessage() {
		// Handles the next button. In the "是" branch it checks the child fields, stores them as
		// JSON and either submits or moves on. In the other branch it checks the phone and code
		// and sends them to one of two check endpoints, chosen by IS_REGIST_FINISH.
		int id = group.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(id);
		selectStrCharSequence = rb.getText();
		if ("是".equals(selectStrCharSequence)) {
			//验证小孩
			if (TextUtils.isEmpty(ac_regist_2_children_name.getText()
					.toString())) {
				ToastUtil.showShort(this, "孩子姓名不能为空");
				return;
			}
			if (TextUtils.isEmpty(ac_regist_2_children_phone.getText()
					.toString())) {
				ToastUtil.showShort(this, "联系电话不能为空");
				return;
			}
			
			// Builds the JSON text by hand, using JSONObject.quote to escape each value and wrap
			// it in quotes. The result has the shape
			// {"fullName":"…","lastSchoolAreaName":"…","lastGradeName":"…","mobile":"…"}.
			String enrolledDatas = "{\"fullName\":"
					+ JSONObject.quote(ac_regist_2_children_name.getText().toString())
					+ ",\"lastSchoolAreaName\":"
					+ JSONObject.quote(clearEditText_1_xuexiao.getText().toString())
					+ ",\"lastGradeName\":"
					+ JSONObject.quote(spinner1_nianji_String)
					+ ",\"mobile\":"
					+ JSONObject.quote(ac_regist_2_children_phone.getText()
							.toString()) + "}";
			
			// Stored in the shared map so that gotoFinishActvity, or a later screen, can read it
			// back as the enrolledDatas field.
			UserConfigManager.getInstance().getUserregistMap()
				.put("enrolledDatas", enrolledDatas);
			
			//获取 bundle
			 if (getIntent().getExtras().getSerializable("IS_REGIST_FINISH").equals("true")) {
				 L.i(enrolledDatas);
				gotoFinishActvity();
			}else{
				//移除所有界面atc
				new Thread() {
					public void run() {
						List<Activity> activityList = registActivities;
						// Walks registActivities from the last entry down to index 1, finishing
						// each non-null activity on a background thread.
						for (int i = activityList.size() - 1; i > 0; i--) {
							if (activityList.get(i) != null) {
								activityList.get(i).finish();
							}
						}
					}

				}.start();
				 Bundle bundle = new Bundle();
				 bundle.putSerializable("IS_REGIST_FINISH", "false");
				 startActivity_ToClass(EnrollZyActivity.class ,bundle);
			}
			
		} else {
			// The code sent here is checked against the SMS code on the server, not on the device.
			if (TextUtils.isEmpty(clearEditText_2_phonenumber.getText()
					.toString())) {
				ToastUtil.showShort(this, "号码不能为空");
				return;
			}
			if (TextUtils.isEmpty(clearEditText_2_idenf_code.getText()
					.toString())) {
				ToastUtil.showShort(this, "验证码不能为空");
				return;
			}
			// 将注册信息存入读写类中
			UserConfigManager.getInstance().getUserregistMap()
					.put("querymobile", clearEditText_2_phonenumber.getText().toString());

			// Appending "" turns a missing username into "null", which is why both "" and "null"
			// fall back to the saved "account" preference.
			String username = UserConfigManager.getInstance().getUserregistMap()
					.get("username")+"";
			if("".equals(username)||"null".equals(username)){
				username=PreferenceUtils.getPrefString(this, "account", "");
			}
			// 跳转链接
			 String url;
			 // "true" selects the endpoint for the password check and any other value the one for
			 // the captcha check. Both receive the same four parameters.
			 if (getIntent().getExtras().getSerializable("IS_REGIST_FINISH").equals("true")) {
				 url = getInterfaceUrl(Config.URL_CHECKPHONE_PASSWORD_STATE);
			 }else{
				 url = getInterfaceUrl(Config.URL_CHECKPHONE_CAPTCHA_STATE);
			 }
			 loadInterfaceCheckAppean(url, makeBundleParams("username",username,
					 "mobile",clearEditText_2_phonenumber.getText().toString(),
					 "captcha",clearEditText_2_idenf_code.getText().toString(),
					 "password", PreferenceUtils.getPrefString(this, "password", "")));
		}
	}
	
	/**
	 * 完成最后一步
	 */
	private void gotoFinishActvity() {
		
		// Collects the fields saved by the registration steps from the shared map. Only non-null
		// entries are copied into the request bundle as strings, so absent fields are left out of
		// the POST entirely.
		Object mobile = UserConfigManager.getInstance()
				.getUserregistMap().get("mobile");
		Object password = UserConfigManager.getInstance()
				.getUserregistMap().get("password");
		Object email = UserConfigManager.getInstance().getUserregistMap()
				.get("email");
		Object username = UserConfigManager.getInstance()
				.getUserregistMap().get("username");
		
		Object bindDatas = UserConfigManager.getInstance().getUserregistMap()
				.get("bindDatas");
		Object enrolledDatas = UserConfigManager.getInstance().getUserregistMap()
				.get("enrolledDatas");
		Object unenrollDatas = UserConfigManager.getInstance().getUserregistMap()
				.get("unenrollDatas");
		
		Bundle bundle = new Bundle();
		if (null != mobile) {
			bundle.putSerializable("mobile", mobile.toString());
		}
		
		if (null != password) {
			bundle.putSerializable("password", password.toString());
        }
		
		if (null != email) {
			bundle.putSerializable("email", email.toString());
        }
		
		if (null != username) {
			bundle.putSerializable("username", username.toString());
        }
		
		if (null != bindDatas) {
			bundle.putSerializable("bindDatas", bindDatas.toString());
        }

		if (null != enrolledDatas) {
			bundle.putSerializable("enrolledDatas", enrolledDatas.toString());
        }
		
		if (null != unenrollDatas) {
			bundle.putSerializable("unenrollDatas", unenrollDatas.toString());
        }

		loadInterfaceCheckPasswordAndPhone(bundle);
	}
	
	/**
	 * 提交注册信息
	 * 
	 * @param bundle
	 */
	private void loadInterfaceCheckPasswordAndPhone(final Bundle bundle) {
		// Without a network the method shows the error and stops, and no dialog appears. Otherwise
		// HttpUtil.post runs inside the base class's horizontal progress dialog.
		if (NetUtil.getNetworkState(AppeanlActivity.this) == NetUtil.NETWORK_NONE) {// 没有网络
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			super.doProgressAsync(
					AppeanlActivity.this,
					ProgressDialog.STYLE_HORIZONTAL,
					"温馨提示",
					"正在处理中...",
					new CallEarliest<String>() {

						@Override
						public void onCallEarliest() throws Exception {
						}
					}, new ProgressCallable<String>() {

						@Override
						public String call(IProgressListener pProgressListener)
								throws Exception {
							String resString = HttpUtil.post(
									getInterfaceUrl(Config.URL_REGIST_PARENTMESSAGE_STATE),
									bundle);
							L.i(resString);
							return resString;
						}
					}, new com.zy.student.util.asynctask.Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							if (pCallbackValue != null) {
								// "NETWORK_EXC" is the string the callback treats as a network
								// failure; it is tested before JSON parsing.
								if ("NETWORK_EXC".equals(pCallbackValue)) {
									ToastUtil.showShort(self, "访问网络异常http://portal.example");
								} else {
									Map<String, Object> resultMap = JsonUtil
											.toMap(pCallbackValue);
									String success = resultMap.get("success")
											.toString();
									// Only the exact string "false" counts as failure. Any other
									// success value, such as "true", opens RegisterFinishActivity
									// with no extras.
									if (Boolean.FALSE.toString().equals(success)) {
										// 如果返回错误信息.则显示;
										ToastUtil.showShort(self, resultMap
												.get("msg").toString());
									} else {
										startActivity_ToClass(RegisterFinishActivity.class,null);
									}
								}
							}
						}
					});
		}
	}
	
	/**
	 * 加载申诉查询接口
	 * 
	 * @param url 链接
	 * @param bundle bundle
	 */
	private void loadInterfaceCheckAppean(String url, final Bundle bundle) {
		// Posts the phone check to the URL picked by registChildrenMessage. A non-empty data list
		// means existing children were found.
		if (NetUtil.getNetworkState(AppeanlActivity.this) == NetUtil.NETWORK_NONE) {// 没有网络
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			super.doProgressAsync(
					AppeanlActivity.this,
					ProgressDialog.STYLE_HORIZONTAL,
					"温馨提示",
					"正在处理中...",
					new CallEarliest<String>() {

						@Override
						public void onCallEarliest() throws Exception {
						}
					}, new ProgressCallable<String>() {

						@Override
						public String call(IProgressListener pProgressListener)
								throws Exception {
							String resString = HttpUtil.post(url, bundle);
							L.i(resString);
							return resString;
						}
					}, new com.zy.student.util.asynctask.Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							if (pCallbackValue != null) {
								if ("NETWORK_EXC".equals(pCallbackValue)) {
									ToastUtil.showShort(self,
											"访问网络异常http://portal.example");
									return;
								}
								Map<String, Object> resultMap = JsonUtil
										.toMap(pCallbackValue);
								String success = resultMap.get("success")
										.toString();
								// A success of "false" shows the server's msg. Anything else moves
								// on to inspect data, which is cast to a list of maps.
								if (Boolean.FALSE.toString().equals(success)) {
									// 如果返回错误信息.则显示;
									ToastUtil.showShort(self, resultMap
											.get("msg").toString());
								} else {
									//data有数据
									if (resultMap.get("data") != null&&!resultMap.get("data").toString().equals("null")) {
										// 存在报名信息...
										List<Map<String,Object>> titleLists = (List<Map<String,Object>>) resultMap.get("data");
										// A non-empty list is stored under "children" in the
										// shared map before HAVE_CHILDREN is posted, so the next
										// screen can read it. An empty list, a missing data field
										// or the text "null" all lead to NO_HAVE_CHILDREN.
										if (titleLists != null&&titleLists.size()>0) {
											//有存在报名数据
											UserConfigManager
												.getInstance()
												.getUserregistMap().put("children", titleLists);
											handlerNextWhat.sendEmptyMessage(HAVE_CHILDREN);
										} else {
											handlerNextWhat.sendEmptyMessage(NO_HAVE_CHILDREN);
										}
									} else {
										//没有返回data数据
										handlerNextWhat.sendEmptyMessage(NO_HAVE_CHILDREN);
									}
								}

							}
						}
					});
		}
	}
	
	/**
	 * Turns the check result into navigation. Message 1 opens RegisterNoBingdingActivity and
	 * message 2 opens RegisterHaveChildrenActivity. Both pass on the IS_REGIST_FINISH value this
	 * screen received.
	 */
	private Handler handlerNextWhat=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==NO_HAVE_CHILDREN) {
				//没有报名数据
				Intent intent = new Intent(AppeanlActivity.this,
						RegisterNoBingdingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IS_REGIST_FINISH", getIntent().getExtras().getSerializable("IS_REGIST_FINISH"));
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (msg.what==HAVE_CHILDREN) {
				//有报名数据
				Intent intent = new Intent(AppeanlActivity.this,
						RegisterHaveChildrenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("IS_REGIST_FINISH", getIntent().getExtras().getSerializable("IS_REGIST_FINISH"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	};

	/**
	 * 短信发送
	 */
	private void loadInterfaceSendPhone(final Bundle bundle) {
		// With no network the timer is cancelled and onFinish is called directly, so the send
		// button is enabled again at once instead of after 120 seconds.
		if (NetUtil.getNetworkState(AppeanlActivity.this) == NetUtil.NETWORK_NONE) {// 没有网络
			ToastUtil.showLong(this, R.string.sys_network_error);
			count.cancel();
			count.onFinish();
		} else {
			super.doAsync(this, new CallEarliest<String>() {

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
					if (pCallbackValue != null) {
						// The response checks go in order: an empty string, then "NETWORK_EXC",
						// then JSON. In the first two cases the countdown keeps running.
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问出错!");
						} else {
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问网络异常http://portal.example");
							} else {
								Map<String, Object> resultMap = JsonUtil
										.toMap(pCallbackValue);
								// Boolean.parseBoolean treats only "true" (in any letter case) as
								// success. Any other success value counts as failure, shows msg
								// and resets the countdown as the no-network path does.
								boolean resultBoolean = Boolean
										.parseBoolean(resultMap.get("success")
												.toString());
								if (resultBoolean) {
									ToastUtil.showShort(AppeanlActivity.this, "短信已发送,请注意查收");
								} else {
									ToastUtil.showShort(AppeanlActivity.this, resultMap.get("msg") + "");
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

	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends MyCountdownTimer {     
        /**
         * Both arguments are in milliseconds; onClick passes 120000 and 1000.
         */
        public MyCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);     
        }   
        
        @Override  
        public void onFinish() {     
        	// Enables the button and restores its label; it runs when the timer ends and is also
        	// called directly to reset early.
        	clearEditText_2_send.setEnabled(true);
        	clearEditText_2_send.setText("获取验证码");     
        }     

		@Override
		public void onTick(long millisUntilFinished, int percent) {
        	// Integer division drops the fraction, so 45500 ms remaining shows as 45 seconds.
        	clearEditText_2_send.setText(millisUntilFinished / 1000+"后重获验证码");  
		}    
		
    }
}
