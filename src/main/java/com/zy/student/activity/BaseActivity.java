/*
 * Base class for the app's screens. onCreate records each new activity in a shared static list
 * unless its runtime class name contains "Register", and onDestroy removes it from both static
 * lists. Subclasses get helpers to start screens by class name or by class plus a Bundle, to build
 * a Bundle from alternating key and value arguments, to show one reusable loading dialog, and to
 * run work through AsyncTaskUtils. The static getInterfaceUrl maps request-type constants from
 * Config to fixed endpoint addresses, which subclasses pass to their HTTP posts.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zy.student.adapter.entity.GridInfo;
import com.zy.student.util.Config;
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
	
	
	/**
	 * This class never adds to this list. onDestroy only removes the closing activity, so no
	 * destroyed screen stays listed here.
	 */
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
		if(!isClassNameContaining("Register"))
		{
			appActivities.add(this);
		}
	}
	
	/**
	 * Returns a boxed Boolean, which is auto-unboxed in the if above.
	 */
	private Boolean isClassNameContaining(String className)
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
		// Removing from both lists is harmless when the activity is in neither, because remove
		// just returns false.
		appActivities.remove(this);
		registActivities.remove(this);
	}
	
	protected void startActivityMainGrid(GridInfo page, Intent in)
	{
		// The GridInfo's activity URL is used as a fully qualified class name, and setClassName
		// resolves it against this app's package. A name with no matching declared activity makes
		// startActivity fail with ActivityNotFoundException.
		String className = page.getActivityUrl();
		// Callers may pass an Intent that already carries extras; only a null one is replaced with
		// a fresh Intent.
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
		
		// A null bundle starts the target with no extras instead of failing.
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
		  // A state with no case below leaves this null, so callers must pass one of the Config
		  // constants handled here.
		  String interfaceUrl=null; 
		  switch(state){ 
		   case Config.URL_ONE_TO_ONE_CLASS_STATE: interfaceUrl=
			   "http://school.example/front/app/parent!personalHoursConsumedList.do"; 
			   break; 
		   case Config.URL_ONE_TO_ONE_CLASSDETAIL_STATE: interfaceUrl=
			   "http://school.example/front/app/parent!personalHoursConsumedInfo.do"; 
			   break; 
		   case Config.URL_ONE_TO_ONE_HISTORYCLASS_STATE: interfaceUrl=
			   "http://school.example/front/app/parent!personalHoursConsumedHistory.do"; 
			   break;
		   case Config.URL_ONE_TO_ONE_HISTORY_READER_STATE: interfaceUrl=
			   "http://school.example/front/app/parent!personalEnrollinHistory.do"; 
			   break;
		   case Config.URL_ONE_TO_ONE_TRANSLATION_STATE: interfaceUrl=
			   "http://school.example/front/app/parent!personalEnrollinAgreement.do"; 
			   break;
		   case Config.URL_CLASS_SERVICE_STATE: interfaceUrl=
				   "http://school.example/api/student_app/class_attendance_list"; 
				   break;
		   case Config.URL_CLASS_SERVICE_DETAIL_STATE: interfaceUrl=
					"http://school.example/api/student_app/class_attendance_info"; 
					break;
		   case Config.URL_COURSE_ONE_WEEK_STATE: interfaceUrl=
					   "http://school.example/api/student_app/curriculum_datas"; 
					   break;
		   case Config.URL_COURSE_THREE_CLASS: interfaceUrl=
						"http://school.example/api/student_app/student_course_list"; 
						break;
		   case Config.URL_COURSE_THREE_BANFU_CLASS: interfaceUrl=
						"http://school.example/api/student_app/stms_course_info"; 
						break;
		   case Config.URL_COURSE_THREE_GEFU_CLASS: interfaceUrl=
				   		"http://school.example/api/student_app/vip_course_info"; 
				   		break;
		   case Config.URL_CLASSROOM_FEEDBACK_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/feedback/list";
				   		break;
		   case Config.URL_CLASSROOM_DETAIL_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/feedback/view";
				   		break;
		   case Config.URL_CLASSROOM_HISTORY_SPINNER_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/personalcourse/list";
				   		break;
		   case Config.URL_CLASSROOM_HISTORY_DATE_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/feedback/history/list";
				   		break;
		   case Config.URL_SPILT_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/parent/split/add";
				   		break;
		   case Config.URL_PHONECODE_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/send_captcha";
				   		break;
		   case Config.URL_CHECKPHONE_PASSWORD_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/check_mobile";
				   		break;
		   case Config.URL_REGIST_PARENTMESSAGE_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/register_save";
				   		break;
		   case Config.URL_USER_LOGIN_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/login";
				   		break;
		   case Config.URL_PASSWORD_CHANGE_STATE: interfaceUrl =
				   		"http://school.example/api/student_app/modify_password";
				   		break;
		   case Config.URL_MESSAGE_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/notice_list";
				   		break;
		   case Config.URL_SAVE_PARENT_MESSAGE_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/update_profile";
				   		break;
		   // The address ends with an empty msgId query value, so the caller must append the
		   // message id to the returned string.
		   case Config.URL_MESSAGE_DETAIL_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/view_moblie?msgId=";
				   		break;
		   case Config.URL_USERMESSAGE_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/view_profile";
		   				break;
		   case Config.URL_USERCHANGENUMBER_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/modify_mobile";
				   		break;
		   case Config.URL_REGIST_AGAIN_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/rebind_data";
				   		break;
		   case Config.URL_CHECKPHONE_CAPTCHA_STATE: interfaceUrl = 
				   		"http://school.example/api/student_app/check_mobile_captcha";
				   		break;
		   case Config.URL_CHILDREN_AREA_STATE: interfaceUrl = 
				   		"http://school.example/api/homework_app/getAreaIdAndPeriods";
				   		break;
		   case Config.URL_MYHOMEWORK_LISTVIEW_STATE: interfaceUrl = 
				   		"http://school.example/api/homework_app/current";
				   		break;
		   case Config.URL_MYHOMEWORK_HISTORY_LISTVIEW_STATE: interfaceUrl = 
				   		"http://school.example/api/homework_app/history";
				   		break;
		   case Config.URL_MYHOMEWORK_DETAILSTATE: interfaceUrl = 
				   		"http://school.example/api/homework_app/lecture";
				   		break;
		   case Config.URL_MYHOMEWORK_ZUOYE_DETAILSTATE: interfaceUrl = 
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
		// Arguments are read as pairs. For example, ("username","a","password","b") stores "a"
		// under "username" and "b" under "password". With an odd count, the last key is dropped. A
		// repeated key keeps its last value, and a null in a key position throws on toString.
		Bundle b = new Bundle();
		String key = null;
		for (int i = 0; i < args.length; i++) {
			Serializable arg = args[i];
			// key alternates between null and set: a null key means the current argument is a key,
			// and a set key means it is that key's value.
			if (key != null) {
				b.putSerializable(key, arg);
				key = null;
			} else {
				key = arg.toString();
			}
		}
		return b;
	}
	
	/**
	 * Public and created lazily by showProgressDialog; nothing in this class dismisses it.
	 */
	public ProgressDialog basicProgressDialog;
	protected void showProgressDialog()
	{
		// The dialog is built only once. ProgressDialog.show already displays it, so the show()
		// below matters on later calls after a dismissal. The final true makes it cancelable with
		// Back.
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
	protected boolean isChildWithSourceId(Map childrenMap, String sourceId)
	{
		// The map must hold a non-null "memberID", or toString throws. Comparing string forms
		// makes a numeric 12 match the sourceId "12".
		String id = childrenMap.get("memberID").toString();
		return id.equals(sourceId);
	}
	
	public <T> void doAsync(Context pContext, CallEarliest<T> pCallEarliest,
			Callable<T> pCallable, Callback<T> pCallback)
	{
		// Thin pass-through, so subclasses can call super.doAsync without importing
		// AsyncTaskUtils.
		AsyncTaskUtils.doAsync(pContext, pCallEarliest, pCallable, pCallback);
	}

	/**
	 * This overload takes the title and message as literal strings; the next one takes them as int
	 * resource ids.
	 */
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
