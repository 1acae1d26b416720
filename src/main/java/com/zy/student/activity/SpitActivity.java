/*
 * Lets a student type a free-text message of up to 255 characters and post it to the server. A
 * text watcher updates a remaining-character counter and the canSave flag on every edit. The
 * title-bar next button reads that flag, builds a bundle holding the member id and the text, and
 * passes it to loadInterfaceData. That method checks connectivity and posts the bundle through
 * doAsync. It then clears the input and shows a toast chosen from the response.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.Map;

/**
 * 吐槽
 * 输入框显示剩余字数,提交后清空
 **/
public class SpitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Character limit. The counter shows MAXTEXT minus the current length, so 250 typed characters
	 * show 5 and 260 show -5.
	 */
	private static final int MAXTEXT = 255;
	private EditText et;
	private TextView activity_spit_textView;
	/**
	 * Written by the text watcher and read on submit. It is true while the text is at most MAXTEXT
	 * characters, and it starts true to match the empty field.
	 */
	private boolean canSave = true;
	private LinearLayout title_image_next, title_image_back;
	private TextView title_next_textview, title_text;
	private Activity self = this;
	private UserConfigManager userConfigManager;

	/**
	 * Posted after every server response, success or error, so the field empties even when the
	 * submission failed.
	 */
	Runnable runnable_cleartitle = new Runnable() {// 框体清除;

		@Override
		public void run() {
			et.setText("");
		}
	};
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_spit);
		userConfigManager = ((FrameworkApplication) getApplicationContext()).getUserConfigManager();
		initView();
	}

	private void initView() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		title_next_textview = (TextView) findViewById(R.id.title_next_textview);
		title_next_textview.setText(R.string.spit_submit_msg);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.Spit_title);

		activity_spit_textView = (TextView) findViewById(R.id.activity_spit_textView);// 字数通知框
		et = (EditText) findViewById(R.id.activity_spit_editText2);// 吐槽
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Reads the whole field rather than only the changed range, so the count stays
				// right for typing, pastes and deletions alike.
				String str = et.getText().toString();
				activity_spit_textView.setText(new StringBuilder().append(MAXTEXT - str.length()).toString());

				if (str.length() > MAXTEXT) {
					canSave = false;
				} else {
					canSave = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next:
			// Submission is ignored without any message when the text is empty or longer than
			// MAXTEXT.
			if (canSave && (!TextUtils.isEmpty(et.getText().toString()))) {
				String numberIdString = "";
				// Without a user config or account map, the member id stays the empty string and
				// is still sent.
				if (userConfigManager != null && userConfigManager.getACCOUNT_USER_MAP() != null) {
					numberIdString = userConfigManager.getUser_NumberId();
				}
				Bundle bundle = makeBundleParams("memberId", numberIdString, "content", et.getText().toString(), "sourceFrom", 1);
				loadInterfaceData(bundle);
			}

			break;

		default:
			break;
		}
	}

	/** 加载网络数据 */
	private void loadInterfaceData(final Bundle bundle) {
		// 判断网络
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			// With no network the request is never started and the input is not cleared, so the
			// typed text is kept for another try.
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			super.doAsync(this, new CallEarliest<String>() {

						@Override
						public void onCallEarliest() throws Exception {
						}
					}, new Callable<String>() {

						@Override
						public String call() throws Exception {
							// Runs inside the Callable given to doAsync. Its return value, logged
							// unchanged, is what onCallback below receives.
							String resString = HttpUtil.post(getInterfaceUrl(Config.URL_SPILT_STATE), bundle);
							L.i(resString);
							return resString;
						}
					}, new Callback<String>() {

						@Override
						public void onCallback(String pCallbackValue) {
							handler.post(runnable_cleartitle);
							// The empty string and NETWORK_EXC are checked before any JSON
							// parsing. Any other response is parsed as a JSON object.
							if ("".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问出错!");
							} else if ("NETWORK_EXC".equals(pCallbackValue)) {
								ToastUtil.showShort(self, "访问网络异常http://service.example");
							} else {
								Map resultMap = JsonUtil.toMap(pCallbackValue);
								// Concatenating with an empty string turns a missing key into
								// "null", which parseBoolean reads as false. Only a value whose
								// text is true, in any letter case, counts as success.
								boolean success = Boolean.parseBoolean(resultMap.get("success") + "");
								if (success) {
									ToastUtil.showShort(self, "申诉成功");
								} else {
									ToastUtil.showShort(self, "申诉失败");
								}
							}
						}
					});
		}

	}
}
