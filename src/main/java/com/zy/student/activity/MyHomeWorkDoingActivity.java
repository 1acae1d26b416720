/*
 * Hosts a single tab labelled 测试 whose content is ObjectiveMainActivity, embedded through
 * TabActivity. onCreate builds that intent before InitialTab, which passes it into the tab spec.
 * The click handler does nothing.
 */
package com.zy.student.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.zy.student.R;
import com.zy.student.wizardpager.ObjectiveMainActivity;

/**
 * <p>
 * 功能描述：某一课程下某一作业--显示作业详情,隶属于TabHost
 * </p>
 */

public class MyHomeWorkDoingActivity extends TabActivity implements
		View.OnClickListener {
	private TabHost tabHost;
	private Intent intentWeek2,objectiveIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_myhomework_doing);
		objectiveIntent = new Intent(this, ObjectiveMainActivity.class);
		InitialTab();
	
	}

	private void InitialTab() {
		tabHost = getTabHost();	
		tabHost.addTab(buildTabSpec("objective_activity", "测试",
				R.drawable.ic_launcher, objectiveIntent));

		// The tag must match the one given to addTab above.
		tabHost.setCurrentTabByTag("objective_activity");
	}


	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			int resIcon, final Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onClick(View v) {
	
		
	}
	
	
}
