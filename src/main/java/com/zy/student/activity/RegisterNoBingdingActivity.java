/*
 * Collects the details of a child who is not yet enrolled (name, school, grade and weak subjects)
 * and stores them as an unenrollDatas JSON string in the shared registration map. The grade comes
 * from a fixed spinner list, the weak subjects from a separate picker started for a result, and
 * the message link opens the appeal screen. On next, the IS_REGIST_FINISH extra decides the path.
 * One branch posts all registration data through the base class's progress task and opens the
 * finish screen on success; the other closes earlier steps and moves on to enrollment.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.libraryviews.ClearEditText;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * @Description: 没有绑定注册子账号填写信息
 */
public class RegisterNoBingdingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which the weak-subject picker returns its text.
	 */
	public static final String PRACEABLE_CODE = "WEAK_SUBJECT";
	/**
	 * REQUEST_CODE and RESULT_CODE must both match in onActivityResult for the picker's answer to
	 * be used.
	 */
	public static final int REQUEST_CODE = 100;
	public static final int RESULT_CODE = 120;
	private LinearLayout title_image_back;
	private LinearLayout title_image_next;
	private TextView nobingding_textview_message;
	private TextView title_text;
	private ClearEditText nobingding_clearEditText_xingming;
	private ClearEditText nobingding_clearEditText_xuexiao;
	private Spinner nobingding_spinner_nianji;
	private EditText nobingding_editText_ruoshikemu;
	/**
	 * Twelve grade labels, from primary through senior high, in the order the spinner shows them.
	 */
	String gradeStrings[] = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"初一", "初二", "初三", "高一", "高二", "高三"
			};
	/**
	 * Set by the spinner listener and null until the spinner reports a selection; its value
	 * becomes sourceGradeName.
	 */
	private String spinner1_nianji_String;
	private Activity self = this;
	private LinearLayout linearlayout_regist_2_children_account;
