/*
 * Lists the one-to-one agreement history for one child and lets the user switch between the
 * account's children through a drop-down. onCreate reads studentId, builds the views and fills the
 * spinner from getACCOUNT_USER_CHILDREN_MAP("2"), then loads the history for that student. Each
 * spinner choice posts the same query again with the chosen memberID, and the parsed rows are put
 * into listmap, the list the adapter shows. Tapping a row opens OneToOneTranslationActivity with
 * that row's agreement id and grade name.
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
import com.zy.student.adapter.OneToOneHistoryAdapter;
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
import java.util.List;
import java.util.Map;

public class OneToOneHistoryActivity extends BaseActivity implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener{
	/**
	 * Bundle key under which a row's applyAgreementSummaryNid is passed to
	 * OneToOneTranslationActivity.
	 */
	private static final String AGREEMENTID="agreementId";
	private ListView listview;
	private OneToOneHistoryAdapter oneHistoryAdapter;
	private SpinerPopWindow spinerPopWindow;
	private TextView end_date_textview,start_date_textview;
	private FrameLayout title_image_back;
	private SpinerPopWindow mSpinerPopWindow;
	private TextView title_bar_spinner_tvs,title_text;
	/**
	 * The adapter holds this same list, so it is only ever cleared and refilled, never replaced.
	 */
	private List listmap=new ArrayList();
	private UserConfigManager userConfigManager;
	private View moreView=null;
	/**
	 * Used for the first request and to pick which child's name goes in the title.
	 */
	private String studentIdString=null;
	private Activity self=this;
	private Handler handler=new Handler();
	Runnable runnable_listEmpty=new Runnable(){
        public void run() {
        	listview.setEmptyView(self.findViewById(R.id.empty));
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_layout_one_to_one_history_listview);
		// This must be read before initView, which builds the spinner from it.
		this.userConfigManager= ((FrameworkApplication) getApplicationContext()).getUserConfigManager();
		
		studentIdString=this.getIntent().getExtras().getString("studentId");
		
		this.initView();
		this.initData();
		this.loadInterfaceData(makeBundleParams("studentId", studentIdString));
	}
	private void initView(){
		title_image_back=(FrameLayout)findViewById(R.id.title_image_back_framelayout_spinner);
		title_bar_spinner_tvs=(TextView)findViewById(R.id.title_bar_spinner_tvs);
		title_text=(TextView)findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(R.string.one_to_one_history_title);
		listview=(ListView)findViewById(R.id.activity_onetoone_history_listview);
		moreView=getLayoutInflater().inflate(R.layout.frame_common_moredata,null); 
        listview.addFooterView(moreView);
        
		title_image_back.setOnClickListener(this);
		title_bar_spinner_tvs.setOnClickListener(this);
		
		 /**
		 * 构建spinnerView属性
		 */
		

		List<SpinnerEntity> nameList=new ArrayList<SpinnerEntity>();
		
		// If this returns null, mSpinerPopWindow stays null and both onClick and onItemClick
		// ignore spinner actions.
		List<Map<String, Object>> spinner_listmap=userConfigManager.getACCOUNT_USER_CHILDREN_MAP("2");
		if(spinner_listmap!=null){
			int childrenIndex=0;
			for(Map m:spinner_listmap){
				// memberID becomes the item id, and onItemClick sends it as studentId; fullName is
				// the label that is shown.
				SpinnerEntity sEntity=new SpinnerEntity(""+m.get("memberID") ,""+m.get("fullName"));
				nameList.add(sEntity);
				
				// The title takes the first child matched by isChildWithSourceId, and
				// childrenIndex stops later matches from overwriting it. If none match, the title
				// keeps its layout text.
				if(childrenIndex==0) { if(isChildWithSourceId(m, studentIdString)){ title_bar_spinner_tvs.setText(m.get("fullName").toString());childrenIndex++;}}
			}
		
			mSpinerPopWindow = new SpinerPopWindow(this);// 弹出来的对象
			// Index 0 marks the first child as selected, whichever child is named in the title.
			mSpinerPopWindow.refreshData(nameList, 0);// 对象值赋值
			mSpinerPopWindow.setItemListener(this);
		}

	}
	private void initData(){
		
		oneHistoryAdapter=new OneToOneHistoryAdapter(this, listmap);
		listview.setAdapter(oneHistoryAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the footer row has no data behind it
				if(position>=listmap.size()){ return; }
				Map map=(Map)listmap.get(position);
				
				// Both applyAgreementSummaryNid and gradeName must be present, because toString()
				// is called on each; the grade name is passed under ItemKey_row1.
				startActivity_ToClass(OneToOneTranslationActivity.class,
						makeBundleParams(AGREEMENTID,map.get("applyAgreementSummaryNid").toString(),OneToOneHistoryAdapter.ItemKey_row1,map.get("gradeName").toString()));
				
			}
			
		});
	}
	
	
	@Override
	public void onClick(View v) {
		 switch(v.getId()) {
			case R.id.title_image_back_framelayout_spinner:
				 this.onBackPressed();
			 break;
			 
			case R.id.title_bar_spinner_tvs://点击的是学生切换容器
				if (mSpinerPopWindow != null) {
					// The popup is twice the width of the student name label.
					mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth()*2);
					mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
				}
			 break;
			 default:
			 break;
	      }	
	}
	

	@Override
	public void onItemClick(SpinnerEntity sn) {
		if (mSpinerPopWindow != null) {
			// The label changes at once and the old rows are cleared by loadInterfaceData before
			// the new reply arrives.
			title_bar_spinner_tvs.setText(sn.getItemValue());
			loadInterfaceData(makeBundleParams("studentId",sn.getItemId()));
		}
		
	}

	private void loadInterfaceData(Bundle bundle){                            //数据访问方法 

		// With no network it only shows a toast and returns, so the previous child's rows stay on
		// screen.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE)
		{ ToastUtil.showLong(this,R.string.sys_network_error); return;}
		  else
		  { 
				  if(this.moreView.getVisibility()==View.INVISIBLE){ this.moreView.setVisibility(View.VISIBLE); }
				  // The adapter is refreshed right after clearing so that the previous child's
				  // rows disappear while the request runs.
				  if(!this.listmap.isEmpty()){this.listmap.clear();this.oneHistoryAdapter.refreshData();}
					super.doAsync(this, new CallEarliest<String>() {
									public void onCallEarliest()throws Exception 
									{
										
									}
								},
							    new Callable<String>() {
									@Override
									public String call() throws Exception {
										long start=System.currentTimeMillis();
										// The request goes to the history URL built from the
										// Config constant, with the bundle as its parameters.
										String resString=HttpUtil.post(getInterfaceUrl(Config.URL_ONE_TO_ONE_HISTORY_READER_STATE),bundle);
										L.i(resString);
										L.i("访问接口消耗的时间=="+(System.currentTimeMillis()-start));
										return resString;
									}
								},
		
						        new Callback<String>() {
									@SuppressWarnings({ "unchecked", "unchecked" })
									public void onCallback(String pCallbackValue) {
										 
										// The footer loading row is hidden on every reply.
										moreView.setVisibility(View.INVISIBLE);
										if(pCallbackValue != null) {
										// An empty string and "NETWORK_EXC" are reply markers that
										// get their own toasts; anything else is parsed as JSON.
										if("".equals(pCallbackValue)){ ToastUtil.showShort(self, "访问出错!");}
										else if("NETWORK_EXC".equals(pCallbackValue)) { 
										ToastUtil.showShort(self, "访问网络异常http://service.example");
										} else 
										{ 
											try { Map<String, Object> mapStr= JsonUtil.toMap(pCallbackValue);//解析数据
													 // A missing success, data or summerHistoryModel
													 // field throws and ends in the parse-error toast.
													 if(Boolean.parseBoolean(mapStr.get("success").toString())){
														 if(!listmap.isEmpty()){listmap.clear();}
														 List<Map> listsData=(List<Map>) ((Map)mapStr.get("data")).get("summerHistoryModel");
														 for(Map mapData:listsData){ 
																// Row 1 is the grade name, row 2 the applyDate
																// formatted as a date, and row 3 the lesson count as
																// text.
																mapData.put(OneToOneHistoryAdapter.ItemKey_row1, ""+mapData.get("gradeName"));
																
																mapData.put(OneToOneHistoryAdapter.ItemKey_row2,
																		DateUtil.one_to_one_getYearMonthDay(Long.parseLong(""+mapData.get("applyDate"))));
																mapData.put(OneToOneHistoryAdapter.ItemKey_row3, ""+mapData.get("lessionCount"));
																listmap.add(mapData);
														 }
														 if(!listmap.isEmpty()){
														 oneHistoryAdapter.refreshData();
														 }
														 if(listmap.isEmpty()){
																handler.post(runnable_listEmpty);
														 }
													 }else{
														 // A reply with success false leaves the list empty
														 // and shows the empty view.
														 handler.post(runnable_listEmpty);
													 }
											} catch (Exception e) { ToastUtil.showShort(self, "解析数据异常");}
										}
										}
								
									}						
								}
						     );
		  } 
		
	}
	
}
