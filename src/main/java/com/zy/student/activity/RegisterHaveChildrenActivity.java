/*
 * Lets a registering parent pick one of the children returned earlier in registration, and records
 * that choice as the binding to submit. initView loads the shared registration map's "children"
 * list, resets each row's selection flag, and lets a tap toggle only rows that have no bound
 * value. onClick counts the flags, writes a bindDatas JSON string back into the same map, then
 * uses the IS_REGIST_FINISH extra to either submit everything or move on to enrollment. Submission
 * copies the map's entries into a Bundle and posts it in the background through the base class's
 * progress task, opening the finish screen on success.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.RegistHaveChildrenAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterHaveChildrenActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so that anonymous listeners and callbacks can pass the activity as a Context.
	 */
	private Activity self = this;
	private TextView title_text;
	private LinearLayout title_image_back;
	private LinearLayout title_image_next;
	private ListView regist_havechildren_listView;
	private RegistHaveChildrenAdapter regisHaveChildAdapter;
	private TextView regist_havechildren_goto_appeal;
	/**
	 * After initView this is the same list object stored under "children" in the registration map,
	 * so flags written here are the ones onClick counts. It stays an empty list when no children
	 * were stored, and the list then shows its empty view.
	 */
	private List<Map> listmap = new ArrayList<Map>();
	private TextView textView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_regist_havechildren_listview);
		initView();
		// Added to the shared activity list so later steps can finish the registration screens
		// together.
		registActivities.add(this);
	}

	private void initView() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		regist_havechildren_goto_appeal = (TextView) findViewById(R.id.regist_havechildren_goto_appeal);
		title_text = (TextView) findViewById(R.id.title_text);
		textView2=(TextView)findViewById(R.id.textView2);
		title_text.setText(R.string.regiter_username);
		regist_havechildren_goto_appeal.setText(Html.fromHtml("哎呀,居然找不到你的资料或者你的资料已被被人绑定,<font color=\"#FF3333\">提出申诉</font>"));
		regist_havechildren_goto_appeal.setOnClickListener(this);
		// Every row starts unselected, because the flag is overwritten with "false" each time the
		// view is built. The maps live in a shared singleton, so they could otherwise keep flags
		// from an earlier visit.
		if(UserConfigManager.getInstance().getUserregistMap().get("children")!=null){
			listmap=(List<Map>) UserConfigManager.getInstance().getUserregistMap().get("children");
			for (Map map : listmap) {
				map.put(RegistHaveChildrenAdapter.ItemKey_row6, "false");
			}
		}
		regist_havechildren_listView = (ListView) findViewById(R.id.regist_havechildren_listView);
		regisHaveChildAdapter = new RegistHaveChildrenAdapter(this, listmap);
		regist_havechildren_listView.setAdapter(regisHaveChildAdapter);
		regist_havechildren_listView.setEmptyView(findViewById(R.id.empty));
		regist_havechildren_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose view carries the adapter's holder are handled; the holder gives
				// direct access to the row's checkbox.
				if (view.getTag() != null) {
					Object Item_7=listmap.get(position).get(RegistHaveChildrenAdapter.ItemKey_row7);
					// A row is selectable only when its bound value is absent or prints as "null".
					// Any other value means the child is already bound, and a toast says so
					// instead of toggling.
					if(Item_7==null||"null".equals(""+Item_7)){
					RegistHaveChildrenAdapter.HaveChildren holder = (RegistHaveChildrenAdapter.HaveChildren) view.getTag();
					CheckBox cb = holder.regist_children_checkBox;
					// The checkbox state and the row's flag are kept in step, so onClick can count
					// selections from the data alone.
					cb.toggle();
					if(cb.isChecked())
					{
						listmap.get(position).put(RegistHaveChildrenAdapter.ItemKey_row6, "true");
					}else{
						listmap.get(position).put(RegistHaveChildrenAdapter.ItemKey_row6, "false");
					}
					}else{
						ToastUtil.showShort(self, "已经被绑定");
					}
				}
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
			// Counts rows flagged "true". More than one is refused with a toast; zero still
			// proceeds and submits an empty clientId and name.
			int count=0;
			if(UserConfigManager.getInstance().getUserregistMap().get("children")!=null){
				listmap=(List<Map>) UserConfigManager.getInstance().getUserregistMap().get("children");
			}
			for (Map map : listmap) {
				if("true".equals(""+map.get(RegistHaveChildrenAdapter.ItemKey_row6))){
					count++;
				}
			}
			if(count>1){
				ToastUtil.showShort(this, "只能选择一个选项");
			}else{
				String clientID="";
				String username="";
				// Takes the first flagged row, which after the count check is the only one.
				for (Map map : listmap) {
					if("true".equals(""+map.get(RegistHaveChildrenAdapter.ItemKey_row6))){
						clientID=""+map.get("clientID");
						username=""+map.get("fullName");
						break;
					}
				}
				// Builds the binding JSON by hand, with JSONObject.quote escaping the values. For
				// clientID "7" and fullName "A" it yields
				// {"clientId":"7","username":"","name":"A"}.
				String temp="{\"clientId\":"+JSONObject.quote(clientID)+",\"username\":\"\",\"name\":"+JSONObject.quote(username)+"}";
				L.i(temp);
				UserConfigManager.getInstance().getUserregistMap().put("bindDatas", temp);
				// The launching intent must carry IS_REGIST_FINISH. The value "true" submits now;
				// anything else continues to enrollment with the flag passed on as "false".
				if(getIntent().getExtras().getSerializable("IS_REGIST_FINISH").equals("true")){
					gotoFinishActvity();
				}else{
					new Thread(){
						public void run(){
							List<Activity> childActivities=registActivities;
							// Finishes registered activities from the newest down to index 1, so
							// the first entry in the list stays open.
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
			break;
		case R.id.regist_havechildren_goto_appeal:
			Bundle b=new Bundle();
			// Passes the current IS_REGIST_FINISH value on, so the appeal screen continues the
			// same flow.
			b.putSerializable("IS_REGIST_FINISH", getIntent().getExtras().getSerializable("IS_REGIST_FINISH"));
			startActivity_ToClass(AppeanlActivity.class,b);
			break;
		}
	}
	/**
	 * Gathers the registration fields from the shared map into a Bundle as strings and skips any
	 * that are null. The exception is username, which falls back to the saved "account" preference
	 * or an empty string.
	 */
	private void gotoFinishActvity() {
		Object querymobile=UserConfigManager.getInstance().getUserregistMap().get("querymobile");
		Object mobile=UserConfigManager.getInstance().getUserregistMap().get("mobile");
		Object password=UserConfigManager.getInstance().getUserregistMap().get("password");
		Object email=UserConfigManager.getInstance().getUserregistMap().get("email");
		Object username=UserConfigManager.getInstance().getUserregistMap().get("username");
		Object bindDatas=UserConfigManager.getInstance().getUserregistMap().get("bindDatas");
		Object enrolledDatas=UserConfigManager.getInstance().getUserregistMap().get("enrolledDatas");
		Object unenrollDatas=UserConfigManager.getInstance().getUserregistMap().get("unenrollDatas");
		Bundle data=new Bundle();
		if(querymobile!=null){data.putSerializable("querymobile", querymobile.toString());}
		if(mobile!=null){data.putSerializable("mobile", mobile.toString());}
		if(password!=null){data.putSerializable("password", password.toString());}
		if(email!=null){data.putSerializable("email", email.toString());}
		if(username!=null){data.putSerializable("username", username.toString());}else{
			String account=PreferenceUtils.getPrefString(this, "account", "");
			data.putSerializable("username",account);
		}
		if(bindDatas!=null){data.putSerializable("bindDatas", bindDatas.toString());}
		if(enrolledDatas!=null){data.putSerializable("enrolledDatas", enrolledDatas.toString());}
		if(unenrollDatas!=null){data.putSerializable("unenrollDatas", unenrollDatas.toString());}
		loadInterfaceCheckPasswordAndPhone(data);
	}
	private void loadInterfaceCheckPasswordAndPhone(final Bundle data) {
		// With no network a toast is shown and nothing is posted.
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
				// Runs off the UI thread inside the progress task, with the Bundle's entries
				// forming the POST body.
				String resString = HttpUtil.post(getInterfaceUrl(Config.URL_REGIST_PARENTMESSAGE_STATE), data);
				L.i(resString);
				return resString;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A null result ends silently, and the exact string "NETWORK_EXC" is reported as a
				// network failure.
				if (pCallbackValue == null) {
					return;
				}
				if ("NETWORK_EXC".equals(pCallbackValue)) {
					ToastUtil.showShort(self, "访问网络异常http://student.example");
					return;
				}
				Map<String, Object> json_map = JsonUtil.toMap(pCallbackValue);
				// Only a success value of exactly "false" shows the server's msg; any other value
				// opens the finish screen.
				if("false".equals(json_map.get("success").toString())){
					ToastUtil.showShort(self, json_map.get("msg").toString());
				}else{
					startActivity_ToClass(RegisterFinishActivity.class, null);
				}
			}
		});
	}
}
