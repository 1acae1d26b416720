/*
 * Shows a list of announcements fetched from the message endpoint, using a footer view as a
 * loading indicator while the request runs. onCreate builds the list and adapter over listmaps,
 * then loadInterfaceData clears that list and posts the request through BaseActivity.doAsync. Its
 * callback rebuilds listmaps from data.content and asks the adapter to refresh. Tapping an entry
 * opens NewDetailTwoActivity with the detail endpoint URL plus the entry id, and the back control
 * calls onBackPressed.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.MessageListViewAdapter;
import com.zy.student.adapter.entity.News;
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

public class MessageAppActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout title_image_back;
	private FrameLayout title_image_next;

	private TextView title_text;
	
	private TextView textView2;

	private ListView listView;
	

	/**
	 * Passed to the adapter, which reads the same list, so it is changed only here and followed by
	 * refreshData.
	 */
	private List<News> listmaps = new ArrayList<News>();

	/**
	 * Footer shown while loading and hidden once the callback runs; INVISIBLE keeps its row in the
	 * list.
	 */
	private View moreView = null;

	private Activity self = this;
	
	private MessageListViewAdapter messageListViewAdapter;
	
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_message_listview);
		initView();
		loadInterfaceData();
	}

	private void initView() {

		title_image_back = (LinearLayout) findViewById(R.id.title_image_back); 

		title_image_next = (FrameLayout) findViewById(R.id.title_next_textview_framelayout);
		// The right-hand title control is not used on this screen.
		title_image_next.setVisibility(View.GONE);

		title_text = (TextView) findViewById(R.id.title_text);
		
		title_text.setText("公告");
		listView = (ListView) findViewById(R.id.activity_message_listview);
		messageListViewAdapter = new MessageListViewAdapter(listmaps,this);
		listView.setAdapter(messageListViewAdapter);
		moreView = getLayoutInflater().inflate(R.layout.frame_common_moredata, null);
		// The footer makes the list one row longer than listmaps, which the click handler has to
		// account for.
		listView.addFooterView(moreView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer view has no news entry behind it
				if (position >= listmaps.size()) {
					return;
				}
				News map = (News) listmaps.get(position);
				Intent intent = new Intent(MessageAppActivity.this, NewDetailTwoActivity.class);
				intent.putExtra("url", getInterfaceUrl(Config.URL_MESSAGE_DETAIL_STATE)+map.getId());
				startActivity(intent);
			}
		});

		title_image_back.setOnClickListener(this);

	}
	
	
	private void loadInterfaceData() {
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			ToastUtil.showLong(self, R.string.sys_network_error);
		} else {
			 
			// Shows the footer again for a new load.
			if (moreView.getVisibility() == View.INVISIBLE) {
				moreView.setVisibility(View.VISIBLE);
			}
			
			if (!listmaps.isEmpty()) {
				listmaps.clear();
			}

			super.doAsync(this, new CallEarliest<String>() {
				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				public String call() throws Exception {
					// Times the request so its duration can be logged next to the response.
					long start = System.currentTimeMillis();
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_MESSAGE_STATE), new Bundle());
					L.i(resString);
					L.i("访问接口消耗的时间=="+ (System.currentTimeMillis() - start));
					return resString;
				}
			}, new Callback<String>() {

				@Override
				public void onCallback(String pCallbackValue) {

					// The footer is hidden for every outcome, including errors.
					moreView.setVisibility(View.INVISIBLE);

					if (pCallbackValue != null) {
						if ("".equals(pCallbackValue)) {
							ToastUtil.showShort(self,"访问出错!");
						} else if ("NETWORK_EXC".equals(pCallbackValue)) {
							ToastUtil.showShort(self, "访问网络异常http://service.example");
						} else {
							try {
								Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
								// A false success flag shows the empty view instead of the list.
								if (!Boolean.parseBoolean(mapStr.get("success").toString())) {
									handler.post(runnable_listEmpty);
								} else {
									if (!listmaps.isEmpty()) {
										listmaps.clear();
									}

									if(mapStr.get("data")!=null && ((Map) mapStr.get("data")).get("content")!=null){
										
										// Each content item needs title, summary, createDate and
										// id, and a missing one throws into the parse-error toast;
										// picUrl may be absent and becomes an empty string, and
										// createDate is parsed as a long before DateUtil formats
										// it.
										List<Map> listsData =((List<Map>) ((Map) mapStr.get("data")).get("content"));
										News news ;
										for(Map mapData:listsData){
											
											news = new News();
											
											news.setTitle(mapData.get("title").toString());
											news.setSource(mapData.get("summary").toString());
											news.setDate(DateUtil.getYearMonthDayHHMMSS(Long.parseLong(mapData.get("createDate").toString())));
											news.setUrl(mapData.get("picUrl")==null ? "":mapData.get("picUrl").toString());
											news.setId(mapData.get("id").toString());
											listmaps.add(news);
											
										}
										
										// An empty content list also falls back to the empty view.
										if(!listmaps.isEmpty()){
											messageListViewAdapter.refreshData();
										}else{
											handler.post(runnable_listEmpty);
										}
										
									}

								}
							} catch (Exception e) {
								ToastUtil.showShort(self, "解析数据异常");
							}

						}
					}

				}
			});
		}
	}

	/**
	 * Posted through the handler; it sets the view with id empty as the list's empty view.
	 */
	Runnable runnable_listEmpty = new Runnable() {
		public void run() {
			listView.setEmptyView(self.findViewById(R.id.empty));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			this.onBackPressed();
			break;
		}
	}

}
