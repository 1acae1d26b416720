package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zy.student.adapter.entity.GridInfo;
import com.zy.student.util.asynctask.AsyncTaskUtils;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.ProgressCallable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class BaseActivity extends Activity
{
	/** App中打开的所有Activity（注册界面除外） */
	public static ArrayList<Activity> appActivities = new ArrayList<Activity>();
	
	
	public static ArrayList<Activity> registActivities = new ArrayList<Activity>();
	

	protected void onResume()
	{
		super.onResume();
	}


	protected void onPause()
	{
		super.onPause();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//不添加注册的Activity
		if(!isAlert("Register"))
		{
			appActivities.add(this);
		}
	}
	
	private Boolean isAlert(String className)
	{
		return (getClass().getName().contains(className));
	}
	
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		appActivities.remove(this);
		registActivities.remove(this);
	}
	
	protected void startActivityMainGrid(GridInfo page, Intent in)
	{
		String className = page.getActivityUrl();
		if (in == null){
			in = new Intent();
		}
		in.setClassName(this, className);
		
		this.startActivity(in);
	}
	
	protected void startActivity_ToClass(Class classTo,Bundle bundle)
	{
		Intent in = new Intent();
		in.setClass(this, classTo);
		
		if(bundle!=null)
		{
			in.putExtras(bundle);
		}
		
		this.startActivity(in);
	}
	
	
	/**
	 * 根据状态码动态访问接口的url
	 * @param state
	 * @return
	 */
	public static  String getInterfaceUrl(int state){ 
		  String interfaceUrl=null; 
		  switch(state){ 
		   case 1: interfaceUrl=
			   "http://school.example/front/app/parent!personalHoursConsumedList.do"; 
			   break; 
		   case 2: interfaceUrl=
			   "http://school.example/front/app/parent!personalHoursConsumedInfo.do"; 
			   break; 
		   case 3: interfaceUrl=
			   "http://school.example/front/app/parent!personalHoursConsumedHistory.do"; 
			   break;
		   case 4: interfaceUrl=
			   "http://school.example/front/app/parent!personalEnrollinHistory.do"; 
			   break;
		   case 5: interfaceUrl=
			   "http://school.example/front/app/parent!personalEnrollinAgreement.do"; 
			   break;
		   case 6: interfaceUrl=
				   "http://school.example/api/student_app/class_attendance_list"; 
				   break;
		   case 7: interfaceUrl=
					"http://school.example/api/student_app/class_attendance_info"; 
					break;
		   case 8: interfaceUrl=
					   "http://school.example/api/student_app/curriculum_datas"; 
					   break;
		   case 9: interfaceUrl=
						"http://school.example/api/student_app/student_course_list"; 
						break;
		   case 10: interfaceUrl=
						"http://school.example/api/student_app/stms_course_info"; 
						break;
		   case 11: interfaceUrl=
				   		"http://school.example/api/student_app/vip_course_info"; 
				   		break;
		   case 100: interfaceUrl =
				   		"http://school.example/api/student_app/feedback/list";
				   		break;
		   case 101: interfaceUrl =
				   		"http://school.example/api/student_app/feedback/view";
				   		break;
		   case 102: interfaceUrl =
				   		"http://school.example/api/student_app/personalcourse/list";
				   		break;
		   case 103: interfaceUrl =
				   		"http://school.example/api/student_app/feedback/history/list";
				   		break;
		   case 104: interfaceUrl =
				   		"http://school.example/api/student_app/parent/split/add";
				   		break;
		   case 105: interfaceUrl =
				   		"http://school.example/api/student_app/send_captcha";
				   		break;
		   case 106: interfaceUrl =
				   		"http://school.example/api/student_app/check_mobile";
				   		break;
		   case 107: interfaceUrl =
				   		"http://school.example/api/student_app/register_save";
				   		break;
		   case 108: interfaceUrl =
				   		"http://school.example/api/student_app/login";
				   		break;
		   case 109: interfaceUrl =
				   		"http://school.example/api/student_app/modify_password";
				   		break;
		   case 110: interfaceUrl = 
				   		"http://school.example/api/student_app/notice_list";
				   		break;
		   case 111: interfaceUrl = 
				   		"http://school.example/api/student_app/update_profile";
				   		break;
		   case 112: interfaceUrl = 
				   		"http://school.example/api/student_app/view_moblie?msgId=";
				   		break;
		   case 113: interfaceUrl = 
				   		"http://school.example/api/student_app/view_profile";
		   				break;
		   case 114: interfaceUrl = 
				   		"http://school.example/api/student_app/modify_mobile";
				   		break;
		   case 115: interfaceUrl = 
				   		"http://school.example/api/student_app/rebind_data";
				   		break;
		   case 116: interfaceUrl = 
				   		"http://school.example/api/student_app/check_mobile_captcha";
				   		break;
		   case 117: interfaceUrl = 
				   		"http://school.example/api/homework_app/getAreaIdAndPeriods";
				   		break;
		   case 118: interfaceUrl = 
				   		"http://school.example/api/homework_app/current";
				   		break;
		   case 119: interfaceUrl = 
				   		"http://school.example/api/homework_app/history";
				   		break;
		   case 120: interfaceUrl = 
				   		"http://school.example/api/homework_app/lecture";
				   		break;
		   case 121: interfaceUrl = 
				   		"http://school.example/api/homework_app/homework_list";
				   		break;
		  } 
		  return interfaceUrl; 
		 } 
	
	
	/**
	 * 按键值对顺序（key, value, key, value...）生成Bundle
	 */
	protected Bundle makeBundleParams(Serializable... args) 
	{
		Bundle b = new Bundle();
		String key = null;
		for (int i = 0; i < args.length; i++) {
			Serializable arg = args[i];
			if (key != null) {
				b.putSerializable(key, arg);
				key = null;
			} else {
				key = arg.toString();
			}
		}
		return b;
	}
	
	public ProgressDialog basicProgressDialog;
	protected void showProgressDialog()
	{
		if (basicProgressDialog == null)
		{
			basicProgressDialog = ProgressDialog.show(BaseActivity.this, null, "正在加载中...", true, true);
		}
		basicProgressDialog.show();
	}
	
	/*
	 *  通过和记录记住登录时保存的sourceId
	 *  来比较列表中是不是这个人:
	 *  比较ID
	 *  
	 */
	protected boolean getChildrenNameBySourceId(Map childrenMap, String sourceId)
	{
		String id = childrenMap.get("memberID").toString();
		return id.equals(sourceId);
	}
	
	public <T> void doAsync(Context pContext, CallEarliest<T> pCallEarliest,
			Callable<T> pCallable, Callback<T> pCallback)
	{
		AsyncTaskUtils.doAsync(pContext, pCallEarliest, pCallable, pCallback);
	}

	public <T> void doProgressAsync(Context pContext, int styleID,
			String pTitleResID, String pMessage, CallEarliest<T> pCallEarliest,
			ProgressCallable<T> pCallable, Callback<T> pCallback) {
		AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitleResID, pMessage
				, pCallEarliest, pCallable, pCallback);
	}

	public <T> void doProgressAsync(Context pContext, int styleID,
			int pTitleResID, int pMessage, CallEarliest<T> pCallEarliest,
			ProgressCallable<T> pCallable, Callback<T> pCallback) {
		AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitleResID, pMessage
				, pCallEarliest, pCallable, pCallback);
	}
	
}
