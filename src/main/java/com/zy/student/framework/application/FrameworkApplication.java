/*
 * Application subclass that sets up push messaging and an image loader when the process starts and
 * holds a static list of home-screen entries. The static block fills mainGridlist once per class
 * load, before onCreate runs; onCreate enables JPush debug logging, initialises JPush and the
 * AsyncImageLoader singleton, then tags this device "student". The UserConfigManager field holds
 * only what a caller passes to the setter.
 */
package com.zy.student.framework.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.zy.student.R;
import com.zy.student.adapter.entity.GridInfo;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.jpushmessage.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FrameworkApplication extends Application {

	public static List<GridInfo> mainGridlist = new ArrayList<GridInfo>();

	private UserConfigManager userConfigManager;

	public UserConfigManager getUserConfigManager() {
		return userConfigManager;
	}

	public void setUserConfigManager(UserConfigManager userConfigManager) {
		this.userConfigManager = userConfigManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPushInterface.setDebugMode(true);// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		AsyncImageLoader.getInstance().init(this.getApplicationContext());

		// 针对 学员端，设置自定义TAG，然后针对所有的学员进行通知
		Set<String> setStr = new HashSet<String>();
		setStr.add("student");
		JPushInterface.setTags(this, setStr, null);
	}

	static {
		// 主界面功能入口
		mainGridlist.add(new GridInfo("课表", R.drawable.activity_subject,
				"com.zy.student.activity.CourseSubjectActivity"));

		// Appended in sequence, so list position follows this order; each third argument is a
		// class name held as a string, so renaming a target class does not update it.
		mainGridlist
				.add(new GridInfo(
						"课堂反馈",
						R.drawable.activity_classroom,
						"com.zy.student.activity.ClassroomFeedbackActivity"));

		mainGridlist.add(new GridInfo("我要吐槽", R.drawable.activity_spilt,
				"com.zy.student.activity.SpitActivity"));

		mainGridlist.add(new GridInfo("基本资料", R.drawable.basic_message,
				"com.zy.student.activity.BasicPersonMsgActivity"));

		mainGridlist.add(new GridInfo("公告", R.drawable.activity_message,
				"com.zy.student.activity.MessageAppActivity"));

		mainGridlist.add(new GridInfo("更多", R.drawable.activity_more,
				"com.zy.student.activity.MoreActivity"));

		mainGridlist.add(new GridInfo("我的作业", R.drawable.my_homework,
				"com.zy.student.activity.MyHomeWorkListViewActivity"));

	}

}
