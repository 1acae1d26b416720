/*
 * Shows a horizontal strip of day columns with the course list for the chosen day below it. Column
 * width is derived from the screen width, and each column takes width plus 10 px of grid width.
 * The list data comes from CourseSubjectUtil.listviewforSix_maplist, keyed by a day string:
 * today's date at start, then the tapped column's row1 text. A receiver, registered in onStart and
 * unregistered in onStop, redraws the list on the "BROADCAST_ONE_TWO_REFERSH" action.
 */
package com.zy.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.CourseTwoDayAdapter;
import com.zy.student.adapter.CourseTwoDayListViewAdapter;
import com.zy.student.util.CourseSubjectUtil;
import com.zy.student.util.DateUtil;
import com.zy.student.util.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CourseTwoDayActivity extends BaseActivity {
	// 显示日期
	private GridView gridview;
	private List<Map> horizList = null;
	private TextView course_two_day_textView_mouth;
	private CourseTwoDayAdapter adapter;
	private HorizontalScrollView activity_courseday_horizontalScrollView;
	/**
	 * Integer column width: a 1080 px screen gives (1080-50)/7 = 147.
	 */
	int width;
	// 日期---课程 列表数据
	private List<Map> listview_forsix = new ArrayList<Map>();
	private ListView activity_course_two_day_listView=null;
	private CourseTwoDayListViewAdapter courseTwoDayListViewAdapter;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_course_two_day);
		 // Must be set before initView, which sizes the grid and its columns from it.
		 width=(DialogUtil.getScreenWidth(this)-50)/7;
		initView();
		// Delayed so the scroll runs after the first layout has given the scroll view its width.
		// The offset is day of month times the width+10 that each column takes in the grid, e.g.
		// day 10 with width 147 gives 1570.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				activity_courseday_horizontalScrollView.smoothScrollTo(DateUtil.calendar.get(Calendar.DAY_OF_MONTH)*(width+10), 0);
			}}, 50L);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private Handler handler=new Handler();
	/**
	 * 初始化
	 */
	private void initView() {
		gridview = (GridView) findViewById(R.id.course_two_day_gridView);
		course_two_day_textView_mouth=(TextView) findViewById(R.id.course_two_day_textView_mouth);
		activity_courseday_horizontalScrollView=(HorizontalScrollView) findViewById(R.id.activity_courseday_horizontalScrollView);
		horizList = CourseSubjectUtil.getSourseTwoDayTitle();
		adapter = new CourseTwoDayAdapter(this,horizList);
		gridview.setAdapter(adapter);
	
		// The grid is made as wide as all its columns so the scroll view can scroll; for example,
		// 31 columns with width 147 give 31*157 = 4867 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adapter.getCount() 
				* (width+10), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		gridview.setLayoutParams(params);
		// One row holding every day, with 5 px spacing inside the 10 px per column reserved above.
		gridview.setNumColumns(horizList.size());
		gridview.setColumnWidth(width);
		gridview.setHorizontalSpacing(5);
		gridview.setSelector(R.drawable.menuitemshape);
	
		gridview.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Map item = horizList.get(position);
				 // The tapped day's row1 text is the key into listviewforSix_maplist. It must
				 // match the format_m_d keys used for today below.
				 listview_forsix = CourseSubjectUtil.listviewforSix_maplist.get(item.get(adapter.ItemKey_row1).toString());
				 courseTwoDayListViewAdapter.refershData(listview_forsix);
			}});
		 
		 // Today's entry is looked up with the same format_m_d key that the tapped columns use.
		 listview_forsix = CourseSubjectUtil.listviewforSix_maplist.get(CourseSubjectUtil.format_m_d.format(new Date()));
		 activity_course_two_day_listView=(ListView) findViewById(R.id.activity_course_two_day_listView);
		 // R.id.empty is shown whenever the chosen day has no courses.
		 activity_course_two_day_listView.setEmptyView(findViewById(R.id.empty));
		 courseTwoDayListViewAdapter = new CourseTwoDayListViewAdapter(this,listview_forsix);
		 activity_course_two_day_listView.setAdapter(courseTwoDayListViewAdapter);
	}
	private BroadcastReceiver myBroadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BROADCAST_ONE_TWO_REFERSH")){
				// Only redraws the rows already held by the adapter; the day's list is not looked
				// up again.
				courseTwoDayListViewAdapter.notifyDataSetChanged();
			}
		}
	};
	private void registerBroadCast(){
		IntentFilter intentFilter=new IntentFilter("BROADCAST_ONE_TWO_REFERSH");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	private void unRegisterBroadCast(){
		unregisterReceiver(myBroadcastReceiver);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so each register has a matching unregister;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerBroadCast();
	}
	@Override
	protected void onStop() {
		super.onStop();
		unRegisterBroadCast();
	}


}
