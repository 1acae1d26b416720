/*
 * Shows one child's basic details and lets the user edit that child's QQ, email, school and grade,
 * then posts the whole cached children list back to the server. onCreate reads the cached account
 * map and the child index from the "PARENT_CHILDREN" extra, builds the views, and queries the
 * user-message endpoint with the stored account and password. The reply fills the read-only name,
 * number and phone fields and the editable fields for the child at that index. The confirm button
 * writes the edits into the cached child maps, serializes the children list to JSON and posts it.
 * Both requests share one progress dialog, shown before each request and dismissed in its
 * callback.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.List;
import java.util.Map;

public class ChildrensMsgActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Grade picker; its chosen label is copied into children_msg_spinner_grade_String by the
	 * listener set in initView.
	 */
	private Spinner children_msg_spinner_grade;
	private LinearLayout title_image_back;
	private LinearLayout title_image_next;

	/**
	 * Kept so the anonymous callbacks can pass the activity as a Context, since this there refers
	 * to the callback object.
	 */
	private Activity selfActivity = this;

	/**
	 * Created by whichever request runs first and reused by both, so only one dialog exists per
	 * activity.
	 */
	private ProgressDialog progressDialog;
	private TextView title_text;
	private TextView title_next_textview;

	private ClearEditText edittext_qq_child;
	private ClearEditText edittext_youxiang_child;
	private ClearEditText edittext_school_child;
	/**
	 * Label of the grade last reported by the spinner; null until a selection is reported, and
	 * saved into the child maps as sourceGrade.
	 */
	private String children_msg_spinner_grade_String;
	private UserConfigManager userConfigManager;
	private TextView children_msg_username;
	private TextView children_msg_bianhao;
	private TextView children_msg_phone;

	/**
	 * Cached account map; on save its "data" entry supplies fullName, memberID and accountID.
	 */
	private Map<String, Object> basicUserMessage;
	/**
	 * Index of the child being edited; it indexes both the server's memberProfileDTO list on load
	 * and the cached children list on save.
	 */
	private Integer mapParcelable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_layout_children_msg);
		
		userConfigManager = ((FrameworkApplication) ChildrensMsgActivity.this
				.getApplicationContext()).getUserConfigManager();
		
		basicUserMessage = userConfigManager.getACCOUNT_USER_MAP();
		
		// getExtras() must be non-null here, and getInt yields 0 when the key is absent, selecting
		// the first child.
		mapParcelable=getIntent().getExtras().getInt("PARENT_CHILDREN");

		initView();

		// Stored credentials, read with empty-text defaults when absent.
		String account = PreferenceUtils.getPrefString(this, "account", "");
		String pwd = PreferenceUtils.getPrefString(this, "password", "");

		// Built from alternating keys and values, as in every makeBundleParams call here.
		Bundle bundle = makeBundleParams("username", account, "password", pwd);
		
		// Runs after initView because its callback writes into the views found there.
		queryParentMessage(bundle);

	}

	/**
	 * Spinner labels in display order; setSpinner matches server grade text against them exactly,
	 * so a label's index is its spinner position.
	 */
	private static String[] gradeStrings = { "一年级", "二年级", "三年级", "四年级", "五年级",
			"六年级", "初一", "初二", "初三", "高一", "高二", "高三" };

	/**
	 * Linear search for the label equal to value; for example a match at index 7 calls
	 * setSelection(7), and no match leaves the current selection unchanged.
	 */
	private void setSpinner(Spinner spinner, String value) {
		for (int b = 0; b < ChildrensMsgActivity.gradeStrings.length; b++) {
			String grade = ChildrensMsgActivity.gradeStrings[b];
			if (grade.equals(value)) {
				spinner.setSelection(b);
				break;
			}
		}
	}

	private void initView() {
		children_msg_spinner_grade = (Spinner) findViewById(R.id.children_msg_spinner_grade);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gradeStrings);

		// 将adapter 添加到spinner中
		children_msg_spinner_grade.setAdapter(simpleAdapter);

		// 添加事件Spinner事件监听
		children_msg_spinner_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				children_msg_spinner_grade_String = parent.getItemAtPosition(
						position).toString();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Editable fields filled by queryParentMessage and read back on save.
		edittext_qq_child = (ClearEditText) findViewById(R.id.edittext_qq_child);
		edittext_youxiang_child = (ClearEditText) findViewById(R.id.edittext_youxiang_child);
		edittext_school_child = (ClearEditText) findViewById(R.id.edittext_school_child);

		title_text = (TextView) findViewById(R.id.title_text);
		title_next_textview = (TextView) findViewById(R.id.title_next_textview);
		title_next_textview.setText(R.string.personal_set_sure);
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);

		title_text.setText(R.string.basic_msg);

		title_image_back.setOnClickListener(this);
		title_image_next.setOnClickListener(this);

		children_msg_username = (TextView) findViewById(R.id.children_msg_username);
		children_msg_bianhao = (TextView) findViewById(R.id.children_msg_bianhao);
		children_msg_phone = (TextView) findViewById(R.id.children_msg_phone);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next:
			// Saving needs at least one of QQ, email and school; with all three blank a toast is
			// shown and nothing is sent.
			String qqString = edittext_qq_child.getText().toString();
			String youxiangString = edittext_youxiang_child.getText()
					.toString();
			String schoolString = edittext_school_child.getText().toString();
			if (TextUtils.isEmpty(qqString) && TextUtils.isEmpty(youxiangString)
					&& TextUtils.isEmpty(schoolString)) {
				ToastUtil.showShort(this, "QQ,邮箱,所读学校三者不能同时为空");
				return;
			}
			// 同步更新缓存中孩子的附加信息
			if (userConfigManager.getUSER_ALL_CHILDREN_MAP()!=null) {
				List<Map<String, Object>>listMap=userConfigManager.getUSER_ALL_CHILDREN_MAP();
				Map obj=listMap.get(mapParcelable);
				if (obj.get("memberExtraInfo") != null
					     && !"null".equals(""+obj.get("memberExtraInfo"))){
				Map memberExtraInfo = (Map)obj.get("memberExtraInfo");
				memberExtraInfo.put("accQQ", qqString);
				memberExtraInfo.put("email", youxiangString);
				memberExtraInfo.put("sourceSchool", schoolString);
				memberExtraInfo.put("sourceGrade", children_msg_spinner_grade_String);
				}
			}
			
			// Parent fields for the request come from the "data" entry of the cached account map.
			Map usermap = (Map) basicUserMessage.get("data");
			
			// The same cached child map also gets flat keys; note the email key is accEmail here
			// but email inside memberExtraInfo, and birthday and deletedFlag are sent as empty
			// text.
			List<Map<String, Object>>childrenMessageList=userConfigManager.getUSER_ALL_CHILDREN_MAP();
			final Map<String, Object>childrenMsgMap=childrenMessageList.get(mapParcelable);
			childrenMsgMap.put("accQQ", qqString);
			childrenMsgMap.put("accEmail", youxiangString);
			childrenMsgMap.put("sourceSchool", schoolString);
			childrenMsgMap.put("birthday", "");
			childrenMsgMap.put("deletedFlag", "");
			childrenMsgMap.put("sourceGrade", children_msg_spinner_grade_String);
			// The entire children list is serialized, so every child is sent, not only the edited
			// one.
			String childrenStr=JsonUtil.setListString(childrenMessageList);
			// qq and email are taken from the launching intent's extras, not from the edit fields.
			Bundle _bundle = makeBundleParams("fullName", ""+usermap.get("fullName"), "memberId",
					usermap.get("memberID").toString(), "account",
					usermap.get("accountID").toString(), 
				    "qq",getIntent().getExtras().getString("qq"),
					"email",getIntent().getExtras().getString("email"),
					"children",childrenStr);
			
			saveParentMessage(_bundle);
			
			break;
		default:
			break;
		}
	}

	// 进入修改密码
	private void passwordChange() {

		Intent intent = new Intent(ChildrensMsgActivity.this,
				PasswordSubmitActivity.class);
		startActivity(intent);
	}
	
	//保存孩子信息
	private void saveParentMessage(final Bundle bundle) {

		// With no network only a toast is shown and no request starts.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			// ProgressDialog.show with indeterminate and cancelable both true; later calls re-show
			// the same dialog instead of creating another.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, "正在处理...", true,
						true);
			}
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}

			// doAsync runs call() off the UI thread and passes its string result to onCallback.
			super.doAsync(this, new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {

				}
			}, new Callable<String>() {
				public String call() throws Exception {
					long start = System.currentTimeMillis();
					String resString = HttpUtil.post(
							getInterfaceUrl(Config.URL_SAVE_PARENT_MESSAGE_STATE),
							bundle);
					L.i(resString);
					L.i("访问接口消耗的时间=="
							+ (System.currentTimeMillis() - start));
					return resString;
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// Only a success field that prints as "true" counts as saved; any other value,
					// including a missing field, shows the failure toast.
					if ("true".equals(JsonUtil.toMap(pCallbackValue).get("success") + "")) {
						ToastUtil.showShort(selfActivity,"保存成功");
					} else {
						ToastUtil.showShort(selfActivity,"保存失败");
					}

				}
			});

		}
	}

	/**
	 * Loads the account and children data with the stored credentials and fills this child's
	 * fields from the reply.
	 */
	private void queryParentMessage(final Bundle bundle) {

		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, "正在处理...", true,
						true);
			}
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}

			super.doAsync(this, new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {

				}
			}, new Callable<String>() {
				public String call() throws Exception {
					long start = System.currentTimeMillis();
					String resString = HttpUtil.post(
							getInterfaceUrl(Config.URL_USERMESSAGE_STATE),
							bundle);
					L.i(resString);
					L.i("访问接口消耗的时间=="
							+ (System.currentTimeMillis() - start));
					return resString;
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// Empty text and "NETWORK_EXC" are checked as failure markers before any JSON
					// parsing.
					if ("".equals(pCallbackValue)) {
						ToastUtil.showShort(selfActivity, "登录有误");
					} else if ("NETWORK_EXC".equals(pCallbackValue)) {
						ToastUtil.showShort(selfActivity, "访问网络异常http://app.example");
					} else {
						try {
							Map<String, Object> map=JsonUtil.toMap(pCallbackValue);
							// Any success value except the text "false" proceeds; a missing
							// success field throws on toString and lands in the catch below.
							if (!"false".equals(map.get("success").toString())) {
								
								if (((Map)map.get("data")).get("childMemberProfile")!=null) {
									
								// Children are read from data.childMemberProfile.memberProfileDTO.
								List<Map<String, Object>> listMap=(List<Map<String, Object>>)((Map)((Map)map.get("data")).get("childMemberProfile")).get("memberProfileDTO");
								if (listMap.size()!=0) {
									// An index past the end of the list throws here and is
									// reported by the catch as a parse error.
									Map obj=listMap.get(mapParcelable);
									
								// Missing values are shown as empty text instead of null.
								children_msg_username.setText((obj.get("fullName")==null)?""
										:obj.get("fullName").toString());
								children_msg_bianhao.setText((obj.get("accUserID")==null)?""
										:obj.get("accUserID").toString());
								children_msg_phone.setText((obj.get("mainPhoneNum")==null)?""
										:obj.get("mainPhoneNum").toString());
								if (obj.get("memberExtraInfo") != null
									     && !"null".equals(""+obj.get("memberExtraInfo"))){
									Map memberExtraInfo = (Map)obj.get("memberExtraInfo");
									// String concatenation turns a null value into "null", so both
									// a null and a literal "null" display as empty.
									edittext_qq_child.setText("null".equals(""+memberExtraInfo.get("accQQ"))?
										""	
											:(""+memberExtraInfo.get("accQQ")));
									edittext_youxiang_child.setText("null".equals(""+memberExtraInfo.get("email"))?
											""
											:(""+memberExtraInfo.get("email")));
									edittext_school_child.setText("null".equals(""+memberExtraInfo.get("sourceSchool"))?
											""
											:(""+memberExtraInfo.get("sourceSchool")));
									// A missing sourceGrade becomes "null", which matches no
									// label, so the spinner keeps its current row.
									setSpinner(children_msg_spinner_grade, ""+memberExtraInfo.get("sourceGrade"));
								}
								}
								}
								
							} else {
								// A failure reply must carry msg; without it toString throws and
								// the parse-error toast is shown instead.
								ToastUtil.showShort(selfActivity, map.get("msg").toString());
							}
						} catch (Exception e) {
							ToastUtil.showShort(selfActivity, "解析数据异常");
						}
					}
				}

			});

		}
	}

}
