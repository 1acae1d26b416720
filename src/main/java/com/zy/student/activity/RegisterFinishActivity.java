/*
 * Shows the end of registration with the registered username and offers a button that logs in.
 * Login posts credentials read from preferences in an AsyncTask. On success it clears the
 * registration map, stores the response map in UserConfigManager and sets that on the application
 * object. It then opens MainActivity and finishes the registration screens collected in
 * registActivities.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 类描述：注册完成界面
 */
public class RegisterFinishActivity extends BaseActivity implements View.OnClickListener {
	private Activity self = this;
	private FrameLayout title_image_back;
	private FrameLayout title_image_next;
	private TextView title_text;
	private Button ac_finish_regist_login;
	private TextView regist_finish_textView_shoujihao;
	private TextView regist_finish_textView_password;
	
	/**
	 * Extra keys and values used by other screens when they start this activity, such as
	 * REGIST_TYPE with REGIST_HAVE_CHILDREN and the password and account ID from the server.
	 */
	public static final String REGIST_NOTHAVE_CHILDREN = "NOTHAVECHILDREN";  //用户注册没有孩子参数内容
	public static final String REGIST_HAVE_CHILDREN = "HAVECHILDREN";
	public static final String REGIST_TYPE = "REGISTTYPE";     //注册时候的类型
	public static final String REGIST_ACCOUNTID = "ACCOUNTID";  //用户注册分配的userid
	public static final String REGIST_PASSWORD = "PASSWORD";    //注册的密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_regist_finish);
		initView();
	}

	private void initView() {
		title_image_back = (FrameLayout) this.findViewById(R.id.title_image_back_framelayout);
		title_image_next = (FrameLayout) this.findViewById(R.id.title_next_textview_framelayout);
		// Both title buttons are hidden, so the login button is the only way forward.
		title_image_next.setVisibility(View.INVISIBLE);
		title_image_back.setVisibility(View.INVISIBLE);
		title_text = (TextView)this.findViewById(R.id.title_text);
		title_text.setText(R.string.regiter_finish_title_string);

		ac_finish_regist_login = (Button)this.findViewById(R.id.ac_finish_regist_login);
		ac_finish_regist_login.setOnClickListener(this);
		
		
		regist_finish_textView_shoujihao = (TextView)this.findViewById(R.id.regist_finish_textView_shoujihao);
		// String concatenation turns a missing username into the text "null" instead of throwing.
		Object username = UserConfigManager.getInstance().getUserregistMap().get("username");
		regist_finish_textView_shoujihao.setText(username+"");
	}

	@Override
	public void onClick(View pV) {
		switch(pV.getId()){
		case R.id.ac_finish_regist_login:
			//自动登录一次，
			userLogin();
			break;
		}
	}
	
	private void userLogin() {
		
		// Credentials come from saved preferences, not from the registration map. Missing keys
		// give empty strings, which are still posted.
		String account = PreferenceUtils.getPrefString(this, "account", "");
		String pwd = PreferenceUtils.getPrefString(this, "password", "");

		Login(account, pwd);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void Login(final String _account,final String _password) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				Bundle b = new Bundle();
				// The server expects username, password and mt="1".
				b.putSerializable("username", _account);
				b.putSerializable("password", _password);
				b.putSerializable("mt", "1");
				String resString = HttpUtil.userLoginPost(getInterfaceUrl(Config.URL_USER_LOGIN_STATE), b);
				L.i(resString);
				return resString;
			}

			@Override
			protected void onPostExecute(String resString) {

				// An empty response ends quietly, with no message.
				if ("".equals(resString)) {
					return;
				}
				if ("NETWORK_EXC".equals(resString)) {
					ToastUtil.showShort(self, "访问网络异常http://platform.example");
				} else {
					Map<String, Object> map = JsonUtil.toMap(resString);
					// A "false" success shows a failure toast. A data value printing as "null"
					// also stops here without a message. A missing success or data key throws on
					// toString.
					if ("false".equals(map.get("success").toString())) {
						ToastUtil.showShort(self, "登录失败");
						return;
					} else if ("null".equals(map.get("data").toString())) {
						return;
					}
					//进行内存赋值
					UserConfigManager.getInstance().getUserregistMap().clear();
					// The registration map is emptied before the login response becomes the
					// account map, so the same singleton now carries the logged-in user.
					UserConfigManager userConfigManager = UserConfigManager.getInstance();
					userConfigManager.setACCOUNT_USER_MAP(map);
					//把缓存和值赋到FrameworkApplication中。
					((FrameworkApplication)getApplicationContext()).setUserConfigManager(userConfigManager);
					//跳转到主界面
					startActivity_ToClass(MainActivity.class, null);
					// Walks registActivities from the last entry down to index 1, finishing each
					// non-null activity. The entry at index 0 is left running.
					new Thread(){
						@Override
						public void run() {
							List<Activity> activities = registActivities;
							for(int i=activities.size()-1;i>0;i--){
								if(activities.get(i) != null){
									activities.get(i).finish();
								}
							}
						}
					}.start();
					// This screen finishes itself separately, regardless of whether it is in
					// registActivities.
					RegisterFinishActivity.this.finish();
				}
			}
		}.execute((Void) null);
	}
}
