/*
 * Shows the signed-in student's timetable as a set of swipeable week pages covering the date range
 * DateUtil returns. onCreate fixes that range and the day titles, then queryInterfaceData posts
 * the range on a background task. On a successful reply the records are fed into
 * CourseSubjectUtil's static maps, and initView builds one page per whole week from them. Each
 * page has seven day headers, with today's highlighted, and a 42-cell grid; tapping a cell looks
 * up its record in the shared map and shows it in a dialog. A broadcast received while the
 * activity is started repeats the query.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.CourseTwoDayAdapter;
import com.zy.student.adapter.FacePageAdeapter;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.Config;
import com.zy.student.util.CourseSubjectUtil;
import com.zy.student.util.DateUtil;
import com.zy.student.util.DialogUtil;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callback;
import com.zy.student.util.asynctask.IProgressListener;
import com.zy.student.util.asynctask.ProgressCallable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseOneWeekActivity extends BaseActivity{
	private Handler handler=new Handler();
	private Date firstDateBefore;                  //本月请求的第一天
	/**
	 * End of the queried range; with firstDateBefore it is sent as endDate/startDate and sets
	 * diff_day.
	 */
	private Date endDateBefore;      
	/**
	 * Day header maps, read seven per page at index (page-1)*7+day, and reloaded when the refresh
	 * broadcast arrives.
	 */
	private List<Map> dayweekList;
	private List<View> listViews;
	private String monthDayString;
	private int diff_day;                                //得到日期差(用来在加载多少个vie)
	
	private UserConfigManager userConfigManager;
	private TextView course_one_week_year;
	private ViewPager viewPager;
	private int width;
	private GridView gridview;
	/**
	 * Cell maps of every page built so far; initView clears it first so a refresh does not append
	 * to the old cells.
	 */
	private ArrayList<HashMap<String, Object>> allData_gridlists=new ArrayList<HashMap<String,Object>>();
	
	private Activity selfActivity=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_course_one_week);
		// Source of the student id sent with every timetable request.
		userConfigManager=((FrameworkApplication)getApplicationContext()).getUserConfigManager();
		width=(DialogUtil.getScreenWidth(this)-50)/7;
		
		// initDateTime ends by starting the network query, so the pager is only built later, in
		// the request callback.
		initDateTime();
	}
	
	private void initDateTime(){
		monthDayString =DateUtil.getMonthAndDay_toSetDay(new Date());
		firstDateBefore=DateUtil.getMonthFirstDay_andFirstWeek();
		endDateBefore=DateUtil.getMonthEndDay_andEndWeek();
		// The pager gets diff_day/7 pages from this difference.
		diff_day=DateUtil.dateDiff(endDateBefore, firstDateBefore);
		dayweekList=CourseSubjectUtil.getSourseTwoDayTitle();
		
		course_one_week_year=(TextView)findViewById(R.id.course_one_week_year);
		course_one_week_year.setText(DateUtil.getYearForStr()+"");
		
		queryInterfaceData();
	}
	
	private void queryInterfaceData(){
		// A student id stored as the text "null" means no student, so no request is made and the
		// pager is never filled.
		if(!userConfigManager.getUser_NumberId().equals("null")){
			Bundle bundle=this.makeBundleParams("studentId",userConfigManager.getUser_NumberId(),
					"startDate",DateUtil.format_Y_M_D.format(firstDateBefore),"endDate",DateUtil.format_Y_M_D.format(endDateBefore));
			loadInterfaceCourseWeek(bundle);
		}
	}
	
	/**
	 * Called only from the success branch of the request callback, on the main thread, because it
	 * reads CourseSubjectUtil.pageviewGridViewData filled just before.
	 */
	private void initView(){
		if(!allData_gridlists.isEmpty())
			allData_gridlists.clear();
		
		listViews=new ArrayList<View>();
		viewPager=(ViewPager)findViewById(R.id.activity_course_one_week_viewpage);
		// One page per whole week: diff_day/7 is integer division, so a diff_day of 35 gives 5
		// pages, and leftover days get no page.
		for(int j=1;j<=diff_day/7;j++){
			View view=LayoutInflater.from(this).inflate(R.layout.course_one_week_viewpage_item, null);
			TextView course_one_week_textView1=(TextView)view.findViewById(R.id.course_one_week_textView1);
			TextView course_one_week_textView2=(TextView)view.findViewById(R.id.course_one_week_textView2);
			TextView course_one_week_textView3=(TextView)view.findViewById(R.id.course_one_week_textView3);
			TextView course_one_week_textView4=(TextView)view.findViewById(R.id.course_one_week_textView4);
			TextView course_one_week_textView5=(TextView)view.findViewById(R.id.course_one_week_textView5);
			TextView course_one_week_textView6=(TextView)view.findViewById(R.id.course_one_week_textView6);
			TextView course_one_week_textView7=(TextView)view.findViewById(R.id.course_one_week_textView7);
			for(int k=1;k<8;k++){
				// Header for page j, day k is entry (j-1)*7+k-1; page 2, day 3 reads index 9. So
				// dayweekList needs seven entries for every page.
				Map map=dayweekList.get((j-1)*7+k-1);
				switch(k){
				case 1:
					course_one_week_textView1.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					
					// Today is found by comparing the row1 text with monthDayString, so both must
					// use the same format. The matching day gets the highlight colour and every
					// other day the plain one.
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView1.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView1.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					
					break;
				case 2:
					course_one_week_textView2.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView2.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView2.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					break;
				case 3:
					course_one_week_textView3.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView3.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView3.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					break;
				case 4:
					course_one_week_textView4.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView4.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView4.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					break;
				case 5:
					course_one_week_textView5.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView5.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView5.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					break;
				case 6:
					course_one_week_textView6.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView6.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView6.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					break;
				case 7:
					course_one_week_textView7.setText(map.get(CourseTwoDayAdapter.ItemKey_row1)+"\n"+map.get(CourseTwoDayAdapter.ItemKey_row2));
					if(monthDayString.equals(map.get(CourseTwoDayAdapter.ItemKey_row1).toString())){
						course_one_week_textView7.setBackgroundColor(Color.parseColor("#007aff"));
					}else{
						course_one_week_textView7.setBackgroundColor(Color.parseColor("#dae7ef"));
					}
					break;
				}
			}
			
			ArrayList<HashMap<String, Object>> gridlists=new ArrayList<HashMap<String,Object>>();
			// Each page owns 42 consecutive cell keys: page 1 reads 0..41 and page 2 reads 42..83.
			// A key with no value gives null and shows as an empty cell.
			for(int i=0; i<42; i++){
				HashMap<String, Object> map=new HashMap<String, Object>();
				Object obj=CourseSubjectUtil.pageviewGridViewData.get((j-1)*42+i);
				map.put("value", obj==null?"":obj.toString());
				gridlists.add(map);
			}
			
			gridview=(GridView)view.findViewById(R.id.course_one_week_gridView);
			// Each cell map has a single "value" entry, bound to the item's one TextView.
			SimpleAdapter simpleAdapter=new SimpleAdapter(this, gridlists, R.layout.course_one_week_gridview_item, new String[]{"value"}, new int[]{R.id.course_one_week_gridview_item_textview1});
			gridview.setAdapter(simpleAdapter);
			
			listViews.add(view);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					// SimpleAdapter reports the id equal to the position, so item*42+arg3 is the
					// same global cell number used to fill the grid. It is then turned into a
					// String key; pager item 1, cell 5 gives "47".
					int item=viewPager.getCurrentItem(); 
					System.out.println(item*42+arg3+"");
					if(CourseSubjectUtil.pageviewGridMap!=null && CourseSubjectUtil.pageviewGridMap.get(item*42+arg3+"")!=null){
						Map map=CourseSubjectUtil.pageviewGridMap.get(item*42+arg3+"");
						String maptishi="";
						if(map.get("courseName")!=null)
							maptishi+="课程:"+map.get("courseName")+"\n";
						if(map.get("gradeName")!=null)
							maptishi+="年级:"+map.get("gradeName")+"\n";
						if(map.get("teacherName")!=null)
							maptishi+="老师:"+map.get("teacherName")+"\n";
						if(map.get("schoolAreaName")!=null)
							maptishi+="地址:"+map.get("schoolAreaName")+"\n";
						
						// Start and end are stored as epoch milliseconds; +"" turns them into text
						// for Long.parseLong, and only hours and minutes are shown.
						Date endTimeDate=new Date(Long.parseLong(map.get(CourseSubjectUtil._ENDTIME)+""));
						Date startDatteDate=new Date(Long.parseLong(map.get(CourseSubjectUtil._STARTTIME)+""));
						maptishi+="时间:"+CourseSubjectUtil.format_hm.format(startDatteDate)+"-"+CourseSubjectUtil.format_hm.format(endTimeDate);
						
						// Passing the activity, not the anonymous listener, gives the dialog a
						// window context.
						getMessageDialog(selfActivity, maptishi).show();
					}else{
						ToastUtil.showLong(selfActivity, "没有详细课程信息");
					}
				}

				});
			allData_gridlists.addAll(gridlists);
		}
		
		FacePageAdeapter facePageAdeapter=new FacePageAdeapter(listViews);
		viewPager.setAdapter(facePageAdeapter);
		// Opens on the page CourseSubjectUtil picks for today's month-day, not on the first page.
		viewPager.setCurrentItem(CourseSubjectUtil.getViewPageNumberFromDay(CourseSubjectUtil.format_m_d.format(new Date())));
	}
	
	/**
	 * Requests the timetable for the bundled range, showing a horizontal progress dialog while it
	 * runs, and rebuilds the pages when the reply succeeds.
	 */
	private void loadInterfaceCourseWeek(final Bundle _bundle) {
		// 0: no network available
		if(NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE){
			ToastUtil.showLong(this, R.string.sys_network_error);
		}else{
			// doProgressAsync takes three stages in order: an empty pre-step, the HTTP post off
			// the main thread, then the result handler on the main thread.
			super.doProgressAsync(this, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在努力处理中...",
					new CallEarliest<String>() {
						@Override
						public void onCallEarliest() throws Exception {}
					},
					// 回调方法：运行在子线程中
					new ProgressCallable<String>(){
						@Override
						public String call(IProgressListener pProgressListener) throws Exception {
							String resString = HttpUtil.post(getInterfaceUrl(Config.URL_COURSE_ONE_WEEK_STATE), _bundle);
							L.i(resString);
							return  resString;
						}
					},
					// 回调方法：运行在主线程
					new Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							// A null result does nothing; an empty string and the marker
							// NETWORK_EXC are both shown as failures without parsing.
							if(pCallbackValue!=null){
								if("".equals(pCallbackValue)){
									ToastUtil.showShort(selfActivity, "访问出错!");
								}else if("NETWORK_EXC".equals(pCallbackValue)){
									ToastUtil.showShort(selfActivity, "访问网络异常http://service.example");
								}else{
									try{
										Map<String, Object> map = JsonUtil.toMap(pCallbackValue);
										boolean success=Boolean.parseBoolean(map.get("success").toString());
										if(success){
											List<Map> listsmap = (List<Map>)map.get("data");
											L.i("返回的数组大小=="+listsmap.size());
											// Fresh maps replace the old ones before each record
											// is passed to the two CourseSubjectUtil methods, so
											// cells from an earlier request do not carry over into
											// the rebuilt pages.
											CourseSubjectUtil.pageviewGridViewData=new HashMap<>();
											CourseSubjectUtil.pageviewGridMap=new HashMap<>();
											for(Map lsMap:listsmap) {
												CourseSubjectUtil.getDataListView_ForCourseOneViewPage(lsMap);
												CourseSubjectUtil.getDataListView_ForCourseTwoSix(lsMap);
											}
											initView();
										}else{
											ToastUtil.showShort(selfActivity, map.get("msg").toString());
										}
									}catch (Exception e) {
										ToastUtil.showShort(selfActivity, "解析数据异常");
									}
								}
							}
						}
					}
			);
		}
	}
	
	/**
	 * On the refresh action from CourseSubjectActivity, reloads the day headers and repeats the
	 * request for the same date range.
	 */
	private BroadcastReceiver myBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(CourseSubjectActivity.BROADCAST_ONE_TWO_REFERSH)){
				dayweekList=CourseSubjectUtil.getSourseTwoDayTitle();
				queryInterfaceData();
			}
		}
	};
	
	/**
	 * Paired with onStart/onStop, so the receiver is registered only while the activity is started
	 * and each register has a matching unregister.
	 */
	private void registerBroadCast(){
		IntentFilter intentFilter=new IntentFilter(CourseSubjectActivity.BROADCAST_ONE_TWO_REFERSH);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	private void unRegisterBroadCast(){
		unregisterReceiver(myBroadcastReceiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerBroadCast();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unRegisterBroadCast();
	}
	
	
	/**
	 * Builds, but does not show, a full-width centred dialog holding promtyMsg; the confirm button
	 * is hidden, so only the cancel button closes it.
	 */
	public Dialog getMessageDialog(Activity context,String promtyMsg) {
		LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view 	= factory.inflate(R.layout.common_menu_dialog_help_layout, null); 
		final Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
		dialog.setContentView(view);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int screenW = DialogUtil.getScreenWidth(context);
		lp.width = screenW;
		window.setGravity(Gravity.CENTER); 
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.btn_exit_comfirm).setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.common_menu_textview)).setText(promtyMsg);
		
		return dialog;
	}
}
