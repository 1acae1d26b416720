/*
 * Shows the home screen as a grid of entries taken from FrameworkApplication.mainGridlist, and
 * sends each tap to the login screen, to an HtmlWebViewActivity info page, or to the entry's own
 * screen. The choice depends on the network state and on which child maps the shared
 * UserConfigManager holds. On creation, if an account and password are stored in preferences and a
 * network is up, it logs in in the background when no account map is cached, which then registers
 * the push alias and tags and fetches the children area periods; if only the area list is missing,
 * it fetches just that. Independently it asks a remote endpoint for a newer app version and offers
 * to start UpdateService with the download URL. Back presses are intercepted so that two presses
 * within two seconds finish every tracked activity and end the process.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zy.student.R;
import com.zy.student.adapter.GridAdapter;
import com.zy.student.adapter.entity.AppResult;
import com.zy.student.adapter.entity.GridInfo;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.jpushmessage.NetHelper;
import com.zy.student.service.UpdateService;
import com.zy.student.util.AppUtil;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

	/**
	 * Cached in onCreate and read later by GetVersionThread.onPostExecute to build the update
	 * dialog text.
	 */
	private Resources res;

	public final static String MAIN_ACTION = "com.zy.student.action.MAIN_ACTIVITY";

	private GridView gridview;
	private List<GridInfo> list;
	private GridAdapter adapter;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * Created and shown only on the first Login call, because later calls find it non-null; the
	 * login callback dismisses it if it is still showing.
	 */
	private ProgressDialog progressDialog;
	private Activity self = this;
	private TextView activity_main_title_tishi;
	/**
	 * Stays null until onCreate finds stored credentials with a network, or until Login succeeds;
	 * the grid click handler treats null as not logged in and opens LoginActivity.
	 */
	private UserConfigManager userConfigManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_main);

		initView();
		res = this.getResources();
		//如果本地有登录账号密码 后台给登录一下  做推送功能用
		String account = PreferenceUtils.getPrefString(MainActivity.this, "account", "");
		String pwd = PreferenceUtils.getPrefString(MainActivity.this, "password", "");
		// All three conditions must hold; without stored credentials or a network no background
		// login or area fetch happens and userConfigManager stays null.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd) && NetUtil.getNetworkState(MainActivity.this) != NetUtil.NETWORK_NONE) {
			userConfigManager = ((FrameworkApplication) this.getApplicationContext()).getUserConfigManager();
			// No manager or no cached account map means a full login is needed, and Login itself
			// chains to getChildrenArea once it succeeds.
			if (userConfigManager == null || userConfigManager.getACCOUNT_USER_MAP() == null) {
				Login(account, pwd);
			} else if (userConfigManager.getCHILDREN_MAP_AREA() == null) {
				getChildrenArea();
			}
		}
		//版本升级
		if (NetHelper.networkIsAvailable(getApplicationContext())) {
			new GetVersionThread().execute();//检查是否需要更新
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns; nothing is reloaded when the network is missing.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, self.getString(R.string.sys_network_error));
		}
	}

	/**
	 * Reads memberID from the data map inside the account map, removes hyphens, upper-cases it and
	 * uses it as the push alias, then tags the device student; for example memberID ab-12 becomes
	 * alias AB12. Called only from the successful login path.
	 */
	private void jPushAlias() {

		// jPush alias 与 tags, 推送用的

		if (userConfigManager != null && userConfigManager.getACCOUNT_USER_MAP() != null) {

			Map<String, Object> jpushMap = userConfigManager.getACCOUNT_USER_MAP();
			String memberID = "" + ((Map) jpushMap.get("data")).get("memberID");
			memberID = memberID.replaceAll("-", "");
			System.out.println(memberID);
			JPushInterface.setAliasAndTags(this, memberID.toUpperCase(), null);
			Set<String> setStr = new HashSet<String>();
			setStr.add("student");
			JPushInterface.setTags(this, setStr, null);
		}
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.gridView1);

		activity_main_title_tishi = (TextView) findViewById(R.id.activity_main_title_tishi);
		// Alpha 0 makes the background fully transparent whatever the colour channels are.
		activity_main_title_tishi.setBackgroundColor(Color.argb(0, 0, 255, 0));

		// The adapter and the click handler share this same list instance, so a tapped position
		// maps directly to its entry.
		list = FrameworkApplication.mainGridlist;
		adapter = new GridAdapter(this);
		adapter.setList(list);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView parent, View view, int pos, long id) {
				if (NetUtil.getNetworkState(self) == NetUtil.NETWORK_NONE) {
					ToastUtil.showLong(self, self.getString(R.string.sys_network_error));
				} else {
					Object obj = list.get(pos);
					if (obj instanceof GridInfo) {
						try {
							GridInfo gInfo = (GridInfo) obj;
							// Entries are told apart by drawable id; for one-to-one and classroom
							// an empty VIP map sends the user to the ONETONE web page instead of
							// the feature.
							if (gInfo.getDrawableId() == R.drawable.activity_onetoone) {
								if (userConfigManager == null) {
									startActivity(new Intent(self, LoginActivity.class));
								} else if (userConfigManager != null && userConfigManager.getCHILDREN_VIP_MAP().size() == 0) {
									startActivity_ToClass(HtmlWebViewActivity.class, makeBundleParams("WHAT", "ONETONE"));
								} else {
									startActivityMainGrid(gInfo, null);
								}
							} else if (gInfo.getDrawableId() == R.drawable.activity_classroom) {
								if (userConfigManager == null) {
									startActivity(new Intent(self, LoginActivity.class));
								} else if (userConfigManager != null && userConfigManager.getCHILDREN_VIP_MAP().size() == 0) {
									startActivity_ToClass(HtmlWebViewActivity.class, makeBundleParams("WHAT", "ONETONE"));
								} else {
									startActivityMainGrid(gInfo, null);
								}
							} else if (gInfo.getDrawableId() == R.drawable.activity_class_assist) {
								// Class assist checks the classroom map rather than the VIP map
								// and shows the COURSEASSIST page when it is empty.
								if (userConfigManager == null) {
									startActivity(new Intent(self, LoginActivity.class));
								} else if (userConfigManager != null && userConfigManager.getCHILDREN_CLASSROOM_MAP().size() == 0) {
									startActivity_ToClass(HtmlWebViewActivity.class, makeBundleParams("WHAT", "COURSEASSIST"));
								} else {
									startActivityMainGrid(gInfo, null);
								}
							} else if (gInfo.getDrawableId() == R.drawable.activity_subject) {
								// Subject shows the COACH page only when both the VIP and
								// classroom maps are empty; one non-empty map is enough to open
								// the feature.
								if (userConfigManager == null) {
									startActivity(new Intent(self, LoginActivity.class));
								} else if (userConfigManager.getCHILDREN_VIP_MAP().size() == 0 && userConfigManager.getCHILDREN_CLASSROOM_MAP().size() == 0) {
									startActivity_ToClass(HtmlWebViewActivity.class, makeBundleParams("WHAT", "COACH"));
								} else {
									startActivityMainGrid(gInfo, null);
								}
							} else if (gInfo.getDrawableId() == R.drawable.activity_message || gInfo.getDrawableId() == R.drawable.activity_more) {
								startActivityMainGrid(gInfo, null);
							} else {
								// Any other entry needs only a non-null manager.
								if (userConfigManager == null) {
									startActivity(new Intent(self, LoginActivity.class));
								} else {
									startActivityMainGrid(gInfo, null);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back is consumed on both down and up so the default finish never runs, and only the
		// first down event, not key repeats, counts as a press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exitApp();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void exitApp() {
		// Example: with exitTime 0, a press at 10000 gives 10000 > 2000, so the toast shows and
		// exitTime becomes 10000; a press at 11500 gives 1500, not greater than 2000, so the app
		// exits, as does a press exactly 2000 later.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			exitClient(this);
		}
	}

	private void exitClient(final Context context) {

		// Finishes every activity recorded in BaseActivity.appActivities, clears the user config,
		// then kills its own process.
		new Thread() {
			public void run() {

				List<Activity> list = BaseActivity.appActivities;
				for (Iterator<Activity> iterator = list.iterator(); iterator.hasNext();) {
					Activity activity = iterator.next();
					activity.finish();
				}
				if (userConfigManager != null)
					userConfigManager.clearUserConfigManager();

				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			};
		}.start();
	}

	public void Login(final String _account, final String _password) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, "正在登录...", true, true);
		}

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {

				// Sends username, password and mt=1 to the login endpoint and hands the raw
				// response text to onPostExecute.
				Bundle b = new Bundle();
				b.putSerializable("username", _account);
				b.putSerializable("password", _password);
				b.putSerializable("mt", "1");

				String resString = HttpUtil.userLoginPost(getInterfaceUrl(Config.URL_USER_LOGIN_STATE), b);
				L.i(resString);
				return resString;
			}

			@Override
			protected void onPostExecute(String resString) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// An empty response does nothing, NETWORK_EXC only shows a toast, and anything
				// else is parsed as JSON.
				if (!"".equals(resString)) {
					if ("NETWORK_EXC".equals(resString)) {
						ToastUtil.showShort(self, "访问网络异常http://service.example");
					} else {
						Map<String, Object> map = JsonUtil.toMap(resString);

						// Both fields are compared as text, so a login counts only when success is
						// not the string false and data is not the string null.
						if (!"false".equals(map.get("success").toString()) && !"null".equals(map.get("data").toString())) {
							// The singleton receives the whole response map, is stored on the
							// application, and is read back into the field so the click handler
							// and later calls see the same manager.
							UserConfigManager userConfigManager_ = UserConfigManager.getInstance();
							userConfigManager_.setACCOUNT_USER_MAP(map);

							((FrameworkApplication) MainActivity.this.getApplicationContext()).setUserConfigManager(userConfigManager_);

							userConfigManager = ((FrameworkApplication) MainActivity.this.getApplicationContext()).getUserConfigManager();

							if (userConfigManager != null) {
								
								jPushAlias();
								
								// The area fetch writes into userConfigManager, which is why it
								// runs here after the field is set rather than in parallel with
								// the login.
								if (userConfigManager.getCHILDREN_MAP_AREA() == null) {
									getChildrenArea();
								}
								
							}
						}

					}

				}

			}

		}.execute((Void) null);

	}

	public void getChildrenArea() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// The request carries no parameters of its own.
				Bundle b = new Bundle();

				String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CHILDREN_AREA_STATE), b);
				L.i(resString);
				return resString;
			}

			@Override
			protected void onPostExecute(String resString) {

				if (!"".equals(resString)) {
					if ("NETWORK_EXC".equals(resString)) {
						ToastUtil.showShort(self, "访问网络异常http://service.example");
					} else {

						Map<String, Object> map = JsonUtil.toMap(resString);

						if (!"false".equals(map.get("success").toString()) && !"null".equals(map.get("data").toString())) {

							// Only the first element of the data list is used; for data
							// [{periods:[p1,p2]}, ...] the stored area list is [p1,p2], and a
							// missing periods list leaves the manager unchanged.
							if (map.get("data") != null && !((List) map.get("data")).isEmpty()) {

								List<Map<String, Object>> listsData = (List<Map<String, Object>>) ((Map) ((List<Map>) map.get("data")).get(0)).get("periods");

								if (listsData != null) {
									userConfigManager.setCHILDREN_MAP_AREA(listsData);
								}
							}
						}
					}
				}
			}

		}.execute((Void) null);

	}

	// 获取服务器上的版本信息
	public class GetVersionThread extends AsyncTask<Void, Void, AppResult> {
		@Override
		protected AppResult doInBackground(Void... params) {
			String versionName = AppUtil.getVersionName(MainActivity.this);
			// The installed version name replaces the {clientVersion} placeholder in the query
			// string.
			String url = "http://app.update.example/zywx_mini/front/appMan/checkUpdate?appsName=zystudent&clientVersion={clientVersion}"
					.replace("{clientVersion}", versionName);

			// Any fetch or parse failure is only logged, and the result keeps whatever fields were
			// set before the failure.
			AppResult result = new AppResult();
			try {
				String dataString = NetHelper.GetContentFromUrl(url);

				System.out.println("dataString=" + dataString);
				if (!dataString.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(dataString);
						boolean success = jsonObject.getBoolean("success");
						result.setSuccess(success);
						// On success the version, download URL and change text are read; otherwise
						// only the message.
						if (success) {
							result.setVersion(jsonObject.getString("version"));
							result.setDownloadUrl(jsonObject.getString("url"));
							result.setUpdateContent(jsonObject.getString("updateContent"));
						} else {
							result.setMessage(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						Log.e("setting_update_parseJson", e.toString());
					}
				}
			} catch (Exception e) {
				Log.e("setting_update", e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(AppResult entity) {
			super.onPostExecute(entity);
			final String downLoadUrl = entity.getDownloadUrl();
			String newVersion = entity.getVersion();
			String updateRemark = entity.getUpdateContent();

			// The dialog appears only for a successful check, both placeholders in the string
			// resource are filled, and OK passes the download URL to UpdateService as apkUrl.
			if (entity.isSuccess()) {
				String message = res.getString(R.string.config_update_dialog_new_version).replace("{version}", newVersion)
						.replace("{updateRemark}", updateRemark);

				new AlertDialog.Builder(MainActivity.this).setTitle(R.string.config_update_dialog_title).setMessage(message)
						.setNegativeButton(R.string.com_btn_cancel, null).setPositiveButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(MainActivity.this, UpdateService.class);
								intent.putExtra("apkUrl", downLoadUrl);
								startService(intent);
							}
						}).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
