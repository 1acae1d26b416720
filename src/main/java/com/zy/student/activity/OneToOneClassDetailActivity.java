/*
 * Shows one student's one-to-one lesson records for a centre, grade and subject, with a drop-down
 * that filters between all, attended and absent lessons. onCreate reads the intent extras, builds
 * the views and the planned/remaining summary, then posts one query. The reply is split into
 * Attended and noAttended, and their union, absent rows first, fills listmap, the list the adapter
 * shows. A filter choice rebuilds listmap from those two lists without a new request and swaps in
 * the summary line prepared at load time. An empty result shows the layout's empty view through a
 * posted runnable.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.ClassAssistAdapter;
import com.zy.student.adapter.OneToOneDetailAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.SpinerPopWindow;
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

public class OneToOneClassDetailActivity extends BaseActivity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener{

	private ListView listview;
	private OneToOneDetailAdapter oneToOneAdapter;
	private SpinerPopWindow spinerPopWindow;
	private TextView one_to_one_detail_tishi;
	private SpinerPopWindow mSpinerPopWindow;
	private FrameLayout title_image_back;
	private TextView title_bar_spinner_tvs,title_text;
	/**
	 * These ids are given to the spinner items in initView and compared against getItemId() in
	 * onItemClick.
	 */
	private static final String ENTITY_ALL="1";
	private static final String ENTITY_ATTEND="2";
	private static final String ENTITY_NOATTEND="3";
	/**
	 * The adapter is built on this same list, so it is cleared and refilled in place, and
	 * refreshData is called after each change.
	 */
	private List<Map> listmap=new ArrayList<Map>();
	
	/**
	 * Rows split by isAttended in the load callback; filter choices rebuild listmap from these two
	 * lists instead of fetching again.
	 */
	private List<Map> Attended=new ArrayList<Map>();
	private List<Map> noAttended=new ArrayList<Map>();
	
	private Activity self=this;
	
	private Bundle extras;
	
	private Handler handler=new Handler();
	private View moreView=null;
	
	/**
	 * sEntity1All is set in initData; the attended and absent lines are only set once a successful
	 * reply has been parsed.
	 */
	private String sEntity1All,sEntity2Attend,sEntity3NoAttend;
	/**
	 * The empty view is attached only when a result is empty, so it stays hidden while the first
	 * request is still loading.
	 */
	Runnable runnable_listEmpty=new Runnable(){
        public void run() {
        	listview.setEmptyView(self.findViewById(R.id.empty));
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_layout_one_to_one_detail_listview);
		extras=this.getIntent().getExtras();
		
		// initView must run first: initData writes to one_to_one_detail_tishi and listview, which
		// initView looks up.
		this.initView();
		this.initData();
		
		// Each of these four extras must be present, because toString() is called on each one.
		CharSequence studentId=extras.getCharSequence("studentId");
		CharSequence trainingCenterNid=extras.getCharSequence("trainingCenterNid");
		CharSequence gradeNid=extras.getCharSequence("gradeNid");
		CharSequence subjectNid=extras.getCharSequence("subjectNid");
		// Rows 1 to 1000 are asked for in a single request; the screen has no paging.
		Bundle params=makeBundleParams("studentId", studentId.toString(),"trainingCenterId",trainingCenterNid.toString(),
				"gradeId",gradeNid.toString(),"subjectId",subjectNid.toString(),
				"startNo",1,"endNo",1000);
		this.loadInterfaceData(params);
	}
	
	private void initView(){
		title_image_back=(FrameLayout)findViewById(R.id.title_image_back_framelayout_spinner);
		
		title_bar_spinner_tvs=(TextView)findViewById(R.id.title_bar_spinner_tvs);
		title_bar_spinner_tvs.setText("全部");
		title_text=(TextView)findViewById(R.id.title_bar_spinner_center_text);
		// The centre title comes from the extra stored under ClassAssistAdapter.ItemKey_row2.
		title_text.setText(extras.getCharSequence(ClassAssistAdapter.ItemKey_row2));
		
		listview=(ListView)findViewById(R.id.one_to_one_detail_listView);
		// The footer acts as a loading row: it is made visible before a request and hidden when
		// the callback runs.
		moreView=getLayoutInflater().inflate(R.layout.frame_common_moredata,null); 
        listview.addFooterView(moreView);
        
		title_image_back.setOnClickListener(this);
		title_bar_spinner_tvs.setOnClickListener(this);
		
		one_to_one_detail_tishi=(TextView)findViewById(R.id.one_to_one_detail_tishi);
		
		// 出勤筛选: the ids are the ENTITY_ values that onItemClick compares.
		List<SpinnerEntity> nameList=new ArrayList<SpinnerEntity>();
		nameList.add(new SpinnerEntity(ENTITY_ALL, "全部"));
		nameList.add(new SpinnerEntity(ENTITY_ATTEND, "出勤"));
		nameList.add(new SpinnerEntity(ENTITY_NOATTEND, "未到"));
		mSpinerPopWindow=new SpinerPopWindow(this);
		// Index 0 preselects "全部", which matches the label text set above.
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);
	}
	private void initData(){
		// For example, with planLessionCount 20 and reaminLessionCount 8 this reads
		// "规划课时20,剩余8课时".
		sEntity1All="规划课时"+extras.getCharSequence("planLessionCount")+",剩余"+extras.getCharSequence("reaminLessionCount")+"课时";
		one_to_one_detail_tishi.setText(sEntity1All);
		oneToOneAdapter=new OneToOneDetailAdapter(this, listmap);
		listview.setAdapter(oneToOneAdapter);
	
	}

	@Override
	public void onClick(View v) {
		 switch(v.getId()) {
			case R.id.title_image_back_framelayout_spinner:
				  this.onBackPressed();
			 break;
			case R.id.title_bar_spinner_tvs:
				// The popup is twice the width of the label it drops down from.
				mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth()*2);
				mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
			 break;
			 default:
			 break;
	      }	
	}

	@Override
	public void onItemClick(SpinnerEntity sn) {
			setSpinnerTextValue(sn);
			
			// With 3 absent and 5 attended rows, "全部" gives 8 rows with the 3 absent ones first,
			// "出勤" gives 5 and "未到" gives 3.
			if(!listmap.isEmpty()){ listmap.clear();}
			if(sn.getItemId().equals(ENTITY_ALL)){// 点击的是全部
				listmap.addAll(noAttended);
				listmap.addAll(Attended);
				oneToOneAdapter.refreshData();
				// setSpinnerTextValue has already blanked the summary, so a filter with no rows
				// leaves the summary empty.
				if(!listmap.isEmpty()) { one_to_one_detail_tishi.setText(sEntity1All);}
				
			}else if(sn.getItemId().equals(ENTITY_ATTEND)){// 点击的是出勤次数
				listmap.addAll(Attended);
				oneToOneAdapter.refreshData();
				if(!listmap.isEmpty()) { one_to_one_detail_tishi.setText(sEntity2Attend);}
		
			}else if(sn.getItemId().equals(ENTITY_NOATTEND)){// 点击的是未到次数
				listmap.addAll(noAttended);
				oneToOneAdapter.refreshData();
				if(!listmap.isEmpty()) { one_to_one_detail_tishi.setText(sEntity3NoAttend);}
			}
			if(listmap.isEmpty()){
				handler.post(runnable_listEmpty);
			}
		}

	
	private void setSpinnerTextValue(SpinnerEntity spinnerEntity) {
		 // Clears the summary so that a stale line never stays next to a different filter.
		 one_to_one_detail_tishi.setText("");
		 title_bar_spinner_tvs.setText(spinnerEntity.getItemValue());
		
	}
	
	
	private void loadInterfaceData(Bundle bundle){                            //数据访问方法 

		// With no network it only shows a toast and returns; no request is made and the footer
		// state is unchanged.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE)
		{ ToastUtil.showLong(this,R.string.sys_network_error); return;}
		  else
		  { 
				  if(this.moreView.getVisibility()==View.INVISIBLE){ this.moreView.setVisibility(View.VISIBLE); }
				  if(!this.listmap.isEmpty()){this.listmap.clear();}
					super.doAsync(this, new CallEarliest<String>() {
									public void onCallEarliest()throws Exception 
									{
										
									}
								},
							    new Callable<String>() {
									public String call() throws Exception {
										long start=System.currentTimeMillis();
										// The request goes to the URL that getInterfaceUrl builds
										// from the Config constant, with the bundle as its
										// parameters.
										String resString=HttpUtil.post(getInterfaceUrl(Config.URL_ONE_TO_ONE_CLASSDETAIL_STATE),bundle);
										L.i(resString);
										System.out.println("访问接口消耗的时间=="+(System.currentTimeMillis()-start));
										return resString;
									}
								},
		
						        new Callback<String>() {
									@SuppressWarnings({ "unchecked", "unchecked" })
									public void onCallback(String pCallbackValue) {
										 
										// The footer is hidden on every reply, whatever the
										// outcome.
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
													 // A missing success or data field throws, and the
													 // catch below turns that into the parse-error toast.
													 if(Boolean.parseBoolean(mapStr.get("success").toString())){
														 if(!listmap.isEmpty()){listmap.clear();}
														 List<Map> listsData=(List<Map>) ((Map)mapStr.get("data")).get("arrangementHistoryDetailModel");
														
														 // Double is used because lessionCount can be
														 // fractional, for example 1.5 lessons.
														 Double attendLessionCount=new Double(0),noattendLessionCount=new Double(0);
														 for(Map mapData:listsData){
																// isAttended equal to 0 means absent; any other
																// number counts as attended.
																int isAttended=Integer.parseInt(""+mapData.get("isAttended"));
																// Row 1 is the date followed by the start–end time;
																// all three values come from the timeFrom and timeTo
																// long values.
																mapData.put(OneToOneDetailAdapter.ItemKey_row1,
																		new StringBuilder().append(DateUtil.one_to_one_getYearMonthDay(Long.valueOf(""+mapData.get("timeFrom")))).append("  ").
																		append(DateUtil.one_to_one_getHourTime_From_to(Long.valueOf(""+mapData.get("timeFrom")), Long.valueOf(""+mapData.get("timeTo")))).toString());
																// Row 2 is the weekday of timeFrom.
																mapData.put(OneToOneDetailAdapter.ItemKey_row2,
																		DateUtil.one_to_one_getWeek(Long.valueOf(""+mapData.get("timeFrom"))));
																Double lessionCount=Double.parseDouble(""+mapData.get("lessionCount"));
																mapData.put(OneToOneDetailAdapter.ItemKey_row3,lessionCount);
																if(isAttended==0){
																	mapData.put(OneToOneDetailAdapter.ItemKey_row5, "未到");
																	noAttended.add(mapData);
																	noattendLessionCount+=lessionCount;
																}else{
																	attendLessionCount+=lessionCount;
																	mapData.put(OneToOneDetailAdapter.ItemKey_row5, "出勤");
																	Attended.add(mapData);
																}
														 }
														 listmap.addAll(noAttended);
														 listmap.addAll(Attended);
														 
														 oneToOneAdapter.refreshData();

														  // For example, 5 attended rows whose lessionCount
														  // values add up to 7.5 give "出勤次数5,消耗7.5课时".
														  sEntity2Attend="出勤次数"+Attended.size()+",消耗"+attendLessionCount+"课时";
														  sEntity3NoAttend="未到"+noAttended.size()+",消耗"+noattendLessionCount+"课时";
														  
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
