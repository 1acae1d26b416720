/*
 * Lists one-to-one class arrangements for a child of the signed-in account. initView fills a
 * dropdown from the account's children and makes the first child current, and onCreate then loads
 * data for that child. loadInterfaceData sends the student id through doAsync and parses the JSON
 * reply. The lessionCountArray part supplies the total remaining lesson count for the header
 * label, and the arrangementArray part supplies rows that are turned into adapter maps in listmap.
 * Picking another child resets the label and reloads, and tapping a row with planned lessons opens
 * its detail screen. The reply callback and the Handler runnables share Text_row1, text_row_flag
 * and listmap.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.OneToOneAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OneToOneClassActivity extends BaseActivity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener{

	private static final int  WHAT_1 = 1;
	private static final int  WHAT_2 = 2;
	private ListView listview;
	private OneToOneAdapter oneToOneAdapter;
	private TextView title_text;
	private TextView one_to_one_listview_tishi;
	private UserConfigManager userConfigManager;

	private Message message = new Message();
	/**
	 * Header text. onItemClick resets it to the bare prefix, a successful load appends the total
	 * count, and runnable_what1 and runnable_what2 copy it onto the label.
	 */
	private String Text_row1 = "总剩余课时 (报读+赠/转): ";
	/**
	 * Footer row under the list, shown while a request runs and hidden when its reply arrives.
	 */
	private View moreView = null;
	/**
	 * False only between runnable_what1 showing the hint icon and a tap on the label hiding it.
	 */
	private boolean text_row_flag = true;
	/**
	 * Same list object the adapter was given; it is cleared and refilled in place, and refreshData
	 * then redraws it.
	 */
	private List listmap = new ArrayList<> ();
	private TextView title_bar_spinner_tvs;
	private FrameLayout title_image_back;
	private Button button1;
	private Button button2;
	private ImageView imageView;

	private SpinerPopWindow spinerPopWindow;
	/**
	 * Stays null when the account has no children, which is why the click handlers check it first.
	 */
	private SpinerPopWindow mSpinerPopWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_one_to_one_listview);
		userConfigManager = ((FrameworkApplication) this.getApplicationContext()).getUserConfigManager();
		initView();
		initData();
		// studentIdString is set only when initView found at least one child, so with none no
		// request is made.
		if (studentIdString != null)
		loadInterfaceData(studentIdString);
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.imageView_tishi);
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
		one_to_one_listview_tishi = (TextView) findViewById(R.id.one_to_one_listview_tishi);
		title_bar_spinner_tvs = (TextView) findViewById(R.id.title_bar_spinner_tvs);
		title_text = (TextView) findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(R.string.one_to_one_class);

		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		listview = (ListView) findViewById(R.id.one_to_one_listview);
        moreView = getLayoutInflater().inflate(R.layout.frame_common_moredata, null);
		listview.addFooterView(moreView);
		title_image_back.setOnClickListener(this);
		title_bar_spinner_tvs.setOnClickListener(this);
		one_to_one_listview_tishi.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        List<SpinnerEntity> nameList = new ArrayList();
        // Each child map must hold memberID and fullName; a missing fullName makes toString throw
        // here.
        List<Map<String, Object>> spinner_listmap = userConfigManager.getACCOUNT_USER_CHILDREN_MAP("2");
        if(spinner_listmap != null){
        	int childrenIndex = 0;
        	for(Map m : spinner_listmap){
        		SpinnerEntity sEntity = new SpinnerEntity(m.get("memberID")+"", m.get("fullName").toString()+"");
        		nameList.add(sEntity);
        		// childrenIndex rises once, so only the first child sets the label and id; for
        		// children A and B, A is current.
        		if(childrenIndex == 0) {
        			title_bar_spinner_tvs.setText(m.get("fullName")+"");
        			studentIdString = m.get("memberID")+"";
        			childrenIndex ++;
        		}
        	}
        	mSpinerPopWindow = new SpinerPopWindow(this);
        	mSpinerPopWindow.refreshData(nameList, 0);
        	mSpinerPopWindow.setItemListener(this);
        } else {
        	return;
        }
	}

	private void initData() {
		oneToOneAdapter = new OneToOneAdapter(this, listmap);
		listview.setAdapter(oneToOneAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer row has no data behind it
				if(position>=listmap.size()){ return; }
				// No header view is added, so a position maps straight to a listmap index.
				Map map = (Map) listmap.get(position);
				// Row4 holds planLessionCount; for "0" or "0.0" this toasts instead of opening the
				// detail screen.
				if(Double.parseDouble(map.get(OneToOneAdapter.ItemKey_row4).toString()) == 0) {
					ToastUtil.showLong(self, R.string.one_to_one_null_keshi);
				} else {
					// Arguments alternate key and value; row2 carries the "subject--grade" text
					// built in loadInterfaceData.
					Bundle bundle = makeBundleParams("studentId", studentIdString,
							"trainingCenterNid", map.get("trainingCenterNid").toString(),
							"gradeNid", map.get("gradeNid").toString(),
							"subjectNid", map.get("subjectNid").toString(),
							"planLessionCount", map.get(OneToOneAdapter.ItemKey_row4).toString(),
							"reaminLessionCount", map.get(OneToOneAdapter.ItemKey_row5).toString(),
							OneToOneAdapter.ItemKey_row2, map.get(OneToOneAdapter.ItemKey_row2).toString());
					startActivity_ToClass(OneToOneClassDetailActivity.class, bundle);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()){
			case R.id.button1:
				bundle = makeBundleParams("studentId", studentIdString);
				startActivity_ToClass(OneToOneHistoryActivity.class, bundle);
				break;
			case R.id.one_to_one_listview_tishi:
				// text_row_flag is false only after runnable_what1 has shown the icon. A tap then
				// hides the icon once.
				if(!text_row_flag) {
					text_row_flag = true;
					imageView.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.button2:
				bundle = makeBundleParams("studentId", studentIdString);
				startActivity_ToClass(ClassHistorylActivity.class, bundle);
				break;
			case R.id.title_image_back_framelayout_spinner:
				onBackPressed();
				break;
			case R.id.title_bar_spinner_tvs:
				if(mSpinerPopWindow != null) {
					// Drops the popup under the label at twice the label's width.
					mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth() * 2);
					mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 学生下拉框点击
	 */
	@Override
	public void onItemClick(SpinnerEntity sn ) {
		if(mSpinerPopWindow != null) {
		    // loadInterfaceData sets the total count after this prefix. Resetting it here keeps an
		    // earlier child's count off the label, e.g. "总剩余课时 (报读+赠/转): " + "12".
		    Text_row1 = "总剩余课时 (报读+赠/转): ";
			title_bar_spinner_tvs.setText(sn.getItemValue());
			// Made current before the load, so the buttons and rows use the new child even while
			// the reply is pending.
			studentIdString = sn.getItemId();
			loadInterfaceData(sn.getItemId());
		}
	}

	/**
	 * These field initialisers run at construction like those above; the handler is bound to the
	 * main thread.
	 */
	private Activity self = OneToOneClassActivity.this;
	private Handler handler = new Handler();
	private String studentIdString = null;
	
	/**
	 * 加载数据
	 * @param _studentIdString
	 */
	private void loadInterfaceData(String _studentIdString){
	       // With no network nothing is sent and the rows already shown stay.
	       if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
	            ToastUtil.showLong(this, R.string.sys_network_error);
	        } else {
	        	if(moreView.getVisibility() == View.INVISIBLE) {
	        		moreView.setVisibility(View.VISIBLE);
	        	}
	        	// Clears the previous child's rows at once so they are not shown while the new
	        	// request runs.
	        	if(!listmap.isEmpty()) {
	        		listmap.clear();
	        		oneToOneAdapter.refreshData();
	        	}
	            super.doAsync(this, new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						
					}
				}, 
	            new Callable<String>() {
		            @Override
		            public String call() throws Exception {
		            	// Its return value reaches onCallback as pCallbackValue, where "" and
		            	// "NETWORK_EXC" are handled separately from JSON.
		            	String resString = HttpUtil.post(getInterfaceUrl(Config.URL_ONE_TO_ONE_CLASS_STATE), 
		            			makeBundleParams("studentId", _studentIdString));
		        		L.i(resString);
		                return resString;
		            }
		        }, new Callback<String>(){
					@Override
					public void onCallback(String pCallbackValue) {
						// Hidden for every non-null reply, including errors.
						moreView.setVisibility(View.INVISIBLE);
			            //访问接口返回
			            if (pCallbackValue != null) {
			                if ("".equals(pCallbackValue)) {
			                	ToastUtil.showShort(self, "访问出错!");
			                } else if ("NETWORK_EXC".equals(pCallbackValue)) {
			                	ToastUtil.showShort(self, "访问网络异常http://server.example");
			                } else {
			                	try {
			                		    Map<String, Object> map =  JsonUtil.toMap(pCallbackValue);;
			                		// A false success flag shows the empty view and leaves listmap
			                		// as cleared above.
			                		if(!Boolean.parseBoolean(map.get("success").toString())) {
			                			handler.post(runnable_listEmpty);
			                		} else {

			                		if(!listmap.isEmpty()) listmap.clear();
			                		Map<String, Object> datamap = (Map<String, Object>) map.get("data");
			                		Map<String, Object> titleMap = (Map<String, Object>) datamap.get("lessionCountArray");
			                		
			                		List<Map> titleLists =  (List<Map>) titleMap.get("lessionCountModel");
			                		if(titleLists != null) {
			                			if(!titleLists.isEmpty()) {
		                				L.i(titleLists.toString());
		                				Map<String, Object> firstListsMap = titleLists.get(0);
		                				// These four keys must be present: a missing one throws,
		                				// and the catch shows the parse toast instead of rows.
		                				firstListsMap.get("inLessionCount").toString();
		                				firstListsMap.get("lessionCount").toString();
		                				firstListsMap.get("remainInLessionCount").toString();
		                				firstListsMap.get("remainLessionCount").toString();
		                				String totalLessionCount = firstListsMap.get("totalLessionCount").toString();
		                				Text_row1 = "总剩余课时 (报读+赠/转): " + totalLessionCount;
		                				// The 50 ms delay posts the label update; runnable_what1
		                				// sets the same text again later.
		                				handler.postDelayed(runnable_what2, 50);
			                			} 
			                		}
			                		
			                		Map<String, Object> datamap_2 = (Map<String, Object>) map.get("data");
			                		Map<String, Object> titleMap_2 = (Map<String, Object>) datamap_2.get("arrangementArray");
			                		List<Map> dataLists =  (List<Map>) titleMap_2.get("arrangementDetailModel");
			                        if (dataLists != null) {
			                        	if(!dataLists.isEmpty()) {
			                        		L.i(dataLists.toString());
			                        		for(Iterator iter = dataLists.iterator(); iter.hasNext();) {
			                        			Map<String , Object> map1= (Map<String, Object>) iter.next();
			                        			Map<String, Object> adapterMap = new HashMap<String, Object>();
			                        				// Each arrangement map must carry every key read
			                        				// below; any missing key or unparsable number ends
			                        				// the loop in the catch.
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row1, "老师:"+DateUtil.one_to_one_getTeacherName(
			                        						map1.get("teacherName").toString() , 
			                        						map1.get("teacherPositionName").toString(),
			                        						Double.parseDouble(map1.get("planLessionCount").toString())));
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row2, map1.get("subjectName")+"--"+map1.get("gradeName"));
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row3, map1.get("trainingCenterName"));
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row4, map1.get("planLessionCount"));
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row5, map1.get("reaminLessionCount"));
			                        				// Rows 6 to 8 give "无" when planLessionCount is 0,
			                        				// "" when timeFrom is the text "null", and otherwise
			                        				// a week, month-day or time range from timeFrom (and
			                        				// timeTo) as longs.
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row6, Double.parseDouble(map1.get("planLessionCount").toString()) == 0 ? "无" : map1.get("timeFrom").toString().equals("null") ? "" : DateUtil.one_to_one_getWeek(Long.valueOf(map1.get("timeFrom").toString())));
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row7, Double.parseDouble(map1.get("planLessionCount").toString()) == 0 ? "无" : map1.get("timeFrom").toString().equals("null") ? "" : DateUtil.one_to_one_getMonthDay(Long.valueOf((map1.get("timeFrom").toString()))));
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row8, Double.parseDouble(map1.get("planLessionCount").toString()) == 0 ? "无" : map1.get("timeFrom").toString().equals("null") ? "" : DateUtil.one_to_one_getHourTime_From_to(Long.valueOf(map1.get("timeFrom").toString()),Long.valueOf(map1.get("timeTo").toString())));
			                        				// The cast needs isAttended to arrive as an Integer;
			                        				// any other type throws into the catch.
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row9, DateUtil.getIsAttended((Integer)map1.get("isAttended")));
			                        				// For planLessionCount 2 and lessionCount 1 this
			                        				// gives "1课时"; for 0 it gives "无课时".
			                        				adapterMap.put(OneToOneAdapter.ItemKey_row10
			                        						, Double.parseDouble(map1.get("planLessionCount").toString()) == 0 ? "无课时" : map1.get("lessionCount")+"课时");
			                        				// These ids are kept so the row click can pass them
			                        				// to the detail screen.
			                        				adapterMap.put("trainingCenterNid", map1.get("trainingCenterNid"));
			                        				adapterMap.put("subjectNid", map1.get("subjectNid"));
			                        				adapterMap.put("gradeNid", map1.get("gradeNid"));
			                        				adapterMap.put("arrangementNid", map1.get("arrangementNid").toString());
			                        				listmap.add(adapterMap);
			                        			}
			                        		}
			                        	}
			                        // pCallbackValue is already non-null here, so every parsed
			                        // success refreshes the list and schedules runnable_what1
			                        // three seconds later.
			                        if(pCallbackValue != null) {
			                        	oneToOneAdapter.refreshData();
			                        	handler.postDelayed(runnable_what1, 3000);
			                        }
			                        if(listmap.isEmpty()) {
			                        	handler.post(runnable_listEmpty);
			                        }
			                		}
			                	} catch(Exception e){
			                		// Rows added before the failure stay in listmap but are not
			                		// redrawn, since refreshData is skipped.
			                		ToastUtil.showShort(self, "解析数据异常");
			                	}
			                }
			            }
					}
		        	});
	    }
	}

	/**
	 * Puts the header text on the label and shows the hint icon; the flag lets one tap on the
	 * label hide it again.
	 */
	Runnable runnable_what1 = new Runnable() {
		@Override
		public void run() {
			text_row_flag = false;
			one_to_one_listview_tishi.setText(Text_row1);
			imageView.setVisibility(View.VISIBLE);
		}
		
	};
	
	/**
	 * Updates only the label text and leaves the icon and flag alone.
	 */
	Runnable runnable_what2 = new Runnable() {
		@Override
		public void run() {
			one_to_one_listview_tishi.setText(Text_row1);
		}
		
	};
	
	Runnable runnable_listEmpty = new Runnable() {
		@Override
		public void run() {
			// Set again on each empty result; the ListView shows that view whenever its adapter
			// has no rows.
			listview.setEmptyView(self.findViewById(R.id.empty));
		}
		
	};
}
