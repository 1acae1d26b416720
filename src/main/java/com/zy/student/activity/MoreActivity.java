/*
 * Shows a list of five rows and routes each tap by the row's id string: version check, about and
 * help pages, the enrollment page, or logout. getData builds the rows, and initControl binds them
 * through a SimpleAdapter on every resume. A click reads the id back out of the row view, and
 * redirectActivity uses it to pick a branch. The version check runs GetVersionThread, whose
 * onPreExecute creates the shared progressDialog that onPostExecute later dismisses. Logout asks
 * for confirmation, then finishes tracked activities, opens the login screen, clears user config
 * and kills the process.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zy.student.R;
import com.zy.student.adapter.entity.AppResult;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.jpushmessage.NetHelper;
import com.zy.student.service.UpdateService;
import com.zy.student.util.AppUtil;
import com.zy.student.util.NetUtil;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *更多页
 */
public class MoreActivity extends BaseActivity {
	//显示标题文字控件
	private TextView title_text;
	private LinearLayout title_image_back;
	private FrameLayout title_next_textview_framelayout;

	ProgressDialog progressDialog;
	/**
	 * Key under which the about or help choice is passed to HtmlWebViewActivity. The WHAT_* values
	 * below also serve as the row ids in getData, so changing one means changing the other.
	 */
	public static final String WHAT_CLICK_STRING = "WHAT";
	public static final String WHAT_LOGINOUT = "loginout";
	public static final String WHAT_ABOUT = "about";//关于我们
	public static final String WHAT_TEACHER_SERVICE = "COACH";
	public static final String WHAT_ONETONESERVICE = "ONETONE";
	public static final String WHAT_COURSEASSISTSERVICE = "COURSEASSIST";
	public static final String WHAT_UPDATE="update";//检测更新
	public static final String WHAT_HELP="help";//帮助
	public static final String WHAT_BAODU="baodu";//报读
	
	/**
	 * Kept so the logout thread can compare tracked activities against this instance and start the
	 * login screen from it.
	 */
	private Activity self=this;
	
