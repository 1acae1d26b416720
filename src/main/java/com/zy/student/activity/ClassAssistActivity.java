/*
 * Lists the student's classes, each with its latest lesson, and opens a detail screen for a tapped
 * class. onCreate builds the list with a loading footer, then, if the cached student number is not
 * the text "null", posts it as studentId to the class-service endpoint. The callback enriches each
 * returned record with display rows keyed by ClassAssistAdapter's ItemKey constants and appends it
 * to the shared listmap. It then refreshes the adapter or shows the empty view. Item clicks read
 * the same listmap entries to pass studentId, subjectsClassID and the class label to
 * ClassAssistDetailActivity.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.ClassAssistAdapter;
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
import java.util.List;
import java.util.Map;

public class ClassAssistActivity extends BaseActivity implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

	// 0:未开始1:已出勤 2:迟到 3：请假 4:旷课
	public final static int CHECK_STATE_0_NOBEGIN = 0; // 上课状态: 未开始
	public final static int CHECK_STATE_1_CHUQIN = 1; // 上课状态: 已出勤
	public final static int CHECK_STATE_2_CHIDAO = 2; // 上课状态: 迟到
	public final static int CHECK_STATE_3_QINGJIA = 3; // 上课状态: 请假
	public final static int CHECK_STATE_4_KUANGKE = 4; // 上课状态: 旷课
	// 1:正常 2:调入 3:调出 4:试听
	public final static int FLAG_STATE_1_ZHENGCHANG = 1; // 上课状态: 正常
	public final static int FLAG_STATE_2_DIAORU = 2; // 上课状态: 调入
	public final static int FLAG_STATE_3_DIAOCHU = 3; // 上课状态: 调出
	public final static int FLAG_STATE_4_SHITING = 4; // 上课状态: 试听

	private FrameLayout title_image_back;
	private TextView title_text;
	private ListView listview;
	/**
	 * Footer made visible while a request runs and hidden in its callback; it occupies list
	 * position listmap.size().
	 */
	private View moreView = null;
	private TextView one_to_one_listview_tishi;
	/**
	 * Shared by the adapter and the click listener; holds the server's record maps after the
	 * display keys are added.
	 */
	private List listmap = new ArrayList();
	/**
	 * Created during construction on the UI thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();
	private ClassAssistAdapter oneToOneAdapter;
	private SpinerPopWindow mSpinerPopWindow;
	private SpinerPopWindow spinerPopWindow;

	private UserConfigManager userConfigManager;
	private Activity self = this;
	
	/**
	 * Stays null unless onCreate finds a stored student number; click handling sends it as
	 * studentId.
	 */
	private String student_Uid_String =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_class_assist_listview);
		
		userConfigManager = ((FrameworkApplication) ClassAssistActivity.this
				.getApplicationContext()).getUserConfigManager();
		
		initView();
		initData(); 
		
		// The comparison is against the text "null"; in that case no request is made and the list
		// stays empty.
		if (!userConfigManager.getUser_NumberId().equals("null")) {
			student_Uid_String = userConfigManager.getUser_NumberId(); // 学生的账号的唯一登陆值
			Bundle bundle = makeBundleParams("studentId",
					student_Uid_String);

			loadInterfaceData(bundle);
		}
	}
	private TextView title_bar_spinner_tvs;
	private void initView() {
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
		title_bar_spinner_tvs = (TextView) findViewById(R.id.title_bar_spinner_tvs);
		title_text = (TextView)findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(R.string.class_assist);
		listview = (ListView) findViewById(R.id.class_assist_listview);

		moreView = getLayoutInflater().inflate(R.layout.frame_common_moredata,
				null);
		listview.addFooterView(moreView);
		
		title_image_back.setOnClickListener(this);
		// The title bar's spinner label is hidden and no spinner is wired up on this screen.
		title_bar_spinner_tvs.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		Map<String, Object> hashMap = new HashMap<String, Object>();
		oneToOneAdapter = new ClassAssistAdapter(this, listmap);
		listview.setAdapter(oneToOneAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row has no data behind it
				if(position>=listmap.size()){ return; }
				// Entries are the enriched record maps, so raw fields and display keys are both
				// available.
				Map _map = (Map)listmap.get(position);
				
				// The class label from row2 is forwarded under the same key for the detail screen.
				Bundle _bundle = makeBundleParams(
						"studentId", student_Uid_String,
						"subjectClassId", _map.get("subjectsClassID")+"",
						ClassAssistAdapter.ItemKey_row2, _map.get(ClassAssistAdapter.ItemKey_row2)+"");
				startActivity_ToClass(ClassAssistDetailActivity.class, _bundle);
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back_framelayout_spinner: // 回退按钮
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Posted through handler whenever a load yields no rows, so the empty hint replaces the list.
	 */
	Runnable runnable_listEmpty = new Runnable() {
		@Override
		public void run() {
			// 设置listview为空时的提醒
			listview.setEmptyView(self.findViewById(R.id.empty));
		}
	};

	@Override
	public void onItemClick(SpinnerEntity sn) {

	}

	// 子线程加载网络数据：内容列表
	private void loadInterfaceData(final Bundle bundle) {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);
		} else {
			
			
			// Shows the footer as a loading indicator until the callback hides it.
			if (moreView.getVisibility() == View.INVISIBLE) {
				moreView.setVisibility(View.VISIBLE);
			}
			// Cleared before each load so a reload does not append duplicates; the adapter sees
			// the change on its next refresh.
			if (!listmap.isEmpty()) {
				listmap.clear();
			} 
			super.doAsync(this, new CallEarliest<String>() {
		 
				@Override
				public void onCallEarliest() throws Exception {

				}
			}, new Callable<String>() {
				public String call() throws Exception {
					// 在线程中，做访问网络的操作，不要去操作界面上的任何控件
					long start = System.currentTimeMillis();
					String resString = HttpUtil.post(
							getInterfaceUrl(Config.URL_CLASS_SERVICE_STATE),bundle);
					L.i(resString);
					L.i("访问接口消耗的时间=="
							+ (System.currentTimeMillis() - start));
					return resString;
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					// 3.更新UI，比如显示数据
					moreView.setVisibility(View.INVISIBLE);
					// A null result is ignored, leaving the list as cleared.
					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问出错!");
						} else if ("NETWORK_EXC".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问网络异常http://app.example");
						} else {
							try {
							Map<String, Object> mapStr = JsonUtil
										.toMap(pCallbackValue);
							// parseBoolean accepts "true" in any case; a missing field becomes
							// "null", which is false, and the empty view is shown.
							if (Boolean.parseBoolean("" + mapStr.get("success"))) {
								Map mapData = null;
								// A missing data map or record list throws and is handled by the
								// catch.
								List<Map> listsData = (List) ((Map) mapStr.get("data"))
										.get("studentSubjectClssLastLessionFlagModel");
								for (int i = 0; i < listsData.size(); i++) {
									mapData = listsData.get(i);
									mapData.put(ClassAssistAdapter.ItemKey_row1, "老师:"+mapData.get("teacherName"));
									
									mapData.put(ClassAssistAdapter.ItemKey_row2, ""+mapData.get("subjectsClassName")+"("+mapData.get("gradeName")+")");//班级名+(年级)
									mapData.put(ClassAssistAdapter.ItemKey_row3, ""+mapData.get("trainingCenterName"));
									mapData.put(ClassAssistAdapter.ItemKey_row4, ""+mapData.get("countLessionNumber"));
									mapData.put(ClassAssistAdapter.ItemKey_row5, ""+mapData.get("diffLessionNumber"));
									
									//“1444208377000”把时间戳转换成日期星期一
									
									Long dateLong = Long.parseLong(""+mapData.get("lessionDay"));
									// Both times are millisecond timestamps parsed from text; a
									// non-numeric value throws into the catch.
									Long endLessionTime = Long.parseLong(""+mapData.get("endLessionTime"));
									
									// Weekday, month-day and start-to-end time rows are all
									// derived from lessionDay, the last also using endLessionTime.
									mapData.put(ClassAssistAdapter.ItemKey_row6, DateUtil.one_to_one_getWeek(dateLong));
									mapData.put(ClassAssistAdapter.ItemKey_row7, DateUtil.one_to_one_getMonthDay(dateLong));
									mapData.put(ClassAssistAdapter.ItemKey_row8, DateUtil.one_to_one_getHourTime_From_to(dateLong,endLessionTime));
									
									// Attendance text combines the checkInState and flag codes
									// listed above.
									mapData.put(ClassAssistAdapter.ItemKey_row9,
											DateUtil.checkInState(Integer.parseInt(""+mapData.get("checkInState")),
											Integer.parseInt(""+mapData.get("flag"))));
									
									//第2 讲
									mapData.put(ClassAssistAdapter.ItemKey_row10, "第"+mapData.get("lessionSequenceNO")+"讲");
									
									 // Each enriched record is appended in server order.
									 listmap.add(mapData);
								}
								// With zero records the adapter is not refreshed and the empty
								// view is set.
								if (!listmap.isEmpty()){
									oneToOneAdapter.refreshData();
								}else{
									handler.post(runnable_listEmpty);
								}
							} else {
								handler.post(runnable_listEmpty);
							}
							} catch (Exception e) {
								// Records added before the failure stay in listmap and are shown
								// by refreshData, and the empty view is still set for the
								// zero-record case.
								ToastUtil.showShort(self, "解析数据异常");
								oneToOneAdapter.refreshData();
								handler.post(runnable_listEmpty);
							}
							}
						
					}
					
				}
			});
		}
	}
	
	
}