private LinearLayout ac_regist_2_layout_3;
private LinearLayout ac_regist_2_layout_4;
private CharSequence selectStrCharSequence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_no_binding);
		initView();
		initData();
		// Registered in the shared list so later steps can finish the registration screens.
		registActivities.add(this);
	}

	private void initView() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);

		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.regiter_children_msg);

		nobingding_textview_message = (TextView) findViewById(R.id.nobingding_textview_message);
		nobingding_textview_message.setText(Html
				.fromHtml("我们发现您还没报读星光教育,建议您完善您的学习信息,以便于我们更准确的为你提供服务.如您已报读星光,<font color=\"#0066FF\">请点击这里</font>"));
		nobingding_textview_message.setOnClickListener(this);
		nobingding_clearEditText_xingming = (ClearEditText) findViewById(R.id.nobingding_clearEditText_xingming);
		nobingding_clearEditText_xuexiao = (ClearEditText) findViewById(R.id.nobingding_clearEditText_xuexiao);
		nobingding_spinner_nianji = (Spinner) findViewById(R.id.nobingding_spinner_nianji);
		nobingding_editText_ruoshikemu = (EditText) findViewById(R.id.nobingding_editText_ruoshikemu);
		// The weak-subject field opens the picker on click rather than being typed into.
		nobingding_editText_ruoshikemu.setOnClickListener(this);
	}

	private void initData() {
		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gradeStrings);
		nobingding_spinner_nianji.setAdapter(aAdapter);
		nobingding_spinner_nianji
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Stores the label text rather than the position, so the submitted grade
						// is the displayed name.
						spinner1_nianji_String = parent.getItemAtPosition(
								position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next:
			registChildrenMessage();
			break;
		case R.id.nobingding_editText_ruoshikemu:
			Intent weakSubjectintent = new Intent(this,
					WeakSubjectActivity.class);
			startActivityForResult(weakSubjectintent, REQUEST_CODE);
			break;

		case R.id.nobingding_textview_message:
			Bundle b=new Bundle();
			System.out.println(getIntent().getExtras()
					.getSerializable("IS_REGIST_FINISH"));
			// The launching intent must have extras carrying IS_REGIST_FINISH; the appeal screen
			// receives the same value.
			b.putSerializable("IS_REGIST_FINISH", getIntent().getExtras().getSerializable("IS_REGIST_FINISH"));
			startActivity_ToClass(AppeanlActivity.class, b);
			break;
		}
	}

	private void registChildrenMessage() {
		// Builds the JSON by concatenation, with JSONObject.quote escaping each field. Username is
		// always empty, and the grade is whatever the spinner last reported.
		String unenrollDatas="{\"username\":\"\",\"fullName\":"+JSONObject.quote(nobingding_clearEditText_xingming.getText().toString())+",\"sourceGradeName\":"+JSONObject.quote(spinner1_nianji_String)+",\"sourceSchoolName\":"+JSONObject.quote(nobingding_clearEditText_xuexiao.getText().toString())+",\"weakTopCourseNames\":"+JSONObject.quote(nobingding_editText_ruoshikemu.getText().toString())+"}";
		L.i(unenrollDatas);
		UserConfigManager.getInstance().getUserregistMap().put("unenrollDatas",unenrollDatas);
		// "true" submits now; any other value closes earlier steps and opens enrollment with the
		// flag set to "false".
		if(getIntent().getExtras().getSerializable("IS_REGIST_FINISH").equals("true")){
			gotoFinishActvity();
		}else{
			new Thread(){
				public void run(){
					List<Activity> childActivities=registActivities;
					// Finishes registered activities from the newest down to index 1, leaving the
					// first entry open.
					for (int i = childActivities.size()-1; i >0; i--) {
						if (childActivities.get(i) != null)
							childActivities.get(i).finish();
					}
				}
			}.start();
			Bundle b=new Bundle();
			b.putSerializable("IS_REGIST_FINISH", "false");
			startActivity_ToClass(EnrollZyActivity.class,b);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			// The field is cleared first, so a short or missing reply leaves it empty. A returned
			// string of 2 characters is dropped, while one of 5 is shown.
			nobingding_editText_ruoshikemu.setText("");
			String weakSubjectString = data.getStringExtra(PRACEABLE_CODE);
			if (weakSubjectString != null && weakSubjectString.length() > 2)
				nobingding_editText_ruoshikemu.setText(weakSubjectString);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Copies the stored registration fields into a Bundle as strings and leaves out any that are
	 * null. Unlike the bound-child screen, it sends no querymobile and has no fallback for a
	 * missing username.
	 */
	private void gotoFinishActvity() {
		Object mobile=UserConfigManager.getInstance().getUserregistMap().get("mobile");
		Object password=UserConfigManager.getInstance().getUserregistMap().get("password");
		Object email=UserConfigManager.getInstance().getUserregistMap().get("email");
		Object username=UserConfigManager.getInstance().getUserregistMap().get("username");
		Object bindDatas=UserConfigManager.getInstance().getUserregistMap().get("bindDatas");
		Object enrolledDatas=UserConfigManager.getInstance().getUserregistMap().get("enrolledDatas");
		Object unenrollDatas=UserConfigManager.getInstance().getUserregistMap().get("unenrollDatas");
		Bundle data=new Bundle();
		if(mobile!=null){data.putSerializable("mobile", mobile.toString());}
		if(password!=null){data.putSerializable("password", password.toString());}
		if(email!=null){data.putSerializable("email", email.toString());}
		if(username!=null){data.putSerializable("username", username.toString());}
		if(bindDatas!=null){data.putSerializable("bindDatas", bindDatas.toString());}
		if(enrolledDatas!=null){data.putSerializable("enrolledDatas", enrolledDatas.toString());}
		if(unenrollDatas!=null){data.putSerializable("unenrollDatas", unenrollDatas.toString());}
		loadInterfaceCheckPasswordAndPhone(data);
	}
	private void loadInterfaceCheckPasswordAndPhone(final Bundle data) {
		// Without a network connection a toast is shown and no request is made.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this,R.string. sys_network_error);
			return;
		}
		super.doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在处理中...", new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new ProgressCallable<String>() {
			@Override
			public String call(IProgressListener pProgressListener) throws Exception {
				// Runs in the background within the progress task, posting the Bundle's entries.
				String resString = HttpUtil.post(getInterfaceUrl(Config.URL_REGIST_PARENTMESSAGE_STATE), data);
				L.i(resString);
				return resString;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// Null ends quietly, and the exact string "NETWORK_EXC" is shown as a network
				// error.
				if (pCallbackValue == null) {
					return;
				}
				if ("NETWORK_EXC".equals(pCallbackValue)) {
					ToastUtil.showShort(self, "访问网络异常http://student.example");
					return;
				}
				Map<String, Object> json_map = JsonUtil.toMap(pCallbackValue);
				// The server's msg is shown only when success reads "false"; anything else opens
				// the finish screen.
				if("false".equals(json_map.get("success").toString())){
					ToastUtil.showShort(self, json_map.get("msg").toString());
				}else{
					startActivity_ToClass(RegisterFinishActivity.class, null);
				}
			}
		});
	}
}