	/** The list. */
	ListView listview;
	Resources res;
	private UserConfigManager userConfigManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_more_layout);
		// The application context is cast to FrameworkApplication; logout later clears this
		// manager.
		userConfigManager = ((FrameworkApplication) getApplicationContext()).getUserConfigManager();
		res=getResources();
		initTitleBar();
	}
	@Override
	protected void onResume() {
		// initControl runs on every resume, so the adapter and click listener are rebuilt each
		// time the page comes back to the front.
		super.onResume();
		//初始化应用列表
		initControl();
	}
	
	

	private void onBack() {
		this.onBackPressed();
	}

	

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		title_image_back = (LinearLayout) this.findViewById(R.id.title_image_back);//左边的返回箭头
		title_next_textview_framelayout = (FrameLayout) this.findViewById(R.id.title_next_textview_framelayout);//返回按钮右边的文字按钮
		// The title bar's right-hand text button has no use here; INVISIBLE hides it but keeps its
		// space in the layout.
		title_next_textview_framelayout.setVisibility(View.INVISIBLE);
		//----------------标题文字-----------------------------------
		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText(this.getResources().getString(R.string.more));
	
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_image_back:
					onBack();
					break;
				default:
					break;
				}
			}
		};
		// 设置左边返回箭头监听器
		title_image_back.setOnClickListener(onClick);
	}
	
	private void initControl() {
		// Column TITLE fills the visible title view and ID fills more_item_id, which the click
		// handler reads back to decide where to go.
		SimpleAdapter adapter=new SimpleAdapter(this, getData(), R.layout.more_list_item, new String[]{"TITLE", "ID"}, new int[]{R.id.more_item_title,R.id.more_item_id});
		listview=(ListView) this.findViewById(R.id.activity_more_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView more_item_title=(TextView) v.findViewById(R.id.more_item_title);
				TextView more_item_id=(TextView) v.findViewById(R.id.more_item_id);
				// The route comes from the row view's text, not from the position. The id set in
				// getData must therefore match a WHAT_* constant exactly; an unmatched id does
				// nothing.
				String moreId=more_item_id.getText().toString();
				String moreTitle=more_item_title.getText().toString();
				redirectActivity(moreId);
			}
		});
	}

	/**
	 * 跳转到具体的界面
	 * @param moreId
	 */
	private void redirectActivity(String moreId) {
		// Each branch calls equals on the constant, so a null id falls through all of them without
		// error.
		if (WHAT_UPDATE.equals(moreId)) {
			 if (NetHelper.networkIsAvailable(getApplicationContext())) {
				// Network is checked before the task starts; the task then shows its own progress
				// dialog and reports back in onPostExecute.
				new GetVersionThread().execute();
			} else {
				Toast.makeText(getApplicationContext(), R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
		} else if (WHAT_ABOUT.equals(moreId)) {
			startActivity_ToClass(HtmlWebViewActivity.class,makeBundleParams(WHAT_CLICK_STRING, WHAT_ABOUT));
		}else if (WHAT_LOGINOUT.equals(moreId)) {
			 quitHintDialog(this);
		}else if (WHAT_HELP.equals(moreId)) {
			startActivity_ToClass(HtmlWebViewActivity.class,makeBundleParams(WHAT_CLICK_STRING, WHAT_HELP));
		}else if(WHAT_BAODU.equals(moreId)){
			/*
			 * 已登录且网络可用时打开报读页面,否则提示登录
			 */
			String account = PreferenceUtils.getPrefString(this, "account", "");
			String pwd = PreferenceUtils.getPrefString(this, "password", "");
			// Login is judged only by non-empty stored account and password values; neither is
			// checked against the server here.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
				 ToastUtil.showShort(this,"请先登录");
			}else{
				//判断网络连接
				if (NetUtil.getNetworkState(this)==NetUtil.NETWORK_NONE) {
					 ToastUtil.showShort(this,"请先登录");
				}else{
					startActivity_ToClass(EnrollZyActivity.class,null);
				}
				
			}
		}
	}
	/**
	 * 注销界面
	 * @param context
	 */
	private void quitHintDialog(Context context) {
		// The confirm dialog is built on the passed context, and the cancel button does nothing.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage(R.string.sys_ask_quit_app).setTitle(R.string.com_dialog_title_quit).setIcon(R.drawable.logo).setPositiveButton(
			R.string.com_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Teardown runs on a new thread. The surrounding try only catches failures
						// in creating or starting the thread, not those thrown inside run.
						new Thread(){
					        public void run(){
					        	// appActivities is inherited. The loop finishes entries in order
					        	// until it meets this activity, which launches LoginActivity,
					        	// finishes itself and ends the loop. For a list [A, this, B], A is
					        	// finished, login opens, this is finished, and B is left to the
					        	// clear and the process kill below.
					        	List<Activity> list=appActivities;
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i)!=null) {
										if (list.get(i) == self) {
											Intent intent = new Intent(self, LoginActivity.class);
											self.startActivity(intent);
											list.get(i).finish();
											break;
										}else{
											list.get(i).finish();
										}
									}
								
								}
								// Order matters: the list and the user config are cleared before
								// killProcess ends the app.
								list.clear();
								if (userConfigManager != null) {
									userConfigManager.clearUserConfigManager();
								}
								android.os.Process.killProcess(android.os.Process.myPid());
					        }
					    }.start();
					} catch (Exception e) {
						Log.e("close","+++++++++++++出错+++++++++");
					}
				}
			}).setNegativeButton(R.string.com_btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		dialog.show();
	}
	/**
	 * 获取列表条目
	 * @return
	 */
	private List<Map<String, Object>> getData() {
		// texts, ids and isShows are parallel arrays indexed together, so they must stay the same
		// length or the loop throws. With every isShows entry true, all five rows appear in this
		// order.
		String[] texts=new String[]{"卓越报读信息","帮助","关于我们","检测更新","注销"};//标题
		String[] ids=new String[]{"baodu","help","about","update","loginout"};//id
		boolean[] isShows=new boolean[]{true,true,true,true,true};
		List<Map<String, Object>> items=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < texts.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("TITLE", texts[i]);
			map.put("ID", ids[i]);
			// A false flag drops the row. Its branch in redirectActivity then becomes unreachable,
			// because routing only sees ids from visible rows.
			if (isShows[i]) {
				items.add(map);
			}
		}
		return items;
	}
	
	/** 
	 * 异步获取版本信息的线程
	 */
	public class GetVersionThread extends AsyncTask<Void, Void, AppResult>{

		/**
		 * Fetches update info off the UI thread and returns an AppResult. It returns null for an
		 * empty reply, a parse failure or any request error, and onPostExecute treats null as a
		 * network error.
		 */
		@Override
		protected AppResult doInBackground(Void... params) {
			String versionName=AppUtil.getVersionName(MoreActivity.this);
			System.out.println("versionName="+versionName);
			String url="http://updates.example/zywx_mini/front/appMan/checkUpdate?appsName=zystudent&clientVersion={clientVersion}";
			// The app's version name replaces the clientVersion placeholder as-is. For example,
			// version 1.2 yields clientVersion=1.2, without URL encoding.
			url=url.replace("{clientVersion}", versionName);
			AppResult appEntitiy=new AppResult();
			try {
				String dataString=NetHelper.GetContentFromUrl(url);
				System.out.println(dataString);
				if (!dataString.equals("")) {
					try {
						JSONObject jsonObject=new JSONObject(dataString);
						// When success is true, a newer version exists and version, url and
						// updateContent are read. When it is false, only message is read. A
						// missing key makes getString throw, which ends in null below.
						boolean success=jsonObject.getBoolean("success");
						appEntitiy.setSuccess(success);
						if (success) {
							appEntitiy.setVersion(jsonObject.getString("version"));
							appEntitiy.setDownloadUrl(jsonObject.getString("url"));
							appEntitiy.setUpdateContent(jsonObject.getString("updateContent"));
						}else{
							appEntitiy.setMessage(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						Log.e("setting_update_parseJson", e.toString());
						appEntitiy = null;
						}
				} else {
					appEntitiy = null;
				}
			} catch (Exception e) {
				Log.e("setting_update", e.toString());
				appEntitiy = null;
			}
			return appEntitiy;
		}
		@Override
		protected void onPostExecute(AppResult result) {
			super.onPostExecute(result);
			// progressDialog was created in this task's onPreExecute, so this dismiss relies on
			// that call order.
			progressDialog.dismiss();
			//处理版本并提示版本信息
			if (result==null) {
				Toast.makeText(MoreActivity.this, R.string.sys_network_error, 1000).show();
			}else{
				// These fields are read before the success check. On a no-update reply they stay
				// unset and are only used in the else branch.
				String downLoadUrl=result.getDownloadUrl();
				String newVersion=result.getVersion();
				String updateRemark=result.getUpdateContent();
				if (!result.isSuccess()) {//当前版本为最新
					Toast.makeText(MoreActivity.this, res.getString(R.string.config_update_newest_version), 1000).show();
				}else{
					//提示用户是否更新
					String message = res.getString(R.string.config_update_dialog_new_version).
							replace("{version}", newVersion).
							replace("{updateRemark}", updateRemark);
					// The message template's {version} and {updateRemark} were filled from the
					// reply. Confirming starts UpdateService with the download url under the
					// apkUrl extra.
					new AlertDialog.Builder(MoreActivity.this).setTitle(R.string.config_update_dialog_title)
					.setMessage(message).setNegativeButton(R.string.com_btn_cancel, null).setPositiveButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent=new Intent(MoreActivity.this,UpdateService.class);
							updateIntent.putExtra("apkUrl", downLoadUrl);
							startService(updateIntent);
						}
					}).show();
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//初始化progress dialog
			progressDialog=new ProgressDialog(MoreActivity.this);
			progressDialog.setTitle(R.string.config_update_dialog_title);
			progressDialog.setMessage(res.getString(R.string.config_update_loading_text));
			progressDialog.show();
			// The dialog is set cancelable, but the key listener below consumes the back key by
			// returning true. Back therefore does not dismiss the dialog while the check runs.
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){    
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
			    	boolean result = false;
			    	//屏蔽后退键
			    	if (keyCode == (KeyEvent.KEYCODE_BACK))
			    		result = true;
			         return result;    
			    }   
			});  
		}

	}
}
