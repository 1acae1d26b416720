/*
 * Shows a student's classroom feedback history, filtered by grade and course. onCreate reads two
 * student identifiers from the intent, builds the views, then posts the memberId to a filter
 * endpoint whose "data" entries fill the spinner. Choosing a spinner entry posts gradeNo, courseNo
 * and memberId to a history endpoint, and each returned row gains display strings before it is
 * appended to listmap and shown. Both requests run through doAsync after a network check, and
 * their callbacks share spinneritems and listmap with the adapters. Tapping a row opens the detail
 * screen only when the server reported feedBackStatus 1 for it.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.ClassroomBeedbackHistoryAdapter;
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

/**
 * 班级历史反馈列表
 */
public class ClassroomFeedbackHistoryActivity extends BaseActivity implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener
{
	private FrameLayout title_image_back;
	private TextView title_text;

	private TextView title_bar_spinner_tvs;

	private UserConfigManager userConfigManager;
	private Button button1, button2;
	private ListView listview;
	private ImageView imageView;

	private ProgressDialog progressDialog;

	private boolean text_row_flag = true;
	private ClassroomBeedbackHistoryAdapter classroomBeedbackHistoryAdapter;
	private View moreView = null;

	private Handler handler = new Handler();
	private TextView one_to_one_listview_tishi;

	/**
	 * Rebinds the spinner to the current spinneritems; the filter callback posts it once new
	 * entries arrive.
	 */
	Runnable runnable_spinner = new Runnable()
	{
		@Override
		public void run()
		{
			initSpinner(0);
		}
	};

	private Spinner spinner;

	private SpinerPopWindow mSpinerPopWindow;

	private SpinerPopWindow spinerPopWindow;

	private Activity self = this;

	/**
	 * Points the list at its empty view; posted on every failed or empty history response.
	 */
	Runnable runnable_listEmpty = new Runnable()
	{
		@Override
		public void run()
		{
			listview.setEmptyView(self.findViewById(R.id.empty));
		}
	};

	/**
	 * Holds the "studentNo" extra, which both requests send as memberId.
	 */
	private String studentIdString = null;

	/**
	 * 学生学号
	 */
	private String studentNo = null;

