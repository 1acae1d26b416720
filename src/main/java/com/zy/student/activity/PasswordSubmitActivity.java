/*
 * Lets a logged-in user change their password. The user types the old password and the new one
 * twice. Local checks run first, and the first failing check shows a toast and stops. Once all
 * checks pass, the new password and member id are posted to a server endpoint through the
 * inherited progress-dialog task runner. On a success reply, the new password is written to
 * preferences and to the cached account map, so the next old-password check compares against it,
 * and the screen closes. The window is resized to part of the screen height at creation.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.libraryviews.ClearEditText;
import com.zy.student.util.AppUtil;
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

public class PasswordSubmitActivity extends BaseActivity implements OnClickListener
{
	private LinearLayout title_image_back;
	private FrameLayout title_next_textview_framelayout;
	private TextView title_text;
	private Button password_submit;
	private ClearEditText password_old;
	private ClearEditText password_new;
	private ClearEditText password_new_2;
	private UserConfigManager userConfigManager;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView adds content,
		// or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		// This manager, taken from the application object, supplies the member id sent with the
		// change request.
		userConfigManager = ((FrameworkApplication) getApplicationContext()).getUserConfigManager();
		setContentView(R.layout.activity_layout_password);

		initView();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The height is cut to 80% of the display and truncated. For example, a display 1920
		// pixels tall gives (int)(1920*0.8) = 1536. The width stays at the full display width.
		p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的1.0
		getWindow().setAttributes(p); // 设置生效

	}

	private void initView()
	{
		title_text = (TextView) findViewById(R.id.title_text);
		password_submit = (Button) findViewById(R.id.password_submit);
		password_submit.setOnClickListener(this);
		password_old = (ClearEditText) findViewById(R.id.password_old);
		password_new = (ClearEditText) findViewById(R.id.password_new);
		password_new_2 = (ClearEditText) findViewById(R.id.password_new_2);
		
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_back.setOnClickListener(this);
		title_next_textview_framelayout = (FrameLayout) findViewById(R.id.title_next_textview_framelayout);
		// Hides the right-hand title action, because this screen only submits through
		// password_submit.
		title_next_textview_framelayout.setVisibility(View.GONE);
		
		title_text.setText(R.string.password_change);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()){
		case R.id.password_submit:
			// Checks run in a fixed order: old password not empty and equal to the cached one, new
			// password not empty, confirmation not empty, the two equal, length allowed, then the
			// character rule.
			String password_old_str = password_old.getText().toString();
			if(TextUtils.isEmpty(password_old_str)){
				ToastUtil.showShort(PasswordSubmitActivity.this, R.string.password_isnot_null);
				return;
			}
			
			// Uses String.equals, so the match is exact and case-sensitive against the password
			// held by the UserConfigManager singleton.
			if(!password_old_str.equals(UserConfigManager.getInstance().getUser_Password())){
				ToastUtil.showShort(PasswordSubmitActivity.this, "登录密码验证不一致");
				return;
			}

			String password_new_str = password_new.getText().toString();
			
			if(TextUtils.isEmpty(password_new_str)){
				ToastUtil.showShort(PasswordSubmitActivity.this, R.string.password_isnot_null);
				return;
			}

			String password_new_2_str = password_new_2.getText().toString();
			if(TextUtils.isEmpty(password_new_2_str)){
				ToastUtil.showShort(PasswordSubmitActivity.this, R.string.password_isnot_null);
				return;
			}

			if(!password_new_str.equals(password_new_2_str)){
				ToastUtil.showLong(PasswordSubmitActivity.this, "两次输入的密码不一致");
				return;
			}
			// Both bounds are inclusive. A length of 6 or 16 passes, while 5 or 17 is rejected
			// before the character rule runs.
			if(password_new.getText().toString().length()<6 || password_new.getText().toString().length()>16){
				ToastUtil.showLong(PasswordSubmitActivity.this, "密码位数在6-16之间");
				return;
			}else if(!AppUtil.isNumberAndLetter(password_new.getText().toString())){
				ToastUtil.showLong(PasswordSubmitActivity.this, "6-16个字符组成,区分大小写");
				return;
			}else{
				// The bundle pairs keys with values: "password" comes from the confirmation field,
				// which equals the new password by now, and "memberId" is the logged-in user's id.
				// The success path reads "password" back out of this same bundle.
				loadInterfaceChangePassword(makeBundleParams("password",password_new_2_str,"memberId",userConfigManager.getUser_NumberId()));
			}
			
			break;
		case R.id.title_image_back:
			onBackPressed();
			 break;
		default:
			break;

		}

	}

	private Activity selfActivity = this;

	private void loadInterfaceChangePassword(final Bundle _bundle)
	{
		// With no network, only a toast is shown and no request is made.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE){
			ToastUtil.showLong(this, R.string.sys_network_error);
		}else{
			// The inherited runner shows a horizontal progress dialog with this title and message.
			// It then runs the empty CallEarliest, then the callable, and hands the callable's
			// return value to the callback.
			super.doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在处理中...", new CallEarliest<String>(){

				@Override
				public void onCallEarliest() throws Exception
				{

				}
			}, new ProgressCallable<String>(){

				@Override
				public String call(IProgressListener pProgressListener) throws Exception
				{
					// The raw response text is logged and returned unchanged. Reading it is left
					// entirely to the callback.
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_PASSWORD_CHANGE_STATE), _bundle);
					L.i(resString);
					 return resString;
				}

			}, new Callback<String>(){

				@Override
				public void onCallback(String pCallbackValue)
				{
					// An empty reply does nothing at all. The NETWORK_EXC marker shows a
					// network-error toast, and any other text is parsed as JSON.
					if(!"".equals(pCallbackValue)){
						if("NETWORK_EXC".equals(pCallbackValue)){
							ToastUtil.showShort(selfActivity, "访问网络异常http://portal.example");
						}else{
												
							Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
							// Adding "" turns the value into text, so a missing key becomes "null"
							// rather than throwing. Only a value whose text is exactly "true"
							// counts as success.
							boolean b = "true".equals(map.get("success") + "");
							
							if(b){
//								密码修改成功
								ToastUtil.showLong(selfActivity, "成功修改密码");
								// The new password is written to preferences and into the "data"
								// map of the cached account. This keeps the old-password check at
								// the top of onClick in step with the server.
								PreferenceUtils.setPrefString(selfActivity, "password", _bundle.getString("password"));
								((Map) UserConfigManager.getInstance().getACCOUNT_USER_MAP().get("data")).put("password", _bundle.getString("password"));
								// The screen closes only after both stores have been updated. On
								// failure it stays open so the user can retry.
								finish();
							}else{
								ToastUtil.showShort(selfActivity, "密码修改失败");
							}
						}
					}
				}
			});
		}
	}

}
