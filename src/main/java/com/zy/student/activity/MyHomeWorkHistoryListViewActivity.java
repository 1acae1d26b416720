/*
 * Shows a student's homework history as a list of rows fetched from a server, keyed by the period
 * number passed in the launching Intent. onCreate reads that number, initView builds the title bar
 * and a dropdown from the entries in UserConfigManager and starts the first load, and initData
 * binds the adapter and the row-click navigation. Picking a dropdown entry reloads with that
 * entry's id. loadInterfaceData posts the request inside a progress task, and its callback
 * rewrites listmap, which the adapter shares, then refreshes the list or shows the empty view.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.MyHomeWorkHistoryItemAdapter;
import com.zy.student.adapter.MyHomeWorkItemAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.Config;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 我的作业
 */
public class MyHomeWorkHistoryListViewActivity extends BaseActivity implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {
	private ListView listview;
	/**
	 * Built on the same listmap object, so clearing or filling listmap and then calling
	 * refreshData changes the rows shown.
	 */
	private MyHomeWorkHistoryItemAdapter classroomBeedbackAdapter; 
	private ImageView imageView;
	private FrameLayout title_image_back;
	/**
	 * Created only when the user config returns dropdown data; otherwise it stays null, which is
	 * why onClick and onItemClick check it.
	 */
	private SpinerPopWindow mSpinerPopWindow;
	private TextView one_to_one_listview_tishi;

	private TextView title_bar_spinner_tvs,title_text;
	private SpinerPopWindow spinerPopWindow;
	private UserConfigManager userConfigManager;
	private boolean text_row_flag = true;
	private Activity self = this;
	/**
	 * Sent as the periodNo parameter; it starts from the Intent extra and is replaced by each
	 * dropdown selection.
	 */
	private String studentIdString = null;

	/**--------公共定义的参数的key开始---------------*/
	public static final String PERIONO = "periodNo";//课程期号
	public static final String GRADECODE = "gradeCode";
	public static final String BIZ_CLASSTYPENO = "bizClassTypeNo";//班型编号
	public static final String BIZ_CLASSNO = "bizClassNo";//班号
	public static final String BIZ_SUBJECTID = "bizSubjectId";//科目编号
	public static final String GIZ_BUSINESSTYPE = "businessType";//业务类型
	/**--------公共定义的参数的key结束---------------*/

	public static final String ISVISIABLE = "ISVISIABLE";

