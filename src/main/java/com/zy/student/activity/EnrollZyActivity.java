/*
 * Shows which study records are bound to the stored account, and can resubmit the registration
 * data gathered earlier. While initView runs, if a stored account and password exist and the
 * network is up, it logs in with mt "1". setViewData then fills the fields from the reply's data
 * map. If the screen was started with an IS_REGIST_FINISH extra, checkEnrollAgain also builds a
 * bundle from the UserConfigManager registration map and the stored credentials, and posts it to
 * the regist-again endpoint. So both requests can start in onCreate, login first. The main button
 * opens EnrollRegisterAgainActivity and closes this screen.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.Map;

public class EnrollZyActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout title_image_back;
	private FrameLayout title_image_next;
	private TextView title_text;
	private TextView enroll_empty;
	private TextView enroll_textView_username;
	private TextView enroll_textView_last_schoool;
	private TextView enroll_textView_last_grade;
	private TextView enroll_textView_main_phone;
	private TextView enroll_textView_beiyong_phone;
	private TextView enroll_textView_classroom_number;
	private TextView enroll_textView_onetone_number;
	private LinearLayout enroll_linearlayout_one;
	private Button enroll_zhuoyue_button;
	private Activity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_enroll_zhuoyue);
		initView();
		// Only the presence of IS_REGIST_FINISH is checked, so any non-null value, including the
		// string "false", triggers the resubmission.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getSerializable(
					"IS_REGIST_FINISH") != null) {
				checkEnrollAgain();
			}
		}

	}

	private void initView() {
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout);
		title_image_next = (FrameLayout) findViewById(R.id.title_next_textview_framelayout);
		// The next button has no role on this screen, so it is hidden but keeps its space.
		title_image_next.setVisibility(View.INVISIBLE);
		title_image_back.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.enroll_title_string);
		enroll_zhuoyue_button = (Button) findViewById(R.id.enroll_zhuoyue_button);
		enroll_zhuoyue_button.setOnClickListener(this);
		enroll_textView_username = (TextView) findViewById(R.id.enroll_textView_username);
		enroll_textView_last_schoool = (TextView) findViewById(R.id.enroll_textView_last_schoool);
		enroll_textView_last_grade = (TextView) findViewById(R.id.enroll_textView_last_grade);
		enroll_textView_main_phone = (TextView) findViewById(R.id.enroll_textView_main_phone);
		enroll_textView_beiyong_phone = (TextView) findViewById(R.id.enroll_textView_beiyong_phone);
		enroll_textView_classroom_number = (TextView) findViewById(R.id.enroll_textView_classroom_number);
		enroll_textView_onetone_number = (TextView) findViewById(R.id.enroll_textView_onetone_number);
		enroll_empty = (TextView) findViewById(R.id.enroll_empty);
		enroll_linearlayout_one = (LinearLayout) findViewById(R.id.enroll_linearlayout_one);

		String account = PreferenceUtils.getPrefString(EnrollZyActivity.this,
				"account", "");
		String pwd = PreferenceUtils.getPrefString(EnrollZyActivity.this,
				"password", "");
		// When either credential is empty or there is no network, login is skipped silently. The
		// empty notice and the details layout then keep the visibility the layout file gives them.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)
				&& NetUtil.getNetworkState(EnrollZyActivity.this) != NetUtil.NETWORK_NONE) {
			Login(account, pwd);
		}
	}

	private void Login(final String _account, final String _password) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
			return;
		}
		doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在处理中...",
				new CallEarliest<String>() {

					@Override
					public void onCallEarliest() throws Exception {

					}
				}, new ProgressCallable<String>() {

					@Override
					public String call(IProgressListener pProgressListener)
							throws Exception {
						// The request bundle is built inside the background call from the captured
						// final arguments.
						Bundle b = new Bundle();
						b.putSerializable("username",
								_account);
						b.putSerializable("password",
								_password);
						b.putSerializable("mt", "1");
						String resString = HttpUtil.userLoginPost(
								getInterfaceUrl(Config.URL_USER_LOGIN_STATE), b);
						L.i(resString);
						return resString;
					}
				}, new Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						if (pCallbackValue != null) {
							// A "NETWORK_EXC" reply only shows a toast. Any other non-null reply
							// is parsed as JSON, and a success value other than the exact string
							// "false" goes to setViewData.
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self,
										"访问网络异常http://s.school.example");
							} else {
								Map<String, Object> map = JsonUtil
										.toMap(pCallbackValue);
								if ("false".equals(map.get(
										"success").toString())) {
									ToastUtil.showShort(self,
											map.get("msg")
													.toString());
								} else {
									setViewData(map);
								}
							}
						}
					}
				});
	}

	// 根据 isStms / isVip 显示绑定信息
	private void setViewData(Map map) {
		// data must be a map carrying isStms and isVip flags. When both print as "false", only the
		// empty notice is shown and the details layout stays as it was.
		Map _data = (Map) map.get("data");
		if ("false".equals(_data.get("isStms").toString())
				&& "false".equals(_data.get(
						"isVip").toString())) {
			enroll_empty.setVisibility(View.VISIBLE);
			return;
		}
		enroll_linearlayout_one.setVisibility(View.VISIBLE);
		// Each optional field is written only when the key is present and its value does not print
		// as the text "null"; otherwise the view keeps its layout text.
		Object fullName = _data.get("fullName");
		if (fullName != null && !"null".equals(fullName.toString())) {
			enroll_textView_username.setText(fullName + "");
		}
		Object mainPhoneNum = _data.get("mainPhoneNum");
		if (mainPhoneNum != null && !"null".equals(mainPhoneNum.toString())) {
			enroll_textView_main_phone.setText((mainPhoneNum + ""));
		}
		Object slavePhoneNum = _data.get("slavePhoneNum");
		if (slavePhoneNum != null && !"null".equals(slavePhoneNum.toString())) {
			enroll_textView_beiyong_phone.setText(slavePhoneNum + "");
		}
		Object trainingCenterName = _data
				.get("trainingCenterName");
		if (trainingCenterName != null
				&& !"null".equals(trainingCenterName.toString())) {
			enroll_textView_last_schoool.setText(trainingCenterName + "");
		}
		Object gradeName = _data.get("gradeName");
		if (gradeName != null && !"null".equals(gradeName.toString())) {
			enroll_textView_last_grade.setText(gradeName + "");
		}

		// An unbound record shows the unbound text in red (#FF0000).
		if ("false".equals(_data.get("isStms")
				.toString())) {
			enroll_textView_classroom_number
					.setText("未绑定");
			enroll_textView_classroom_number.setTextColor(Color
					.parseColor("#FF0000"));
		} else {
			Map stmsStudentNo = (Map) _data
					.get("stmsStudentNo");
			// 去掉首尾字符
			String stringList = stmsStudentNo
					.get("string")
					.toString()
					.substring(
							1,
							stmsStudentNo.get("string")
									.toString().length() - 1);
			System.out.println("stringList=" + stringList);
			enroll_textView_classroom_number.setText(stringList);
		}

		if ("false".equals(_data.get("isVip")
				.toString())) {
			enroll_textView_onetone_number
					.setText("未绑定");
			enroll_textView_onetone_number.setTextColor(Color
					.parseColor("#FF0000"));
		} else {
			Map vipStudentNo = (Map) _data.get("vipStudentNo");
			// Same trimming as the classroom number: the first and last characters are removed
			// before display.
			String stringList = vipStudentNo
					.get("string")
					.toString()
					.substring(
							1,
							vipStudentNo.get("string")
									.toString().length() - 1);
			System.out.println("stringList=" + stringList);
			enroll_textView_onetone_number.setText(stringList);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_image_back_framelayout:
			onBackPressed();
			break;
		case R.id.enroll_zhuoyue_button: // 跳转到注册页面
			// Passes null extras, and finish() takes this screen off the back stack, so going back
			// from registration skips it.
			startActivity_ToClass(EnrollRegisterAgainActivity.class, null);
			finish();
			break;
		default:
			break;
		}
	}

	// 带有 IS_REGIST_FINISH 参数进入时提交注册信息
	private void checkEnrollAgain() {
		// querymobile takes priority; when it is absent the "mobile" entry is used, which
		// EnrollRegisterAgainActivity stores when its next button is pressed.
		Object mobile = UserConfigManager.getInstance().getUserregistMap()
				.get("querymobile");
		Object email = UserConfigManager.getInstance().getUserregistMap()
				.get("email");
		Object bindDatas = UserConfigManager.getInstance().getUserregistMap()
				.get("bindDatas");
		Object enrolledDatas = UserConfigManager.getInstance()
				.getUserregistMap().get("enrolledDatas");
		Object unenrollDatas = UserConfigManager.getInstance()
				.getUserregistMap().get("unenrollDatas");

		String account = PreferenceUtils.getPrefString(EnrollZyActivity.this,
				"account", "");
		String pwd = PreferenceUtils.getPrefString(EnrollZyActivity.this,
				"password", "");

		// The credentials come from preferences, the same source Login uses.
		Bundle bundle = new Bundle();
		bundle.putSerializable("password", pwd);
		bundle.putSerializable("username", account);
		if (mobile != null) {
			bundle.putSerializable("mobile", mobile.toString());
		} else {
			bundle.putSerializable(
					"mobile",
					UserConfigManager.getInstance().getUserregistMap()
							.get("mobile").toString());
		}
		if (email != null) {
			bundle.putSerializable("email", email.toString());
		}
		// The three data entries are sent as their toString forms, and only when present in the
		// map.
		if (bindDatas != null) {
			bundle.putSerializable("bindDatas",
					bindDatas.toString());
		}
		if (enrolledDatas != null) {
			bundle.putSerializable("enrolledDatas",
					enrolledDatas.toString());
		}
		if (unenrollDatas != null) {
			bundle.putSerializable("unenrollDatas",
					unenrollDatas.toString());
		}
		loadInterfaceCheckPasswordAndPhone(bundle);
	}

	/**
	 * Follows the same request pattern as the check in EnrollRegisterAgainActivity but posts to
	 * URL_REGIST_AGAIN_STATE, and a successful reply changes nothing on screen.
	 */
	private void loadInterfaceCheckPasswordAndPhone(final Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
			return;
		}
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
								getInterfaceUrl(Config.URL_REGIST_AGAIN_STATE),
								bundle);
						L.i(resString);
						return resString;
					}
				}, new Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						if (pCallbackValue != null) {
							if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self,
										"访问网络异常http://s.school.example");
								return;
							}
							Map<String, Object> map = JsonUtil
									.toMap(pCallbackValue);
							// Only the failure case gives feedback, a toast with the server's msg.
							if ("false".equals(map.get(
									"success").toString())) {
								ToastUtil.showShort(self,
										map.get("msg")
												.toString());

							}
						}
					}
				});
	}

}
