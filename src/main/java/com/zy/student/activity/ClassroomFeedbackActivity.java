/*
 * Lists the lessons with classroom feedback for the account's first VIP child, and opens a
 * lesson's detail or the feedback history. onCreate looks up the views, binds listmap to the
 * adapter, then posts that child's memberId to the feedback interface through doAsync. The
 * callback turns each lesson in the response's data array into a row map under the adapter's row
 * keys, appends it to listmap and refreshes. Empty or failed results post runnable_listEmpty to
 * show the empty view.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.ClassroomBeedbackAdapter;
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

/**
 * 课堂反馈: VIP孩子有反馈的课
 */
public class ClassroomFeedbackActivity extends BaseActivity implements View.OnClickListener
{
	private FrameLayout title_image_back;
	private TextView title_text;
	private TextView title_bar_spinner_tvs;
	private Button button1;
	private ListView listview;
	private UserConfigManager userConfigManager;
	private ClassroomBeedbackAdapter classroomBeedbackAdapter;
	/**
	 * Shared with classroomBeedbackAdapter, which reads this same list object, so rows appended
	 * here show once refreshData is called.
	 */
	private List listmap = new ArrayList<Map<String, Object>>();
	/**
	 * These hold the child's memberID as text and the value of getVipString. Both stay null when
	 * the account has no VIP child, and are passed on unchanged to the detail and history screens.
	 */
	private String studentIdString = null;
	private String studentNo = null;
	private Activity self = this;
	/**
	 * Made when the activity is built, so runnables posted from the async callback run on the
	 * thread that built it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_classroom_beedback_listview);
		userConfigManager = ((FrameworkApplication) getApplicationContext()).getUserConfigManager();

		// initView must come first, because initData sets the adapter on the listview that
		// initView looks up.
		initView();
		initData();
		List<Map<String, Object>> vipChildren = userConfigManager.getACCOUNT_USER_CHILDREN_MAP(UserConfigManager.CHILDREN_TYPE_VIP);
		// Only the first VIP child is shown. With no VIP child nothing is requested, and the list
		// stays empty without its empty view.
		if (!vipChildren.isEmpty())
		{
			Map<String, Object> child = vipChildren.get(0);
			studentIdString = "" + child.get("memberID");
			studentNo = userConfigManager.getVipString();
			title_bar_spinner_tvs.setText("" + child.get("fullName"));
			loadInterfaceData(makeBundleParams("memberId", studentIdString));
		}
	}

	private void initView()
	{
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
		title_bar_spinner_tvs = (TextView) findViewById(R.id.title_bar_spinner_tvs);
		title_text = (TextView) findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(R.string.classroom_feedback_title);
		listview = (ListView) findViewById(R.id.classroom_feedback_listview);
		button1 = (Button) findViewById(R.id.button1);

		title_image_back.setOnClickListener(this);
		button1.setOnClickListener(this);
	}

	private void initData()
	{
		classroomBeedbackAdapter = new ClassroomBeedbackAdapter(this, listmap);
		listview.setAdapter(classroomBeedbackAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> map = (Map<String, Object>) listmap.get(position);
				// The detail screen gets the lesson number, the teacher name and ISVISIABLE set to
				// TRUE. It also gets the child's memberID under studentNo and the getVipString
				// value under studentNo_2; the history button passes the same two ids under the
				// same keys.
				startActivity_ToClass(ClassroomFeedbackDetailActivity.class, makeBundleParams("lessonNo",
						map.get("lessonNo").toString(), "ISVISIABLE", "TRUE", "TEACHERNAME", "" + map.get("teacherName"),
						"studentNo", studentIdString, "studentNo_2", studentNo));
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_image_back_framelayout_spinner:
			this.onBackPressed();
			break;
		case R.id.button1:
			startActivity_ToClass(ClassroomFeedbackHistoryActivity.class,
					makeBundleParams("studentNo", studentIdString, "studentNo_2", studentNo));
			break;
		default:
			break;
		}
	}

	private void loadInterfaceData(final Bundle bundle)
	{
		// With no network a long toast is shown and nothing is requested.
		if (NetUtil.getNetworkState(self) == NetUtil.NETWORK_NONE)
		{
			ToastUtil.showLong(self, R.string.sys_network_error);
		}
		else
		{
			super.doAsync(this, new CallEarliest<String>()
			{
				@Override
				public void onCallEarliest() throws Exception
				{
				}
			}, new Callable<String>()
			{
				@Override
				public String call() throws Exception
				{
					// The memberId bundle is posted to the classroom feedback interface URL, and
					// the raw response text is logged and handed to the callback.
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CLASSROOM_FEEDBACK_STATE), bundle);
					L.i(resString);
					return resString;
				}
			}, new Callback<String>()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(String pCallbackValue)
				{
					if (pCallbackValue == null)
					{
					}
					else if ("".equals(pCallbackValue))
					{
						// An empty response and the NETWORK_EXC marker each show a toast and the
						// empty view.
						ToastUtil.showShort(self, "访问出错!");
						handler.post(runnable_listEmpty);
					}
					else if ("NETWORK_EXC".equals(pCallbackValue))
					{
						handler.post(runnable_listEmpty);
						ToastUtil.showShort(self, "访问网络异常http://service.example");
					}
					else
					{
						try
						{
							// A missing key, a wrong type or an unparseable number below throws
							// and ends in the catch, which only shows a toast. For example, a
							// response without success fails at toString, and a lessonStartDate
							// that is not digits fails in Long.parseLong.
							Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);
							// The result counts as empty when success is not the text true, or
							// when data is absent or is the text null.
							if (!Boolean.parseBoolean(mapStr.get("success").toString())
									|| mapStr.get("data") == null || mapStr.get("data").toString().equals("null"))
							{
								handler.post(runnable_listEmpty);
							}
							else
							{
								for (Map<String, Object> m : (List<Map<String, Object>>) mapStr.get("data"))
								{
									// Both dates must be whole numbers in text. DateUtil turns the
									// start into the week and date texts, and the pair into the
									// time span.
									Long startDate = Long.parseLong(m.get("lessonStartDate").toString());
									Long endDate = Long.parseLong(m.get("lessonEndDate").toString());
									m.put(ClassroomBeedbackAdapter.ItemKey_row1, "" + m.get("courseName"));
									m.put(ClassroomBeedbackAdapter.ItemKey_row2, "老师:" + m.get("teacherName"));
									m.put(ClassroomBeedbackAdapter.ItemKey_row3, DateUtil.one_to_one_getWeek(startDate));
									m.put(ClassroomBeedbackAdapter.ItemKey_row4, DateUtil.one_to_one_getYearMonthDay(startDate));
									m.put(ClassroomBeedbackAdapter.ItemKey_row5, DateUtil.one_to_one_getHourTime_From_to(startDate, endDate));
									m.put(ClassroomBeedbackAdapter.ItemKey_row6, m.get("lessonHour") + "课时");
									listmap.add(m);
								}
								// A success with an empty data array ends here with the empty view
								// instead of a refresh.
								if (!listmap.isEmpty())
								{
									classroomBeedbackAdapter.refreshData();
								}
								else
								{
									handler.post(runnable_listEmpty);
								}
							}
						}
						catch (Exception e)
						{
							ToastUtil.showShort(self, "解析数据异常");
						}
					}
				}
			});
		}
	}

	Runnable runnable_listEmpty = new Runnable()
	{
		@Override
		public void run()
		{
			// setEmptyView makes the ListView show the R.id.empty view whenever its adapter has no
			// rows.
			listview.setEmptyView(self.findViewById(R.id.empty));
		}
	};
}
