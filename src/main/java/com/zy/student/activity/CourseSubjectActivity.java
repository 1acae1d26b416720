/*
 * Hosts the three timetable screens as tabs of a TabActivity, switched by three radio buttons. It
 * publishes the refresh action name that CourseOneWeekActivity listens for and sets
 * DateUtil.calendar on creation. When destroyed it clears the static date and timetable data in
 * DateUtil and CourseSubjectUtil that the tab activities share.
 */
package com.zy.student.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.CourseSubjectUtil;
import com.zy.student.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CourseSubjectActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener {
	/**
	 * Action name shared with the tab activities; CourseOneWeekActivity registers a receiver for
	 * exactly this string.
	 */
	public static final String BROADCAST_ONE_TWO_REFERSH="BROADCAST_ONE_TWO_REFERSH";
	private RadioButton course_class_week,course_class_day,course_class;
	private TabHost tabHost;
	private FrameLayout title_image_back;
	private Intent intentWeek,intentDay,intentCourse;
	private TextView title_bar_spinner_tvs,title_text;
	
	private SpinerPopWindow spinerPopWindow;
	private SpinerPopWindow mSpinerPopWindow;
	
	private UserConfigManager userConfigManager;
	private long exitTime = 0;
	boolean isLogin=false;
	
	/**
	 * Tag of the tab last chosen through the radio buttons; empty until the first check.
	 */
	public String whichTab="";
	private List<Map<String,Object>> spinner_listmap=new ArrayList<Map<String,Object>>();
	private static String studentIdString=null;
	
	private Intent intentFilter_refersh=new Intent(BROADCAST_ONE_TWO_REFERSH);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before InitialTab starts the tab activities, since they read their dates through
		// DateUtil.
		DateUtil.calendar=Calendar.getInstance();
		setContentView(R.layout.activity_layout_course_subject);
		userConfigManager=((FrameworkApplication)getApplicationContext()).getUserConfigManager();
		
		intentWeek=new Intent(this, CourseOneWeekActivity.class);
		intentDay=new Intent(this,CourseTwoDayActivity.class);
		intentCourse=new Intent(this,CourseThreeClassActivity.class);
		
		// InitialRadios must run first: InitialTab checks the week button, which fires
		// onCheckedChanged, and that needs the listeners attached and tabHost set.
		InitialRadios();
		InitialTab();
	}
	
	@Override
	protected void onDestroy() {
		// Nulls the static date range and timetable maps so a later visit starts without the
		// previous session's data.
		super.onDestroy();
		DateUtil.startQueryDate=null;
		DateUtil.endQueryDate=null;
		CourseSubjectUtil.titleweekday_listmap=null;
		CourseSubjectUtil.listviewforSix_maplist=null;
		CourseSubjectUtil.month_and_day_strString=null;
		CourseSubjectUtil.pageviewGridViewData=null;
		CourseSubjectUtil.pageviewGridMap=null;
	}
	
	private void InitialRadios() {
		course_class_week = (RadioButton) findViewById(R.id.course_class_week);
		course_class_week.setOnCheckedChangeListener(this);
		
		course_class_day = (RadioButton) findViewById(R.id.course_class_day);
		course_class_day.setOnCheckedChangeListener(this);
		
		course_class = (RadioButton) findViewById(R.id.course_class);
		course_class.setOnCheckedChangeListener(this);
		
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
		title_bar_spinner_tvs=(TextView)findViewById(R.id.title_bar_spinner_tvs);
        title_text=(TextView)findViewById(R.id.title_bar_spinner_center_text);
        title_text.setText(R.string.check_work);
        
        title_image_back.setOnClickListener(this);
        title_bar_spinner_tvs.setVisibility(TextView.INVISIBLE);
	}
	
	private void InitialTab() {
		tabHost = getTabHost();
		
		tabHost.addTab(buildTabSpec("course_class_week", R.string.session, R.drawable.personal_center, intentWeek));
		tabHost.addTab(buildTabSpec("course_class_day", R.string.subjects_class, R.drawable.personal_center, intentDay));
		tabHost.addTab(buildTabSpec("course_class", R.string.check_work, R.drawable.personal_center, intentCourse));
        
        // Checking the week button goes through onCheckedChanged, which selects the first tab.
        course_class_week.setChecked(true);
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        // The tag given here must match the strings used in setCurrentTabByTag, or switching tabs
        // finds no tab.
        return this.tabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that becomes checked acts; the call for the button being unchecked is
		// ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.course_class_week:{
				
				whichTab="course_class_week";
				
				tabHost.setCurrentTabByTag("course_class_week");
				break;
			}
			case R.id.course_class_day:{
				whichTab="course_class_day";
				tabHost.setCurrentTabByTag("course_class_day");
				break;
			}
			case R.id.course_class:{
				whichTab="course_class";
				tabHost.setCurrentTabByTag("course_class");
				break;
			}
			}
		}
	}

	@Override
	public void onItemClick(SpinnerEntity sn) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back frame in the title bar acts like the system back key.
		case R.id.title_image_back_framelayout_spinner:
			onBackPressed();
			break;
		}
	}
}