	/**
	 * Rows shown by the list adapter; it is cleared and refilled in place, with refreshData called
	 * after each change.
	 */
	private List listmap = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced wholesale by the filter response, and read by position in the spinner listener, so
	 * spinner positions must match this list's order.
	 */
	private List<Map<String, Object>> spinneritems = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_classroom_beedback_history_listview);
		userConfigManager = ((FrameworkApplication) getApplicationContext()).getUserConfigManager();

		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply them; a missing key just yields a null string.
		studentIdString = this.getIntent().getExtras().getString("studentNo");
		studentNo = this.getIntent().getExtras().getString("studentNo_2");

		// Views must exist before the first request, because its callback touches the spinner
		// through runnable_spinner.
		initView();
		initData();
		loadSpinnerInterfaceData(makeBundleParams("memberId", studentIdString));
	}

	private void initView()
	{
		title_image_back = (FrameLayout) findViewById(R.id.title_image_back_framelayout_spinner);
		title_bar_spinner_tvs = (TextView) this.findViewById(R.id.title_bar_spinner_tvs);

		title_text = (TextView) findViewById(R.id.title_bar_spinner_center_text);
		title_text.setText(R.string.classroom_feedback_title);

		listview = (ListView) findViewById(R.id.classroombeedback_history_listview);

		title_image_back.setOnClickListener(this);
		title_bar_spinner_tvs.setOnClickListener(this);
		spinner = (Spinner) this.findViewById(R.id.spinner_kecheng);

		// Each selection reloads the list; a Spinner normally reports position 0 once an adapter
		// is set, so the first grade/course loads without a tap.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Map map = spinneritems.get(position);

				// Every spinner entry must carry gradeNo and topCourseNo, or toString() throws
				// here.
				loadInterfaceData(makeBundleParams("gradeNo", map.get("gradeNo").toString(), "courseNo", map.get(
						"topCourseNo").toString(), "memberId", studentIdString));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	private void initData()
	{

		Map<String, Object> map = new HashMap<String, Object>();

		classroomBeedbackHistoryAdapter = new ClassroomBeedbackHistoryAdapter(this, listmap);
		listview.setAdapter(classroomBeedbackHistoryAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> map = (Map<String, Object>) listmap.get(position);
				// ItemKey_row4 holds the string "true" or "false", written in the history callback
				// from feedBackStatus.
				if ("true".equals(map.get(ClassroomBeedbackHistoryAdapter.ItemKey_row4).toString()))
				{
					startActivity_ToClass(ClassroomFeedbackDetailActivity.class,
							makeBundleParams("lessonNo", map.get("lessonNo").toString(), "ISVISIABLE", "FALSE"));
				}
				else
				{
					ToastUtil.showShort(ClassroomFeedbackHistoryActivity.this, "无反馈信息");
				}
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
		case R.id.title_bar_spinner_tvs:
			// Only shows the dropdown once a popup has been assigned; it is drawn twice the width
			// of the title text.
			if (mSpinerPopWindow != null)
			{
				mSpinerPopWindow.setWidth(title_bar_spinner_tvs.getWidth() * 2);
				mSpinerPopWindow.showAsDropDown(title_bar_spinner_tvs);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(SpinnerEntity sn)
	{
	}

	/**
	 * 请求筛选条件接口,表现为下拉选择框
	 * 
	 */
	private void loadSpinnerInterfaceData(final Bundle bundle)
	{
		// When offline, only a toast is shown and no request is made.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE)
		{
			ToastUtil.showLong(this, R.string.sys_network_error);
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
					long start = System.currentTimeMillis();
					// The raw response goes to onCallback, where "" and "NETWORK_EXC" are handled
					// as separate failure markers.
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CLASSROOM_HISTORY_SPINNER_STATE), bundle);
					L.i(resString);
					System.out.println("访问接口消耗的时间==" + (System.currentTimeMillis() - start));
					return resString;
				}

			}, new Callback<String>()
			{

				@Override
				public void onCallback(String pCallbackValue)
				{
					// A null result leaves the spinner untouched with no message.
					if (pCallbackValue == null)
					{

					}
					else if ("".equals(pCallbackValue))
					{
						ToastUtil.showShort(self, "访问出错!");
					}

					else if ("NETWORK_EXC".equals(pCallbackValue))
					{
						ToastUtil.showShort(self, "访问网络异常http://service.example");
					}

					else
					{
						Map<String, Object> mapStr = JsonUtil.toMap(pCallbackValue);

						// When success is false, the previous spinner contents stay.
						if (!Boolean.parseBoolean(mapStr.get("success").toString()))
						{

						}
						else
						{
							if (!spinneritems.isEmpty())
								spinneritems.clear();
							spinneritems = (List<Map<String, Object>>) mapStr.get("data");

							if (!spinneritems.isEmpty())
							{
								// The adapter shows spinner_item_value, built in the loop below;
								// for example gradeName "G1" and topCourseName "Math" give
								// "G1Math".
								handler.post(runnable_spinner);
								for (Map<String, Object> map : spinneritems)
								{
									map.put("spinner_item_value",
											new StringBuilder().append(map.get("gradeName").toString())
													.append(map.get("topCourseName").toString()).toString());
								}
							}
						}
					}
				}

			});
		}
	}

	/**
	 * 请求接口
	 * 
	 */
	private void loadInterfaceData(final Bundle bundle)
	{

		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE)
		{
			ToastUtil.showLong(this, R.string.sys_network_error);
		}
		else
		{

			// The dialog is created once and reused on later loads; it is indeterminate and
			// cancelable.
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(this, null, "正在加载...", true, true);
			}

			if (progressDialog != null && !progressDialog.isShowing())
			{
				progressDialog.show();
			}
			// Old rows are dropped before the request, so a slow or failed reply never leaves the
			// previous course's rows on screen.
			if (!listmap.isEmpty())
			{
				listmap.clear();
				classroomBeedbackHistoryAdapter.refreshData();
			}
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
					long start = System.currentTimeMillis();
					String resString = HttpUtil.post(getInterfaceUrl(Config.URL_CLASSROOM_HISTORY_DATE_STATE), bundle);
					L.i(resString);
					System.out.println("访问接口消耗的时间==" + (System.currentTimeMillis() - start));
					return resString;
				}

			}, new Callback<String>()
			{

				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(String pCallbackValue)
				{
					// The dialog goes on every outcome.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					// A null result only closes the dialog; the list keeps whatever state it had.
					if (pCallbackValue == null)
					{

					}
					else if ("".equals(pCallbackValue))
					{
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
						Map<String, Object> mapStr = null;
						try
						{
							mapStr = JsonUtil.toMap(pCallbackValue);

							if (!Boolean.parseBoolean(mapStr.get("success").toString()))
							{
								handler.post(runnable_listEmpty);
							}
							else
							{

								// "data" may be absent or a JSON null that reads as the text
								// "null"; both show the empty view.
								if (mapStr.get("data") == null || mapStr.get("data").toString().equals("null"))
								{
									handler.post(runnable_listEmpty);
								}
								else
								{
									List<Map<String, Object>> map = (List<Map<String, Object>>) mapStr.get("data");

									// Any row with a non-numeric date or a missing
									// "feedBackStatus" throws. The catch below then stops the
									// loop, and rows added before it are shown.
									for (Map<String, Object> m : map)
									{
										// 缺少时间时使用默认时间戳
										Long startDate = Long.parseLong(m.get("startDate") == null ? "1407121884"
												: m.get("startDate").toString());
										// Both times go through Long.parseLong, so they must be
										// whole numbers in string form.
										Long endDate = Long.parseLong(m.get("endDate") == null ? "1407121884" : m
												.get("endDate").toString());

										// Row 1 joins the day from DateUtil with the start-to-end
										// time span, separated by one space.
										m.put(ClassroomBeedbackHistoryAdapter.ItemKey_row1, new StringBuilder()
												.append(DateUtil.one_to_one_getYearMonthDay(startDate)).append(" ")
												.append(DateUtil.one_to_one_getHourTime_From_to(startDate, endDate))
												.toString());

										m.put(ClassroomBeedbackHistoryAdapter.ItemKey_row2,
												DateUtil.one_to_one_getWeek(startDate));
										// Concatenation turns a missing lessonHour into the text
										// "null" instead of throwing.
										m.put(ClassroomBeedbackHistoryAdapter.ItemKey_row3,
												m.get("lessonHour") + "");
										// Only status 1 enables the detail screen; for example 0
										// or 2 gives "false" and a tap shows the "no feedback"
										// toast.
										m.put(ClassroomBeedbackHistoryAdapter.ItemKey_row4,
												Integer.parseInt(m.get("feedBackStatus").toString()) == 1 ? "true"
														: "false");
										listmap.add(m);
									}
									// A successful reply with an empty list also falls back to the
									// empty view.
									if (!listmap.isEmpty())
									{
										classroomBeedbackHistoryAdapter.refreshData();
									}
									else
									{
										handler.post(runnable_listEmpty);
									}
								}
							}
						}
						catch (Exception e)
						{
							// Refreshing here lets rows appended before the failure appear.
							ToastUtil.showShort(self, "解析数据异常");
							classroomBeedbackHistoryAdapter.refreshData();
						}
					}
				}
			});
		}

	}

	/**
	 * 初始化下拉筛选列表框
	 * 
	 * @param index_spmina
	 */
	private void initSpinner(int index_spmina)
	{
		// Maps each entry's spinner_item_value to the row TextView; the index argument is not
		// read.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				spinneritems,// 数据源
				R.layout.spinner_dropdown_item,// ListItem的XML实现
				// 动态数组与ListItem对应的子项
				new String[]
				{ "spinner_item_value" },
				// ListItem的XML文件里面的TextView ID
				new int[]
				{ R.id.spinner_item_value });

		spinner.setAdapter(simpleAdapter);
	}
}
