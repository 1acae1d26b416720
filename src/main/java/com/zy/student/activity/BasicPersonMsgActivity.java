/*
 * Profile screen for the logged-in user. onCreate lays out the views, registers a phone-change
 * receiver and, through initView, immediately posts the saved account and password to fetch the
 * profile. The response fills the form and stores the raw map in userMapBasic, which later gates
 * saving and supplies the current mobile number. The confirm button posts the edited form fields
 * together with the stored credentials. Other controls open the password and mobile-change
 * screens. The receiver is registered in onCreate and unregistered in onDestroy, and it updates
 * the phone label when that action arrives.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.ParentChildrenAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基础资料界面
 * 
 */
public class BasicPersonMsgActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 广播常量值 手机号修改
	 */
	public static final String CHANGE_BASIC_MESSAGE_PHONE = "CHANGE_BASIC_MESSAGE_PHONE";
	public static final String PARENT_CHILDREN = "PARENT_CHILDREN";
	private LinearLayout title_image_back;//标题
	private LinearLayout title_image_next;//下一步
	private LinearLayout person_password_change_layout;
	private LinearLayout linearlayout_change_phone;
	private TextView title_text;
	private ListView person_children_listView1;
	private TextView title_next_textview;
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();//存储孩子个数信息
	private ScrollView scrollView;
	private RadioButton basic_msg_RadioButton_boy;
	private RadioButton basic_msg_RadioButton_grid;
	private ClearEditText basic_msg_edittext_birday;
	/**
	 * 年级
	 */
	private Spinner basic_message_spinner_grade;
	

	/**
	 * Twelve grade labels in display order. Spinner position i shows element i, and setSpinner
	 * matches server grade text against these exact strings.
	 */
	private static String[] basicGradeStrings=new String[]{"\u4e00\u5e74\u7ea7","\u4e8c\u5e74\u7ea7","\u4e09\u5e74\u7ea7","\u56db\u5e74\u7ea7","\u4e94\u5e74\u7ea7","\u516d\u5e74\u7ea7","\u521d\u4e00","\u521d\u4e8c","\u521d\u4e09","\u9ad8\u4e00","\u9ad8\u4e8c","\u9ad8\u4e09"};
	/**
	 * Null until the spinner reports a selection. It is sent as gradeName on save.
	 */
	private String grade_String;//保存的是汉字
	private TextView basic_message_username;//username
	private TextView basic_message_xingming;//姓名
	private TextView basic_message_phone_textview;//手机
	private ClearEditText edittext_qq;
	private ClearEditText basic_message_edittext_school_child;//在读学校
	private ClearEditText edittext_youxiang;
	private ProgressDialog progressDialog;
	private ParentChildrenAdapter arrayAdapter;
	/**
	 * Kept so the anonymous callbacks can reach the activity, since `this` inside them is the
	 * callback object.
	 */
	private Activity selfActivity = this;
	//储存接口返回的用户信息
	private Map userMapBasic=null;
	private UserConfigManager userConfigManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_layout_basic_person_msg_xml);	
        // The cast only works when the manifest's application class is FrameworkApplication.
        userConfigManager = ((FrameworkApplication)getApplicationContext()).getUserConfigManager();
        // Must follow setContentView, because initView looks up views in that layout and also
        // starts the profile query.
        initView();
        //注册广播
        registerBroadCast();
    }
    
    /**
     * 设置控件
     */
    private void initView() {
    	title_text = (TextView)findViewById(R.id.title_text);

		person_password_change_layout = (LinearLayout)findViewById(R.id.person_password_change_layout);
		title_next_textview = (TextView)findViewById(R.id.title_next_textview);
		//修改右上角
		title_next_textview.setText(R.string.personal_set_sure);
		
		linearlayout_change_phone = (LinearLayout)findViewById(R.id.linearlayout_change_phone);
    	
		title_image_back = (LinearLayout)findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout)findViewById(R.id.title_image_next);
		//标题设为“基础资料”
		title_text.setText(R.string.basic_msg);
		
		//监听
		linearlayout_change_phone.setOnClickListener(this);
		person_password_change_layout.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
		title_image_next.setOnClickListener(this);
		//年纪班级的Spinner
		basic_message_spinner_grade = (Spinner)findViewById(R.id.basic_message_spinner_grade);
		
		//创建数据适配器，并且绑定数据源
		ArrayAdapter<String> simpleAdapter=new ArrayAdapter<String>(BasicPersonMsgActivity.this, android.R.layout.simple_spinner_item,basicGradeStrings);
		
		//把适配器给Spinner
		basic_message_spinner_grade.setAdapter(simpleAdapter);
		
		
		//需要绑定监听器，处理它所选择的东东
		basic_message_spinner_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			//选择值时候
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) 
			{	
				//获得所选的值
				grade_String=parent.getItemAtPosition(position).toString();
			}

			//未选择值
			public void onNothingSelected(AdapterView<?> parent) 
			{
		
			}
		});
		
		//性别按钮
		basic_msg_RadioButton_grid = (RadioButton)findViewById(R.id.basic_msg_RadioButton_grid);
		basic_msg_RadioButton_boy = (RadioButton)findViewById(R.id.basic_msg_RadioButton_boy);
		
		//用户名
		basic_message_username = (TextView)findViewById(R.id.basic_message_username);
		
		//姓名
		basic_message_xingming = (TextView)findViewById(R.id.basic_message_xingming);
		
		//QQ
		edittext_qq = (ClearEditText)findViewById(R.id.edittext_qq);
		
		//邮箱
		edittext_youxiang = (ClearEditText)findViewById(R.id.edittext_youxiang);
		
		//学校
		basic_message_edittext_school_child = (ClearEditText)findViewById(R.id.basic_message_edittext_school_child);
		
		//电话
		basic_message_phone_textview = (TextView)findViewById(R.id.basic_message_phone_textview);
		
		//查询基本信息
		String account = PreferenceUtils.getPrefString(this,"account", "");
		String pwd = PreferenceUtils.getPrefString(this, "password","");
		Bundle _bundle = makeBundleParams("username",account,"password",pwd);
		// Runs on every onCreate, so a recreated activity, for example after rotation, queries
		// again.
		queryParentMessage(_bundle);
	}
    public void onClick(View v) {
		switch (v.getId()) {
		//修改密码
		case R.id.person_password_change_layout:
			passwordChange();
			break;
			
		case R.id.linearlayout_change_phone:
			//跳转修改账号
			Intent intent = new Intent(this,ChangeMobileActivity.class);
			if(userMapBasic!=null)
			{
				// Concatenating with "" turns a missing phone into the text "null" rather than a
				// null extra.
				Bundle _bundle = makeBundleParams("MOBILE",userMapBasic.get("mainPhoneNum")+"");
				intent.putExtras(_bundle);
			}
			startActivity(intent);			
			//修改手机号码
		break;
			
		//标题中的返回
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next:
			//保存基础資料
			if(userMapBasic==null)
			{
				// 资料未加载时保存会用空表单覆盖已有资料
				ToastUtil.showShort(this, "资料未加载,无法保存");
				break;
			}
			String account = PreferenceUtils.getPrefString(this,"account", "");
			String pwd = PreferenceUtils.getPrefString(this, "password","");
			// memberId comes from the user config manager, and mobile comes from the loaded
			// profile map, not from the on-screen label. gradeName may be null. gender is "1" only
			// when the boy button is checked; otherwise, including when neither is checked, it is
			// "0".
			Bundle _bundle = makeBundleParams("memberId",userConfigManager.getUser_NumberId(),"username",account,"password",pwd,"mobile",userMapBasic.get("mainPhoneNum")+"",
					"email",edittext_youxiang.getText().toString(),"qq",edittext_qq.getText().toString(),
					"schoolName",basic_message_edittext_school_child.getText().toString(),"gradeName",grade_String,
					"gender",basic_msg_RadioButton_boy.isChecked()?"1":"0");
			saveParentMessage(_bundle);    		
			break;
		default:
			break;
		}
	}
    /**
     * CharSequence转字符串，为空时返回空串
     * @param str
     * @return
     */
     public static String TextChange(CharSequence str)
     {
		// A null or zero-length input gives "", so callers never get null back.
		if(str==null||str.length()==0)
		{
			return "";
		}
		else
		{
			return str.toString();
		}
     }
     
 	/**
 	 * 设置spinner
 	 * @param spinner
 	 * @param value
 	 */
 	private void setSpinner(Spinner spinner,String value)
 	{
 		// Exact string match. A value not in basicGradeStrings, including the text "null", leaves
 		// the current selection unchanged.
 		for(int i=0;i<basicGradeStrings.length;i++)
 		{
 			if(basicGradeStrings[i].equals(value))
 			{
 				spinner.setSelection(i);
 				break;
 			}
 		}
 	}
     
     
      
       /**
        * 密碼修改
        */
       private void passwordChange()
       {		
   		Intent intent = new Intent(this,PasswordSubmitActivity.class);
   		startActivity(intent);
       }
       

   	
       	/**
       	 * 基础资料保存
       	 * @param bundle
       	 */
   		@SuppressWarnings("all")
   		private void saveParentMessage(final Bundle bundle) 
   		{
   			// With no network, only a toast appears: no dialog is shown and no request is made.
   			if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) 
   			{
   				ToastUtil.showLong(this, R.string.sys_network_error);
   			} else 
   			{
   				// The dialog is shared with queryParentMessage. It is created once, and the
   				// isShowing check re-displays it on later saves after an earlier dismissal.
   				if (progressDialog == null)
   					progressDialog = ProgressDialog.show(this, null, "正在处理...",
   							true, true);
   				// 加载进度条
   				if (null != progressDialog && !progressDialog.isShowing()) 
   				{
   					// 显示进度条
   					progressDialog.show();
   				}

   				// The CallEarliest step is empty. call() does the POST and returns the raw body,
   				// and onCallback receives that body.
   				super.doAsync(this, new CallEarliest<String>() {
   					public void onCallEarliest() throws Exception {

   					}
   				}, new Callable<String>() {
   					public String call() throws Exception {
   						long currentTime = System.currentTimeMillis();

   						// The Bundle built in onClick is posted as the request parameters.
   						String resString = HttpUtil.post(
   								BasicPersonMsgActivity.getInterfaceUrl(Config.URL_SAVE_PARENT_MESSAGE_STATE),
   								bundle);
   						L.i(resString);
   						L.i("访问接口消耗的时间=="
   								+ (System.currentTimeMillis() - currentTime));
   						return resString;
   					}
   				}, new Callback<String>() {
   					public void onCallback(String pCallbackValue) {
   						if (null != progressDialog && progressDialog.isShowing())
							{
								// 隐藏进度条
								progressDialog.dismiss();;
							}//保存成功
   						// Appending "" makes a boolean true and the string "true" match alike. A
   						// missing success key becomes "null" and counts as a failure.
   						if("true".equals(JsonUtil.toMap(pCallbackValue).get("success")+""))
   						{
   							ToastUtil.showShort(selfActivity, "保存成功");
   						}
   						else
   						{
   							ToastUtil.showShort(selfActivity, "保存失败");
   						}
       					
   					}
   				});
   			}

   		}
       	/**
       	 * 基础资料查询
       	 * @param bundle
       	 */
   		@SuppressWarnings("all")
   		private void queryParentMessage(final Bundle bundle) 
   		{
   			if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) 
   			{
   				ToastUtil.showLong(this, R.string.sys_network_error);
   			} else 
   			{
   				// Creating the dialog here also shows it. Unlike the save path, an existing dialog
   				// is not shown again.
   				if (progressDialog == null)
   					progressDialog = ProgressDialog.show(this, null, "正在处理...",
   							true, true);
   				
   				super.doAsync(this, new CallEarliest<String>() {
   					public void onCallEarliest() throws Exception {

   					}
   				}, new Callable<String>() {
   					public String call() throws Exception {
   						long currentTime = System.currentTimeMillis();

   						String resString = HttpUtil.post(
   								BasicPersonMsgActivity.getInterfaceUrl(Config.URL_USERMESSAGE_STATE),
   								bundle);
   						L.i(resString);
   						L.i("访问接口消耗的时间=="
   								+ (System.currentTimeMillis() - currentTime));
   						return resString;
   					}
   				}, new Callback<String>() {
   					public void onCallback(String pCallbackValue) {
   						if (null != progressDialog && progressDialog.isShowing())
						{
							// 隐藏进度条
							progressDialog.dismiss();;
						}
   						// An empty body and the literal NETWORK_EXC are both treated as network
   						// failures before any JSON parsing.
   						if("".equals(pCallbackValue))
   						{
   							ToastUtil
   							.showShort(selfActivity, "访问网络异常");
   						}
   						else if("NETWORK_EXC".equals(pCallbackValue))
   						{
   							ToastUtil
   							.showShort(selfActivity, "访问网络异常http://school.example");
   						}
   						else {
   							//pCallbackValue值解析
   							try{
   								Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
   								// A missing success key throws on toString, and the catch below
   								// turns that into the parse-error toast.
   								if("false".equals(map.get("success").toString()))
   								{
   		    						ToastUtil
   		    						.showShort(selfActivity,map.get("msg").toString());
   		    						return;
   								}
   								// When data is absent, nothing is filled in and userMapBasic stays
   								// null, so saving stays blocked.
   								if(map.get("data")!=null)
   								{
   									Map<String, Object> datamap = (Map)map.get("data");
   									setBasicMessage(datamap);   			    						

   								}
   							}catch (Exception e)
   							{
   								ToastUtil.showShort(selfActivity, "解析数据异常");
   							}
   			    		}
   						
   					}
   				});//doAsync
   			}
   		}
   		/**
   		 * 为基本资料赋值
   		 */
   		private void setBasicMessage(Map map)
   		{
   			// Stored before any field checks, so saving is enabled even if every field below is
   			// missing.
   			userMapBasic = map;
   			//userid
   			if(map.get("accountID")!=null&&!"null".equals(map.get("accountID")+""))
   			{
   				basic_message_username.setText(map.get("accountID")+"");
   			}
   			
   			//姓名
   			if(map.get("fullName")!=null&&!"null".equals(map.get("fullName")+""))
   			{
   				basic_message_xingming.setText(map.get("fullName")+"");
   			}
   			
   			//电话
   			String phoneStr="手机:";
   			if(map.get("mainPhoneNum")!=null&&!"null".equals(map.get("mainPhoneNum")+""))
   			{
   				phoneStr=phoneStr+map.get("mainPhoneNum");
   			}
   			basic_message_phone_textview.setText(phoneStr);
   			Map memberExtraInfo=null;
   			if(map.get("memberExtraInfo")!=null&&!"null".equals(map.get("memberExtraInfo")+""))
   			{
   				memberExtraInfo=(Map)map.get("memberExtraInfo");
   				if(memberExtraInfo.get("accQQ")!=null&&!"null".equals(memberExtraInfo.get("accQQ")+""))
   				{
   					edittext_qq.setText(memberExtraInfo.get("accQQ")+"");
   				}
   				if(memberExtraInfo.get("email")!=null&&!"null".equals(memberExtraInfo.get("email")+""))
   				{
   					edittext_youxiang.setText(memberExtraInfo.get("email")+"");
   				}
   				if(memberExtraInfo.get("sourceSchool")!=null&&!"null".equals(memberExtraInfo.get("sourceSchool")+""))
   				{
   					basic_message_edittext_school_child.setText(memberExtraInfo.get("sourceSchool")+"");
   				}
   				if(memberExtraInfo.get("sourceGrade")!=null&&!"null".equals(memberExtraInfo.get("sourceGrade")+""))
   				{
   					//设置当前
   					setSpinner(basic_message_spinner_grade, memberExtraInfo.get("sourceGrade")+"");
   				}

	    		// This block applies sourceGrade to the spinner again. A gender of "0" checks the
	    		// grid button, and any other value, for example "1", checks the boy button.
	    		if(memberExtraInfo.get("gender")!=null&&!"null".equals(memberExtraInfo.get("gender")+""))
	    		{
	    			setSpinner(basic_message_spinner_grade, memberExtraInfo.get("sourceGrade")+"");
	    			if(("0").equals(memberExtraInfo.get("gender")+""))
	    			{
	    				basic_msg_RadioButton_grid.setChecked(true);
	    			}
	    			else {
	    				
	    				basic_msg_RadioButton_boy.setChecked(true);
					}
	    		}
   				
   			}
   		}
   		
   		/**
   		 * 注册广播
   		 */
   		private void registerBroadCast()
   		{
   			// Only broadcasts with the CHANGE_BASIC_MESSAGE_PHONE action reach the receiver.
   			IntentFilter intentFilter = new IntentFilter(CHANGE_BASIC_MESSAGE_PHONE);

   			//注册广播，这个类的广播此类可以接收到
   			registerReceiver(myBroadcastReceiver, intentFilter);		
   		}
   		/**
   		 * 销毁广播
   		 */
   		private void unRegisterBroadCast()
   		{
   			// unregisterReceiver throws if the receiver is not registered. This works because
   			// onCreate always registers it.
   			unregisterReceiver(myBroadcastReceiver);	
   		}
   		@Override
   		protected void onDestroy() 
   		{
   			// The superclass call removes the activity from BaseActivity's lists before the
   			// receiver is unregistered.
   			super.onDestroy();	
   		//注销广播
   			unRegisterBroadCast();
   		}
   		/**
   		 * 	接收手机号修改的广播
   		 */
   	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
   		// The receiver is created when the field is initialized, so it already exists when
   		// onCreate registers it.
   		@Override
   		public void onReceive(Context context, Intent intent) {
   			//判断是手机号修改
   			if(intent.getAction().equals(CHANGE_BASIC_MESSAGE_PHONE))
   			{
   				// Only the label changes; userMapBasic keeps the old number. If the NEW_PHONE
   				// extra is absent, the label reads the prefix followed by "null".
   				basic_message_phone_textview.setText("手机:"+intent.getStringExtra("NEW_PHONE"));

   			}
   		}


   		};
}