	/**
	 * Each element is a server record map, with the ItemKey_row1 to ItemKey_row5 display fields
	 * added by the load callback.
	 */
	private List listmap = new ArrayList(); //存放结果集的数据List
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_myhomework_hostory_listview);
		userConfigManager = ((FrameworkApplication) getApplicationContext())
				.getUserConfigManager(); // 实例化UserConfigManager
		// getExtras() returns null when the Intent has no extras, so the launching Intent must
		// carry a bundle or this line throws.
		studentIdString =  getIntent().getExtras().getString(MyHomeWorkHistoryListViewActivity.PERIONO);//上一个界面传过来的方式获取
		
		initView();
		initData();
	}

	private void initView() {
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner); // 返回
		title_bar_spinner_tvs = (TextView) findViewById(R.id.title_bar_spinner_tvs); // 下拉
		title_bar_spinner_tvs.setVisibility(View.VISIBLE);
		title_text = (TextView) findViewById(R.id.title_bar_spinner_center_text); // 标题
		title_text.setText(R.string.my_homework_history_title);

		listview = (ListView) findViewById(R.id.myhomework_history_listview);

		title_image_back.setOnClickListener(this);
		title_bar_spinner_tvs.setOnClickListener(this);

		// 以下是加入下拉列表的数据
		List<SpinnerEntity> nameList = new ArrayList<SpinnerEntity>();
		List<Map<String, Object>> spinner_listmap = userConfigManager
				.getCHILDREN_MAP_AREA();
		if (spinner_listmap != null) {
			for (Map m : spinner_listmap) {
				// Concatenating with an empty string turns a missing bizNo or name into the text
				// null instead of throwing.
				SpinnerEntity sEntity = new SpinnerEntity(m.get("bizNo")+"",m.get("name")+"");
				nameList.add(sEntity);
				
				// Only the entry whose bizNo equals the incoming period number renames the
				// dropdown label; with no match the layout's text stays.
				if (studentIdString != null && studentIdString.equals(m.get("bizNo")+"")) {
					title_bar_spinner_tvs.setText(m.get("name").toString());//重置下拉框显示的名称
				}
			}

			mSpinerPopWindow = new SpinerPopWindow(this);
			mSpinerPopWindow.refreshData(nameList, 0);
			mSpinerPopWindow.setItemListener(this);
		}
		
		// With no period number, no request is made and the list stays empty until an entry is
		// picked from the dropdown.
		if (studentIdString != null) {
			loadInterfaceData(makeBundleParams(MyHomeWorkHistoryListViewActivity.PERIONO,studentIdString,"bizMemberId",userConfigManager.getUser_NumberId()));
		}
	}

	private void initData() {
		Map m = new HashMap();
		classroomBeedbackAdapter = new MyHomeWorkHistoryItemAdapter(this, listmap);
		listview.setAdapter(classroomBeedbackAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listmap directly; this works because the adapter is backed by
				// the same list.
				Map m = (Map) listmap.get(position);
				// Every key read here must be present and non-null in the row map, or toString()
				// throws a NullPointerException.
				startActivity_ToClass(MyHomeWorkDetailActivity.class, makeBundleParams(MyHomeWorkHistoryListViewActivity.PERIONO,m.get(MyHomeWorkHistoryListViewActivity.PERIONO).toString(),"bizMemberId",userConfigManager.getUser_NumberId(),MyHomeWorkHistoryListViewActivity.GRADECODE,m.get(MyHomeWorkHistoryListViewActivity.GRADECODE).toString(),MyHomeWorkHistoryListViewActivity.BIZ_CLASSTYPENO,
						m.get(MyHomeWorkHistoryListViewActivity.BIZ_CLASSTYPENO).toString(),MyHomeWorkHistoryListViewActivity.BIZ_CLASSNO,m.get(MyHomeWorkHistoryListViewActivity.BIZ_CLASSNO).toString(),MyHomeWorkHistoryListViewActivity.BIZ_SUBJECTID,m.get(MyHomeWorkHistoryListViewActivity.BIZ_SUBJECTID).toString(),MyHomeWorkHistoryListViewActivity.GIZ_BUSINESSTYPE,m.get(MyHomeWorkHistoryListViewActivity.GIZ_BUSINESSTYPE).toString(),"courseName",m.get("courseName").toString()));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back_framelayout_spinner: // 上一页
			onBackPressed();
			break;
			
			
			
		case R.id.title_bar_spinner_tvs: // 下拉框
			if (mSpinerPopWindow != null) {
				// The popup is made twice as wide as the dropdown label it hangs from.
				mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth() * 2);
				mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
			}
			break;
		}
	}

	@Override
	public void onItemClick(SpinnerEntity sn) {
		if (mSpinerPopWindow != null) {
			title_bar_spinner_tvs.setText(sn.getItemValue());
			studentIdString = sn.getItemId();
			// The literal periodNo is the same key as PERIONO.
			loadInterfaceData(makeBundleParams("periodNo",studentIdString,"bizMemberId",userConfigManager.getUser_NumberId()));
		}
	}
	
	private void loadInterfaceData(final Bundle bundle){
		// Without a network connection the old rows are kept and no request is sent.
		if (NetUtil.getNetworkState(self) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
			return;
		}
		// Clearing before the request keeps the previous selection's rows from showing while the
		// new ones load.
		if(!listmap.isEmpty()){
			 listmap.clear();
			 classroomBeedbackAdapter.refreshData();
		}
		super.doProgressAsync(self, ProgressDialog.STYLE_HORIZONTAL, "温馨提示", "正在努力处理中...",

		new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		},
				new ProgressCallable<String>() {
			@Override
			public String call(IProgressListener pProgressListener) {
				long start = System.currentTimeMillis();
				// Runs in the background callable; the response string is passed unchanged to
				// onCallback below.
				String resString = HttpUtil.post(getInterfaceUrl(Config.URL_MYHOMEWORK_HISTORY_LISTVIEW_STATE), bundle);
				L.i(resString);
				L.i("访问接口消耗的时间=="+ (System.currentTimeMillis() - start));
				return resString;
			}

		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// A null result is ignored silently; an empty string and the NETWORK_EXC marker
				// each show a toast instead of being parsed.
				if (pCallbackValue != null) {
					if ("".equals(pCallbackValue)) {
						ToastUtil.showShort(MyHomeWorkHistoryListViewActivity.this.self, "访问出错!");
					} else if ("NETWORK_EXC".equals(pCallbackValue)) {
						ToastUtil.showShort(MyHomeWorkHistoryListViewActivity.this.self,"访问网络异常http://app.example");
					} else {
						try {
							Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
							// success is compared as text, so a missing key becomes the string
							// null and parses to false, which shows the empty view.
							if (Boolean.parseBoolean(mapStr.get("success") + "")) {
								if(!listmap.isEmpty()){
									listmap.clear();
								}
								// If data is missing, the loop below throws on the null list and
								// the catch block shows the parse error toast.
								List<Map> listsData = (List) mapStr.get("data");
								for (Map mapData : listsData) {
									// Records without totalLecureNum are skipped; for example,
									// three records with one lacking it give two rows.
									if(mapData.get("totalLecureNum")!=null){
										// A record with courseName Math and gradeName Grade 3 gets
										// row1 text Math--Grade 3.
										mapData.put(MyHomeWorkItemAdapter.ItemKey_row1, mapData.get("courseName")+"--"+mapData.get("gradeName"));
										mapData.put(MyHomeWorkItemAdapter.ItemKey_row2, "老师:"+mapData.get("teacherName"));
										mapData.put(MyHomeWorkItemAdapter.ItemKey_row3, ""+mapData.get("schollAreaName"));
										mapData.put(MyHomeWorkItemAdapter.ItemKey_row4, ""+mapData.get("totalLecureNum"));
										mapData.put(MyHomeWorkItemAdapter.ItemKey_row5, ""+mapData.get("leftLectureNum"));
										listmap.add(mapData);
									}
								}
								if(!listmap.isEmpty()){
									classroomBeedbackAdapter.refreshData();
								}else{
									// The empty view is attached only when the response held no
									// usable records.
									handler.post(runnable_listEmpty);
								}
							}else
								handler.post(runnable_listEmpty);
						}catch(Exception e){
							// Rows added before the exception stay in listmap, but the adapter is
							// not refreshed here.
							ToastUtil.showShort(MyHomeWorkHistoryListViewActivity.this.self,"解析数据异常");					
						}
					}
				} 
			}
		});
	}
	/**
	 * Created when the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();
	Runnable runnable_listEmpty = new Runnable() {
        @Override
        public void run() {
        	// The ListView then shows the view with id empty whenever its adapter has no rows.
        	listview.setEmptyView(self.findViewById(R.id.empty));
        }

    };
}
