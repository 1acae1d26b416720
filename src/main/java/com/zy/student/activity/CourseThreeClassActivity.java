/*
 * Shows a student's classes, picked from a spinner listing the student's courses. onCreate builds
 * the views, binds the adapter to the shared listmap, and posts the student id to the spinner
 * endpoint, but only when a user number id is set. The spinner reply fills spinneritems, and the
 * handler then rebuilds the spinner adapter. Selecting an item posts to one of two class
 * endpoints, chosen by the item's businessType. Each reply row gets three display keys and is
 * added to listmap before the adapter refreshes. The footer moreView is a loading row, shown
 * before each request and hidden in each callback.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.CourseThreeClassAdapter;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.Config;
import com.zy.student.util.DateUtil;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseThreeClassActivity extends BaseActivity {
	private ListView   listview = null;
	private CourseThreeClassAdapter courseThreeClassAdapter;
	/**
	 * This is the same list object that initData hands to the adapter, so loadInterfaceData clears
	 * and refills it in place and then calls refreshData so the adapter picks up the new rows.
	 */
	private List listmap=new ArrayList();
	/**
	 * Replaced wholesale by the reply's data list and read by spinner position in onItemSelected,
	 * so its order must match the adapter built from it in initSpinner.
	 */
	private List<Map<String,Object>>spinneritems=new ArrayList<Map<String,Object>>();
	
	private SpinerPopWindow mSpinerPopWindow;
	private UserConfigManager userConfigManager;
    private View moreView = null;
    private Spinner spinner;
    private TextView course_3_class_textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_course_3_class_listview);
		userConfigManager=((FrameworkApplication)getApplicationContext()).getUserConfigManager();
		// The id is compared with the literal text "null"; on a match the layout is still set, but
		// no views are wired and no request is sent.
		if(!userConfigManager.getUser_NumberId().equals("null")){
			initView();
			initData();
			// This must run after initView, because loadSpinnerInterfaceData reads and changes
			// moreView, which initView inflates.
			loadSpinnerInterfaceData(makeBundleParams("studentId",userConfigManager.getUser_NumberId()));
		}
	}
	/**
	 * Created with the activity on the main thread, so runnables posted through it update the
	 * spinner and the empty view on that thread.
	 */
	private Handler handler = new Handler();
	private void initView() {
		
		course_3_class_textView=(TextView)findViewById(R.id.course_3_class_textView);
		listview = (ListView) findViewById(R.id.activity_layout_course_3_class_listview);
        moreView = getLayoutInflater().inflate(R.layout.frame_common_moredata, null);
    	listview.addFooterView(moreView);
		spinner = (Spinner) findViewById(R.id.spinner_course_class);
		spinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					// If businessType is "1", courseNo is posted as type 1 and the header shows
					// campus and grade. Any other value posts gradeNo and topCourseNo as type 0
					// and shows the head teacher. Every key read here must be present in the item,
					// since toString is called on it.
					Map map=spinneritems.get(position);
					if(map.get("businessType").toString().equals("1")){
						loadInterfaceData(1,makeBundleParams("studentId",userConfigManager.getUser_NumberId(),"courseNo",map.get("courseNo").toString()));
						course_3_class_textView.setText("校区:"+map.get("schoolAreaName")+"   年级:"+map.get("gradeName").toString());
					}else{
						loadInterfaceData(0,makeBundleParams("studentId",userConfigManager.getUser_NumberId(),"gradeNo",map.get("gradeNo").toString(),"topCourseNo",map.get("topCourseNo").toString()));
						course_3_class_textView.setText("班主任:"+map.get("classTeacherName").toString());
					}
					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
				
			});
		
	}	
	private void initData() {
		Map<String, Object> m = new HashMap<String, Object>();
		courseThreeClassAdapter = new CourseThreeClassAdapter(this,listmap);
		listview.setAdapter(courseThreeClassAdapter);
		 
	}
	private void loadSpinnerInterfaceData(final Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);

		} else {
			// The footer stays visible until the callback hides it, whatever the outcome.
			if(moreView.getVisibility()==View.INVISIBLE){
				 moreView.setVisibility(View.VISIBLE);
			}
			if(!spinneritems.isEmpty()){
				spinneritems.clear();
			}
			super.doAsync(this, new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				@Override
				public String call() throws Exception {
					long begin = System.currentTimeMillis();
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_COURSE_THREE_CLASS), bundle);
					L.i(resString);
					System.out.println("访问接口消耗的时间=="+(System.currentTimeMillis()-begin));
					return resString;
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					moreView.setVisibility(View.INVISIBLE);
					// A null reply is ignored. An empty string and "NETWORK_EXC" each show a
					// toast. Anything else is parsed as JSON carrying a "success" flag.
					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问出错!");
						} else if ("NETWORK_EXC".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问网络异常http://school.example");
						} else {
							Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
							// parseBoolean is true only for "true" in any case, so any other value
							// counts as failure and leaves spinneritems unchanged.
							boolean b = Boolean.parseBoolean(mapStr.get("success").toString());
							if (b) {// 访问成功
								if(!spinneritems.isEmpty()){
									spinneritems.clear();
								}
								spinneritems=(List<Map<String, Object>>) mapStr.get("data");
								if(!spinneritems.isEmpty()){
									// Posting defers initSpinner to the main looper; if this
									// callback runs on the main thread, it runs after the loop
									// below has rewritten every courseName, so the labels already
									// include the grade.
									handler.post(runnable_spinner);
									for(Map<String,Object> MS:spinneritems){
										// The value is concatenated with "" first, so both the
										// string "1" and the number 1 match. For example,
										// courseName "Math" with gradeName "Grade 3" becomes "Math
										// Grade 3"; other items keep their courseName.
										if("1".equals(""+MS.get("businessType"))){
											MS.put("courseName", MS.get("courseName")+" "+MS.get("gradeName"));
										}else{
											MS.put("courseName", MS.get("courseName"));
										}
									}
									
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Type 1 posts to the BANFU URL and any other type to the GEFU URL. Both replies fill listmap
	 * with the same three display keys.
	 */
	private void loadInterfaceData(final int type,final Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {

			if(moreView.getVisibility()==View.INVISIBLE){
				 moreView.setVisibility(View.VISIBLE);
			}
			super.doAsync(this, new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {

				@Override
				public String call() throws Exception {
					String resString=null;
					if(type==1){
						resString = HttpUtil.post(getInterfaceUrl(Config.URL_COURSE_THREE_BANFU_CLASS), bundle);
						L.i(resString);
					}else{
						resString = HttpUtil.post(getInterfaceUrl(Config.URL_COURSE_THREE_GEFU_CLASS), bundle);
						L.i(resString);
					}
					return resString;
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					moreView.setVisibility(View.INVISIBLE);
					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问出错!");
						} else if ("NETWORK_EXC".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问网络异常http://school.example");
						} else {
							Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
							boolean b = Boolean.parseBoolean(mapStr.get("success").toString());
							List<Map> titleLists=null;
							if (b) {// 访问成功
								if(!listmap.isEmpty()){
									listmap.clear();
								}
								if(type==1){
								 titleLists=(List)mapStr.get("data");
								}else{
									titleLists=(List)mapStr.get("data");
								}
								// For type 1, lectureCount 3 gives row1 "第3讲"; otherwise
								// lessionHour 2 gives "2课时". startDate and endDate are turned into
								// strings and parsed as longs: row2 joins the date with the time
								// range, and row3 is the weekday of startDate.
								for(Map map:titleLists){
									if(type==1){
									map.put(courseThreeClassAdapter.ItemKey_row1, "第"+map.get("lectureCount")+"讲");
									map.put(courseThreeClassAdapter.ItemKey_row2, DateUtil.one_to_one_getYearMonthDay(Long.parseLong(""+map.get("startDate")))+"  "+
											  DateUtil.one_to_one_getHourTime_From_to(Long.parseLong(""+map.get("startDate")), Long.parseLong(""+map.get("endDate"))));
									map.put(courseThreeClassAdapter.ItemKey_row3, DateUtil.one_to_one_getWeek(Long.parseLong(""+map.get("startDate"))));
									}else{
										map.put(courseThreeClassAdapter.ItemKey_row1, map.get("lessionHour")+"课时");
										map.put(courseThreeClassAdapter.ItemKey_row2, DateUtil.one_to_one_getYearMonthDay(Long.parseLong(""+map.get("startDate")))+"  "+
												  DateUtil.one_to_one_getHourTime_From_to(Long.parseLong(""+map.get("startDate")), Long.parseLong(""+map.get("endDate"))));
										map.put(courseThreeClassAdapter.ItemKey_row3, DateUtil.one_to_one_getWeek(Long.parseLong(""+map.get("startDate"))));
									}
									listmap.add(map);
								}
								courseThreeClassAdapter.refreshData();
								// A successful reply with no rows shows the empty view and clears
								// the header text.
								if(listmap.isEmpty()){
									handler.post(runnable_listEmpty);
								}
								
							}
						
						}
					}
				}
			});
		}
	}
	/**
	 * Builds a new SimpleAdapter over the current spinneritems, showing each item's courseName in
	 * spinner_item_value. Setting it lets the spinner select its first item, which fires
	 * onItemSelected and loads that course's classes.
	 */
	private void initSpinner(int index) {
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,spinneritems,
				R.layout.spinner_dropdown_item,
				new String[] { "courseName"},
				new int[] { R.id.spinner_item_value });
		spinner.setAdapter(simpleAdapter);
	}
	Runnable runnable_spinner=new Runnable() {

		@Override
		public void run() {
			initSpinner(0);
		}
	};
	/**
	 * Gives the anonymous callbacks and runnables a reference to the activity to use as a context.
	 */
	private Activity self = this;
	Runnable runnable_listEmpty=new Runnable() {

		@Override
		public void run() {
			// From here on, R.id.empty is shown in place of the list while the adapter holds no
			// rows.
			listview.setEmptyView(self.findViewById(R.id.empty));
			course_3_class_textView.setText("");	
		}
	};
}
