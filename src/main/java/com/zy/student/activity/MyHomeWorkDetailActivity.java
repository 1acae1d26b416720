/*
 * Lists the lectures of one course with their homework status, fetched from a server using course
 * parameters from the launching intent. onCreate reads the extras, wires views in initView, binds
 * the adapter over listmap in initData, then calls loadInterfaceData. That method's callback
 * refills listmap and asks the adapter to refresh. Tapping a lecture that has a real status opens
 * MyHomeWorkZuoYeDetailActivity; an empty result or a false success flag shows the empty view.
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
import com.zy.student.adapter.MyHomeWorkDetailAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.NetUtil;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能描述：卓越作业--显示某一课程下的作业列表
 * </p>
 */
public class MyHomeWorkDetailActivity extends BaseActivity implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

	private FrameLayout title_image_back;
	
private TextView title_text;
	
	private MyHomeWorkDetailAdapter myHomeWorkDetailAdapter;
	private Bundle extras;
	private Activity self = this;
	private ListView listview;
	private Handler handler = new Handler();
	/**
	 * Raw list of row maps, indexed by position in the click handler and handed to the adapter.
	 * Each map holds the server fields plus the two adapter row keys.
	 */
	private List listmap=new ArrayList();
	

    //选择阶段
    private SpinerPopWindow spinerPopWindow;
    private SpinerPopWindow mSpinerPopWindow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_myhomework_detail_listview);
		// The launching intent must carry extras; initView and the parameter reads below all
		// dereference this Bundle.
		extras = getIntent().getExtras();
		// 初始控件
		initView();
		// 初始化适配器
		initData();
		
		// Seven request parameters are copied under the same keys into a fresh bundle, so only
		// these reach the server even if the intent carries more.
		String bizMemberId=extras.getString("bizMemberId");
		String PERIONO=extras.getString("periodNo");
		String GRADECODE=extras.getString("gradeCode");
		String BIZ_CLASSTYPENO=extras.getString("bizClassTypeNo");
		String BIZ_CLASSNO=extras.getString("bizClassNo");
		String BIZ_SUBJECTID=extras.getString("bizSubjectId");
		String BIZ_BUSINESSTYPE=extras.getString("businessType");
	
	
		Bundle _bundle = this.makeBundleParams(
				"bizMemberId",bizMemberId,
				"periodNo",PERIONO,
				"gradeCode",GRADECODE,
				"bizClassTypeNo", BIZ_CLASSTYPENO,
				"bizClassNo",BIZ_CLASSNO,
				"bizSubjectId",BIZ_SUBJECTID,
				"businessType",BIZ_BUSINESSTYPE);
		
		// 载入后台数据
		loadInterfaceData(_bundle);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 返回按钮
		title_image_back = (FrameLayout) this.findViewById(R.id.title_image_back_framelayout_spinner);
		// ------中间标题,显示课程名
		title_text = (TextView) this.findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(extras.getString("courseName"));
		// ------listView控件

		listview = (ListView) this.findViewById(R.id.myhomework_activity_detail_listView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				Map map=(Map) listmap.get(position);
				
				// A missing status, or the placeholder "--", means no homework is assigned and
				// blocks opening. The check uses the raw status, not the row2 display text, which
				// turns a null status into the string "null".
				if(map.get("status")==null || "--".equals(map.get("status").toString().trim())){
					ToastUtil.showShort(self, "老师暂未布置作业,请先完成其它作业");
					return ;
				}
				
				startActivity_ToClass(MyHomeWorkZuoYeDetailActivity.class, makeBundleParams(
						"courseName",extras.getString("courseName"),
						"lectureName",map.get("lectureName").toString(),
						"lectureId",map.get("lectureId").toString(),
						"bizMemberId",extras.getString("bizMemberId")));
			}
		});
		
		// 注册事件
		title_image_back.setOnClickListener(this);
	}

	/**
	 * 初始话适配器
	 */
	private void initData() {
	
		// Must run after initView, because it sets the adapter on the listview found there.
		myHomeWorkDetailAdapter = new MyHomeWorkDetailAdapter(this, listmap);

		listview.setAdapter(myHomeWorkDetailAdapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_image_back_framelayout_spinner:
				this.onBackPressed();

			break;
	
		}
	}

	@Override
	public void onItemClick(SpinnerEntity sn) {

	}

	

	/**
	 * <p>
	 * 功能描述：访问接口获取某一课程下的作业列表，并更新显示页面数据
	 * </p>
	 * 
	 * @param bundle 接口参数集合
	 * @return 本方法没有返回值
	 */
	private void loadInterfaceData(final Bundle bundle) {
		// 判断网络
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(this, R.string.sys_network_error);

		} else {
			// 设置listmap值
			if(!listmap.isEmpty()){
				// Cleared before the request; the success path clears again before refilling, so
				// old rows are not mixed with new ones.
				listmap.clear();
			}
			super.doAsync(this, new CallEarliest<String>() {

				
				public void onCallEarliest() throws Exception {

				}
			}, new Callable<String>() {

				
				public String call() throws Exception {
					// 实际从网络上访问接口
					//本次测试时间
					long startTime=System.currentTimeMillis();
					// The raw reply string is returned unchanged; the elapsed time is only
					// printed.
					String rString = HttpUtil.post(
							getInterfaceUrl(Config.URL_MYHOMEWORK_DETAILSTATE), bundle);
					L.i(rString);
					//本次花费的时间
					long costTime=System.currentTimeMillis()-startTime;
					System.out.println("访问接口消耗的时间=="+costTime);
					return rString;
				}

			}, new Callback<String>() {

				
				public void onCallback(String pCallbackValue) {
				
					// A null reply is ignored. An empty string and the NETWORK_EXC marker each get
					// their own toast, and anything else is parsed as JSON.
					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil
									.showShort(MyHomeWorkDetailActivity.this.self,  
											"访问出错!");
						} else if ("NETWORK_EXC".equals(pCallbackValue)) {
							ToastUtil.showShort(
									MyHomeWorkDetailActivity.this.self,
									"访问网络异常http://service.example");
						} else {
							//处理数据并更新ui
							try {
								
								Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
								// success is read as text and parsed, so any value other than
								// case-insensitive "true" counts as false and shows the empty
								// view. A missing success key throws and ends in the parse-error
								// toast.
								boolean bdata = Boolean.parseBoolean(mapStr.get("success").toString());
								if (bdata) {
									if(!listmap.isEmpty()){
										listmap.clear();
									}
									List<Map> listsData=(List<Map>) mapStr.get("data");
									for (Map mapData : listsData) {
										// Each server map gets the two display keys the adapter
										// reads, built by string concatenation, so a missing
										// lectureName shows as "null".
										mapData.put(MyHomeWorkDetailAdapter.ItemKey_row1, mapData.get("lectureName")+"");
										mapData.put(MyHomeWorkDetailAdapter.ItemKey_row2, mapData.get("status")+"");
										listmap.add(mapData);
									}
									
									myHomeWorkDetailAdapter
											.refreshData();
									//当获取的数据为空
									if(listmap.isEmpty()){
									
										// The empty view is set only on this path and the
										// success-false path below, never on the error-toast
										// paths.
										handler.post(runnable_listEmpty);
									
									}
									
								} else {// 当数据success为false
									
									handler.post(runnable_listEmpty);
									
								}
							
							} catch (Exception e) {
								ToastUtil.showShort(
										MyHomeWorkDetailActivity.this.self,
										"解析数据异常");
							}

						}
					}
				}
			});

		}
	}

	/**
	 * Shared by both empty cases; once set, the list shows R.id.empty whenever its adapter has no
	 * rows.
	 */
	Runnable runnable_listEmpty = new Runnable() {

		@Override
		public void run() {
		
				listview.setEmptyView(self.findViewById(R.id.empty));
			
		}
	};
	

}
